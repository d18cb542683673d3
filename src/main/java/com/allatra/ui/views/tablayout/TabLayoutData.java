/*
 * Holds a tab layout's description mapped from JSON and applies it to a FixedTabLayout. injectData
 * opens the layout for changes, rebuilds its tabs, locks it again, then links a pager by id, sets
 * text and icon colours, the indicator colour and height, and selects a tab. Tabs are built before
 * the selected tab is applied, so the index refers to the new list. Every optional field left null
 * is skipped, leaving the layout's current setting.
 */
package com.allatra.ui.views.tablayout;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.drawables.vector.CommandBatchDrawable;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.utils.ResourceUtils;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.Shade;
import com.allatra.ui.views.view.ViewData;

import java.util.List;

public class TabLayoutData extends ViewData {
    @SerializedName("linkedPagerId")
    public String linkedPagerId;
    @SerializedName("selectedColor")
    public Shade selectedColor;
    @SerializedName("color")
    public Shade normalColor;
    @SerializedName("tabs")
    public List<TabPojo> tabs;
    @SerializedName("indicatorColor")
    public Shade indicatorColor;
    @SerializedName("indicatorHeight")
    public DimensionUnit indicatorHeight;
    @SerializedName("selectedTab")
    public Integer selectedTab;

    @Override
    public void injectData(ViewGroup parent, View view) {
        super.injectData(parent, view);

        if (!Assertions.assertInstanceOf(view, FixedTabLayout.class)) {
            ((FixedTabLayout) view).setAllowChanges(true);

            injectTabs(((FixedTabLayout) view));

            ((FixedTabLayout) view).setAllowChanges(false);

            injectLinkedPager(((FixedTabLayout) view));
            injectColors(((FixedTabLayout) view));
            injectIndicatorColor(((FixedTabLayout) view));
            injectIndicatorHeight(((FixedTabLayout) view));
            injectSelectedTab(((FixedTabLayout) view));
        }
    }

    private void injectSelectedTab(TabLayout view) {
        if (selectedTab == null) {
            return;
        }

        // getTabAt gives null for an index outside the tab list, so an out-of-range selectedTab is
        // ignored.
        TabLayout.Tab tab = view.getTabAt(selectedTab);

        if (tab != null) {
            tab.select();
        }
    }

    private void injectIndicatorHeight(FixedTabLayout view) {
        if (indicatorHeight == null) {
            return;
        }

        // The layout only stores this unit and converts it to pixels on its next size change.
        view.setSelectedTabIndicatorHeight(indicatorHeight);
    }

    private void injectIndicatorColor(TabLayout view) {
        if (indicatorColor == null) {
            return;
        }

        view.setSelectedTabIndicatorColor(indicatorColor.getDec());
    }

    private void injectColors(TabLayout view) {
        if (normalColor == null && selectedColor == null) {
            return;
        }

        // A missing colour is filled from the layout's current text colours, with the resource
        // colour as fallback, and kept in the field for later calls.
        if (normalColor == null) {
            ColorStateList stateList = view.getTabTextColors();
            normalColor = new Shade(stateList.getColorForState(UIUtils.enabledState(), ContextCompat.getColor(view.getContext(), R.color.tabLayoutDefault)));
        }

        if (selectedColor == null) {
            ColorStateList stateList = view.getTabTextColors();
            selectedColor = new Shade(stateList.getColorForState(UIUtils.selectedState(), ContextCompat.getColor(view.getContext(), R.color.tabLayoutSelected)));
        }

        // Order matches FixedTabLayout.getStates, selected first, so one array serves both text
        // and icon tints.
        int[] colors = new int[]{selectedColor.getDec(), normalColor.getDec()};

        view.setTabTextColors(new ColorStateList(FixedTabLayout.getStates(), colors));
        view.setTabIconTint(new ColorStateList(FixedTabLayout.getStates(), colors));
    }

    private void injectLinkedPager(TabLayout tabLayout) {
        if (linkedPagerId == null) {
            return;
        }

        // The registry comes from the view tag stored under R.integer.registry.
        ViewRegistry registry = (ViewRegistry) tabLayout.getTag(R.integer.registry);
        View view = registry.get(linkedPagerId);

        if (Assertions.assertNonNull(view)) {
            return;
        }

        tabLayout.setupWithViewPager(((ViewPager) view));
    }

    private void injectTabs(TabLayout view) {
        if (tabs == null) {
            return;
        }

        // Earlier tabs are replaced; tabs are appended in list order. Text and icon arrive through
        // callbacks and are set on the tab when those run.
        view.removeAllTabs();
        for (TabPojo pojo : tabs) {
            TabLayout.Tab tab = view.newTab();

            if (pojo.textSource != null) {
                // Text arrives through a callback and is written onto this tab when compiled.
                pojo.textSource.compile(view, tab::setText);
            }

            if (pojo.image != null) {
                ResourceUtils.load(view, pojo.image, drawable -> {
                    if (drawable instanceof CommandBatchDrawable) {
                        ((CommandBatchDrawable) drawable).setSizeMultiplier(5);
                    }

                    tab.setIcon(drawable);
                });
            }

            view.addTab(tab);
        }
    }
}
