package com.allatra.splash;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.commands.ShowScreenCommand;
import com.allatra.libui.views.progress.ProgressBarData;
import com.allatra.libui.views.text.TextData;

public class SplashConfig extends ShowScreenCommand {
    @SerializedName("layoutFileName")
    public String fileName;

    @SerializedName("progress")
    public ProgressBarData progressBarData;

    @SerializedName("noConnection")
    public TextData textData;
}
