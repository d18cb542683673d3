/*
 * Full-screen loading overlay that holds three indicator children (a native progress bar, a sprite
 * image and a Lottie animation) and shows one at a time. The first show looks the children up by
 * id, so they must already be inflated inside this layout. show then picks the child, applies
 * color, tap blocking and per-view data, and fades in; hide fades out and then sets the child and
 * the overlay to GONE.
 */
package com.allatra.libui.views.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.allatra.libui.R;
import com.allatra.libui.animation.AnimatorFinishListener;
import com.allatra.libui.commands.ShowLoaderCommand;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.views.framelayout.PercentFrameLayout;
import com.allatra.libui.views.image.ImageContainerView;
import com.allatra.libui.views.lottie.LottieView;

public class GlobalLoader extends PercentFrameLayout {
    private static final long FADE_DURATION = 250;

    private LottieView lottieView;
    private ImageContainerView spriteView;
    private ProgressBar progressView;
    /**
     * Child being shown. It stays null until the first show, and that null is what makes show call
     * init.
     */
    private View current;

    public GlobalLoader(@NonNull Context context) {
        super(context);
    }

    public GlobalLoader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalLoader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(Screen screen, ShowLoaderCommand data) {
        if (current == null) {
            init();
        }
        if (data.loaderType != null) {
            changeCurrent(data.loaderType);
        }
        // The screen is tagged onto each child only once, so a later show from another screen
        // keeps the first screen's tag.
        if (current.getTag(R.integer.screen) == null) {
            current.setTag(R.integer.screen, screen);
        }
        if (data.color != null) {
            setBackgroundColor(data.color.getDec());
        }
        if (data.isTransparentForTap != null) {
            // While clickable, the overlay consumes taps so views beneath it don't get them;
            // transparent-for-tap makes it non-clickable.
            setClickable(!data.isTransparentForTap);
        }
        if (data.viewData != null) {
            data.viewData.injectData(this, current);
        }
        showAnimations();
    }

    private void showAnimations() {
        bringToFront();
        current.setAlpha(1.0f);
        // setListener(null) removes the finish listener that hide installed, so a fade-out still
        // running won't call clearAnimations and hide the overlay after this show.
        this.animate().alpha(1.0f).setDuration(FADE_DURATION).setListener(null).start();

        current.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void hide() {
        this.animate().alpha(0.0f).setDuration(FADE_DURATION).setListener(new AnimatorFinishListener(animator -> {
            clearAnimations();
        })).start();
    }

    private void clearAnimations() {
        if (current != null) {
            current.setAlpha(0);
            current.clearAnimation();
            current.setVisibility(GONE);
        }
        this.clearAnimation();
        setVisibility(GONE);
    }

    private void changeCurrent(@LoaderType String loaderType) {
        // A type that matches no case leaves the current child unchanged.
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
        progressView = findViewById(R.id.indeterminate_progress);
        spriteView = findViewById(R.id.sprite_progress);
        lottieView = findViewById(R.id.lottie_progress);
        changeCurrent(LoaderType.LoaderTypeNative);
    }
}
