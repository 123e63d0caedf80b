/*
 * Binds each appointment JSON object in the inherited array to a row of the appointment-record
 * list, reusing inflated rows through a ViewHolder kept in the view tag. The status text and
 * colour come from "commonStatus". When that is 2, "auditStatus" indexes a label array loaded once
 * in the constructor. The student name is taken from the shared user info rather than from the row
 * object.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.model.http.DataLoader;
import com.bellavo.gky.R;

import org.json.JSONObject;

public class AppointRecordListAdapter extends MyBaseAdapter {
	
	/**
	 * Labels from R.array.appoint_status, indexed by auditStatus only when commonStatus is 2.
	 */
	private final String[] mStatusMsg;

	public AppointRecordListAdapter(Context context) {
		super(context);
		mStatusMsg = context.getResources().getStringArray(R.array.appoint_status);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated once and its views are cached in the tag. A recycled row reuses
		// the cached holder, so every field below is written again on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(this.mContext, R.layout.item_appointment_record, null);
			holder.tvAppointAddress = ((TextView) convertView.findViewById(R.id.tv_appointAddress));
			holder.tvAppointStatus = ((TextView) convertView.findViewById(R.id.tv_appointStatus));
			holder.tvTeacherName = ((TextView) convertView.findViewById(R.id.tv_teacherName));
			holder.tvStudentName = ((TextView) convertView.findViewById(R.id.tv_studentName));
			holder.tvAppointDate = ((TextView) convertView.findViewById(R.id.tv_appointDate));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = this.mArray.optJSONObject(position);
		holder.tvAppointAddress.setText(obj.optString("address"));
		// optInt gives 0 for a missing or non-numeric key. Values other than 1, 2 and 3, including
		// that 0, reach the default branch, which sets neither text nor colour.
		int commonStatus = obj.optInt("commonStatus");
		switch (commonStatus) {
		case 1:
			holder.tvAppointStatus.setText(mContext.getString(R.string.unioffices_commonStatus_1));
			holder.tvAppointStatus.setTextColor(mContext.getResources().getColor(R.color.space_color));
			break;
		case 2:
			holder.tvAppointStatus.setText(mContext.getString(R.string.unioffices_commonStatus_2));
			// The generic commonStatus_2 text is replaced by the array label when auditStatus is
			// below the array length. For example, with five labels, auditStatus 4 shows label 4
			// and auditStatus 7 keeps the generic text.
			int auditStatus = obj.optInt("auditStatus");
			if(auditStatus < mStatusMsg.length){
				holder.tvAppointStatus.setText(mStatusMsg[auditStatus]);
			}
			// auditStatus 4 uses space_color, like commonStatus 1 and 3. Every other audit value
			// is shown in green32.
			if(auditStatus == 4)
				holder.tvAppointStatus.setTextColor(mContext.getResources().getColor(R.color.space_color));
			else
				holder.tvAppointStatus.setTextColor(mContext.getResources().getColor(R.color.green32));
			
			break;
		case 3:
			holder.tvAppointStatus.setText(mContext.getString(R.string.unioffices_commonStatus_3));
			holder.tvAppointStatus.setTextColor(mContext.getResources().getColor(R.color.space_color));
			break;
		default:
			break;
		}
		holder.tvTeacherName.setText(obj.optString("teacher"));
		// Read from the "xm" key of the user info, so every row shows the same name.
		holder.tvStudentName.setText(DataLoader.getInstance().getUsetInfoKey("xm"));
		holder.tvAppointDate.setText(obj.optString("time"));
		return convertView;
	}

	/**
	 * Caches the five TextViews found once per inflated row.
	 */
	static class ViewHolder{
		TextView tvAppointAddress;
		TextView tvAppointStatus;
		TextView tvTeacherName;
		TextView tvStudentName;
		TextView tvAppointDate;
	}
}
