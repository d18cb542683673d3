/*
 * A Material TabLayout whose tab list can only be changed while a flag is raised, and which
 * forwards tab selections to selection listeners as the tab's position and text. Tab text and icon
 * colours come from a two-state colour list, selected first and enabled second, which getStates
 * also supplies to outside callers so their colour arrays line up. An indicator height given as a
 * DimensionUnit is only stored and is turned into pixels against the view height on each size
 * change.
 */
package com.allatra.ui.views.tablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.allatra.ui.R;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.selectors.OnSelectionChangedListener;
import com.allatra.ui.views.selectors.Selector;
import com.allatra.ui.views.selectors.SelectorHelper;
import com.allatra.ui.views.view.DimensionUnit;

public class FixedTabLayout extends TabLayout implements Selector {
    private final SelectorHelper selectorHelper = new SelectorHelper();
    private DimensionUnit indicatorHeight;
    /**
     * While false, tab additions through the overridden addTab and removeAllTabs are ignored.
     */
    private boolean isAllowChanges = false;

    public FixedTabLayout(Context context) {
        super(context);
        init();
    }

    public FixedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (indicatorHeight != null) {
            // Conversion needs the current height, so the stored unit only takes effect on the
            // next size change.
            setSelectedTabIndicatorHeight((int) indicatorHeight.getSizeInPixel(getContext(), h));
        }
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        if (isAllowChanges) {
            super.addTab(tab, position, setSelected);
        }
    }

    @Override
    public void removeAllTabs() {
        if (isAllowChanges) {
            super.removeAllTabs();
        }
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

    public void setSelectedTabIndicatorHeight(DimensionUnit indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    public void setAllowChanges(boolean allowChanges) {
        isAllowChanges = allowChanges;
    }

    private void onValueChanged(String value) {
        selectorHelper.notifyListeners(getSelectedTabPosition(), value);
    }

    private void init() {
        int selectedColor = ContextCompat.getColor(getContext(), R.color.tabLayoutSelected);
        int defaultColor = ContextCompat.getColor(getContext(), R.color.tabLayoutDefault);

        // Colours follow getStates order: selected tabs get selectedColor, and other enabled tabs
        // fall through to defaultColor.
        ColorStateList stateList = new ColorStateList(getStates(), new int[]{selectedColor, defaultColor});

        setTabTextColors(stateList);
        setTabIconTint(stateList);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tabLayoutBackground));

        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // Tabs without text are reported with an empty string so listeners always receive
                // a value.
                onValueChanged(tab.getText() != null ? tab.getText().toString() : "");
            }

            @Override
            public void onTabUnselected(Tab tab) {

            }

            @Override
            public void onTabReselected(Tab tab) {

            }
        });
    }

    /**
     * The selected state must come before the enabled state, since a colour list uses the first
     * state that matches.
     */
    static int[][] getStates() {
        return new int[][]{UIUtils.selectedState(), UIUtils.enabledState()};
    }
}
