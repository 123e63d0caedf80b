/*
 * Shows a page-loaded list of repair orders for the type given by setType, as expandable groups
 * whose children open a detail screen. loadData asks DataLoader for page mPageNo with 10 rows and
 * advances the counter. taskFinished appends the reply to the adapter and steps the counter back
 * on a null, Error or unparsable result, so the same page is asked for next time. Pull-to-refresh
 * and load-more arrive through the list's OnListener callbacks; refresh restarts at page 1 and
 * tells the adapter once to replace its data.
 */
package com.bellavo.gky.repair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.priledor.expanableListView.FullExpandableListView;
import com.model.http.DataLoader;
import com.model.http.TaskListener;
import com.model.http.TaskType;
import com.bellavo.gky.adapter.RepairWorkerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairWorkerFragment extends Fragment implements TaskListener,FullExpandableListView.OnListener{

	/**
	 * Set in onAttach and cleared in onDetach; the error toast checks it for null because a reply
	 * can arrive after detaching.
	 */
	private Activity mActivity;
	private String mType;
	private int mPageNo = 1;
	private JSONArray jsonarray = new JSONArray();
	private RepairWorkerAdapter adapter;
	/**
	 * True only between onRefresh and the next parsed reply, when addData is told to drop the
	 * existing rows.
	 */
	private boolean mClearAll = false;
	
	FullExpandableListView mListView;
	
	/**
	 * 设置维修单类型
	 * @param type 维修单类型
	 */
	public void setType(String type){
		// Must be called before onActivityCreated, because the first load sends mType.
		mType = type;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The list view is made once here, and onCreateView returns this same instance.
		mListView = new FullExpandableListView(getActivity());
		adapter = new RepairWorkerAdapter(getActivity(), mListView.getListView());
		mListView.setAdapter(adapter);
		
		initEvent();
	}
	
	private void initEvent(){
		mListView.getListView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupposition, long id) {
				// Toggles the adapter's per-group status between 0 and 1; returning false still
				// lets the list expand or collapse the group itself.
				if (adapter.getGroupClickStatus(groupposition) == 0) {
					adapter.setGroupClickStatus(groupposition, 1);
				} else if (adapter.getGroupClickStatus(groupposition) == 1) {
					adapter.setGroupClickStatus(groupposition, 0);
				}
				return false;
			}
		});
		mListView.setOnListener(this);
		
		mListView.getListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				JSONObject object = (JSONObject) adapter.getChild(groupPosition, childPosition);
				if(object != null){
					Intent intent = new Intent(mActivity,RepairDetailActivity.class);
					intent.putExtra("orderId", object.optString("id"));
					// The host must be a RepairListActivity, since this cast supplies the type
					// extra.
					intent.putExtra("type", ((RepairListActivity)mActivity).getType());
					startActivity(intent);
				}
				return false;
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mListView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}
	
	private void loadData(){
		// Post-increment sends the current page and moves the counter to the next one, so the
		// first call asks for page 1 and the next for page 2.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_RepairOrdersList,
				DataLoader.getInstance().repairOrdersList(mPageNo++, 10,mType), this);
	}
	
	@Override
	public void taskIsCanceled(TaskType key) {
	}

	@Override
	public void taskStarted(TaskType key) {
	}

	@Override
	public void taskFinished(TaskType key, Object result, boolean success) {
		// Runs before any early return, so every finished request ends the refresh or load-more
		// state.
		mListView.complete();
		 
		if (result == null) {
			mPageNo--;
			return;
		}
		if (result instanceof Error) {
			mPageNo--;
			if (mActivity != null) {
				Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			}
	        return;
		}
		
		switch (key) {
		case TaskOrMethod_GKY_RepairOrdersList:
			try {
				jsonarray = new JSONObject(result.toString()).optJSONArray("item");
			} catch (JSONException e) {
				e.printStackTrace();
				mPageNo--;
				return;
			}
			adapter.addData(jsonarray,mClearAll);
			if(jsonarray != null && jsonarray.length() > 0){
				// New rows sit at the end of the adapter, so start is the first new group: with 20
				// groups after a 10-row page, groups 10 to 19 are set. Only group 0, which appears
				// on a first or refreshed page, is expanded with status 0; every other new group
				// is collapsed with status 1.
				int start = adapter.getGroupCount() - jsonarray.length();
				for (int i = 0; i < jsonarray.length(); i++){
					int group = start + i;
					if(group == 0){
						adapter.setGroupClickStatus(group, 0);
						mListView.getListView().expandGroup(group);
					}else{
						adapter.setGroupClickStatus(group, 1);
						mListView.getListView().collapseGroup(group);
					}
				}
			}
			if(mClearAll) mClearAll = false;
			
			break;
		}
	}

	@Override
	public void onRefresh() {
		mClearAll = true;
		mPageNo = 1;
		loadData();
	}

	@Override
	public void onRemore() {
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	}

	@Override
	public void onScroll(int state) {
	}

}
