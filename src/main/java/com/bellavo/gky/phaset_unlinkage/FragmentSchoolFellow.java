/*
 * Lists alumni news pages with pull-to-refresh and load-more, both requesting the same task with
 * parameters built from mPageNo. taskFinished converts emoji in each fresh page, then replaces or
 * appends mDataList and hands it to the adapter. A failed load-more rolls mPageNo back. The
 * fragment starts its own first load only when setIsUnlinkage(true) was called before onCreate.
 */
package com.bellavo.gky.phaset_unlinkage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.priledor.emoji.EmojiUtils;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.phaset.PageListViewPullFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校友：校友资讯列表，每页 20 条
 */
public class FragmentSchoolFellow extends PageListViewPullFragment {

	boolean mIsUnlinkage = false;
	HomePageListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView.setRemoreable(false);
		// 校友圈(unlinkage)中的页面创建后自己加载
		if (mIsUnlinkage) {
			mListView.startRefresh();
		}
	}

	/**
	 * Must be called before onCreate to take effect, since onCreate reads the flag once to decide
	 * whether to start the first refresh.
	 */
	public void setIsUnlinkage(boolean isUnlinkage) {
		mIsUnlinkage = isUnlinkage;
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = mAdapter = new HomePageListAdapter(mActivity);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		if (mDataList == null || mDataList.length() == 0) return;
		JSONObject item = mDataList.optJSONObject(position - ((ListView) parent).getHeaderViewsCount());
		if (item == null) return;
		// Items without ownerResource open as OwnerResource_Info.
		DataLoader.getInstance().openResource(mActivity, item.optInt("ownerResource", HomePageListAdapter.OwnerResource_Info), item);
	}

	@Override
	public void OnRefreshListener() {
		mPageNo = 1;
		mIsReadMore = false;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_stumessageGetInformations,
				DataLoader.getInstance().getStumessageParams(mPageNo), this);
	}

	@Override
	public void OnReMoreListener() {
		mPageNo++;
		mIsReadMore = true;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_stumessageGetInformations,
				DataLoader.getInstance().getStumessageParams(mPageNo), this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		if (mListView != null) mListView.complete();
		removeDialogCustom();
		// With this rollback, a failed page 3 leaves mPageNo at 2, so the next load-more asks for
		// 3 again.
		if ((result == null || result instanceof Error) && taskType == TaskType.TaskOrMethod_stumessageGetInformations && mIsReadMore) {
			mIsReadMore = false;
			mPageNo--;
		}
		if (result == null || mActivity == null) return;
		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (taskType != TaskType.TaskOrMethod_stumessageGetInformations || !(result instanceof JSONObject)) return;

		mDataObj = (JSONObject) result;
		JSONArray items = mDataObj.optJSONArray("items");
		// A full page (items.length() >= PageSize) keeps load-more on; a shorter or missing page
		// turns it off.
		mListView.setRemoreable(items != null && items.length() > PageSize - 1);
		if (items != null) {
			// Only the new page is converted, before joining, so earlier pages are not processed
			// twice.
			EmojiUtils.replaceEmoji(items);
		}
		if (mIsReadMore) {
			mIsReadMore = false;
			mDataList = DataLoader.getInstance().joinJSONArray(mDataList, items);
		} else {
			mDataList = items;
		}
		mAdapter.setData(mDataList);
	}
}
