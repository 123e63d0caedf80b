package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.ImageLoadHelper;
import com.bellavo.gky.R;

import org.json.JSONObject;

/**
 * List adapter for exam entries, built from mArray's JSONObjects.
 */
public class ExamListAdapter extends MyBaseAdapter {
	public ExamListAdapter(Context paramContext) {
		super(paramContext);
	}

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		ViewHolder holder = null;
		if (paramView == null) {
			holder = new ViewHolder();
			paramView = View.inflate(this.mContext,
					R.layout.itemcell_examination_register, null);
			holder.mImg = ((ImageView) paramView.findViewById(R.id.img));
			holder.mTvConfim = ((TextView) paramView
					.findViewById(R.id.tv_confim));
			holder.mTvName = ((TextView) paramView.findViewById(R.id.tv_name));
			holder.mTvRegTime = ((TextView) paramView
					.findViewById(R.id.tv_regTime));
			holder.mTvEexTime = ((TextView) paramView
					.findViewById(R.id.tv_exTime));
			paramView.setTag(holder);
		} else {
			holder = (ViewHolder) paramView.getTag();
		}
		JSONObject obj = this.mArray.optJSONObject(paramInt);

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
		// The format string takes two arguments, start time then end time, in that order.
		holder.mTvRegTime.setText(String.format(mContext.getResources()
				.getString(R.string.exam_register_time), new Object[] {
				obj.optString("startTime"), obj.optString("endTime") }));
		// processingTime is the only argument to the examination_time format.
		holder.mTvEexTime.setText(String.format(mContext.getResources()
				.getString(R.string.examination_time),
				new Object[] { obj.optString("processingTime") }));
		return paramView;
	}

	
	public static class ViewHolder {
		ImageView mImg;
		TextView mTvConfim;
		TextView mTvEexTime;
		TextView mTvName;
		TextView mTvRegTime;
	}
}
