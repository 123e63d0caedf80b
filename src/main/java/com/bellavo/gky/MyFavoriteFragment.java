/*
 * One tab of the favorites screen: lists one favorite type page by page and lets the user tick
 * rows while editing. The owner sets the tab index with setType, shares a selection map through
 * setIdList and switches editing with notifyChange. The adapter reads mIsCompile and mIdList to
 * show and tick each checkbox. Refresh and load-more both go through loadData. taskFinished
 * replaces or appends pages and rolls the page number back after a failed load-more.
 */
package com.bellavo.gky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏的一个标签页：列出该类收藏；编辑状态下点击一行勾选或取消，勾选的资源 id 记在 setIdList 给出的表中(键为 id)
 */
public class MyFavoriteFragment extends ListViewPullFragment {

	/** 标签页对应的收藏类型，与 MyFavoriteActivity 删除时发送的 resourceType 相同 */
	private static final String[] RESOURCE_TYPES = {"4", "3", "2", "9", "8", "16", "15"};

	/**
	 * Index into RESOURCE_TYPES; an index at or past its length sends an empty resourceType.
	 */
	private int mType;
	/**
	 * Selected ids mapped to their names. setIdList stores the caller's map itself, so clearing it
	 * here also clears the caller's selection.
	 */
	private HashMap<String, String> mIdList = new HashMap<String, String>();
	private boolean mIsCompile = false;
	private boolean mIsReadMore = false;
	private JSONArray mDataArr;

	public void setType(int type) {
		mType = type;
	}

	public void setIdList(HashMap<String, String> idList) {
		mIdList = idList;
	}

	public void setIsCompile(boolean isCompile) {
		mIsCompile = isCompile;
	}

	/**
	 * 进入或退出编辑状态，退出时清空勾选
	 */
	public void notifyChange(boolean isCompile) {
		mIsCompile = isCompile;
		if (!isCompile) {
			mIdList.clear();
		}
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除后重新加载第一页，勾选清空
	 */
	public void refreshCurrentPage() {
		mIdList.clear();
		if (mListView != null) {
			// startRefresh runs only once the list exists; before that the selection is still
			// cleared.
			mListView.startRefresh();
		}
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				return mDataArr == null ? 0 : mDataArr.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(mActivity, R.layout.listcell_myfavorite, null);
				}
				JSONObject item = mDataArr.optJSONObject(position);
				if (item != null) {
					CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
					checkBox.setVisibility(mIsCompile ? View.VISIBLE : View.GONE);
					// Ticks are set from mIdList each time a row is drawn, so a recycled row never
					// keeps another row's state.
					checkBox.setChecked(mIdList.containsKey(item.optString("id")));
					ImageLoadHelper.loadImage(mActivity, (ImageView) convertView.findViewById(R.id.imageview),
							item.optString("image"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
					((TextView) convertView.findViewById(R.id.textview_title)).setText(item.optString("name"));
					((TextView) convertView.findViewById(R.id.textview_date)).setText(Utils.getAlmostTime(item.optLong("createDate")));
				}
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// 列表自带一个头部，所以数据下标为 position - 1
		JSONObject item = mDataArr == null ? null : mDataArr.optJSONObject(position - 1);
		if (!mIsCompile || item == null) {
			return;
		}
		String resourceId = item.optString("id");
		// Tapping toggles the row: a selected id is removed, any other is added with its name, so
		// two taps on one row leave the map unchanged.
		if (mIdList.containsKey(resourceId)) {
			mIdList.remove(resourceId);
		} else {
			mIdList.put(resourceId, item.optString("name"));
		}
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void OnRefreshListener() {
		// Refresh restarts at page 1 and clears the load-more flag, so the reply replaces the
		// list.
		mPageNo = 1;
		mIsReadMore = false;
		loadData();
	}

	@Override
	public void OnRemoreListener() {
		mPageNo++;
		mIsReadMore = true;
		loadData();
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("resourceType", mType < RESOURCE_TYPES.length ? RESOURCE_TYPES[mType] : "");
		params.put("pageNo", mPageNo);
		params.put("pageSize", 20);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteList, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCache) {
		super.taskFinished(taskType, result, isCache);
		mListView.complete();
		// The rollback runs before the returns below, so a failed page 3 sets mPageNo back to 2
		// and the next load-more asks for page 3 again.
		if (mIsReadMore && (result == null || result instanceof Error)) {
			mIsReadMore = false;
			mPageNo--;
		}
		// Without mActivity the reply is ignored after the list indicator stops, since the toast
		// and adapter need it.
		if (result == null || mActivity == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_FavoriteList: {
			// A reply that is not an object counts as no items, which empties the list on refresh.
			JSONArray arr = result instanceof JSONObject ? ((JSONObject) result).optJSONArray("items") : null;
			// 满一页(20 条)时才可加载更多
			mListView.setRemoreable(arr != null && arr.length() > 19);
			if (mIsReadMore) {
				mIsReadMore = false;
				mDataArr = DataLoader.getInstance().joinJSONArray(mDataArr, arr);
			} else {
				mDataArr = arr;
			}
			mListAdapter.notifyDataSetChanged();
		}
			break;
		default:
			break;
		}
	}
}
