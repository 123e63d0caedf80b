/*
 * A spinner adapter over a string array. Each row inflates the dropdown item layout and shows the
 * string at its position, and the count is 0 when the array is null.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.util.ContentAdapter;
import com.bellavo.gky.R;

public class MySpinnerAdapter  extends ContentAdapter implements SpinnerAdapter {
	public String[] mDataArr;
	public Context mContext;
	public MySpinnerAdapter(Context mContext,String[] dataArr) {
		this.mDataArr = dataArr;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null array gives an empty spinner.
		return mDataArr != null?mDataArr.length:0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused; the TextView is looked up again on each bind.
		if(convertView ==null){
			convertView = View.inflate(mContext, R.layout.itemcell_spinner_dropdown, null);
		}
		
		TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);
		tvName.setText(mDataArr[position]);
		return convertView;
	}



}
