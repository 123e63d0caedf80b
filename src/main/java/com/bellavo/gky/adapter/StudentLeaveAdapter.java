/*
 * Flattens a list of sessions (ItemsBean) into one ListView: each session takes getItemCount()
 * positions, the first a header row showing a string and the rest student leave rows built from
 * StudentsBean. getCount, getItem and getItemViewType all walk the sessions in order, subtracting
 * each session's count, so they rely on the same counts. Header rows are disabled and use their
 * own layout; tapping a student's phone area passes that number to the listener set with
 * setmPhoneClick.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.entity.StudentLeaveEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生请假adapter
 */
public class StudentLeaveAdapter extends BaseAdapter {
	/**
	 * setData stores the caller's list itself, so a later addDatas appends into that same list.
	 */
	private List<StudentLeaveEntity.ItemsBean> mListData = new ArrayList<>();
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The two view types; getViewTypeCount returns 2 to match, so a recycled convertView always
	 * carries the layout of its own type.
	 */
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;
	private OnPhoneCheckListener mPhoneClick;

	public interface OnPhoneCheckListener {

		void OnPhoneCheckListener(String studentPhone);
	}

	public StudentLeaveAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<StudentLeaveEntity.ItemsBean> list) {
		mListData = list;
		notifyDataSetChanged();
	}

	public void addDatas(List<StudentLeaveEntity.ItemsBean> list) {
		mListData.addAll(list);
		notifyDataSetChanged();
	}

	public void setmPhoneClick(OnPhoneCheckListener mPhoneClick) {
		this.mPhoneClick = mPhoneClick;
	}

	/**
	 * Sums every session's count, header positions included; sessions of 3 and 4 give 7.
	 */
	@Override
	public int getCount() {
		if (mListData == null || mListData.size() == 0) {
			return 0;
		}
		int count = 0;
		for (StudentLeaveEntity.ItemsBean session : mListData) {
			count += session.getItemCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (mListData == null || position < 0 || position > getCount()) {
			return null;
		}

		int itemCount = 0;

		for (StudentLeaveEntity.ItemsBean session : mListData) {
			itemCount = session.getItemCount();
			if (position - itemCount < 0) {
				return session.getItembyPostion(position);
			}
			position -= itemCount;
		}
		return null;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		if (mListData == null || position < 0 || position > getCount()) {
			return TYPE_ITEM;
		}
		int itemCount = 0;
		int size = position;
		for (StudentLeaveEntity.ItemsBean session : mListData) {
			itemCount = session.getItemCount();
			// 每组的第一项为班级标题
			if (size == 0) {
				return TYPE_CATEGORY_ITEM;
			}
			size -= itemCount;
		}
		return TYPE_ITEM;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_CATEGORY_ITEM:
			TextHolder theadHolder = null;
			if (convertView == null) {
				theadHolder = new TextHolder();
				convertView = mInflater.inflate(
						R.layout.itemcell_course_textview, null);
				theadHolder.tvClass = (TextView) convertView
						.findViewById(R.id.tv_class_name);

				convertView.setTag(theadHolder);

			} else {
				theadHolder = (TextHolder) convertView.getTag();
			}
			theadHolder.tvClass.setText((String) getItem(position));
			break;
		case TYPE_ITEM:
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.itemcell_course_student_leave, null);
				holder.tvStudent = (TextView) convertView
						.findViewById(R.id.tv_student_name);
				holder.tvZhuanYe = (TextView) convertView
						.findViewById(R.id.tv_zhuanye);
				holder.tvXueHao = (TextView) convertView
						.findViewById(R.id.tv_student_xuehao);
				holder.tvTeacher = (TextView) convertView
						.findViewById(R.id.tv_teacher);
				holder.tvDormitory = (TextView) convertView
						.findViewById(R.id.tv_dormitory);
				holder.tvPhone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tvStatus = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.llPhoneCheck = (LinearLayout) convertView.findViewById(R.id.phone_check_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The item is final so the click listener below can capture it.
			final StudentLeaveEntity.ItemsBean.StudentsBean item = (StudentLeaveEntity.ItemsBean.StudentsBean) getItem(position);

			holder.tvStudent.setText(item.getXm());
			holder.tvZhuanYe.setText(item.getKcmc());
			holder.tvXueHao.setText(item.getXh());
			holder.tvTeacher.setText(item.getTeacher_xm());
			// setText comes before the append below, so each bind rewrites the line and recycled
			// rows do not pile up period ranges.
			holder.tvTime.setText(item.getSksj());
			holder.tvDormitory.setText(item.getDormitory());
			holder.tvPhone.setText(item.getPhone());
			// djj holds comma-separated period numbers and only the first and last are shown, e.g.
			// "3,4,5" appends "第3—5节".
			String[] skjcs = item.getDjj().split(",");
			holder.tvTime.append("  " + String.format("第%s—%s节", skjcs[0], skjcs[skjcs.length - 1]));
			// The status label shows only when Utils.isTextEmptyNull treats attendance_state as
			// empty.
			if (Utils.isTextEmptyNull(item.getAttendance_state())) {
				holder.tvStatus.setVisibility(View.VISIBLE);
			} else {
				holder.tvStatus.setVisibility(View.GONE);
			}
			// Replaced on each bind so a recycled row reports the phone of the item it now shows.
			holder.llPhoneCheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					phoneCheck(item.getPhone());
				}
			});
			break;
		}
		return convertView;
	}

	static class TextHolder {
		TextView tvClass;
	}

	static class ViewHolder {
		TextView tvStudent;
		TextView tvZhuanYe;
		TextView tvXueHao;
		TextView tvTeacher;
		TextView tvDormitory;
		TextView tvPhone;
		TextView tvTime;
		TextView tvStatus;
		LinearLayout llPhoneCheck;
	}
	/**
	 * Forwards the number only if a listener has been set; otherwise the tap does nothing.
	 */
	private void phoneCheck(String phoneStr){
		if(mPhoneClick!=null){
			mPhoneClick.OnPhoneCheckListener(phoneStr);
		}
	}

}
