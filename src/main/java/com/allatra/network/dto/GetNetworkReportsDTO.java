/*
 * Callback DTO carrying a network report as text; rawOperations defaults to false.
 */
package com.allatra.network.dto;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;

public class GetNetworkReportsDTO extends CallbackDTO {
    @SerializedName("rawOperations")
    public boolean rawOperations = false;

    public String report;
}
