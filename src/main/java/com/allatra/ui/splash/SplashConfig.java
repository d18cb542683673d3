/*
 * Holds the splash screen settings read from JSON by their Gson field names. It adds a layout file
 * name, a no-connection text, progress bar data and root view data to a screen command.
 */
package com.allatra.ui.splash;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.commands.ShowScreenCommand;
import com.allatra.ui.views.progress.ProgressBarData;
import com.allatra.ui.views.text.TextData;
import com.allatra.ui.views.view.ViewData;

public class SplashConfig extends ShowScreenCommand {
    @SerializedName("layoutFileName")
    public String fileName;

    @SerializedName("noConnection")
    public TextData textData;

    @SerializedName("progress")
    public ProgressBarData progressBarData;

    @SerializedName("rootData")
    public ViewData rootData;

}
