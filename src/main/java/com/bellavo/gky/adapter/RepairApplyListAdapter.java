/*
 * Shows repair applications stored as JSON objects in the base adapter's array, one per row, and
 * reuses the repair item layout with a ViewHolder kept in the view tag. Each bind fills the title,
 * room, remark and creation time from named keys. It then maps the numeric repairStatus to a label
 * from repair_apply_status and a colour.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priledor.RatingBarView;
import com.bellavo.gky.R;

import org.json.JSONObject;

public class RepairApplyListAdapter extends MyBaseAdapter {

	public RepairApplyListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_repair_list,
					null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.tvStatus);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			holder.rl_Evaluate = (RelativeLayout) convertView.findViewById(R.id.rl_Evaluate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This is the only line here that touches the rating panel, so no row in this list ever
		// shows a rating.
		holder.rl_Evaluate.setVisibility(View.GONE);
		JSONObject mJsonObject = mArray.optJSONObject(position);
		holder.tvTitle.setText(mJsonObject.optString("faultTitle"));
		// The room value fills the groupbuy_address format, and the remark fills repair_question
		// in the same way.
		holder.tvAddress.setText(String.format(
				mContext.getString(R.string.groupbuy_address),
				mJsonObject.optString("room")));
		holder.tvContent.setText(String.format(
				mContext.getString(R.string.repair_question),
				mJsonObject.optString("faultRemark")));
		// The rating bar is looked up again on every bind rather than cached with the other views,
		// and is made non-clickable so it only displays.
		holder.ratingbar = (RatingBarView)convertView.findViewById(R.id.ratingbar);
		holder.ratingbar.setClickable(false);
		holder.tvTime.setText(mJsonObject.optString("create_date"));
		// optInt returns 0 for a missing or non-numeric repairStatus, so such a row gets the first
		// label in green.
		int status = mJsonObject.optInt("repairStatus");
		String[] arrays = mContext.getResources().getStringArray(
				R.array.repair_apply_status);
		// Statuses 0 to 2 share the first label. Status 8 uses the sixth entry, so the array needs
		// at least six. Status 7 and unknown values show no status text.
		switch (status) {
		case 0:
		case 1:
		case 2:
			holder.tvStatus.setText(arrays[0]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.green2c));
			break;
		// Statuses 3, 4 and 6 share the red colour but each has its own label, and status 5 is
		// yellow.
		case 3:
			holder.tvStatus.setText(arrays[1]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.red_gou));
			break;
		case 4:
			holder.tvStatus.setText(arrays[2]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.red_gou));
			break;
		case 5:
			holder.tvStatus.setText(arrays[3]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.yellowff8400));
			break;
		case 6:
			holder.tvStatus.setText(arrays[4]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.red_gou));
			break;
		case 8:
			holder.tvStatus.setText(arrays[5]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.btn_cancel_color));
			break;
		default:
			// Clearing the text keeps a recycled row from showing the previous row's label; the
			// colour is left unchanged.
			holder.tvStatus.setText("");
			break;
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvStatus;
		TextView tvAddress;
		TextView tvTime;
		TextView tvContent;
		RatingBarView ratingbar;
		RelativeLayout rl_Evaluate;
	}
}
