/*
 * ViewData extended with a layoutName string read from the json key of the same name.
 */
package com.allatra.ui.views;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.views.view.ViewData;

public class LayoutData extends ViewData {
    @SerializedName("layoutName")
    public String layoutName;
}
