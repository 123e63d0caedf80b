/*
 * A generic base for adapters backed by a List. It holds a context and the list, offers replacing
 * (setData) and appending (addData) with a redraw, and leaves getView to subclasses.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: MBaseAdapter
 * @Description: 商品BaseAdapter类
 */
public abstract class MBaseAdapter<T> extends BaseAdapter {

	/**
	 * Shared with subclasses; the goods image adapter reads this list and prunes it.
	 */
	protected List<T> datas;
	protected Context context;

	/**
	 * 初始化：MAdapter
	 * 
	 * @param context
	 * @param datas
	 */
	public MBaseAdapter(Context context, List<T> datas) {
		this.datas = datas;
		this.context = context;
	}

	/**
	 * 初始化：MAdapter
	 * 
	 * @param context
	 */
	public MBaseAdapter(Context context) {
		this.context = context;
		this.datas = new ArrayList<T>();
	}

	/**
	 * 
	 * @功能描述：设置新数据
	 * @返回类型：void
	 */
	public void setData(List<T> datas) {
		// A null argument is ignored and the current list is kept. Otherwise the list is held by
		// reference, not copied.
		if (datas == null)
			return;
		this.datas = datas;
		notifyDataSetChanged();
	}

	/**
	 * 
	 * @功能描述：加载更多
	 * @返回类型：void
	 */
	public void addData(List<T> datas) {
		// Appends into the current list. If that list came from setData, the caller's list grows
		// too.
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * 获得数据总数
	 */
	@Override
	public int getCount() {
		// A null or empty list gives 0 rows.
		if (datas != null && datas.size() > 0)
			return datas.size();
		return 0;
	}

	/**
	 * 获得分类项
	 */
	@Override
	public Object getItem(int position) {
		// A null list yields a fresh Object instead of an exception.
		if (datas != null)
			return datas.get(position);
		return new Object();
	}

	/**
	 * 获得项id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获得分类项ViewHolder
	 */
	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

}
