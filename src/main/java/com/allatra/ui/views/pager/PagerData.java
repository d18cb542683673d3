/*
 * Applies a Gson-read page list and selected page to a ViewPager. Pages are handed to the adapter
 * before the current item is set, so the selected index is resolved against the new page count.
 */
package com.allatra.ui.views.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.view.ViewData;

import java.util.List;

public class PagerData extends ViewData {
    @SerializedName("pages")
    public List<ViewData> pages;
    @SerializedName("selectedPage")
    public Integer selectedPage;

    @Override
    public void injectData(ViewGroup parent, View view) {
        super.injectData(parent, view);
        if (Assertions.assertInstanceOf(view, ViewPager.class)) return;

        ViewPager pager = (ViewPager) view;
        injectPages(pager);
        injectSelectedPage(pager);
    }

    private void injectSelectedPage(ViewPager pager) {
        if (selectedPage == null) return;

        pager.setCurrentItem(selectedPage);
    }

    private void injectPages(ViewPager pager) {
        if (pages == null) return;

        ((ViewDataAdapter) pager.getAdapter()).setData(this.pages);
    }
}
