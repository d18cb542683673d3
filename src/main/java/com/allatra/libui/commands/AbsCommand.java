/*
 * Base for commands that take their type string from the JSON type key and return it from getType.
 */
package com.allatra.libui.commands;

import com.google.gson.annotations.SerializedName;

public abstract class AbsCommand implements Command {
    @SerializedName("type")
    public String type;

    @Override
    public String getType() {
        return type;
    }
}
