/*
 * Overlay that shows one of three loader views (progress bar, sprite or Lottie) chosen by a
 * ShowLoaderCommand. show looks the children up on first use, then switches the active view and
 * applies the command's colour, tap handling and view data. Finally it brings the overlay to the
 * front and fades it in. hide fades out and, when the fade finishes, makes the active view and the
 * overlay GONE.
 */
package com.allatra.ui.views.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.allatra.ui.R;
import com.allatra.ui.animation.AnimatorFinishListener;
import com.allatra.ui.commands.ShowLoaderCommand;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.views.framelayout.PercentFrameLayout;
import com.allatra.ui.views.image.ImageContainerView;
import com.allatra.ui.views.lottie.LottieView;

public class GlobalLoader extends PercentFrameLayout {
    private static final long FADE_DURATION = 250;

    private ProgressBar progressView;
    private ImageContainerView spriteView;
    private LottieView lottieView;

    /**
     * The active loader view. It stays null until the first show, which looks up the three
     * children by id and selects the native one.
     */
    private View current;

    public GlobalLoader(Context context) {
        super(context);
    }

    public GlobalLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(Screen currentScreen, ShowLoaderCommand command) {
        if (current == null) {
            init();
        }
        if (command.loaderType != null) {
            // A loaderType that matches no case in changeCurrent leaves the previous loader
            // active.
            changeCurrent(command.loaderType);
        }
        // The screen tag is set once per loader view, so a later show with another screen keeps
        // the first one.
        if (current.getTag(R.integer.screen) == null) {
            current.setTag(R.integer.screen, currentScreen);
        }
        if (command.color != null) {
            setBackgroundColor(command.color.getDec());
        }
        if (command.isTransparentForTap != null) {
            // A true isTransparentForTap makes the overlay non-clickable so taps reach the views
            // beneath; null leaves clickability unchanged.
            setClickable(!command.isTransparentForTap);
        }
        if (command.viewData != null) {
            command.viewData.injectData(this, current);
        }
        showAnimations();
    }

    private void showAnimations() {
        bringToFront();
        current.setAlpha(1f);
        // setListener(null) removes the listener a previous hide attached, so an interrupted
        // fade-out's cleanup is not tied to this fade-in.
        animate().alpha(1f)
                .setDuration(FADE_DURATION)
                .setListener(null)
                .start();
        current.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void hide() {
        animate().alpha(0f)
                .setDuration(FADE_DURATION)
                .setListener(new AnimatorFinishListener(animation -> clearAnimations()))
                .start();
    }

    private void clearAnimations() {
        // Covers hide running before any show, when no loader view has been selected yet.
        if (current != null) {
            current.setAlpha(0f);
            current.clearAnimation();
            current.setVisibility(GONE);
        }
        clearAnimation();
        setVisibility(GONE);
    }

    private void changeCurrent(String loaderType) {
        switch (loaderType) {
            case LoaderType.LoaderTypeNative:
                current = progressView;
                break;
            case LoaderType.LoaderTypeSprite:
                current = spriteView;
                break;
            case LoaderType.LoaderTypeLottie:
                current = lottieView;
                break;
        }
    }

    private void init() {
        progressView = (ProgressBar) findViewById(R.id.indeterminate_progress);
        spriteView = (ImageContainerView) findViewById(R.id.sprite_progress);
        lottieView = (LottieView) findViewById(R.id.lottie_progress);
        changeCurrent(LoaderType.LoaderTypeNative);
    }
}
