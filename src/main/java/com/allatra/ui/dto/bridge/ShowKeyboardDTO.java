/*
 * Bridge message naming the edit text to show the keyboard for; the JSON key editTextId fills the
 * target field.
 */
package com.allatra.ui.dto.bridge;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;

public class ShowKeyboardDTO extends CallbackDTO  {

    @SerializedName("editTextId")
    public String target;

}
