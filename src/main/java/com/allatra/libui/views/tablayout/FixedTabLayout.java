/*
 * A TabLayout that accepts tab additions and removals only while a flag is on, and reports each
 * tab selection to listeners through a SelectorHelper. Callers switch the flag on with
 * setAllowChanges(true), build the tabs, then switch it off again. While the flag is off, addTab
 * and removeAllTabs calls are dropped. Every constructor runs init, which registers the internal
 * tab-selected listener that drives the notifications. The indicator height is kept as a
 * DimensionUnit and converted to pixels whenever the view's size changes.
 */
package com.allatra.libui.views.tablayout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.allatra.libui.views.selectors.OnSelectionChangedListener;
import com.allatra.libui.views.selectors.Selector;
import com.allatra.libui.views.selectors.SelectorHelper;
import com.allatra.libui.views.view.DimensionUnit;

public class FixedTabLayout extends TabLayout implements Selector {
    private final SelectorHelper selectorHelper = new SelectorHelper();
    private DimensionUnit indicatorHeight;
    /**
     * Starts false, so tab calls made before setAllowChanges(true) are ignored.
     */
    private boolean isAllowChanges = false;

    public FixedTabLayout(final Context context) {
        super(context);
        init();
    }

    public FixedTabLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedTabLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        if (indicatorHeight != null) {
            // The new height h is passed as the reference size for the unit's conversion, so the
            // indicator is re-sized on every layout size change.
            setSelectedTabIndicatorHeight((int) indicatorHeight.getSizeInPixel(getContext(), h));
        }
    }

    @Override
    public void addTab(@NonNull final Tab tab, final int position, final boolean setSelected) {
        // Without the flag the tab is neither added nor selected, and no error is raised.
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
    public void addSelectionListener(final OnSelectionChangedListener listener) {
        selectorHelper.addSelectionListener(listener);
    }

    @Override
    public void removeSelectionListener(final OnSelectionChangedListener listener) {
        selectorHelper.removeSelectionListener(listener);
    }

    @Override
    public void clearListeners() {
        selectorHelper.clearListeners();
    }

    /**
     * Only stores the unit. It is applied at the next onSizeChanged, not immediately.
     */
    public void setSelectedTabIndicatorHeight(final DimensionUnit height) {
        indicatorHeight = height;
    }

    public void setAllowChanges(final boolean allowChangesTab) {
        isAllowChanges = allowChangesTab;
    }

    private void onValueChanged(final String value) {
        // Listeners receive the selected index and the tab text. The text is an empty string when
        // the tab has no text.
        selectorHelper.notifyListeners(getSelectedTabPosition(), value);
    }

    /**
     * Only selection is reported. Unselect and reselect callbacks are deliberately empty, so
     * tapping the current tab again sends nothing.
     */
    private void init() {
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(final Tab tab) {
                onValueChanged(tab.getText() != null ? tab.getText().toString() : "");
            }

            @Override
            public void onTabUnselected(final Tab tab) {

            }

            @Override
            public void onTabReselected(final Tab tab) {

            }
        });
    }
}
