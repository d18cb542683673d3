/*
 * Base data for progress views. After the generic ViewData injection, it sets the bar's progress
 * as a fraction of its max and then attaches a mover. Each step is skipped when its field is null.
 */
package com.allatra.ui.views.progress;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.progress.movers.ProgressMover;
import com.allatra.ui.views.view.ViewData;

public class ProgressData extends ViewData {

    @SerializedName("mover")
    public ProgressMover mover;

    @SerializedName("progress")
    public Float progress;

    @Override
    public void injectData(ViewGroup parent, View view) {
        super.injectData(parent, view);
        if (Assertions.assertInstanceOf(view, ProgressBar.class)) {
            return;
        }
        ProgressBar bar = (ProgressBar) view;
        injectProgress(bar);
        injectMover(bar);
    }

    private void injectMover(ProgressBar bar) {
        if (mover == null) {
            return;
        }
        mover.createMoverFor(bar);
    }

    private void injectProgress(ProgressBar bar) {
        if (progress == null) {
            return;
        }
        // progress is a fraction of the bar's max: 0.25 with a max of 100000 gives 25000, and the
        // cast drops any remainder.
        int progressNow = (int) (progress * bar.getMax());
        ProgressBarExtensionKt.setProgressCompat(bar, progressNow, true);
    }
}
