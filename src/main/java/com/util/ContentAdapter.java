/*
 * Base adapter that reports no rows and returns an empty View per row; subclasses supply the real
 * data and views.
 */
package com.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 通用适配器：默认没有数据，子类重写 getCount、getView 等方法提供内容
 */
public class ContentAdapter extends BaseAdapter {

	public ContentAdapter() {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	/**
	 * 默认行是一个空视图，可复用时直接返回
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An empty View is created only when none is offered for reuse.
		if (convertView == null) {
			convertView = new View(parent.getContext());
		}
		return convertView;
	}
}
