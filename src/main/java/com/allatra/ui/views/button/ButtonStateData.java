/*
 * Per-state button data. The text and image params start non-null, so CompositeButton can merge
 * defaults into them directly.
 */
package com.allatra.ui.views.button;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.views.image.ImageData;
import com.allatra.ui.views.text.TextParams;
import com.allatra.ui.views.view.ViewData;

public class ButtonStateData extends ViewData {
    @SerializedName(value = "textParams")
    public TextParams textParams = new TextParams();

    @SerializedName(value = "imageParams")
    public ImageData imageParams = new ImageData();
}
