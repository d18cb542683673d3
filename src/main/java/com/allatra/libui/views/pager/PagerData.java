/*
 * Deserialized view data for a pager: after the base injection it replaces the pager adapter's
 * pages and then moves to the selected page. Either step is skipped when its JSON key was absent.
 */
package com.allatra.libui.views.pager;

import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.view.ViewData;

import java.util.List;

public class PagerData extends ViewData {

    @SerializedName("pages")
    public List<ViewData> pages;
    @SerializedName("selectedPage")
    public Integer selectedPage;

    @Override
    public void injectData(@Nullable ViewGroup parent, View view) {
        super.injectData(parent, view);
        if (Assertions.assertInstanceOf(view, ViewPager.class)) {
            return;
        }
        ViewPager pager = (ViewPager) view;
        // Pages are injected before the selection so that setCurrentItem sees the new page count.
        injectPages(pager);
        injectSelectedPage(pager);
    }

    private void injectSelectedPage(ViewPager pager) {
        if (selectedPage == null) {
            return;
        }
        pager.setCurrentItem(selectedPage);
    }

    private void injectPages(ViewPager pager) {
        if (pages == null) {
            return;
        }
        ((ViewDataAdapter) pager.getAdapter()).setData(pages);
    }
}
