/*
 * Serves a fixed list of page views to a ViewPager. Each page's key object is the view itself, so
 * isViewFromObject only needs an identity check.
 */
package com.drarebex.health.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter of the weight curve tab: one page per view of the list, in order.
 */
public class CurvePagerAdapter extends PagerAdapter {
	private ArrayList<View> views;

	public CurvePagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		if (views != null) {
			return views.size();
		}
		return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is added to the container and also returned as the page key. destroyItem then
		// removes the same view by its position.
		container.addView(views.get(position), 0);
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
