/*
 * A base for JSON-backed adapters. Items live in one JSONArray that setData replaces, addData and
 * addDate extend, and setItem and removeItem edit through Utils helpers. Most mutators create an
 * empty array when none exists, and all but clear call notifyDataSetChanged. Subclasses implement
 * getView by reading mArray, and getItemHeight gives a cached grid cell height.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.util.ContentAdapter;
import com.util.Utils;

import org.json.JSONArray;

public abstract class MyBaseAdapter extends ContentAdapter {
	protected JSONArray mArray = null;
	protected Context mContext = null;
	/**
	 * Cached cell height; 0 means it has not been computed yet.
	 */
	protected int mItemHright = 0;
	public MyBaseAdapter(Context context) {
		this.mContext = context;
	}

	public Context getContext() {
		return this.mContext;
	}

	public int getCount() {
		// A null array gives 0 rows, so the adapter shows nothing before setData.
		if (this.mArray == null)
			return 0;
		return this.mArray.length();
	}

	public JSONArray getDataList() {
		return this.mArray;
	}

	public boolean isNull() {
		return getCount() == 0;
	}

	/**
	 * Null is accepted; getCount then reports 0.
	 */
	public void setData(JSONArray data) {
		this.mArray = data;
		notifyDataSetChanged();
	}
	
	public void addData(JSONArray data) {
		// Elements are copied one by one with opt and appended in order after the existing items.
		if (this.mArray == null)
			this.mArray = new JSONArray();
		for (int i = 0; i < data.length(); i++) {
			this.mArray.put(data.opt(i));
		}
		notifyDataSetChanged();
	}

	public void setItem(int position, Object item) {
		if (this.mArray == null)
			this.mArray = new JSONArray();
		Utils.setIndex(this.mArray, position, item);
		notifyDataSetChanged();
	}

	public void addDate(Object item) {
		if (this.mArray == null)
			this.mArray = new JSONArray();
		Utils.addIndex(this.mArray, item);
		notifyDataSetChanged();
	}

	public void addDate(int position, Object item) {
		if (this.mArray == null)
			this.mArray = new JSONArray();
		Utils.addIndex(this.mArray, position, item);
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		if (this.mArray == null)
			this.mArray = new JSONArray();
		Utils.removeIndex(this.mArray, position);
		notifyDataSetChanged();
	}

	/**
	 * Leaves a null array as null. It does not notify, so callers must call notifyDataSetChanged
	 * for the list to redraw.
	 */
	public void clear() {
		if (this.mArray == null)
			return;
		this.mArray = new JSONArray();
	}

	public Object getItem(int position) {
		// optJSONObject returns null for an index out of range or an element that is not an
		// object.
		return this.mArray.optJSONObject(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemHeight(int columns) {
		// Computed on the first call only. Later calls return the same value whatever columns is.
		// Height = (screen width − 20dp) / columns + 10dp. At 1080px, density 3 and columns 2
		// that is (1080 − 60) / 2 + 30 = 540.
		if (this.mItemHright == 0) {
			int i = this.mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(this.mContext, 20.0F);
			this.mItemHright = (int) ((double) i / columns + Utils.dipToPixels(this.mContext, 10.0F));
		}
		return this.mItemHright;
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);
}
