/*
 * Describes a tab bar read from JSON and applies it to a FixedTabLayout. injectData runs in a
 * fixed order: rebuild the tabs while changes are allowed, link a pager, then colors, then
 * indicator, then selection. Selection comes last so its index refers to the rebuilt tabs. Each
 * step returns early when its field is null, leaving that part of the view unchanged.
 */
package com.allatra.libui.views.tablayout;

import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.R;
import com.allatra.libui.screen.ViewRegistry;
import com.allatra.libui.utils.ResourceUtils;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.Shade;
import com.allatra.libui.views.view.ViewData;

import java.util.List;

public class TabLayoutData extends ViewData {
    @SerializedName("selectedTab")
    public Integer selectedTab;
    @SerializedName("linkedPagerId")
    public String linkedPagerId;
    @SerializedName("tabs")
    public List<TabPojo> tabs;
    @SerializedName("textColor")
    public Shade normalColor;
    @SerializedName("selectedTextColor")
    public Shade selectedColor;
    @SerializedName("indicatorColor")
    public Shade indicatorColor;
    @SerializedName("indicatorHeight")
    public DimensionUnit indicatorHeight;

    @Override
    public void injectData(@Nullable final ViewGroup vg, final View view) {
        super.injectData(vg, view);
        if (!Assertions.assertInstanceOf(view, FixedTabLayout.class)) {
            final FixedTabLayout tabLayout = (FixedTabLayout) view;
            // The flag is opened only around injectTabs, so FixedTabLayout accepts the
            // removeAllTabs and addTab calls made there and refuses them again afterwards.
            tabLayout.setAllowChanges(true);
            injectTabs(tabLayout);
            tabLayout.setAllowChanges(false);
            injectLinkedPager(tabLayout);
            injectTextColors(tabLayout);
            injectIndicatorColor(tabLayout);
            injectIndicatorHeight(tabLayout);
            // A null selectedTab keeps the current selection. An out-of-range index makes getTabAt
            // return null, so nothing is selected.
            injectSelectedTab(tabLayout);
        }
    }

    private void injectSelectedTab(final TabLayout tabLayout) {
        if (selectedTab == null) {
            return;
        }
        final TabLayout.Tab tab = tabLayout.getTabAt(selectedTab);
        if (tab != null) {
            tab.select();
        }
    }

    private void injectIndicatorHeight(final FixedTabLayout tabLayout) {
        if (indicatorHeight == null) {
            return;
        }
        // Stored as a unit in FixedTabLayout and turned into pixels at its next size change.
        tabLayout.setSelectedTabIndicatorHeight(indicatorHeight);
    }

    private void injectIndicatorColor(final TabLayout tabLayout) {
        if (indicatorColor == null) {
            return;
        }
        tabLayout.setSelectedTabIndicatorColor(indicatorColor.getDec());
    }

    private void injectTextColors(final TabLayout tabLayout) {
        //Only if new colors specified
        if (normalColor == null && selectedColor == null) {
            return;
        }
        // When only one color is given it is used for both states. For example, only textColor set
        // gives normal and selected the same color. The fields themselves are overwritten, so
        // later injections keep the filled-in value.
        if (normalColor == null) {
            normalColor = selectedColor;
        }
        if (selectedColor == null) {
            selectedColor = normalColor;
        }
        tabLayout.setTabTextColors(normalColor.getDec(), selectedColor.getDec());
    }

    private void injectLinkedPager(final TabLayout tabLayout) {
        if (linkedPagerId == null) {
            return;
        }
        // The registry is read from the view's tag under R.integer.registry, and the pager is
        // looked up there by its string id.
        final View pager = ((ViewRegistry) tabLayout.getTag(R.integer.registry)).get(linkedPagerId);
        if (Assertions.assertNonNull(pager)) {
            return;
        }
        // The cast requires the registered view to be a ViewPager.
        tabLayout.setupWithViewPager((ViewPager) pager);
    }

    private void injectTabs(final TabLayout tabLayout) {
        if (tabs == null) {
            return;
        }
        // Existing tabs are cleared first, so the list replaces the old tabs rather than
        // appending. A null list keeps the current tabs.
        tabLayout.removeAllTabs();
        TabLayout.Tab tab;
        for (final TabPojo pojo : tabs) {
            tab = tabLayout.newTab();
            if (pojo.textSource != null) {
                // Text and icon reach the tab through callbacks that call setText and setIcon on
                // it.
                pojo.textSource.compile(tabLayout, tab::setText);
            }
            if (pojo.image != null) {
                ResourceUtils.load(tabLayout, pojo.image, tab::setIcon);
            }
            tabLayout.addTab(tab);
        }
    }
}
