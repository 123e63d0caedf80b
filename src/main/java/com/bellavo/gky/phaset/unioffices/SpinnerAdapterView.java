/*
 * Feeds a Spinner from a JSONArray, showing each element's "name" in one inflated row layout;
 * SpinnerView creates it over its "items" array.
 */
package com.bellavo.gky.phaset.unioffices;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.util.ContentAdapter;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpinnerAdapterView extends ContentAdapter implements  SpinnerAdapter{

	Context mContext;

	JSONArray mDataList;

	public SpinnerAdapterView(Context context, JSONArray jsonArray) {
		mContext = context;
		mDataList = jsonArray;
	}

	@Override
	public int getCount() {
		// A null array counts as zero rows, so the spinner shows nothing.
		return mDataList != null && mDataList.length() > 0 ? mDataList.length() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given. If the element at a position is not an object,
		// the row keeps whatever text it already had.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.itemcell_spinneradapter, null);
		}

		JSONObject obj = mDataList.optJSONObject(position);
		if (obj != null) {
			((TextView)convertView.findViewById(R.id.tv_name)).setText(obj.optString("name"));
		}
		return convertView;
	}
}
