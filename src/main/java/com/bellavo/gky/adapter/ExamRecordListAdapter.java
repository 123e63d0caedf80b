/*
 * Binds exam-record JSON items to rows showing the title, a status, the user's name and the
 * processing time. Status text and style are delegated to CommonMethod.setTextViewStatus. That
 * method receives both status codes and the labels from R.array.register_status, which are loaded
 * once. Rows are recycled through a ViewHolder in the view tag.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.model.http.DataLoader;
import com.bellavo.gky.R;
import com.bellavo.gky.certificate.CommonMethod;

import org.json.JSONObject;

public class ExamRecordListAdapter extends MyBaseAdapter {

	/**
	 * Label array passed unchanged to CommonMethod on every bind.
	 */
	private final String[] mStatusMsg;

	public ExamRecordListAdapter(Context context) {
		super(context);
		mStatusMsg = context.getResources().getStringArray(R.array.register_status);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(this.mContext, R.layout.item_train_record,
					null);
			holder.tvExamSubject = ((TextView) convertView
					.findViewById(R.id.tv_examSubject));
			holder.tvExamStatus = ((TextView) convertView
					.findViewById(R.id.tv_examStatus));
			holder.tvExamName = ((TextView) convertView
					.findViewById(R.id.tv_examName));
			holder.tvExamDate = ((TextView) convertView
					.findViewById(R.id.tv_examDate));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject obj = this.mArray.optJSONObject(position);
		holder.tvExamSubject.setText(obj
				.optString("title"));
		// Both status codes are read with optInt, so an absent key arrives as 0.
		CommonMethod.setTextViewStatus(mContext,obj.optInt("commonStatus"),holder.tvExamStatus,obj.optInt("auditStatus"),mStatusMsg);
		
		// Taken from the user info key "xm", so every row shows the same name.
		holder.tvExamName.setText(DataLoader.getInstance()
				.getUsetInfoKey("xm"));
		holder.tvExamDate.setText(obj
				.optString("processingTime"));
		return convertView;
	}

	static class ViewHolder {
		TextView tvExamSubject;
		TextView tvExamStatus;
		TextView tvExamName;
		TextView tvExamDate;
	}
}
