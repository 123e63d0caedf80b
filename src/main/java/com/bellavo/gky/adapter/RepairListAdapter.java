/*
 * Shows repair records stored as JSON objects in the base adapter's array, binding title, room,
 * remark and time through a ViewHolder cached in the recycled view's tag. The numeric repairStatus
 * selects a label from repair_record_status and a colour. Only status 6 reveals the rating panel,
 * which shows the record's evaluation as stars.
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

public class RepairListAdapter extends MyBaseAdapter {

	public RepairListAdapter(Context context) {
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
			holder.ratingbar = (RatingBarView)convertView.findViewById(R.id.ratingbar);
			// Made non-clickable once at creation so the bar only displays the stored rating.
			holder.ratingbar.setClickable(false);
			holder.rl_Evaluate = (RelativeLayout) convertView.findViewById(R.id.rl_Evaluate);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hidden on every bind because a view last bound to a status 6 row would otherwise keep
		// its rating panel visible.
		holder.rl_Evaluate.setVisibility(View.GONE);
		
		JSONObject mJsonObject = mArray.optJSONObject(position);
		holder.tvTitle.setText(mJsonObject.optString("faultTitle"));
		holder.tvAddress.setText(String.format(
				mContext.getString(R.string.groupbuy_address),
				mJsonObject.optString("room")));
		holder.tvContent.setText(String.format(
				mContext.getString(R.string.repair_question),
				mJsonObject.optString("faultRemark")));
		holder.tvTime.setText(mJsonObject.optString("create_date"));
		// A missing or non-numeric repairStatus reads as 0 and gets the first label in green.
		int status = mJsonObject.optInt("repairStatus");
		
		String[] arrays = mContext.getResources().getStringArray(
				R.array.repair_record_status);
		// Statuses 0 and 1 share the first label. Status 2 has its own label in the same green.
		// Values outside 0 to 6 show no status text.
		switch (status) {
		case 0:
		case 1:
			holder.tvStatus.setText(arrays[0]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.green2c));
			break;
		case 2:
			holder.tvStatus.setText(arrays[1]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.green2c));
			break;
		case 3:
			holder.tvStatus.setText(arrays[2]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.red_gou));
			break;
		case 4:
			holder.tvStatus.setText(arrays[3]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.red_gou));
			break;
		case 5:
			holder.tvStatus.setText(arrays[4]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.yellowff8400));
			break;
		case 6:
			holder.tvStatus.setText(arrays[5]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.red_gou));
			// Stars are set only when the record has an "evaluate" key. Example: "evaluate": 4
			// calls setStar(4, true).
			holder.rl_Evaluate.setVisibility(View.VISIBLE);
			if(mJsonObject.has("evaluate")){
				int ratingnum = mJsonObject.optInt("evaluate");
				holder.ratingbar.setStar(ratingnum, true);
			}
			break;
		default:
			// Clearing the text stops a recycled row from keeping the previous row's label.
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
