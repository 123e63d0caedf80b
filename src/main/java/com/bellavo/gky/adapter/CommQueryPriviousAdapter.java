/*
 * Lists year strings from an array and marks one row with a visible image. The marked row is the
 * one whose text equals the year held in CommunityQueryPreviousActivity.currentYear, or the first
 * row when that field is null. Rows are reused, but the views are looked up again on each bind.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellavo.gky.CommunityQueryPreviousActivity;
import com.bellavo.gky.R;

public class CommQueryPriviousAdapter extends BaseAdapter {

	protected String[] datas;
	protected Context context;

	public CommQueryPriviousAdapter(Context context, String[] datas) {
		super();
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.length;
	}

	@Override
	public Object getItem(int position) {
		return datas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (datas == null) {
			return convertView;
		}

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.activity_comm_query_item, null);
		}

		TextView nameView = (TextView) convertView.findViewById(R.id.item_name);
		String data = datas[position];
		nameView.setText(datas[position]);
		// The static field is read on every bind, so changing it and notifying the adapter moves
		// the marker. When it is null, only position 0 shows the image. Otherwise, only rows whose
		// text equals it show the image.
		String currentYear = CommunityQueryPreviousActivity.currentYear;
		// Visibility is set in both branches, so a recycled row drops a marker it showed before.
		if ((currentYear == null && position == 0) || data.equals(currentYear))
			convertView.findViewById(R.id.item_image).setVisibility(View.VISIBLE);
		else
			convertView.findViewById(R.id.item_image).setVisibility(View.GONE);
		return convertView;
	}
}
