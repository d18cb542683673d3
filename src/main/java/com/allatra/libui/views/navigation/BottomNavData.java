/*
 * Gson-mapped settings for a BottomNavigationBar. injectData links a ViewPager, sets text and icon
 * colors, rebuilds the menu and then selects an item. Menu item ids are their list indices, so
 * "selected" and pager page positions use the same numbering. Linking the pager before selecting
 * lets setSelectedItemId also move the pager.
 */
package com.allatra.libui.views.navigation;

import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.R;
import com.allatra.libui.screen.ViewRegistry;
import com.allatra.libui.utils.ResourceUtils;
import com.allatra.libui.views.view.Shade;
import com.allatra.libui.views.view.ViewData;

import java.util.List;

public class BottomNavData extends ViewData {
    @SerializedName("selectedColor")
    public Shade selectedColor;
    @SerializedName("color")
    public Shade normalColor;
    @SerializedName("menuItems")
    public List<MenuItemPojo> items;
    @SerializedName("selected")
    public Integer selected;
    @SerializedName("linkedPagerId")
    public String linkedPagerId;
    @SerializedName("tintImage")
    public Boolean tintImage;

    @Override
    public void injectData(@Nullable ViewGroup view, View target) {
        super.injectData(view, target);
        if (Assertions.assertInstanceOf(target, BottomNavigationBar.class)) {
            return;
        }
        BottomNavigationBar navigationBar = (BottomNavigationBar) target;
        injectLinkedPager(navigationBar);
        injectTextColors(navigationBar);
        injectMenu(navigationBar);
        injectSelected(navigationBar);
    }

    private void injectLinkedPager(BottomNavigationBar target) {
        if (linkedPagerId == null) {
            return;
        }
        // The view registry is read from the bar's tag, and the pager is looked up in it by its
        // string id. The cast below assumes that view is a ViewPager.
        ViewRegistry registry = (ViewRegistry) target.getTag(R.integer.registry);
        View view = registry.get(linkedPagerId);
        if (Assertions.assertNonNull(view)) {
            return;
        }
        target.setupWithViewPager((ViewPager) view);
    }

    private void injectSelected(BottomNavigationView target) {
        if (selected == null) {
            return;
        }
        // selected is a list index, because injectMenu gives each item its position as its id.
        target.setSelectedItemId(selected);
    }

    private void injectTextColors(BottomNavigationView target) {
        if (normalColor == null && selectedColor == null) {
            return;
        }
        if (normalColor == null) {
            // A missing color copies the other one, so giving only selectedColor paints both
            // states with it. The copy is written back into this object's fields.
            normalColor = selectedColor;
        }
        if (selectedColor == null) {
            selectedColor = normalColor;
        }
        // ColorStateList takes the first matching state, so a checked item gets selectedColor and
        // any other enabled item gets normalColor.
        int[][] controlStates = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled}};
        int[] colors = new int[]{selectedColor.getDec(), normalColor.getDec()};
        ColorStateList stateList = new ColorStateList(controlStates, colors);
        target.setItemTextColor(stateList);
        // Icons are tinted unless tintImage is explicitly false; if it is false they keep their
        // own colors, since the bar clears the tint in init.
        if (tintImage == null || tintImage) {
            target.setItemIconTintList(stateList);
        }
    }

    private void injectMenu(BottomNavigationView target) {
        if (items == null) {
            return;
        }
        // Existing items are removed first, so the list replaces the menu instead of adding to it.
        target.getMenu().clear();
        for (int i = 0; i < items.size(); i++) {
            MenuItemPojo pojo = items.get(i);
            // The item id is the index i, and the title starts empty. The text and image resources
            // then set the title and icon through callbacks.
            MenuItem item = target.getMenu().add(Menu.NONE, i, Menu.NONE, "");
            if (pojo.textSource != null) {
                pojo.textSource.compile(target, item::setTitle);
            }
            if (pojo.image != null) {
                ResourceUtils.load(target, pojo.image, item::setIcon);
            }
        }
    }
}
