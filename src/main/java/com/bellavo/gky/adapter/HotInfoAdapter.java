/*
 * Binds hot-information JSON items to the certificate-centre row layout. Each row loads "img"
 * through ImageLoadHelper with a placeholder, shows "title" with the R.string.examination text in
 * red, shows "date", and shows an optional "num" count. Rows are recycled through a ViewHolder in
 * the view tag.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.ImageLoadHelper;
import com.bellavo.gky.R;

import org.json.JSONObject;

public class HotInfoAdapter extends MyBaseAdapter{

	public HotInfoAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,R.layout.itemcell_certificate_center, null);
			holder.mImg = (ImageView) convertView.findViewById(R.id.img);
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvNum = (TextView)convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = mArray.optJSONObject(position);
		ImageLoadHelper.loadImage(mContext, holder.mImg, obj.optString("img"),
				ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);

		String title = obj.optString("title");
		holder.mTvName.setText(title);
		// Two characters are coloured from the first occurrence of the examination string; a match
		// at index 0 colours [0, 2). SPAN_EXCLUSIVE_INCLUSIVE also colours text later inserted at
		// the span's end.
		if(title.contains(mContext.getString(R.string.examination))){
			int endIndex = title.indexOf(mContext.getString(R.string.examination));
			Spannable span = new SpannableStringBuilder(title);
			span.setSpan(new ForegroundColorSpan(Color.RED), 
					endIndex, endIndex + 2, 
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.mTvName.setText(span);
		}
		holder.mTvDate.setText(obj.optString("date"));
		// The count is set only when "num" is present. Otherwise the count is cleared so a recycled
		// row does not keep the count it showed before.
		if(obj.has("num"))
			holder.tvNum.setText(String.format(mContext.getString(R.string.the_numberof), obj.optString("num")));
		else
			holder.tvNum.setText("");
		return convertView;
	}
	
	/**
	 * Caches the image and the three TextViews of one inflated row.
	 */
	static class ViewHolder{
		ImageView mImg;
		TextView mTvName, mTvDate,tvNum;
	}
}
