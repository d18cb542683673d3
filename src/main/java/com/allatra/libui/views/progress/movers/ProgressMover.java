/*
 * Base for data objects that bind a progress bar to a source of progress, tagged with a type
 * string.
 */
package com.allatra.libui.views.progress.movers;

import android.widget.ProgressBar;

import com.google.gson.annotations.SerializedName;

public abstract class ProgressMover {

    @SerializedName("type")
    public String type;

    public abstract void createMoverFor(ProgressBar progressBar);
}
