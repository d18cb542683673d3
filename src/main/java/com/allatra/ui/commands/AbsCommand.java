/*
 * Base for commands that exposes the deserialized "type" field through Command.getType().
 */
package com.allatra.ui.commands;

import com.google.gson.annotations.SerializedName;

public abstract class AbsCommand implements Command {
    @SerializedName("type")
    public String type;

    @Override
    public String getType() {
        return type;
    }
}
