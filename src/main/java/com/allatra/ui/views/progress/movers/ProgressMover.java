/*
 * Abstract deserialized mover carrying a type string; subclasses attach themselves to a given
 * ProgressBar through createMoverFor.
 */
package com.allatra.ui.views.progress.movers;

import android.widget.ProgressBar;

import com.google.gson.annotations.SerializedName;

public abstract class ProgressMover {
    @SerializedName("type")
    public String type;

    public abstract void createMoverFor(ProgressBar bar);
}
