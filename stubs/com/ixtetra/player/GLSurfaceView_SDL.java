/* Stand-in for the SDL video player's native surface and renderer (a native renderer, not here): only the
   members the project calls. The app plays video through it only for SPID 1015; elsewhere its VideoView. */
package com.ixtetra.player;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GLSurfaceView_SDL extends GLSurfaceView {
    public GLSurfaceView_SDL(Context context) {
        super(context);
    }

    public abstract static class Renderer implements GLSurfaceView.Renderer {
        /** Without a native surface nothing is shown, so no frame is swapped. */
        public boolean SwapBuffers() {
            return false;
        }
    }
}
