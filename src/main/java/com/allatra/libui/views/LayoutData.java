/*
 * Layout description data: the inherited view data plus a layout name.
 */
package com.allatra.libui.views;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.views.view.ViewData;

public class LayoutData extends ViewData {

  @SerializedName("layoutName")
  public String layoutName;

}
