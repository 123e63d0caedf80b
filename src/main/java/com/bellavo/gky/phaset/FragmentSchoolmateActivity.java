/*
 * Shows a paged, pull-to-refresh list of activity items. A refresh asks for page 1 and replaces
 * the list; load-more asks for the next page and appends to it. Both requests use the same
 * DataLoader task, and taskFinished picks replace or append from mIsReadMore. Load-more is
 * switched on only when a returned page has more than 19 items. A "LoginStateChange" broadcast
 * sets mIsNeedRefresh, and onResume or setColumn consumes it by starting a delayed refresh.
 */
package com.bellavo.gky.phaset;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.emoji.EmojiUtils;
import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSchoolmateActivity extends PageListViewPullFragment {

	/**
	 * 1-based number of the page last requested.
	 */
	int mPageNo = 1;
	/**
	 * True from OnReMoreListener until its result, telling taskFinished to append rather than
	 * replace.
	 */
	boolean mIsReadMore = false;
	boolean mIsNeedRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load-more stays off until a page of 20 or more items arrives.
		mListView.setRemoreable(false);
	}

	@Override
	public void getHeaderView() {
	}

	public void setColumn(JSONObject obj) {
		// A refresh starts only when one was flagged or nothing has loaded yet; the flag is
		// cleared before the delayed start.
		if (mIsNeedRefresh || mDataObj == null) {
			mIsNeedRefresh = false;

			// 延迟刷新
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mListView != null)
						mListView.startRefresh();
				}
			}, 300);
		}
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				return (mDataList == null || mDataList.length() <= 0) ? 0 : mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = ViewGroup.inflate(mActivity,
							R.layout.itemcell_newphase_fragment_stumsg_activity, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							Utils.dipToPixels(mActivity, 90)));
				} 

				JSONObject obj = mDataList.optJSONObject(position);
				if (obj != null) {
					JSONArray tempArr = obj.optJSONArray("logos");
					// Items without logos get a one-element array, so optString(0) still yields a
					// value to pass to the image loader.
					if (tempArr == null || tempArr.length() == 0) {
						tempArr = new JSONArray();
						tempArr.put("");
					}

					ImageLoadHelper.loadImage(getContext(), (ImageView) convertView.findViewById(R.id.img),
							tempArr.optString(0), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
					((TextView) convertView.findViewById(R.id.tv_title)).setText(obj.optString("name"));
					((TextView) convertView.findViewById(R.id.tv_address)).setText(obj.optString("address"));
					((TextView) convertView.findViewById(R.id.tv_time)).setText(
							Utils.getAlmostTime(mActivity, obj.optLong("startDate", 0L)));

					// The "going" tag shows only when activityStatus is present and equals 1.
					if (obj.has("activityStatus") && obj.optInt("activityStatus", 0) == 1) {
						convertView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
						((TextView) convertView.findViewById(R.id.tv_tag)).setText(R.string.activity_going);
					} else
						convertView.findViewById(R.id.tv_tag).setVisibility(View.GONE);

				}
				return convertView;
			}
		};
		mListView.setAdapter(mListAdapter);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		if (mDataList == null || mDataList.length() == 0)
			return;

		// The click position is shifted by one before indexing mDataList, so position 1 maps to
		// item 0.
		JSONObject obj = mDataList.optJSONObject(position - 1);
		if (obj == null)
			return;

		DataLoader.getInstance().openResource(mActivity, obj.optInt("ownerResource", 0), obj);
	}

	@Override
	public void OnRefreshListener() {
		// A refresh restarts at page 1 and clears mIsReadMore, so the result replaces the list.
		mPageNo = 1;
		mIsReadMore = false;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_StumessageGetActivityList,
				DataLoader.getInstance().getStumessageParams(mPageNo), this);
	}

	@Override
	public void OnReMoreListener() {
		// The increment is undone in taskFinished if this page fails.
		mPageNo++;
		mIsReadMore = true;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_StumessageGetActivityList,
				DataLoader.getInstance().getStumessageParams(mPageNo), this);
	}

	@Override
	protected void onReceive(String action) {
		super.onReceive(action);

		if (action.equalsIgnoreCase("LoginStateChange"))
			mIsNeedRefresh = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Consumes a pending refresh after a 200 ms delay; otherwise complete() ends any pull
		// indicator still showing.
		if (mIsNeedRefresh) {
			if (mListView != null) {
				mIsNeedRefresh = false;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.startRefresh();
					}
				}, 200);
			}
		} else
			if (mListView != null)
				mListView.complete();
	}

	@Override
	public void taskFinished(TaskType type, Object obj, boolean success) {
		super.taskFinished(type, obj, success);

		if (mListView != null)
			mListView.complete();
		removeDialogCustom();

		// A failed load-more rolls the page back, e.g. a failed request for page 3 resets mPageNo
		// to 2 so the next load-more asks for 3 again. This runs before the null check, so a null
		// result also rolls back.
		if (type == TaskType.TaskOrMethod_StumessageGetActivityList && mIsReadMore && !(obj instanceof JSONObject)) {
			mIsReadMore = false;
			mPageNo--;
		}

		if (obj == null)
			return;

		if (obj instanceof Exception) {
			Toast.makeText(mActivity, ((Exception) obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		if (obj instanceof Error) {
			Toast.makeText(mActivity, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		if (obj instanceof String) {
			Toast.makeText(mActivity, (String) obj, Toast.LENGTH_SHORT).show();
			return;
		}

		switch (type) {
		case TaskOrMethod_StumessageGetActivityList:
			if (obj instanceof JSONObject) {
				// mDataObj is replaced even when the response has no items.
				JSONObject inObj = mDataObj = (JSONObject) obj;
				if (mDataObj != null && mDataObj.has("items")) {
					JSONArray inArr = (JSONArray) inObj.optJSONArray("items");
					// More than 19 items, i.e. a page of 20 or more, enables load-more.
					if (inArr != null && inArr.length() > 19)
						mListView.setRemoreable(true);
					else
						mListView.setRemoreable(false);

					EmojiUtils.replaceEmoji(inArr);

					if (mIsReadMore) {
						mIsReadMore = false;
						// Load-more results are appended to the current list; a refresh replaces
						// it.
						mDataList = DataLoader.getInstance().joinJSONArray(mDataList, inArr);
					} else
						mDataList = inArr;
				} else
					mListView.setRemoreable(false);
			} else
				mListView.setRemoreable(false);

			if (mListAdapter != null)
				mListAdapter.notifyDataSetChanged();
			break;
		}

	}
}
