/*
 * Adds scroll reporting and item click dispatch to a PercentRecyclerView. Every constructor calls
 * init, which registers a scroll listener that turns scroll-state changes and position updates
 * into ScrollEventHelper notifications, and installs ListItemAnimator. Item click listeners live
 * in a single RecyclerItemClickListener, which is created and attached as an item touch listener
 * on first use.
 */
package com.allatra.ui.views.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allatra.ui.views.scroll.ScrollEventHelper;
import com.allatra.ui.views.scroll.Scrollable;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action2;

public class GestureRecyclerView extends PercentRecyclerView implements Scrollable {

    private RecyclerItemClickListener clickListener = null;
    /**
     * Shared by the scroll listener from init and by callers of getScrollEventHelper; created with
     * the view, so it exists before init runs.
     */
    private ScrollEventHelper scrollHelper = new ScrollEventHelper();

    public GestureRecyclerView(Context context) {
        super(context);
        init();
    }

    public GestureRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GestureRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public ScrollEventHelper getScrollEventHelper() {
        return scrollHelper;
    }

    @Override
    public Map<String, Object> getScrollStateMap() {
        // All values are vertical, so a horizontal list still reports its vertical offset, height
        // and range here.
        Map<String, Object> result = new HashMap<>();
        result.put("contentOffset", computeVerticalScrollOffset());
        result.put("viewSize", getMeasuredHeight());
        result.put("contentSize", computeVerticalScrollRange());
        // The visible range is added only for a LinearLayoutManager paired with a
        // DataInjectorAdapter; otherwise the map holds just the three size keys. When nothing is
        // visible the layout manager returns RecyclerView.NO_POSITION, which is passed on
        // unchanged.
        if (getLayoutManager() instanceof LinearLayoutManager && getAdapter() instanceof DataInjectorAdapter) {
            LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
            DataInjectorAdapter adapter = (DataInjectorAdapter) getAdapter();
            int firstVisible = lm.findFirstVisibleItemPosition();
            int lastVisible = lm.findLastVisibleItemPosition();
            result.put("firstVisible", adapter.getRelativePosition(firstVisible));
            result.put("lastVisible", adapter.getRelativePosition(lastVisible));
        }
        return result;
    }

    public void addItemClickListener(Action2<View, int[]> listener){
        lazyInitClickListener();
        clickListener.addListener(listener);
    }

    public void clearItemClickListeners(){
        lazyInitClickListener();
        clickListener.clearListeners();
    }

    /**
     * Registers the touch listener at most once; clearing before any add still attaches a listener
     * with an empty list.
     */
    private void lazyInitClickListener() {
        if(clickListener == null){
            clickListener = new RecyclerItemClickListener(getContext());
            addOnItemTouchListener(clickListener);
        }
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // SCROLL_STATE_SETTLING is ignored, so a fling reports start when dragging begins
                // and end only when the list comes to rest.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        scrollHelper.notifyScrollEnd();
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        scrollHelper.notifyScrollStart();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Carries no dx or dy, so receivers read the position themselves, for example
                // through getScrollStateMap.
                scrollHelper.notifyPositionChanged();
            }
        });

        setItemAnimator(new ListItemAnimator());
    }
}
