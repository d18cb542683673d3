/*
 * Payload for executeCommands: a list of DirectCommand objects plus the inherited callback name.
 */
package com.allatra.libui.bridge.pojo;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.commands.DirectCommand;

import java.util.List;

@SuppressWarnings("ALL")
public class ExecuteCommandsPojo extends CallbackPojo {

    @SerializedName("commands")
    public List<DirectCommand> commands;
}
