/*
 * Lets the user pick one time slot from a list of dates, each date with a nested list of slots,
 * using data copied from AppointInfoSubmitActivity.mTimeObjList. The current choice is a pair of
 * indices (date, slot), read first from the intent extras positionOne and positionTow. Tapping a
 * free slot updates the pair and redraws the whole outer list, so only one slot is ever marked.
 * Confirm sends the pair through EventManager as message 59 and closes the screen.
 */
package com.bellavo.gky.certificate;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.model.EventManager;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约咨询师日期   
 * @ClassName:      AppointmentTimeActivity
 */
public class AppointmentTimeActivity extends BaseActivity {
	private ListView mListView;
	/**
	 * Filled once in onCreate; later changes to the shared static list do not reach this screen.
	 */
	private ArrayList<JSONObject> mDataList = new ArrayList<JSONObject>();

	private ContentAdapter mContentAdapter;
	/**
	 * Index of the selected date in mDataList; defaults to 0 when the extra is missing.
	 */
	private int mPositonOne;
	/**
	 * Index of the selected slot within that date's timeList; defaults to 0 when the extra is
	 * missing.
	 */
	private int mPositonTow;
	static class ViewHolder {
		TextView tvDate;
		ListView listView;
	}
	static class ViewHolderChild {
		TextView tvTime;
		TextView tvStatus;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_time);
		setTitleText(getResources().getString(R.string.appointment_time));
		mDataList.addAll(AppointInfoSubmitActivity.mTimeObjList);
		mPositonOne=getIntent().getIntExtra("positionOne",0);
		mPositonTow=getIntent().getIntExtra("positionTow",0);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(mContentAdapter = new ContentAdapter() {
			@Override
			public View getView(final int groupPositon, View convertView, final ViewGroup arg2) {
				
				final ViewHolder holder;
				if (convertView == null) {
					convertView = View.inflate(AppointmentTimeActivity.this, R.layout.item_appointment_time,null);
					holder = new ViewHolder();
					holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
					holder.listView = (ListView) convertView.findViewById(R.id.lv_time);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Tags the inner list with its date index, because the child getView gets only the
				// inner list as parent and reads the index back from it.
				holder.listView.setTag(groupPositon);
				// Each date object carries its slots under "timeList"; the date label comes from
				// the first slot's "valueData".
				final JSONArray jsonArray=mDataList.get(groupPositon).optJSONArray("timeList");
				holder.tvDate.setText(jsonArray.optJSONObject(0).optString("valueData"));
				// A fresh inner adapter is built on every bind, so it always captures the
				// jsonArray of the date now shown in this reused row.
				holder.listView.setAdapter(new ContentAdapter(){

					@Override
					public View getView(final int childPositon, View convertView, final ViewGroup parent) {
					
						final ViewHolderChild holderChild;
						if (convertView == null) {
							holderChild = new ViewHolderChild();
							convertView= View.inflate(AppointmentTimeActivity.this, R.layout.item_appointment_time_stage,null);
							holderChild.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
							holderChild.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
							convertView.setTag(holderChild);
						} else {
							holderChild = (ViewHolderChild) convertView.getTag();
						}
						JSONObject childobj = jsonArray.optJSONObject(childPositon);
						holderChild.tvTime.setText(childobj.optString("valuetime"));
						// The date index comes from the tag set on the inner list, not from the
						// outer getView's own parameter.
						final int mGroupPositon=(Integer) parent.getTag();
						// Status 1 means the slot can be chosen; any other value shows it as taken
						// and disables the button, so taken slots cannot be selected.
						if (childobj.optInt("status") == 1) {
							// 可选择
							if(mPositonOne == mGroupPositon&&mPositonTow==childPositon ){
								holderChild.tvStatus.setText(getString(R.string.selected));
								holderChild.tvStatus.setTextColor(getResources().getColor(R.color.white));
								holderChild.tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_red_p));
								holderChild.tvStatus.setEnabled(true);
							}else{
								holderChild.tvStatus.setText(getString(R.string.un_selected));
								holderChild.tvStatus.setTextColor(getResources().getColor(R.color.red_gou));
								holderChild.tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_stroke_red));
								holderChild.tvStatus.setEnabled(true);
							}
						}else{
							holderChild.tvStatus.setText(getString(R.string.be_selected));
							holderChild.tvStatus.setTextColor(getResources().getColor(R.color.white));
							holderChild.tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gray_n));
							holderChild.tvStatus.setEnabled(false);
						}
						holderChild.tvStatus.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								mPositonOne=mGroupPositon;
								mPositonTow=childPositon;
								// Notifies the outer adapter so every date row rebinds, clearing
								// the mark from a slot under another date.
								mContentAdapter.notifyDataSetChanged();
							}
						});
						return convertView;
					}

					@Override
					public int getCount() {
						return jsonArray.length();
					}
					
				});
				// Called after the inner adapter is attached, so it acts on this date's current
				// slots.
				Utils.setListViewHeightBasedOnChildren(holder.listView);
				return convertView;
			}

			@Override
			public int getCount() {
				// Gives zero rows while there is no list.
				return mDataList != null ? mDataList.size() : 0;
			}

			@Override
			public JSONObject getItem(int arg0) {
				return mDataList != null ? mDataList.get(arg0) : null;
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}
		});
		// Confirm sends whatever pair is current, which is the one from the intent extras if the
		// user tapped nothing.
		findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 回传选中的日期和时段
				EventManager.getInstance().sendMessage(59, mPositonOne, mPositonTow);
				finish();
			}
		});
		
	}

}
