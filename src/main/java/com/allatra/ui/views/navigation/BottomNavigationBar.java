/*
 * Bottom navigation bar that reports item selections to listeners registered through Selector and
 * can be tied to a ViewPager. A tap runs onItemSelected, which notifies the listeners and moves
 * the pager to the page whose index equals the item id. A page change in the linked pager calls
 * setSelectedItemId with the page index, which goes through the same item-selected path.
 * lastSelectedId suppresses repeated reports for the same id, and init sets the default colors,
 * background and label mode.
 */
package com.allatra.ui.views.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.allatra.ui.R;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.pager.OnPageSelectedListener;
import com.allatra.ui.views.selectors.OnSelectionChangedListener;
import com.allatra.ui.views.selectors.Selector;
import com.allatra.ui.views.selectors.SelectorHelper;

public class BottomNavigationBar extends BottomNavigationView implements Selector {
    private final SelectorHelper selectorHelper = new SelectorHelper();
    /**
     * Kept as a single instance so setupWithViewPager can detach it from a previously linked
     * pager.
     */
    private final ViewPager.OnPageChangeListener pageListener = new OnPageSelectedListener(this::onPageSelected);
    private ViewPager pager;
    /**
     * Starts at -1, so the first selection of any non-negative id is always reported.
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
        this.selectorHelper.addSelectionListener(listener);
    }

    @Override
    public void removeSelectionListener(OnSelectionChangedListener listener) {
        this.selectorHelper.removeSelectionListener(listener);
    }

    @Override
    public void clearListeners() {
        this.selectorHelper.clearListeners();
    }

    public void setupWithViewPager(ViewPager pager) {
        // Detaches from the old pager first so its page changes no longer drive this bar.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
    }

    private void onPageSelected(int index) {
        // Treats the page index as an item id. This works because BottomNavData assigns each item
        // its position as its id.
        setSelectedItemId(index);
    }

    private boolean onItemSelected(MenuItem item) {
        int selectedId = item.getItemId();
        // Reselecting the current id returns true without notifying listeners or moving the pager.
        // Returning true keeps the item shown as selected.
        if (selectedId == lastSelectedId) return true;

        lastSelectedId = selectedId;
        selectorHelper.notifyListeners(selectedId, item.getTitle().toString());

        if (pager == null) return true;

        // Uses the item id directly as the page position.
        pager.setCurrentItem(selectedId);
        return true;
    }

    private void init() {
        // Selected color comes first to line up with the checked state that getStates lists first.
        int[] colors = new int[]{
                ContextCompat.getColor(getContext(), R.color.botBarSelected),
                ContextCompat.getColor(getContext(), R.color.botBarDefault)
        };
        setItemTextColor(new ColorStateList(getStates(), colors));
        setItemIconTintList(new ColorStateList(getStates(), colors));
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.botBarBackground));
        setOnNavigationItemSelectedListener(this::onItemSelected);
        setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    static int[][] getStates() {
        // ColorStateList uses the first state set that matches. Listing checked before enabled is
        // what lets a checked item, which is also enabled, get the first color.
        return new int[][]{UIUtils.checkedState(), UIUtils.enabledState()};
    }
}
