/*
 * Bridge message that names a screen by its screenId, on top of the CallbackDTO fields.
 */
package com.allatra.ui.dto.bridge;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;

public class GetTextResourcesDTO extends CallbackDTO {

    @SerializedName("screenId")
    public String screenId;

}
