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

	private final String[] mStatusMsg;

	public ExamRecordListAdapter(Context paramContext) {
		super(paramContext);
		// This array goes to CommonMethod together with both status codes. The text and color of
		// tvExamStatus are decided there.
		mStatusMsg = paramContext.getResources().getStringArray(R.array.register_status);
	}

	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		ViewHolder localViewHolder = null;
		if (paramView == null) {
			localViewHolder = new ViewHolder();
			// Reuses the item_train_record layout for exam records.
			paramView = View.inflate(this.mContext, R.layout.item_train_record,
					null);
			localViewHolder.tvExamSubject = ((TextView) paramView
					.findViewById(R.id.tv_examSubject));
			localViewHolder.tvExamStatus = ((TextView) paramView
					.findViewById(R.id.tv_examStatus));
			localViewHolder.tvExamName = ((TextView) paramView
					.findViewById(R.id.tv_examName));
			localViewHolder.tvExamDate = ((TextView) paramView
					.findViewById(R.id.tv_examDate));
			paramView.setTag(localViewHolder);
		} else {
			localViewHolder = (ViewHolder) paramView.getTag();
		}

		JSONObject localJSONObject = this.mArray.optJSONObject(paramInt);
		localViewHolder.tvExamSubject.setText(localJSONObject
				.optString("title"));
		// optInt gives 0 for a missing "commonStatus" or "auditStatus".
		CommonMethod.setTextViewStatus(mContext,localJSONObject.optInt("commonStatus"),localViewHolder.tvExamStatus,localJSONObject.optInt("auditStatus"),mStatusMsg);
		
		// The name comes from DataLoader's user info key "xm", not from the row, so every row
		// shows the same value.
		localViewHolder.tvExamName.setText(DataLoader.getInstance()
				.getUsetInfoKey("xm"));
		localViewHolder.tvExamDate.setText(localJSONObject
				.optString("processingTime"));
		return paramView;
	}

	static class ViewHolder {
		TextView tvExamSubject;
		TextView tvExamStatus;
		TextView tvExamName;
		TextView tvExamDate;
	}
}
