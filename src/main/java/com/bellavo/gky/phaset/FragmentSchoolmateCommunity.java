/*
 * Paged community list for the schoolmate circle, built on the pull-refresh base. Refresh and
 * load-more both request the community-list task with the current page number. taskFinished
 * replaces or appends the returned "items" after emoji replacement, and the inline adapter draws
 * logo, name, member count and creation time. Load-more starts off and turns on only when a full
 * page arrives. When mIsUnlinkage is set before onCreate, the fragment starts loading by itself.
 */
package com.bellavo.gky.phaset;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 校友圈的社团列表，每页 20 条
 */
public class FragmentSchoolmateCommunity extends PageListViewPullFragment {

	/**
	 * Read once in onCreate, so setIsUnlinkage has to be called before then to take effect.
	 */
	boolean mIsUnlinkage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load-more stays disabled until a response with a full page turns it on.
		mListView.setRemoreable(false);
		// 校友圈(unlinkage)中的页面创建后自己加载
		if (mIsUnlinkage) {
			mListView.startRefresh();
		}
	}

	public void setIsUnlinkage(boolean isUnlinkage) {
		mIsUnlinkage = isUnlinkage;
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// A null or empty array gives zero rows, so getView is never asked for a row while
				// mDataList is null.
				return (mDataList == null || mDataList.length() <= 0) ? 0 : mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(mActivity, R.layout.itemcell_unlinkage_homepage_type_community, null);
				}
				JSONObject obj = mDataList.optJSONObject(position);
				if (obj != null) {
					// Only the first logo is shown. When there is no "logos" array, an empty
					// address is passed to the loader.
					JSONArray logos = obj.optJSONArray("logos");
					ImageLoadHelper.loadImage(mActivity, (ImageView) convertView.findViewById(R.id.img),
							logos != null ? logos.optString(0) : "", ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
					((TextView) convertView.findViewById(R.id.tv_type)).setText(R.string.unlinkage_hometype_community);
					((TextView) convertView.findViewById(R.id.tv_name)).setText(obj.optString("name"));
					((TextView) convertView.findViewById(R.id.tv_num)).setText(obj.optString("memberNumber"));
					((TextView) convertView.findViewById(R.id.tv_date)).setText(String.format(
							mActivity.getResources().getString(R.string.unlinkage_createtime),
							Utils.friendlyTime(mActivity, obj.optLong("createDate"))));
				}
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void OnRefreshListener() {
		mPageNo = 1;
		mIsReadMore = false;
		// The page number reaches the request through getStumessageParams.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_StumessageGetCommunityList,
				DataLoader.getInstance().getStumessageParams(mPageNo), this);
	}

	@Override
	public void OnReMoreListener() {
		mPageNo++;
		mIsReadMore = true;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_StumessageGetCommunityList,
				DataLoader.getInstance().getStumessageParams(mPageNo), this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		if (mListView != null) mListView.complete();
		removeDialogCustom();
		// A load-more that returns anything other than a JSONObject (null, Error or another type)
		// steps mPageNo back, so the next load-more retries the same page.
		if (mIsReadMore && taskType == TaskType.TaskOrMethod_StumessageGetCommunityList && !(result instanceof JSONObject)) {
			mIsReadMore = false;
			mPageNo--;
		}
		// Without a result or an attached activity nothing can be shown, so the response is
		// dropped.
		if (result == null || mActivity == null) return;
		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (taskType != TaskType.TaskOrMethod_StumessageGetCommunityList || !(result instanceof JSONObject)) return;

		mDataObj = (JSONObject) result;
		JSONArray items = mDataObj.optJSONArray("items");
		// Requiring more than PageSize - 1 items means a full page. With 20 per page, 20 items
		// keep load-more on and 19 turn it off.
		mListView.setRemoreable(items != null && items.length() > PageSize - 1);
		if (items != null) {
			// Emoji replacement runs only on the newly received page before it is joined, so
			// earlier rows are not processed twice.
			EmojiUtils.replaceEmoji(items);
		}
		if (mIsReadMore) {
			mIsReadMore = false;
			mDataList = DataLoader.getInstance().joinJSONArray(mDataList, items);
		} else {
			mDataList = items;
		}
		if (mListAdapter != null) {
			// The adapter reads mDataList directly, so notifying it is enough to redraw.
			mListAdapter.notifyDataSetChanged();
		}
	}
}
