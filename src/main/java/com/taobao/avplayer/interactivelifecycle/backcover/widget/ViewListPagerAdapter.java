/*
 * Shows a fixed list of Views as ViewPager pages. Each page is the list's own View, added to the
 * container when it is instantiated and removed when it is destroyed. The View also serves as the
 * page key, so isViewFromObject matches by identity.
 */
package com.taobao.avplayer.interactivelifecycle.backcover.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
    private List<View> views;

    /**
     * Only the reference to the list is kept, so later changes to the list show up in getCount.
     */
    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }


    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
