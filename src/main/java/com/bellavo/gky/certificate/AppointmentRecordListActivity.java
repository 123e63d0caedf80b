/*
 * Shows the user's psychological assessment appointment records as a pull-to-refresh list that
 * loads in pages through DataLoader. A refresh asks for page 1 and replaces the list, while
 * load-more asks for the next page and sets a flag. When the request ends, taskFinished reads that
 * flag to decide whether to append or replace, and then hands the array to
 * AppointRecordListAdapter. A message with what 60 from EventManager starts a new refresh, so
 * other screens can ask for a reload.
 */
package com.bellavo.gky.certificate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.ListViewPullActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.adapter.AppointRecordListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 心理测评我的预约
 * @ClassName:      AppointmentRecordListActivity
 */
public class AppointmentRecordListActivity extends ListViewPullActivity {
	
	/**
	 * Holds every page loaded so far: a refresh replaces it and a load-more appends to it.
	 */
	private JSONArray mDataList;
	private int mPageNo = 1;
	private int mPageNum =20;
	/**
	 * True only while a load-more request is outstanding; taskFinished clears it once it has used
	 * it to choose append over replace.
	 */
	private boolean mIsReadmore=false;
	private String[] mStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.appointment_record));
		mStatus = getResources().getStringArray(R.array.appoint_status);
		mListView.startRefresh();
		EventManager.getInstance().setHandlerListenner(mHandler= new Handler(){

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 收到刷新事件时重新加载列表
				if(msg.what == 60){
					mListView.startRefresh();
				}
			}
			
		});
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = new AppointRecordListAdapter(this);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if(mListAdapter!=null){
			// The adapter index is one less than the click position, so the first record is
			// reached with position 1.
			JSONObject obj=(JSONObject) mListAdapter.getItem(position-1);
			if(obj!=null){
			    startActivity(AppointInfoSubmitActivity.newIndexIntent(this,getString(R.string.answer_info),obj.optString("workId"),obj));
			}
		}
	}

	@Override
	public void OnRefreshListener() {
		// Resetting both values first makes the response replace mDataList instead of adding to
		// it.
		mPageNo = 1;
		mIsReadmore = false;
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_ExamPsychologicalRecords, 
						DataLoader.getInstance().examPsychologicalRecords(mPageNo,mPageNum), this);
	}

	@Override
	public void OnRemoreListener() {
		mPageNo += 1;
		mIsReadmore = true;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_ExamPsychologicalRecords,
				DataLoader.getInstance().examPsychologicalRecords(mPageNo,mPageNum), this);
	}

	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		removeDialogCustom();
		mListView.complete();
		// A failed or empty load-more gives back the page it took, so the next attempt asks for
		// the same page again: page 3 fails, mPageNo returns to 2, and the next load-more requests
		// 3 again.
		if (mIsReadmore && (result == null || result instanceof Error)) {
			mIsReadmore = false;
			mPageNo--;
		}
		if(result==null)
			return;
		if(result instanceof Error){
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_GKY_ExamPsychologicalRecords:
			if (result instanceof JSONObject) {
				JSONObject obj=(JSONObject) result;
				if(obj.has("records")){
					JSONArray data=obj.optJSONArray("records");
					// A full page means more may follow: with mPageNum 20, getting 20 records
					// (more than 19) enables load-more, and 19 or fewer turns it off.
					if (data != null && data.length() > mPageNum-1) {
						mListView.setRemoreable(true);
					} else {
						mListView.setRemoreable(false);
					}
					if (mIsReadmore) {
						mIsReadmore = false;
						mDataList = DataLoader.getInstance().joinJSONArray(
								mDataList, data);
					} else {
						mDataList = data;
					}
				}else{
					mListView.setRemoreable(false);
				}
				
			}else{
				mListView.setRemoreable(false);
			}
			if(mListAdapter!=null)
				((AppointRecordListAdapter)mListAdapter).setData(mDataList);
			break;
		default:
			break;
		}

	}

}
