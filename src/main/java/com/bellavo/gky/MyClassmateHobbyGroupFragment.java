/*
 * Shows hobby groups as a two-level expandable list: each entry of the server's "items" array is a
 * header, and its "hobbyGroups" array supplies the child rows. A pull-to-refresh starts a
 * DataLoader task. taskFinished stores the result, rebinds the adapter and expands every group. A
 * refresh can start from onCreate when setIsUnlinkage(true) was called first, from setColumn, or
 * from onResume after a "LoginStateChange" broadcast sets the inherited mIsNeedRefresh flag.
 * Tapping a child opens HobbyGroupListActivity with that child's JSON.
 */
package com.bellavo.gky;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshExpandableListView;
import com.bellavo.gky.phaset.BaseFragment;
import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyClassmateHobbyGroupFragment extends BaseFragment{
	
	/**
	 * Last response that contained "items". setColumn treats a non-null value as "already loaded".
	 */
	JSONObject mDataObj;
	/**
	 * The response's "items" array. It stays null until the first successful load, and while it is
	 * null or empty the adapter reports zero groups.
	 */
	JSONArray mDataList;
	private PullToRefreshExpandableListView mExListView;
	private BaseExpandableListAdapter mAdapter;
	/**
	 * When true, onCreate starts a refresh by itself. It only has an effect if set through
	 * setIsUnlinkage before onCreate runs.
	 */
	boolean mIsUnlinkage = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout and list are built in onCreate, so mExListView exists before setColumn,
		// onResume or taskFinished use it.
		mMainLayout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_myclassmate_hobbygroup, null);

		initListView();
		
		if (mIsUnlinkage) {
			// Posting to a Handler runs the refresh after onCreate has returned rather than inside
			// it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mExListView != null) {
						mExListView.startRefresh();
					}
				}
			}, 100);
		}
	}
	
	public void setIsUnlinkage(boolean isUnlinkage) {
		mIsUnlinkage = isUnlinkage;
	}
	
	/**
	 * Refreshes the hobby group list when it has not been loaded yet or a refresh is pending.
	 * @param obj
	 */
	public void setColumn(JSONObject obj) {
		// Returns early only when data is loaded and no refresh is pending. The first call, while
		// mDataObj is still null, always schedules a refresh.
		if (!mIsNeedRefresh && mDataObj != null) {
			return;
		}
		mIsNeedRefresh = false;

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// This assumes onCreate has already run, because mExListView is assigned in
				// initListView.
				mExListView.startRefresh();
			}
		}, 200);
	}
	
	private void initListView() {
		mExListView = (PullToRefreshExpandableListView) mMainLayout.findViewById(R.id.pullto_exlistview);
		
		mAdapter = new BaseExpandableListAdapter() {
			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition)
			{
				return true;
			}
			
			@Override
			public boolean hasStableIds()
			{
				// IDs are not stable, and getGroupId and getChildId return 0 for every row.
				return false;
			}
			
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
			{
				if (convertView == null) {
					convertView = LayoutInflater.from(mActivity).inflate(R.layout.listcell_myclassmate_hobbygroup_group, null);
					// Group headers get a fixed height of 25dp. The parameters are
					// AbsListView.LayoutParams because the row lives inside a list.
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mActivity, 25)));
				}
				
				JSONObject item = (JSONObject) getGroup(groupPosition);
				if(item != null) {
					TextView nameTv = (TextView) convertView.findViewById(R.id.textview);
					// The group's "name" and its child count are the two format arguments of the
					// hobbygroup_group string.
					nameTv.setText(String.format(mActivity.getResources().getString(R.string.hobbygroup_group), item.optString("name"), getChildrenCount(groupPosition)));
				}
				
				return convertView;
			}
			
			@Override
			public long getGroupId(int groupPosition)
			{
				return 0;
			}
			
			@Override
			public int getGroupCount()
			{
				 // Both a null list and an empty list yield zero groups.
				 if(mDataList != null && mDataList.length() > 0) {
					 return mDataList.length();
				 }
				 
				return 0;
			}
			
			@Override
			public Object getGroup(int groupPosition)
			{
				 if(mDataList != null && mDataList.length() > 0) {
					 return mDataList.optJSONObject(groupPosition);
				 }
				 
				return null;
			}
			
			@Override
			public long getChildId(int groupPosition, int childPosition)
			{
				return 0;
			}
			
			@Override
			public int getChildrenCount(int groupPosition)
			{
				JSONObject obj = (JSONObject) getGroup(groupPosition);
				// The child count is the length of the group's "hobbyGroups" array. A missing key,
				// a non-array value or an empty array gives 0.
				if(obj != null && obj.has("hobbyGroups")) {
					JSONArray array = obj.optJSONArray("hobbyGroups");
	        		if(array != null && array.length() > 0) {
	        			return array.length();
	        		}
				}
				
				return 0;
			}
			
			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
			{
				if (convertView == null) {
					convertView = LayoutInflater.from(mActivity).inflate(R.layout.listcell_myclassmate_hobbygroup_child, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mActivity, 50)));
				}
				
				JSONObject item = (JSONObject) getChild(groupPosition, childPosition);
				if(item != null) {
					TextView nameTv = (TextView) convertView.findViewById(R.id.textview);
					nameTv.setText(item.optString("name"));
					
					ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
					// The image is loaded from the child's "image" URL, with the server
					// placeholder shown in the meantime.
					ImageLoadHelper.loadImage(getContext(), imageView, item.optString("image"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Server);
				}
				
				return convertView;
			}
			
			@Override
			public Object getChild(int groupPosition, int childPosition)
			{
				JSONObject obj = (JSONObject) getGroup(groupPosition);
				if(obj != null && obj.has("hobbyGroups")) {
					JSONArray array = obj.optJSONArray("hobbyGroups");
	        		if(array != null && array.length() > 0) {
	        			// optJSONObject returns null for an index out of range or a non-object
	        			// entry. getChildView then leaves the row's existing content unchanged.
	        			return array.optJSONObject(childPosition);
	        		}
				}
				
				return null;
			}
		};
		
		mExListView.setAdapter(mAdapter);
		mExListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Group clicks are consumed, so tapping a header cannot collapse it. Together with
				// the expand-all in taskFinished, every group stays open.
				return true;
			}
		});
		mExListView.setonRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The list request has no parameters, and its result comes back through this
				// fragment's taskFinished.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupListTypes, null, MyClassmateHobbyGroupFragment.this);
			}
		});
		mExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if(mDataList != null && mDataList.length() > 0) {
					JSONObject obj = mDataList.optJSONObject(groupPosition);
					if(obj != null && obj.has("hobbyGroups")) {
						JSONArray array = obj.optJSONArray("hobbyGroups");
		        		if(array != null && array.length() > 0) {
							Intent intent = new Intent(mActivity, HobbyGroupListActivity.class);
							// The tapped child object is passed to the next screen as a JSON
							// string in the "data" extra.
							intent.putExtra("data", array.optJSONObject(childPosition).toString());
							startActivity(intent);
		        		}
					}
				}
				
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
	}
	
	@Override
	protected void onReceive(String intentAction) {
		super.onReceive(intentAction);
		
		// This only marks a refresh as needed. The reload itself happens in onResume or in the
		// next setColumn call.
		if(intentAction.equalsIgnoreCase("LoginStateChange")) {
			mIsNeedRefresh = true;
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if (mExListView != null) {
			// Stops any refresh indicator that is still showing when the fragment comes back.
			mExListView.onRefreshComplete();
		}
		
		if (mIsNeedRefresh) {
			mIsNeedRefresh = false;
			if(mExListView != null) {
				// The list is set to stack from the bottom if it is not already, so the following
				// call to false is always a change from true. Then a refresh starts.
				if (!mExListView.isStackFromBottom()) {
					mExListView.setStackFromBottom(true);
				}
				mExListView.setStackFromBottom(false);
				mExListView.startRefresh();
			}
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object obj, boolean isLeftButton) {
		super.taskFinished(taskType, obj, isLeftButton);

		if (mExListView != null) {
			// The refresh indicator is stopped for every outcome, including null and error
			// results.
			mExListView.onRefreshComplete();
		}
		
		if (obj == null) return;

		if (obj instanceof Error) {
			try{
				// Any exception thrown while showing the toast is swallowed.
				Toast.makeText(mActivity, ((Error)obj).getMessage(), Toast.LENGTH_SHORT).show();
			}catch (Exception e){
			}
			return;
		}

		switch (taskType) {
			case TaskOrMethod_HobbygroupListTypes:
			{
				if(obj instanceof JSONObject) {
					JSONObject letter=(JSONObject)obj;
					// Only a JSONObject with "items" replaces the data. Otherwise the previous
					// data stays, although the adapter is still rebound below.
					if(letter != null && letter.has("items")) {
						mDataObj = letter;
						mDataList = letter.optJSONArray("items");
					}
				}
				
				// Setting the adapter again makes the list rebuild from mDataList. The loop then
				// expands each group so all children are visible.
				mExListView.setAdapter(mAdapter);
				for(int i = 0; i < mAdapter.getGroupCount(); i++) {
					mExListView.expandGroup(i);
				}
			}
				break;
				
			default:
				break;
		}
	}
}
