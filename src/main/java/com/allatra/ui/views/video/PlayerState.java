/*
 * Names the state strings that ExoView.setState switches on; this annotation is kept only in
 * source.
 */
package com.allatra.ui.views.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PlayerState {
    String PlayerStateRelease = "release";
    String PlayerStatePause = "pause";
    String PlayerStatePlay = "play";
    String PlayerStateStop = "stop";
    String PlayerStateUndefined = "";
}
