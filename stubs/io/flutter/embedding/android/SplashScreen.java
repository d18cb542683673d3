/* Stand-in for the Flutter engine (not served by any registry here): only the members the project calls. */
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface SplashScreen {
    View createSplashView(Context context, Bundle savedInstanceState);

    void transitionToFlutter(Runnable onTransitionComplete);
}
