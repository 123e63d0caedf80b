/*
 * Shows a pull-to-refresh list of home-page items, fetched by the StumessageGetHomePage task in
 * pages of 20, with a BannerView header fed from the same response. Refresh and load-more both
 * post a request through DataLoader with this fragment as the callback. taskFinished then updates
 * the banner, replaces or appends the item array, and turns load-more on or off depending on
 * whether a full page came back. mPageNo and mIsReadMore carry state from a request to its result.
 */
package com.bellavo.gky.phaset_unlinkage;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.priledor.emoji.EmojiUtils;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.bellavo.gky.phaset.PageListViewPullFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSchoolmatePlaza extends PageListViewPullFragment {
	
	private BannerView mBannerView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load-more stays off until a response returns a full page; startRefresh begins the
		// initial fetch.
		if(null != mListView) {
			mListView.setRemoreable(false);
			mListView.startRefresh();
		}
	}
	
	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	@Override
	public void getHeaderView() {
		mBannerView = new BannerView(mActivity);
		mBannerView.setType(2);
		// The banner sits above the items as the list's header and is filled later from the
		// response's banner array.
		mListView.addHeaderView(mBannerView);
		
	}
	
	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				if (null != mDataList && mDataList.length() > 0) {
					return mDataList.length();
				}
				return 0;
			}

			@Override
			public int getItemViewType(int position) {
				return super.getItemViewType(position);
			}

			@Override
			public int getViewTypeCount() {
				return super.getViewTypeCount();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				return view;
			}
		};
	}
	
	@Override
	public void OnRefreshListener() {
		// A refresh always restarts at page 1 and clears mIsReadMore, so its result replaces
		// mDataList instead of being appended.
		mPageNo = 1;
		mIsReadMore = false;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", 20);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_StumessageGetHomePage, params, this);
	}
	
	@Override
	public void OnReMoreListener() {
		// The page number is advanced before the request is sent; taskFinished steps it back if
		// this request fails.
		mPageNo++;
		mIsReadMore = true;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", 20);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_StumessageGetHomePage, params, this);
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object reObj, boolean isUpdateFromServer) {
		super.taskFinished(taskType, reObj, isUpdateFromServer);
		// The list completion and dialog removal run before any branching, so they happen on
		// failure as well as success.
		if(null != mListView) {
			mListView.complete();
		}
		removeDialogCustom();
		// Rollback for a failed load-more: a null, Exception, Error or String result counts as
		// failure. Example: page 2 is showing, load-more asks for page 3 and fails, so mPageNo
		// returns to 2 and the next load-more asks for page 3 again.
		if (mIsReadMore && taskType == TaskType.TaskOrMethod_StumessageGetHomePage
				&& (null == reObj || reObj instanceof Exception || reObj instanceof Error || reObj instanceof String)) {
			mPageNo--;
			mIsReadMore = false;
		}
		if (null == reObj) {
			return;
		}
		if (reObj instanceof Exception) {
			Toast.makeText(mActivity, ((Exception)reObj).getMessage(), Toast.LENGTH_SHORT).show();
		} else if (reObj instanceof Error) {
			if (mActivity != null) {
				Toast.makeText(mActivity, ((Error)reObj).getMessage(), Toast.LENGTH_SHORT).show();
			}
		} else if (reObj instanceof String) {
			Toast.makeText(mActivity, (String)reObj, Toast.LENGTH_SHORT).show();
		} else {
			switch (taskType) {
				case TaskOrMethod_StumessageGetHomePage:
					if(reObj instanceof JSONObject) {
						mDataObj = (JSONObject)reObj;
						if(mDataObj.has("banner")) {
							mBannerView.setData(mDataObj.optJSONArray("banner"));
						}
						if(mDataObj.has("items")) {
							// With pageSize 20, a page of 20 items passes the > 19 test. A page of
							// 19 or fewer, or a null array, turns load-more off.
							JSONArray itemArray = mDataObj.optJSONArray("items");
							// a full page means more items may follow
							if(null != itemArray && itemArray.length() > 19) {
								mListView.setRemoreable(true);
							} else {
								mListView.setRemoreable(false);
							}
							EmojiUtils.replaceEmoji(itemArray);
							// The flag is cleared once the extra page is merged, so it covers only
							// one request.
							if(mIsReadMore) {
								mIsReadMore = false;
								mDataList = DataLoader.getInstance().joinJSONArray(mDataList, itemArray);
							} else {
								mDataList = itemArray;
							}
						} else {
							mListView.setRemoreable(false);
						}
					} else {
						mListView.setRemoreable(false);
					}
					if(null != mListAdapter) {
						mListAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		}
	}
}
