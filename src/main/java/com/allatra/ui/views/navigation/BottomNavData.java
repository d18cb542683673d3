/*
 * Applies a Gson-read description of a bottom navigation bar to a BottomNavigationBar: an optional
 * linked pager, item text and icon colors, menu entries and the selected item. injectData runs the
 * steps in a fixed order. The menu is rebuilt before the selection is applied, so the selected id
 * already exists when it is set. Each menu item gets its list index as its id, so `selected`, item
 * ids and pager page positions all share one numbering.
 */
package com.allatra.ui.views.navigation;

import android.content.res.ColorStateList;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.utils.ResourceUtils;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.view.Shade;
import com.allatra.ui.views.view.ViewData;

import java.util.List;

public class BottomNavData extends ViewData {
    @SerializedName("menuItems")
    public List<MenuItemPojo> items;
    @SerializedName("selected")
    public Integer selected;
    @SerializedName("linkedPagerId")
    public String linkedPagerId;
    @SerializedName("color")
    public Shade normalColor;
    @SerializedName("selectedColor")
    public Shade selectedColor;

    @Override
    public void injectData(ViewGroup parent, View view) {
        super.injectData(parent, view);
        // Returns early when the assertion helper returns true, so the cast below runs only when
        // it returns false.
        if (Assertions.assertInstanceOf(view, BottomNavigationBar.class)) return;

        BottomNavigationBar bar = (BottomNavigationBar) view;
        injectLinkedPager(bar);
        injectTextColors(bar);
        injectMenu(bar);
        // Runs after injectMenu because setSelectedItemId can only select an id that the rebuilt
        // menu contains.
        injectSelected(bar);
    }

    private void injectLinkedPager(BottomNavigationBar bar) {
        if (linkedPagerId == null) return;

        // The registry is read from the bar's tag, and the pager must already be registered under
        // linkedPagerId. If the lookup gives null, the assertion returns early and no pager is
        // linked.
        ViewRegistry registry = (ViewRegistry) bar.getTag(R.integer.registry);
        View view = registry.get(linkedPagerId);
        if (Assertions.assertNonNull(view)) return;
        ViewPager pager = (ViewPager) view;
        bar.setupWithViewPager(pager);
    }

    private void injectSelected(BottomNavigationView view) {
        if (selected == null) return;

        view.setSelectedItemId(selected);
    }

    private void injectTextColors(BottomNavigationView view) {
        // When only one color is given, the other is taken from the bar's current text color for
        // that state. The color resource is used only when no state matches.
        if (normalColor == null && selectedColor == null) return;

        if (normalColor == null)
            normalColor = new Shade(view.getItemTextColor()
                    .getColorForState(UIUtils.enabledState(),
                            ContextCompat.getColor(view.getContext(), R.color.botBarDefault)));
        if (selectedColor == null)
            selectedColor = new Shade(view.getItemTextColor()
                    .getColorForState(UIUtils.checkedState(),
                            ContextCompat.getColor(view.getContext(), R.color.botBarSelected)));
        // Colors follow the order of BottomNavigationBar.getStates(): checked first, then enabled.
        // A checked item matches the first entry and gets selectedColor, and every other enabled
        // item gets normalColor.
        int[] colors = new int[]{selectedColor.getDec(), normalColor.getDec()};

        view.setItemTextColor(new ColorStateList(BottomNavigationBar.getStates(), colors));
        view.setItemIconTintList(new ColorStateList(BottomNavigationBar.getStates(), colors));
    }

    private void injectMenu(BottomNavigationView view) {
        if (items == null) return;

        // Existing items are cleared, so every call fully replaces the menu rather than appending
        // to it.
        view.getMenu().clear();
        for (int i = 0; i < items.size(); i++) {
            MenuItemPojo pojo = this.items.get(i);
            // The id is the index i, so a list of three items gets ids 0, 1 and 2. The title
            // starts empty and is filled by the text source's callback.
            MenuItem item = view.getMenu().add(Menu.NONE, i, Menu.NONE, "");
            if (pojo.textSource != null) {
                pojo.textSource.compile(view, item::setTitle);
            }
            if (pojo.image != null) {
                ResourceUtils.load(view, pojo.image, item::setIcon);
            }
        }
    }
}
