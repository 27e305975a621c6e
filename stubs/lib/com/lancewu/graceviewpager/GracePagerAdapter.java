// Stand-in for GraceViewPager's adapter (com.lancewu.graceviewpager): one view per item, made by
// instantiateItemView and filled by bindItemView; notifyDataSetChanged rebuilds every page.
package com.lancewu.graceviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class GracePagerAdapter<T> extends PagerAdapter {
    private final List<T> items;

    public GracePagerAdapter(List<T> items) {
        this.items = items;
    }

    public abstract View instantiateItemView(ViewGroup container, T item, int position);

    /** first: the view was just made for this page. */
    public abstract void bindItemView(View itemView, T item, int position, boolean first);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T item = items.get(position);
        View view = instantiateItemView(container, item, position);
        bindItemView(view, item, position, true);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
