/*
 * Binds exam-registration JSON items to rows showing an image, the title, the registration window
 * and the exam time. The two time texts are formatted into string resources. Rows are recycled
 * through a ViewHolder in the view tag.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.ImageLoadHelper;
import com.bellavo.gky.R;

import org.json.JSONObject;

public class ExamListAdapter extends MyBaseAdapter {
	public ExamListAdapter(Context context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(this.mContext,
					R.layout.itemcell_examination_register, null);
			holder.mImg = ((ImageView) convertView.findViewById(R.id.img));
			holder.mTvConfim = ((TextView) convertView
					.findViewById(R.id.tv_confim));
			holder.mTvName = ((TextView) convertView.findViewById(R.id.tv_name));
			holder.mTvRegTime = ((TextView) convertView
					.findViewById(R.id.tv_regTime));
			holder.mTvEexTime = ((TextView) convertView
					.findViewById(R.id.tv_exTime));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = this.mArray.optJSONObject(position);

		// The image loads only when "img" is present. Otherwise the placeholder is set so a recycled
		// row does not keep the image it showed before.
		if (obj.has("img")) {
			ImageLoadHelper.loadImage(this.mContext, holder.mImg,
					obj.optString("img"),
					ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
		} else {
			ImageLoadHelper.loadImage(this.mContext, holder.mImg, "",
					ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
		}
		holder.mTvName.setText(obj.optString("title"));
		// R.string.exam_register_time takes the start value as its first argument and the end
		// value as its second. optString yields an empty string for a missing key, so the template
		// still formats.
		holder.mTvRegTime.setText(String.format(mContext.getResources()
				.getString(R.string.exam_register_time), new Object[] {
				obj.optString("startTime"), obj.optString("endTime") }));
		// R.string.examination_time takes the single "processingTime" value.
		holder.mTvEexTime.setText(String.format(mContext.getResources()
				.getString(R.string.examination_time),
				new Object[] { obj.optString("processingTime") }));
		return convertView;
	}

	
	/**
	 * Caches the row's image and TextViews, found once per inflated row.
	 */
	public static class ViewHolder {
		ImageView mImg;
		TextView mTvConfim;
		TextView mTvEexTime;
		TextView mTvName;
		TextView mTvRegTime;
	}
}
