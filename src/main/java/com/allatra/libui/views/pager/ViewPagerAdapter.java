/*
 * Pager adapter that builds each page view from its ViewData through HierarchyBuilder, using the
 * screen and registry stored as tags on the container. The built view itself serves as the page
 * key.
 */
package com.allatra.libui.views.pager;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.libui.R;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.screen.ViewRegistry;
import com.allatra.libui.uibuilder.HierarchyBuilder;
import com.allatra.libui.views.view.ViewData;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter implements ViewDataAdapter {

    private List<ViewData> data;

    public ViewPagerAdapter() {
        data = new ArrayList<>();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The container must already carry the registry and screen tags under these resource keys.
        ViewRegistry registry = (ViewRegistry) container.getTag(R.integer.registry);
        Screen screen = (Screen) container.getTag(R.integer.screen);
        return HierarchyBuilder.buildView(container, data.get(position), screen, registry);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page reports POSITION_NONE, so each notifyDataSetChanged destroys and rebuilds all
        // pages.
        return POSITION_NONE;
    }

    @Override
    public void setData(List<ViewData> data) {
        // Copies into the adapter's own list, so later edits to the caller's list are not seen;
        // the argument must be non-null.
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
}
