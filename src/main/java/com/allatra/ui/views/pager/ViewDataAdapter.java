/*
 * Lets PagerData pass a list of page descriptions to a pager's adapter without knowing the
 * adapter's class.
 */
package com.allatra.ui.views.pager;

import com.allatra.ui.views.view.ViewData;

import java.util.List;

public interface ViewDataAdapter {
    void setData(List<ViewData> data);
}
