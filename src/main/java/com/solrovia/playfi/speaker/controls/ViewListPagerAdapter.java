/*
 * Pages a fixed list of ready-made view groups. The key object for each page is the view itself:
 * it is added to the container when the pager asks for that position and removed when the pager
 * drops it.
 */
package com.solrovia.playfi.speaker.controls;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * PagerAdapter that shows a list of views as pages.
 */
public class ViewListPagerAdapter extends PagerAdapter {

    /**
     * Kept as the caller's list reference, so getCount always reports its current size.
     */
    private final List<ViewGroup> views;

    /**
     * Constructor
     * @param views views to display in the pager
     */
    public ViewListPagerAdapter(final List<ViewGroup> views) {
        this.views = views;
    }

    /**
     * @see PagerAdapter#instantiateItem(ViewGroup, int)
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final ViewGroup view = views.get(position);
        // The view is returned as its own key, which is exactly what isViewFromObject compares
        // against.
        container.addView(view);
        return view;
    }

    /**
     * @see PagerAdapter#destroyItem(ViewGroup, int, Object)
     */
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
    }

    /**
     * @see PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * @see PagerAdapter#isViewFromObject(View, Object)
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
