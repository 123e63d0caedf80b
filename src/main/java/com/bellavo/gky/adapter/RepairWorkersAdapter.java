/*
 * Backs an ExpandableListView from JSON: each group is a JSONObject whose "floor" string heads the
 * group and whose "rooms" array supplies the child rows, each a repair record. addData appends or
 * replaces groups and then calls notifyDataSetChanged, so the list re-queries the counts and
 * views. Views are recycled through holder objects stored as view tags, so each bind resets the
 * visibility it changes. The type string given at construction decides whether a row shows its
 * repair status text or an inspection status icon.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priledor.RatingBarView;
import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairWorkersAdapter extends BaseExpandableListAdapter {

	public RepairWorkersAdapter(Context context, String type) {
		this.mContext = context;
		this.mType = type;
	}

	protected Context mContext;
	/**
	 * Group objects in display order; it starts empty so the count methods work before any addData
	 * call.
	 */
	protected JSONArray jsonArray = new JSONArray();
	/**
	 * Compared in getChildView against "repair_repair_personnel_inspectors"; it is dereferenced
	 * there, so it must not be null. No setter exists, so it is fixed for the adapter's life.
	 */
	private String mType;

	/**
	 * Appends each element after the existing groups, recreating the array first if it is null, so
	 * successive pages build up in order.
	 */
	public void addData(JSONArray jsonArray) {
		if (this.jsonArray == null)
			this.jsonArray = new JSONArray();

		for (int i = 0; i < jsonArray.length(); i++) {
			this.jsonArray.put(jsonArray.optJSONObject(i));
		}

		notifyDataSetChanged();
	}

	/**
	 * With isClear true the earlier groups are dropped before the new ones are appended, as for a
	 * reload; with false it behaves like the one-argument addData.
	 */
	public void addData(JSONArray jsonArray, boolean isClear) {
		if (this.jsonArray == null || isClear)
			this.jsonArray = new JSONArray();

		for (int i = 0; i < jsonArray.length(); i++) {
			this.jsonArray.put(jsonArray.optJSONObject(i));
		}

		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return jsonArray.length();
	}

	/**
	 * Counts the group's "rooms" array; a negative position, a missing or empty group object, or
	 * an absent array gives 0, so that group shows no children.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if (groupPosition < 0) {
			return 0;
		}
		JSONObject itemObj = jsonArray.optJSONObject(groupPosition);
		if (itemObj == null || itemObj.length() == 0) {
			return 0;
		}
		JSONArray dorms = itemObj.optJSONArray("rooms");
		if (dorms != null) {
			return dorms.length();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return jsonArray.optJSONObject(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (groupPosition < 0)
			return new JSONObject();
		JSONObject items = jsonArray.optJSONObject(groupPosition);
		if (items == null) {
			return new JSONObject();
		}
		return items.optJSONArray("rooms").optJSONObject(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Only childPosition is returned, so children in different groups share ids.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder = null;
		if (convertView == null) {
			groupHolder = new GroupViewHolder();
			convertView = View.inflate(mContext,
					R.layout.itemcell_expan_repair_group, null);
			groupHolder.tvFloor = (TextView) convertView
					.findViewById(R.id.tv_floor);
			groupHolder.ivArrow = (ImageView) convertView
					.findViewById(R.id.iv_jiantou);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		JSONObject items = (JSONObject) getGroup(groupPosition);
		groupHolder.tvFloor.setText(items.optString("floor"));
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
			holder.ivInspectorStatus = (ImageView) convertView.findViewById(R.id.iv_inspector_status);
			holder.ratingbar = (RatingBarView) convertView
					.findViewById(R.id.ratingbar);
			holder.ratingbar.setClickable(false);

			holder.rl_Evaluate = (RelativeLayout) convertView
					.findViewById(R.id.rl_Evaluate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hidden on every bind, before any early return, so a recycled row never keeps the
		// evaluation block visible.
		holder.rl_Evaluate.setVisibility(View.GONE);
		if (groupPosition < 0 || childPosition < 0) {
			return convertView;
		}
		JSONObject item = null;
		// getChild is declared to return Object; the instanceof test also fails on null, leaving
		// item null so the row returns without its text being set.
		if (getChild(groupPosition, childPosition) instanceof JSONObject) {
			item = (JSONObject) getChild(groupPosition, childPosition);
		}
		if (item == null)
			return convertView;

		holder.tvTitle.setText(item.optString("faultTitle"));
		holder.tvAddress.setText(String.format(
				mContext.getString(R.string.groupbuy_address),
				item.optString("room")));
		holder.tvContent.setText(String.format(
				mContext.getString(R.string.repair_question),
				item.optString("faultRemark")));

		holder.tvTime.setText(item.optString("create_date"));
		// repairStatus picks an entry in repair_record_status. 0 and 1 share entry 0, and any n
		// from 2 to 6 uses entry n−1, so status 5 shows entry 4 in yellow. Any other value shows
		// no status text.
		int status_tag = item.optInt("repairStatus");
		String[] repair_status = mContext.getResources().getStringArray(
				R.array.repair_record_status);
		switch (status_tag) {
		case 0:
		case 1:
			holder.tvStatus.setText(repair_status[0]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.green2c));
			break;
		case 2:
			holder.tvStatus.setText(repair_status[1]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.green2c));
			break;
		case 3:
			holder.tvStatus.setText(repair_status[2]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.red_gou));
			break;
		case 4:
			holder.tvStatus.setText(repair_status[3]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.red_gou));
			break;
		case 5:
			holder.tvStatus.setText(repair_status[4]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.yellowff8400));
			break;
		case 6:
			holder.tvStatus.setText(repair_status[5]);
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.red_gou));
			break;
		default:
			holder.tvStatus.setText("");
			break;

		}
		// Because mType never changes, every row in one list takes the same branch.
		if (mType.equals("repair_repair_personnel_inspectors")) {
			//巡查人员视图不显示维修状态
			holder.tvStatus.setVisibility(View.GONE);
		}else{
			// The icon is set on each bind: inspectStatus "1" shows icon_daixuncha, "2" shows
			// icon_yijujue, and a missing key, a value Utils.isTextEmptyNull treats as empty, or
			// any other value hides it, so a recycled row never keeps a stale icon.
			if(item.has("inspectStatus")){
				String inspectStatus = item.optString("inspectStatus");
				if(Utils.isTextEmptyNull(inspectStatus)){
					holder.ivInspectorStatus.setVisibility(View.GONE);
				}else{
					if(inspectStatus.equals("1")){
						holder.ivInspectorStatus.setVisibility(View.VISIBLE);
						holder.ivInspectorStatus.setImageDrawable(mContext.getDrawable(R.drawable.icon_daixuncha));
					}else if(inspectStatus.equals("2")){
						holder.ivInspectorStatus.setVisibility(View.VISIBLE);
						holder.ivInspectorStatus.setImageDrawable(mContext.getDrawable(R.drawable.icon_yijujue));
					} else{
						holder.ivInspectorStatus.setVisibility(View.GONE);
					}
				}
			}else{
				holder.ivInspectorStatus.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * Caches the group row's views found once at inflation; getGroupView writes only tvFloor.
	 */
	static class GroupViewHolder {
		TextView tvFloor;
		ImageView ivArrow;
	}

	/**
	 * Caches the child row's views found once at inflation, where the rating bar is also made
	 * non-clickable.
	 */
	static class ViewHolder {
		TextView tvTitle;
		TextView tvStatus;
		RelativeLayout rl_Evaluate;
		TextView tvAddress;
		TextView tvContent;
		TextView tvTime;
		RatingBarView ratingbar;
		ImageView ivInspectorStatus;
	}

}
