package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.util.ContentAdapter;
import com.util.Utils;

import org.json.JSONArray;

/**
 * Base class for JSON-backed list adapters. Rows are the entries of mArray, and subclasses only
 * build the views.
 */
public abstract class MyBaseAdapter extends ContentAdapter {
	protected JSONArray mArray = null;
	protected Context mContext = null;
	/**
	 * The row height, computed once by getItemHeight and then cached.
	 */
	protected int mItemHright = 0;
	public MyBaseAdapter(Context paramContext) {
		this.mContext = paramContext;
	}

	public Context getContext() {
		return this.mContext;
	}

	public int getCount() {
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

	public void setData(JSONArray paramJSONArray) {
		// The array is kept by reference. null is allowed, and getCount then reports 0.
		this.mArray = paramJSONArray;
		notifyDataSetChanged();
	}
	
	public void addData(JSONArray paramJSONArray) {
		if (this.mArray == null)
			this.mArray = new JSONArray();
		// Entries are copied one by one, so the caller's array is left unchanged.
		for (int i = 0; i < paramJSONArray.length(); i++) {
			this.mArray.put(paramJSONArray.opt(i));
		}
		notifyDataSetChanged();
	}

	public void setItem(int paramInt, Object paramObject) {
		if (this.mArray == null)
			this.mArray = new JSONArray();
		Utils.setIndex(this.mArray, paramInt, paramObject);
		notifyDataSetChanged();
	}

	public void addDate(Object paramObject) {
		if (this.mArray == null)
			this.mArray = new JSONArray();
		Utils.addIndex(this.mArray, paramObject);
		notifyDataSetChanged();
	}

	public void addDate(int paramInt, Object paramObject) {
		if (this.mArray == null)
			this.mArray = new JSONArray();
		Utils.addIndex(this.mArray, paramInt, paramObject);
		notifyDataSetChanged();
	}

	public void removeItem(int paramInt) {
		if (this.mArray == null)
			this.mArray = new JSONArray();
		Utils.removeIndex(this.mArray, paramInt);
		notifyDataSetChanged();
	}

	public void clear() {
		if (this.mArray == null)
			return;
		// A null mArray stays null. Otherwise it is replaced by an empty array.
		this.mArray = new JSONArray();
	}

	public Object getItem(int paramInt) {
		// optJSONObject returns null for an out-of-range index or an entry that is not an object.
		return this.mArray.optJSONObject(paramInt);
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}

	public int getItemHeight(int paramInt) {
		// Computed on the first call only. Later calls return the same value whatever paramInt is.
		// Height = (screen width − 20dp) / paramInt + 10dp. At 1080px, density 3 and paramInt 2
		// that is (1080 − 60) / 2 + 30 = 540.
		if (this.mItemHright == 0) {
			int i = this.mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(this.mContext, 20.0F);
			this.mItemHright = (int) ((double) i / paramInt + Utils.dipToPixels(this.mContext, 10.0F));
		}
		return this.mItemHright;
	}

	public abstract View getView(int paramInt, View paramView, ViewGroup paramViewGroup);
}
