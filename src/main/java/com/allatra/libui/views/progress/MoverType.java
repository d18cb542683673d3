/*
 * String constants naming the progress mover kinds; the annotation itself is discarded after
 * compilation.
 */
package com.allatra.libui.views.progress;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MoverType {
    String MoverTypeVideo = "video";
    String MoverTypeAudio = "audio";
}
