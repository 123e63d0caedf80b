/*
 * Binds certificate-centre JSON items to image-and-text rows, recycled through a ViewHolder in the
 * view tag. Each row loads "img" through the ImageLoader singleton, shows "title" with the
 * R.string.examination text tinted, shows the "data" date, and shows an optional "pageView" count.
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

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.bellavo.gky.R;

import org.json.JSONObject;

/**
 * @Title: CertificateCenterAdapter
 * @Description: 证书中心
 */
public class CertificateCenterAdapter extends MyBaseAdapter {

	private int mItemHright = 0;
	public CertificateCenterAdapter(Context context) {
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
		ImageLoader.getInstance().displayImage(obj.optString("img"), holder.mImg,
				ImageLoaderConfigs.displayImageOptions);

		String title = obj.optString("title");
		// The plain title is set first, so a title without the word shows untinted. A matching
		// title is then replaced by the span.
		holder.mTvName.setText(title);
		// The tint covers exactly two characters from the first occurrence of the examination
		// string, whatever that string's length. With the match at index 3, the coloured range is
		// [3, 5). SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
		if(title.contains(mContext.getString(R.string.examination))){
			int endIndex = title.indexOf(mContext.getString(R.string.examination));
			Spannable span = new SpannableStringBuilder(title);
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#dd5050")), 
					endIndex,
					endIndex + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
			holder.mTvName.setText(span);
		}
		// The date is read from the key "data".
		holder.mTvDate.setText(obj.optString("data"));
		// The count is set only when "pageView" is present. Otherwise the count is cleared so a
		// recycled row does not keep the count it showed before.
		if(obj.has("pageView"))
			holder.tvNum.setText(String.format(mContext.getString(R.string.the_numberof), obj.optString("pageView")));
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
