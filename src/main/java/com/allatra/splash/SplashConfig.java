/*
 * Splash settings parsed from JSON: the inherited screen-command fields plus layout name,
 * progress-bar data and no-connection text data under the serialized keys.
 */
package com.allatra.splash;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.commands.ShowScreenCommand;
import com.allatra.ui.views.progress.ProgressBarData;
import com.allatra.ui.views.text.TextData;

public class SplashConfig extends ShowScreenCommand {
    @SerializedName("layoutFileName")
    public String fileName;

    @SerializedName("progress")
    public ProgressBarData progressBarData;

    @SerializedName("noConnection")
    public TextData textData;
}
