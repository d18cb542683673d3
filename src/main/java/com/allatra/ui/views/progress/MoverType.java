/*
 * Source-only annotation grouping the string values for a mover type: audio or video.
 */
package com.allatra.ui.views.progress;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MoverType {
    String MoverTypeAudio = "audio";
    String MoverTypeVideo = "video";
}
