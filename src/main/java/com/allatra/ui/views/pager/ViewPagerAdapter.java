/*
 * Pager adapter that builds each page view on demand from its ViewData with HierarchyBuilder. The
 * view registry and host screen are read from the container's tags. The adapter holds its own list
 * of page descriptions, and each setData call replaces it and forces every page to be rebuilt.
 */
package com.allatra.ui.views.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.allatra.ui.R;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.uibuilder.HierarchyBuilder;
import com.allatra.ui.views.view.ViewData;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter implements ViewDataAdapter {
    private List<ViewData> data;

    public ViewPagerAdapter() {
        this.data = new ArrayList<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewRegistry registry = (ViewRegistry) container.getTag(R.integer.registry);
        Screen host = (Screen) container.getTag(R.integer.screen);
        // The built view is also the key object that isViewFromObject compares by identity.
        return HierarchyBuilder.buildView(container, data.get(position), host, registry);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are built again after setData, so none is kept at its old position.
        return POSITION_NONE;
    }

    @Override
    public void setData(List<ViewData> data) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list
        // have no effect until setData is called again. The POSITION_NONE answer from
        // getItemPosition makes notifyDataSetChanged rebuild every page.
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }
}
