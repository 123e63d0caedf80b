/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each page's key object is the view itself:
 * it is added to the container when the page is shown and removed when the page is destroyed.
 */
package com.priledor.emoji;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 表情面板的分页适配器，每页一个已建好的 View
 */
public class EmojiPagerAdapter extends PagerAdapter {
	private final LinkedList<View> _views;

	public EmojiPagerAdapter(LinkedList<View> views) {
		_views = views;
	}

	@Override
	public int getCount() {
		return _views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = _views.get(position);
		// A view can have only one parent, so the same page can be instantiated again only after
		// destroyItem has removed it.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
