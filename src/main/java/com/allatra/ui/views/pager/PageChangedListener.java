package com.allatra.ui.views.pager;

import rx.functions.Action1;

/**
 * Reports the index of the page that becomes selected.
 */
public class PageChangedListener extends OnPageSelectedListener {
    public PageChangedListener(Action1<Integer> onChanged) {
        super(onChanged);
    }
}
