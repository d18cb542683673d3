package com.allatra.ui.views.pager;

import androidx.viewpager.widget.ViewPager;

import rx.functions.Action1;

/**
 * Passes only the index of each newly selected page on.
 */
public class OnPageSelectedListener extends ViewPager.SimpleOnPageChangeListener {
    private final Action1<Integer> onSelected;

    public OnPageSelectedListener(Action1<Integer> onSelected) {
        this.onSelected = onSelected;
    }

    @Override
    public void onPageSelected(int position) {
        onSelected.call(position);
    }
}
