/*
 * Paged list of pending payments, or of refunds when opened with isRefund=true. Pull-down resets
 * to page 1 and load-more advances the page; both go through loadData, which picks one of two
 * tasks by mIsRefund and sends pageNo and pageSize. taskFinished replaces or appends the returned
 * "items" array and passes it to the adapter. Each row shows every key/value pair of its record.
 */
package com.bellavo.gky.pay;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.ListViewPullActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.adapter.MyBaseAdapter;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待缴费列表；带 isRefund=true 打开时是退款列表
 */
public class WaitPayCenterList extends ListViewPullActivity {
	/**
	 * mPageNo is 1-based. mIsReadmore marks whether the pending response should be appended; both
	 * are set before each request and read in taskFinished.
	 */
	private int mPageNo = 1;
	private int mPageNum = 20;
	private JSONArray mDataList;
	private boolean mIsReadmore = false;
	/** 是否是退款列表 */
	private boolean mIsRefund;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsRefund = getIntent().getBooleanExtra("isRefund", false);
		setTitleText(mIsRefund ? R.string.wait_pay_refund_title : R.string.wait_pay_list_title);
		mListView.startRefresh();
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = new WaitPayAdapter();
	}

	@Override
	public void OnItemClickListener(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void OnRefreshListener() {
		mPageNo = 1;
		mIsReadmore = false;
		loadData();
	}

	@Override
	public void OnRemoreListener() {
		mPageNo++;
		mIsReadmore = true;
		loadData();
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", mPageNum);
		DataLoader.getInstance().startTaskForResult(mIsRefund ? TaskType.TaskOrMethod_GetWaitPayRefundList
				: TaskType.TaskOrMethod_GetWaitPayList, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean status) {
		super.taskFinished(taskType, result, status);
		removeDialogCustom();
		mListView.complete();
		// A load-more that returns null or an Error steps the page back so the next load-more asks
		// for the same page, e.g. a failed page 3 leaves mPageNo at 2.
		if (mIsReadmore && (result == null || result instanceof Error)) {
			mIsReadmore = false;
			mPageNo--;
		}
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_GetWaitPayList:
		case TaskOrMethod_GetWaitPayRefundList:
			// A result that is not a JSONObject leaves list null. That turns load-more off, and on
			// a refresh it clears the shown data.
			JSONArray list = null;
			if (result instanceof JSONObject) {
				list = ((JSONObject) result).optJSONArray("items");
			}
			// 一页不满 20 条就是最后一页
			mListView.setRemoreable(list != null && list.length() >= mPageNum);
			if (mIsReadmore) {
				mIsReadmore = false;
				// joinJSONArray appends the new page after the rows already shown.
				mDataList = DataLoader.getInstance().joinJSONArray(mDataList, list);
			} else {
				mDataList = list;
			}
			((WaitPayAdapter) mListAdapter).setData(mDataList);
			break;
		default:
			break;
		}
	}

	/**
	 * 每行列出一条记录返回的各项内容
	 */
	private class WaitPayAdapter extends MyBaseAdapter {

		WaitPayAdapter() {
			super(WaitPayCenterList.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when the list has no view to reuse; reused views are refilled
			// below.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_wait_pay_center, null);
			}
			// Keys come out in JSONObject iteration order, one "key：value" per line. A missing
			// record gives an empty row.
			JSONObject obj = mArray.optJSONObject(position);
			StringBuilder text = new StringBuilder();
			if (obj != null) {
				Iterator<String> keys = obj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					if (text.length() > 0) {
						text.append("\n");
					}
					text.append(key).append("：").append(obj.optString(key));
				}
			}
			((TextView) convertView.findViewById(R.id.tv_wait_pay_content)).setText(text);
			return convertView;
		}
	}
}
