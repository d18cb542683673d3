/*
 * Bottom navigation view that reports selection changes to registered listeners and can be linked
 * to one ViewPager. A tapped item notifies listeners and moves the pager to the page whose
 * position equals the item id. A page change selects the item with that id, and the lastSelectedId
 * check keeps that round trip from notifying twice or looping.
 */
package com.allatra.libui.views.navigation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MenuItem;

import com.allatra.libui.views.pager.OnPageSelectedListener;
import com.allatra.libui.views.selectors.OnSelectionChangedListener;
import com.allatra.libui.views.selectors.Selector;
import com.allatra.libui.views.selectors.SelectorHelper;

public class BottomNavigationBar extends BottomNavigationView implements Selector {
    private final SelectorHelper selectorHelper = new SelectorHelper();
    private ViewPager pager;
    private final ViewPager.OnPageChangeListener pageListener = new OnPageSelectedListener(this::onPageSelected);
    /**
     * Starts at -1, which no index-based item id matches, so the first selection always notifies.
     */
    private int lastSelectedId = -1;

    public BottomNavigationBar(Context context) {
        super(context);
        init();
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void addSelectionListener(OnSelectionChangedListener listener) {
        selectorHelper.addSelectionListener(listener);
    }

    @Override
    public void removeSelectionListener(OnSelectionChangedListener listener) {
        selectorHelper.removeSelectionListener(listener);
    }

    @Override
    public void clearListeners() {
        selectorHelper.clearListeners();
    }

    public void setupWithViewPager(ViewPager viewPager) {
        // Detaching from the previous pager keeps only the latest pager driving the selection.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
    }

    private void onPageSelected(int position) {
        setSelectedItemId(position);
    }

    private boolean onItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Selecting the item that is already selected does nothing more. This is what stops the
        // pager-to-bar-to-pager cycle.
        if (itemId == lastSelectedId) {
            return true;
        }
        lastSelectedId = itemId;
        selectorHelper.notifyListeners(itemId, item.getTitle().toString());
        if (pager == null) {
            return true;
        }
        pager.setCurrentItem(itemId);
        // Returning true tells BottomNavigationView to show the item as selected.
        return true;
    }

    private void init() {
        // Clearing the default tint makes icons draw in their own colors until BottomNavData sets
        // a tint list.
        setItemIconTintList(null);
        setOnNavigationItemSelectedListener(this::onItemSelected);
    }
}
