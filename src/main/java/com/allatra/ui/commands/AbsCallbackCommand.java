package com.allatra.ui.commands;

import com.google.gson.annotations.SerializedName;

/**
 * Base for commands that report completion through the callback named in "resultCallback".
 */
public abstract class AbsCallbackCommand extends AbsCommand {
    @SerializedName("resultCallback")
    public String function;

    /**
     * The engine that sent the command, which its callback answers.
     */
    @SerializedName("engineId")
    public String engineId;

    public String getCallback() {
        return function;
    }

    public void setCallback(String function) {
        this.function = function;
    }
}
