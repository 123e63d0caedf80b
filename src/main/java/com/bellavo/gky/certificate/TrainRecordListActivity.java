/*
 * Paged list of the user's test records, 20 per page, read from the "records" array of each
 * response. Refresh and load-more set the page and mIsReadmore before requesting, and taskFinished
 * uses both to replace or append rows. Tapping a row opens the record with request code 10025, and
 * a RESULT_OK return triggers a full refresh so the list reflects changes made there.
 */
package com.bellavo.gky.certificate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.ListViewPullActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.adapter.ExamRecordListAdapter;
import com.bellavo.gky.phaset.unioffices.UniOfficesActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的测试记录
 */
public class TrainRecordListActivity extends ListViewPullActivity{
	private int mPageNo = 1;
	private int mPageNum = 20;
	private JSONArray mDataList;
	private boolean mIsReadmore = false;
	/**
	 * Read from the intent in onCreate and passed on when a record is opened.
	 */
	private String mType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView.startRefresh();
		mType = getIntent().getStringExtra("type");
    	setTitleText(getString(R.string.training_record));
	}
	
	@Override
	public void getAdapter() {
		mListAdapter = new ExamRecordListAdapter(this);
	}

	@Override
	public void getHeaderView() {
		
	}

	@Override
	public void OnItemClickListener(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if(mListAdapter == null){
			return;
		}
		JSONObject item = (JSONObject) mListAdapter.getItem(arg2-1);
		if(item == null){
			return;
		}
		// Row arg2 maps to adapter item arg2-1. The request code 10025 must match the check in
		// onActivityResult.
		startActivityForResult( UniOfficesActivity.newIndexIntent(this, getString(R.string.training_record), item.optString("id"), mType), 10025);
	}

	// 测试退出带result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and cancelled results leave the list as is.
		if(requestCode == 10025){
			if(resultCode == RESULT_OK){
				mListView.startRefresh();
			}
		}
	}
	
	@Override
	public void OnRefreshListener() {
		mPageNo = 1;
		mIsReadmore = false;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_ExamTrainingRecords, DataLoader.getInstance().examTrainingRecords( mPageNo, mPageNum), this);	
	}

	@Override
	public void OnRemoreListener() {
		mPageNo ++;
		mIsReadmore = true;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_ExamTrainingRecords, DataLoader.getInstance().examTrainingRecords( mPageNo, mPageNum), this);
	}
    
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean status) {
		super.taskFinished(taskType, result, status);
		
		removeDialogCustom();
		mListView.complete();
		
		// Undoes a failed load-more's page increment: a failure on page 2 sets mPageNo back to 1.
		if(mIsReadmore && (result == null || result instanceof Error)){
			mIsReadmore = false;
			mPageNo--;
		}
		if(result == null){
			return;
		}
		if(result instanceof Error){
			Error error = (Error) result;
			Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
			
		JSONArray list = null;	
		switch (taskType) {
			case TaskOrMethod_GKY_ExamTrainingRecords:
				if(result instanceof JSONObject){
					JSONObject object = (JSONObject)result;
					if(object.has("records")){
						list = object.optJSONArray("records");
						// Twenty records, the page size, keep load-more on; 19 or fewer end
						// paging.
						if(list == null || list.length() <= 19){
							mListView.setRemoreable(false);
						}else{
							mListView.setRemoreable(true);
						}
						
						// Only load-more appends; every refresh, including the one after returning
						// from a record, replaces the list with page 1.
						if(mIsReadmore){
							mIsReadmore = false;
							mDataList = DataLoader.getInstance().joinJSONArray(mDataList, list);
						}else{
							mDataList = list;
						}
					}else{
						mListView.setRemoreable(false);
					}
				}else{
					mListView.setRemoreable(false);
				}
				
				if(mListAdapter != null){
					((ExamRecordListAdapter)mListAdapter).setData(mDataList);
				}
				
				break;
	
			default:
				break;
		}
	}

}
