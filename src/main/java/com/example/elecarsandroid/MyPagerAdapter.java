/*
 * PagerAdapter over a fixed list of ready-made views. Each page's view also serves as its page
 * key: it is added to the container when instantiated and removed when destroyed.
 */
package com.example.elecarsandroid;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** *引导页ViewPager的适配器** */
public class MyPagerAdapter extends PagerAdapter {
	private List<View> list;

	public MyPagerAdapter(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view object is added and returned, so isViewFromObject can match pages by
		// identity.
		container.addView(list.get(position));
		return list.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v == o;
	}
}
