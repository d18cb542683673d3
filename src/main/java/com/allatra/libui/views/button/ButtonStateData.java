/*
 * Per-state button data: the common view data plus text and image parameters. Both start non-null
 * so the state compiler can merge into them directly.
 */
package com.allatra.libui.views.button;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.views.image.ImageData;
import com.allatra.libui.views.text.TextParams;
import com.allatra.libui.views.view.ViewData;

public class ButtonStateData extends ViewData {

  @SerializedName("textParams")
  public TextParams textParams = new TextParams();

  @SerializedName("imageParams")
  public ImageData imageParams = new ImageData();
}
