/*
 * Backs an expandable list of repair records grouped by floor. The base adapter's jsonArray holds
 * one JSON object per group, with a "floor" label and a "rooms" array whose entries are the child
 * rows. getChildrenCount and getChild read a group's rooms array. getGroupView binds the floor
 * header. getChildView binds a repair row using the same layout and status mapping as the repair
 * record list. Negative positions and missing groups give zero children or an empty object instead
 * of an exception.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priledor.RatingBarView;
import com.priledor.expanableListView.BasePullMoreExpandableListAdapter;
import com.priledor.expanableListView.PinnedHeaderExpandableListView;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairWorkerAdapter extends BasePullMoreExpandableListAdapter {

	/**
	 * Stores the context and list view in fields inherited from the base adapter.
	 */
	public RepairWorkerAdapter(Context mContext,
			PinnedHeaderExpandableListView listView) {
		super();
		this.mContext = mContext;
		this.listView = listView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A negative position, a missing or non-object group, an empty group or a group without
		// "rooms" all count as zero children. Example: a group with a two-entry rooms array
		// returns 2.
		if (groupPosition < 0) {
			return 0;
		}
		JSONObject group = jsonArray.optJSONObject(groupPosition);
		if (group == null || group.length() == 0) {
			return 0;
		}
		JSONArray jsonArray = group.optJSONArray("rooms");
		return jsonArray == null ? 0 : jsonArray.length();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Negative positions and missing groups return an empty JSONObject rather than null; bound
		// as a row, its opt reads give empty strings and a status of 0.
		if (groupPosition < 0) {
			return new JSONObject();
		}
		JSONObject group = jsonArray.optJSONObject(groupPosition);
		if (group == null) {
			return new JSONObject();
		}
		JSONArray chunshu = group.optJSONArray("rooms");
		// optJSONObject returns null when childPosition is past the end of rooms or the entry is
		// not an object, and getChildView returns early on that null.
		return chunshu.optJSONObject(childPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = View.inflate(mContext,
					R.layout.itemcell_expan_repair_group, null);
			holder.tvFloor = (TextView) convertView
					.findViewById(R.id.tv_floor);
			holder.ivArrow = (ImageView) convertView
					.findViewById(R.id.iv_jiantou);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// The group's "floor" value becomes the header text, and a missing key shows an empty
		// header.
		JSONObject object = (JSONObject) getGroup(groupPosition);
		holder.tvFloor.setText(object.optString("floor"));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_repair_list,
					null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.tvStatus);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			holder.ratingbar = (RatingBarView)convertView.findViewById(R.id.ratingbar);
			holder.ratingbar.setClickable(false);
			holder.rl_Evaluate = (RelativeLayout) convertView.findViewById(R.id.rl_Evaluate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hidden before any early return, so a recycled view from a status 6 row never keeps its
		// rating panel.
		holder.rl_Evaluate.setVisibility(View.GONE);
		// Negative positions return the row with only the rating panel reset.
		if(groupPosition<0||childPosition<0) return convertView;
		JSONObject mJsonObject = null;
		// getChild runs a second time for the cast. The instanceof test is false for null, so
		// mJsonObject stays null and the method returns early.
		if (getChild(groupPosition, childPosition) instanceof JSONObject) {
			mJsonObject = (JSONObject) this
					.getChild(groupPosition, childPosition);
		}
		if(mJsonObject == null) return convertView;
		holder.tvTitle.setText(mJsonObject.optString("faultTitle"));
		holder.tvAddress.setText(String.format(
				mContext.getString(R.string.groupbuy_address),
				mJsonObject.optString("room")));
		holder.tvContent.setText(String.format(
				mContext.getString(R.string.repair_question),
				mJsonObject.optString("faultRemark")));
		holder.tvTime.setText(mJsonObject.optString("create_date"));
		// A missing repairStatus reads as 0 and gets the first label in green.
		int status = mJsonObject.optInt("repairStatus");
		String[] arrays = mContext.getResources().getStringArray(R.array.repair_record_status);
		
		// The mapping matches the repair record list. Statuses 0 and 1 share a label, and status 6
		// also shows the rating. Other values show no status text.
		switch (status) {
		case 0:
		case 1:
			holder.tvStatus.setText(arrays[0]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.green2c));
			break;
		case 2:
			holder.tvStatus.setText(arrays[1]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.green2c));
			break;
		case 3:
			holder.tvStatus.setText(arrays[2]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.red_gou));
			break;
		case 4:
			holder.tvStatus.setText(arrays[3]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.red_gou));
			break;
		case 5:
			holder.tvStatus.setText(arrays[4]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.yellowff8400));
			break;
		case 6:
			holder.tvStatus.setText(arrays[5]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.red_gou));
			// Status 6 alone shows the rating panel, and stars are set only when "evaluate" is
			// present.
			holder.rl_Evaluate.setVisibility(View.VISIBLE);
			if(mJsonObject.has("evaluate")){
				int ratingnum = mJsonObject.optInt("evaluate");
				holder.ratingbar.setStar(ratingnum, true);
			}
			break;
		default:
			// Clearing the text keeps a recycled row from showing the previous row's label.
			holder.tvStatus.setText("");
			break;
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvStatus;
		TextView tvAddress;
		TextView tvTime;
		TextView tvContent;
		RatingBarView ratingbar;
		RelativeLayout rl_Evaluate;
	}

	/**
	 * Caches the floor text and arrow image of a group header.
	 */
	static class GroupViewHolder {
		TextView tvFloor;
		ImageView ivArrow;
	}
}
