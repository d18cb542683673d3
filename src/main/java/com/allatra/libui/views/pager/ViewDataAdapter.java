/*
 * Contract for adapters whose pages are replaced wholesale by a ViewData list.
 */
package com.allatra.libui.views.pager;

import com.allatra.libui.views.view.ViewData;

import java.util.List;

public interface ViewDataAdapter {
    void setData(List<ViewData> data);
}
