/*
 * Base for commands that carry the name of a JS function, which Gson reads from the resultCallback
 * key.
 */
package com.allatra.libui.commands;

import com.google.gson.annotations.SerializedName;

public abstract class AbsCallbackCommand extends AbsCommand {
    @SerializedName("resultCallback")
    public String function;
}
