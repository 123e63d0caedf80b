package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.model.http.DataLoader;
import com.bellavo.gky.R;

import org.json.JSONObject;

/**
 * List adapter for appointment records. Each row is the JSONObject at the same index in mArray.
 */
public class AppointRecordListAdapter extends MyBaseAdapter {
	
	private final String[] mStatusMsg;

	public AppointRecordListAdapter(Context paramContext) {
		super(paramContext);
		// Loaded once here so that getView can index it by auditStatus without a resource lookup
		// for every row.
		mStatusMsg = paramContext.getResources().getStringArray(R.array.appoint_status);
	}

	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		ViewHolder localViewHolder = null;
		// Rows are inflated once and then reused. The holder caches the child views so that a
		// recycled row skips findViewById.
		if (paramView == null) {
			localViewHolder = new ViewHolder();
			paramView = View.inflate(this.mContext, R.layout.item_appointment_record, null);
			localViewHolder.tvAppointAddress = ((TextView) paramView.findViewById(R.id.tv_appointAddress));
			localViewHolder.tvAppointStatus = ((TextView) paramView.findViewById(R.id.tv_appointStatus));
			localViewHolder.tvTeacherName = ((TextView) paramView.findViewById(R.id.tv_teacherName));
			localViewHolder.tvStudentName = ((TextView) paramView.findViewById(R.id.tv_studentName));
			localViewHolder.tvAppointDate = ((TextView) paramView.findViewById(R.id.tv_appointDate));
			paramView.setTag(localViewHolder);
		} else {
			localViewHolder = (ViewHolder) paramView.getTag();
		}
		JSONObject localJSONObject = this.mArray.optJSONObject(paramInt);
		localViewHolder.tvAppointAddress.setText(localJSONObject.optString("address"));
		int commonStatus = localJSONObject.optInt("commonStatus");
		// optInt gives 0 when "commonStatus" is missing or not a number. That value falls to
		// default, and a recycled view keeps the previous row's status text and color.
		switch (commonStatus) {
		case 1:
			localViewHolder.tvAppointStatus.setText(mContext.getString(R.string.unioffices_commonStatus_1));
			localViewHolder.tvAppointStatus.setTextColor(mContext.getResources().getColor(R.color.space_color));
			break;
		case 2:
			localViewHolder.tvAppointStatus.setText(mContext.getString(R.string.unioffices_commonStatus_2));
			int auditStatus = localJSONObject.optInt("auditStatus");
			// auditStatus replaces the generic commonStatus_2 text only when it indexes into the
			// array. Larger values keep the generic text.
			if(auditStatus < mStatusMsg.length){
				localViewHolder.tvAppointStatus.setText(mStatusMsg[auditStatus]);
			}
			// Audit state 4 uses space_color, as states 1 and 3 do. Every other audit state is
			// shown in green32.
			if(auditStatus == 4)
				localViewHolder.tvAppointStatus.setTextColor(mContext.getResources().getColor(R.color.space_color));
			else
				localViewHolder.tvAppointStatus.setTextColor(mContext.getResources().getColor(R.color.green32));
			
			break;
		case 3:
			localViewHolder.tvAppointStatus.setText(mContext.getString(R.string.unioffices_commonStatus_3));
			localViewHolder.tvAppointStatus.setTextColor(mContext.getResources().getColor(R.color.space_color));
			break;
		default:
			break;
		}
		localViewHolder.tvTeacherName.setText(localJSONObject.optString("teacher"));
		// The name comes from DataLoader's user info key "xm", not from the row's JSON, so every
		// row shows the same value.
		localViewHolder.tvStudentName.setText(DataLoader.getInstance().getUsetInfoKey("xm"));
		localViewHolder.tvAppointDate.setText(localJSONObject.optString("time"));
		return paramView;
	}

	static class ViewHolder{
		TextView tvAppointAddress;
		TextView tvAppointStatus;
		TextView tvTeacherName;
		TextView tvStudentName;
		TextView tvAppointDate;
	}
}
