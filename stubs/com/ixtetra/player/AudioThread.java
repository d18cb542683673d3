/* Stand-in for the SDL video player: see GLSurfaceView_SDL. Its native audio output; there is none. */
package com.ixtetra.player;

import android.app.Activity;

public class AudioThread {
    public AudioThread(Activity activity) {
    }
}
