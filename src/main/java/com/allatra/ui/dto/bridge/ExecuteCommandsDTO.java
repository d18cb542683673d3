/*
 * Bridge message carrying a list of DirectCommand objects under the commands key, on top of the
 * CallbackDTO fields.
 */
package com.allatra.ui.dto.bridge;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.ui.commands.DirectCommand;

import java.util.List;

public class ExecuteCommandsDTO extends CallbackDTO {

    @SerializedName("commands")
    public List<DirectCommand> commands;

}
