/*
 * Base expandable-list adapter in which each group is one JSONObject in a growing JSONArray.
 * Subclasses supply children, child counts and views. addData appends or replaces groups and then
 * notifies the list. The class also serves as the header adapter for
 * PinnedHeaderExpandableListView: it decides the pinned header's state from child position and
 * expansion, and keeps a click status for each group.
 */
package com.priledor.expanableListView;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import org.json.JSONArray;

public abstract class BasePullMoreExpandableListAdapter extends
		BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {
	
	protected Context mContext;
	protected JSONArray jsonArray = new JSONArray();
	/**
	 * Must be assigned before getHeaderState is asked about a group header (childPosition -1),
	 * because the expansion check reads it.
	 */
	protected PinnedHeaderExpandableListView listView;
	/**
	 * Maps group position to the status last passed to setGroupClickStatus.
	 */
	protected SparseIntArray groupStatusMap = new SparseIntArray();
	
	public void addData(JSONArray array){
		
		if(jsonArray == null)
			jsonArray = new JSONArray();
		
		// Items are copied one by one after the existing groups. Elements that are not objects
		// come through optJSONObject as null.
		for (int i = 0; i < array.length(); i++) 
			jsonArray.put(array.optJSONObject(i));
		notifyDataSetChanged();
	}
	public void addData(JSONArray array,boolean refresh){
		
		// refresh true discards earlier groups, so the new page replaces the list instead of
		// extending it.
		if(jsonArray == null || refresh)
			jsonArray = new JSONArray();
		
		for (int i = 0; i < array.length(); i++) 
			jsonArray.put(array.optJSONObject(i));
		notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		return jsonArray.length();
	}
	@Override
	public int getHeaderState(final int groupPosition, final int childPosition) {
		// With 3 children, childPosition 2 gives 2, and a collapsed group's header (-1) gives 0. A
		// group with no children also gives 2 at -1, because childCount-1 is then -1.
		final int childCount = getChildrenCount(groupPosition);
		// 2: 顶起, 0: 隐藏, 1: 显示
		if (childPosition == childCount - 1)
			return 2;
		else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition))
			return 0;
		return 1;
	}
	@Override
	public void configureHeader(final View header, final int groupPosition, final int childPosition, final int alpha) {
	}
	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}
	@Override
	public int getGroupClickStatus(int groupPosition) {
		// Groups that never had a status set report 0.
		if (groupStatusMap.indexOfKey(groupPosition) >= 0)
			return groupStatusMap.get(groupPosition);
		else
			return 0;
	}
	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return true;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	// 重载方法 
	@Override
	public abstract View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent);
	@Override
	public abstract Object getChild(int groupPosition, int childPosition);
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	@Override
	public abstract int getChildrenCount(int groupPosition);
	
	@Override
	public Object getGroup(int groupPosition) {
		// Out-of-range positions return null instead of throwing.
		return jsonArray.optJSONObject(groupPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public abstract View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent);
		
	
}
