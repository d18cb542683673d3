/*
 * Base data for progress views, read from JSON by the serialized names. After the general view
 * data is injected, it sets the bar's progress from a fraction and then hands the bar to the
 * optional mover. Subclasses call this first and add their own settings afterwards.
 */
package com.allatra.libui.views.progress;

import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.progress.movers.ProgressMover;
import com.allatra.libui.views.view.ViewData;

public class ProgressData extends ViewData {

    @SerializedName("progress")
    public Float progress;

    @SerializedName("mover")
    public ProgressMover mover;

    @Override
    public void injectData(@Nullable ViewGroup context, View view) {
        super.injectData(context, view);

        if (Assertions.assertInstanceOf(view, ProgressBar.class)) {
            return;
        }

        ProgressBar progressBar = (ProgressBar) view;
        injectProgress(progressBar);
        // The mover runs after progress is set, so it starts from the injected value.
        injectMover(progressBar);
    }

    private void injectMover(ProgressBar progressBar) {
        if (mover == null) {
            return;
        }

        mover.createMoverFor(progressBar);
    }

    private void injectProgress(ProgressBar progressBar) {
        if (progress == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The fraction is scaled by the bar's current max and truncated, so 0.333 with max 100
            // gives 33; on API 24 and later the change is animated.
            progressBar.setProgress((int) (progressBar.getMax() * progress), true);
        } else {
            progressBar.setProgress((int) (progressBar.getMax() * progress));
        }
    }
}
