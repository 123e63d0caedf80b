/*
 * Paged list of work items for one process, loaded 20 per page through DataLoader. onCreate reads
 * the process id, title and type from the intent and starts a refresh. Refresh and load-more set
 * mPageNo and mIsReadmore before starting the request, and taskFinished reads both to decide
 * whether to replace or append the results. Tapping a row opens the matching item with the stored
 * type.
 */
package com.bellavo.gky.certificate;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.ListViewPullActivity;
import com.bellavo.gky.adapter.ExamListAdapter;
import com.bellavo.gky.phaset.unioffices.UniOfficesActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 业务流程协同开展的工作列表
 */
public class ExaminationListActivity extends ListViewPullActivity{
	private int mPageNo = 1;
	private int mPageNum = 20;
	private JSONArray mDataList;
	private boolean mIsReadmore = false;
	private String mId;
	/**
	 * Static, so the type read by the latest onCreate is what every instance's clicks pass on.
	 */
	public static String mType = "exam";//流程类型
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mId = getIntent().getStringExtra("id");
		setTitleText(getIntent().getStringExtra("name"));
		mType = getIntent().getStringExtra("type");
		mListView.startRefresh();
	}
	
	@Override
	public void getAdapter() {
		mListAdapter = new ExamListAdapter(this);
	}

	@Override
	public void getHeaderView() {
		
	}

	@Override
	public void OnItemClickListener(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if(mListAdapter == null){
			return;
		}
		// The click position is one ahead of the adapter index, so row arg2 maps to item arg2-1.
		JSONObject item = (JSONObject) mListAdapter.getItem(arg2-1);
		if(item == null){
			return;
		}
	
		startActivity(UniOfficesActivity.newIndexIntent(this, getIntent().getStringExtra("name"),  item.optString("id"), mType));
	}

	@Override
	public void OnRefreshListener() {
		mPageNo = 1;
		mIsReadmore = false;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_MergeCommonWorkList, DataLoader.getInstance().mergeCommonWorkList(mId, mPageNo, mPageNum), this);
	}

	@Override
	public void OnRemoreListener() {
		mPageNo ++;
		mIsReadmore = true;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_MergeCommonWorkList, DataLoader.getInstance().mergeCommonWorkList(mId, mPageNo, mPageNum), this);
	}
    
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean status) {
		super.taskFinished(taskType, result, status);
		
		removeDialogCustom();
		mListView.complete();
		
		// A failed load-more rolls the page back: if page 3 fails, mPageNo returns to 2 and the
		// next load-more asks for 3 again.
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
			case TaskOrMethod_GKY_MergeCommonWorkList:
				if(result instanceof JSONObject){
					JSONObject object = (JSONObject)result;
					if(object.has("items")){
						list = object.optJSONArray("items");
						// Fewer than 20 items, the page size, marks the last page, while 20
						// enables load-more; the 19 has to track mPageNum.
						if(list == null || list.length() <= 19){
							mListView.setRemoreable(false);
						}else{
							mListView.setRemoreable(true);
						}
						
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
				
				// Without an "items" key mDataList keeps its earlier rows, which are pushed to the
				// adapter again.
				if(mListAdapter != null){
					((ExamListAdapter)mListAdapter).setData(mDataList);
				}
				
				break;
	
			default:
				break;
		}
	}

}
