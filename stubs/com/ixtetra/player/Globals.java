/* Stand-in for the SDL video player: see GLSurfaceView_SDL. Its settings, and its native libraries, which are
   not here. */
package com.ixtetra.player;

public class Globals {
    public static String fileName;
    public static String dbSubtitleFont;
    public static int dbSubtitleEncoding;

    public static void LoadNativeLibraries() {
    }
}
