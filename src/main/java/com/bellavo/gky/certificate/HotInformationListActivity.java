/*
 * Paged hot-information list loaded 20 per page with an id taken from the intent. loadData packs
 * id, pageNo and pageSize into a map for the request. Refresh resets the page to 1 and load-more
 * increments it, flagging mIsReadmore so taskFinished appends instead of replacing. Tapping a row
 * opens a web page screen.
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
import com.bellavo.gky.WebViewActivity;
import com.bellavo.gky.adapter.HotInfoAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热点信息列表
 */
public class HotInformationListActivity extends ListViewPullActivity{
	private int mPageNo = 1;
	private int mPageNum = 20;
	private JSONArray mDataList;
	private boolean mIsReadmore = false;
	/**
	 * Overwritten in onCreate by the intent extra, which is null when the extra is absent.
	 */
	private String mId="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		mListView.startRefresh();
	}
	
	@Override
	public void getAdapter() {
		mListAdapter = new HotInfoAdapter(this);
	}

	@Override
	public void getHeaderView() {
		
	}

	@Override
	public void OnItemClickListener(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(this, WebViewActivity.class);
		if(mListAdapter != null){
			// The row position is one ahead of the adapter index.
			JSONObject item = (JSONObject) mListAdapter.getItem(arg2-1);
			if(item != null){
				// WebViewActivity loads the item's page from its "url" extra.
				intent.putExtra("url", item.optString("url"));
			}
		}
		// The activity starts even when no item is found, just without a "url" extra.
		startActivity(intent);
	}

	@Override
	public void OnRefreshListener() {
		mPageNo = 1;
		mIsReadmore = false;
		loadData();
	}

	@Override
	public void OnRemoreListener() {
		mPageNo ++;
		mIsReadmore = true;
		loadData();
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("id", mId);
		params.put("pageNo", mPageNo);
		params.put("pageSize", mPageNum);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGetActivityList, params, this);
	}
    
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean status) {
		super.taskFinished(taskType, result, status);
		
		removeDialogCustom();
		mListView.complete();
		
		// A failed load-more undoes the page increment so the same page is requested again next
		// time.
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
			case TaskOrMethod_GroupBuyingGetActivityList:
				if(result instanceof JSONObject){
					JSONObject object = (JSONObject)result;
					if(object.has("items")){
						list = object.optJSONArray("items");
						// Twenty items, matching pageSize, keep load-more on; anything fewer or a
						// null array turns it off, so 12 items ends paging.
						if(list == null || list.length() <= 19){
							mListView.setRemoreable(false);
						}else{
							mListView.setRemoreable(true);
						}
						
						// Load-more appends to the rows already shown; a refresh replaces them,
						// dropping earlier pages.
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
				// The adapter receives the combined list even when the response had no "items", so
				// it redraws the previous rows.
				if(mListAdapter != null){
					((HotInfoAdapter) mListAdapter).setData(mDataList);
				}
				break;
	
			default:
				break;
		}
	}

}
