/*
 * Shows paged search results for one keyword and resource type, both read from the launching
 * Intent, in a pull-to-refresh list. Refresh and load-more both ask DataLoader for
 * TaskOrMethod_SearchSearch with the current page number. taskFinished then replaces or extends
 * mDataList, and the adapter draws rows from it with the keyword highlighted. mPageNo and
 * mIsReadmore are shared between the request methods and taskFinished, so a failed load-more can
 * roll the page back. A Handler registered with EventManager in onCreate and removed in onDestroy
 * updates matching items when messages 10 or 15 arrive.
 */
package com.bellavo.gky;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.phaset.data.Definds;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchMoreActivity extends ListViewPullActivity {

	/**
	 * Page to request next. Refresh resets it to 1, load-more increments it before the request,
	 * and taskFinished decrements it if that load-more fails.
	 */
	private int mPageNo = 1;
	/**
	 * All loaded items in display order, null until the first successful result; adapter positions
	 * and click positions index into it.
	 */
	private JSONArray mDataList;
	/**
	 * Tells taskFinished whether the pending result should be appended (true) or should replace
	 * the list (false); it is cleared once consumed.
	 */
	private boolean mIsReadmore = false;

	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int index = getIntent().getIntExtra("resourceType", 0);
		setTitleText(Definds.getResourceName(SearchMoreActivity.this, index));
		mListView.startRefresh();
		
		// The handler is assigned to mHandler in the same expression that registers it, so
		// onDestroy removes exactly the instance that was added.
		EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 10:
				case 15:
					if (mDataList == null || mDataList.length() == 0) return;
					
					for (int i = 0; i < mDataList.length(); i++) {
						JSONObject model = mDataList.optJSONObject(i);
						try {
							Object obj = msg.obj;
							// msg.obj is read as an Object[] whose first element is the id String;
							// any other shape throws and is swallowed by the catch, so no item is
							// changed.
							String id = (String) ((Object[]) obj)[0];
							// The id match ignores case, and the break stops at the first match,
							// so only one item is updated even if ids repeat.
							if (model.optString("id").equalsIgnoreCase(id)) {
								// model is the same object held in mDataList, so editing it in
								// place and notifying the adapter is enough to redraw the row.
								model.put("favoriteStatus", "6");
								break;
							}
						} catch (Exception e) {
						
						}
					}
					if (mListAdapter != null) 
						mListAdapter.notifyDataSetChanged();
					break;
				}
			}
		});
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {

		if (mDataList == null || mDataList.length() == 0)
			return;

		// Click positions run one ahead of the data index, so position 1 opens item 0; position 0
		// gives index -1, for which optJSONObject returns null and the click is ignored.
		JSONObject jo = mDataList.optJSONObject(position - 1);
		if (jo == null)
			return;

		int type = getIntent().getIntExtra("resourceType", 0);
		DataLoader.getInstance().openResource(SearchMoreActivity.this,
				type, jo);
	}

	@Override
	public void OnRefreshListener() {
		// A refresh always restarts at page 1 and marks the coming result as a replacement for the
		// list.
		mPageNo = 1;
		mIsReadmore = false;
		DataLoader
				.getInstance()
				.startTaskForResult(
						TaskType.TaskOrMethod_SearchSearch,
						DataLoader.getInstance().getSearchMoreParams(
								getIntent().getStringExtra("key"), mPageNo,
								getIntent().getIntExtra("resourceType", 0)),
						SearchMoreActivity.this);
	}

	@Override
	public void OnRemoreListener() {
		// The page is advanced before the request; taskFinished undoes this if the result is an
		// error.
		mPageNo++;
		mIsReadmore = true;
		DataLoader
				.getInstance()
				.startTaskForResult(
						TaskType.TaskOrMethod_SearchSearch,
						DataLoader.getInstance().getSearchMoreParams(
								getIntent().getStringExtra("key"), mPageNo,
								getIntent().getIntExtra("resourceType", 0)),
						SearchMoreActivity.this);
	}

	@Override
	public void getHeaderView() {

	}

	@Override
	public void getAdapter() {
		// The adapter reads mDataList each time it draws, so taskFinished only has to swap the
		// field and call notifyDataSetChanged.
		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				if (mDataList == null || mDataList.length() <= 0)
					return 0;
				return mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A row is inflated only when no recycled view is given. The layout and its fixed
				// height (100, 80 or 90 dp) follow the resource type, which stays the same for the
				// whole activity, so recycled views always have the right layout.
				if (convertView == null) {

					int index = getIntent().getIntExtra("resourceType", 0);
					switch (index) {
					case 3:
						convertView = View.inflate(SearchMoreActivity.this,
								R.layout.listcell_activities, null);
						break;
					case 4: {
						convertView = View.inflate(SearchMoreActivity.this,
								R.layout.itemcell_newphase_search_4, null);
						convertView.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, Utils
										.dipToPixels(SearchMoreActivity.this, 100F)));
					}
						break;

					case 5:
						convertView = View.inflate(SearchMoreActivity.this,
								R.layout.itemcell_newphase_serivce_typelist, null);
						convertView.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, Utils
										.dipToPixels(SearchMoreActivity.this, 80F)));
						break;

					case 9:
					case 19:
						convertView = View.inflate(SearchMoreActivity.this,
								R.layout.itemcell_newphase_search_4, null);
						convertView.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, Utils
										.dipToPixels(SearchMoreActivity.this, 100F)));
						break;

					case 22:
					case 23: {

						convertView = View.inflate(SearchMoreActivity.this,
								R.layout.itemcell_newphase_vote, null);
						convertView.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(SearchMoreActivity.this, 90F)));

						break;
					}

					}
				}

				// Unlike the click handler, the draw position is used directly as the data index.
				JSONObject jo = mDataList.optJSONObject(position);
				if (jo == null)
					return convertView;

				String info = jo.optString("name");
				SpannableString styledText = new SpannableString(info);
				int start = 0;
				/****
				 * 修改重点搜索成红色
				 */
				try {
					// Finds the keyword inside the name regardless of case; for name "Summer Fair"
					// and key "fair", start is 7 and the span covers 7 to 11. If the call throws,
					// start stays 0.
					start = info.toLowerCase().indexOf(
							getIntent().getStringExtra("key").toLowerCase());

				} catch (Exception e) {
				}
				// When the keyword is absent, the zero-width span at 0 leaves the text uncoloured.
				if (start < 0) {
					styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#de504f")), 0, 0,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#de504f")), start,
							start + getIntent().getStringExtra("key").length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Only the first entry of logos is used as the row image.
				JSONArray ja = null;
				if (jo.has("logos")) {
					ja = jo.optJSONArray("logos");
				}

				int index = getIntent().getIntExtra("resourceType", 0);

				switch (index) {

				case 3: {
					try {

						((TextView) convertView
								.findViewById(R.id.textview_title))
								.setText(styledText);
						((TextView) convertView.findViewById(R.id.tv_address))
								.setText(jo.optString("address"));
						((TextView) convertView.findViewById(R.id.tv_time))
								.setText(Utils.getTimeQuantum(SearchMoreActivity.this, jo
										.optLong("startDate", 0), jo
										.optLong("endDate", 0)));
						((TextView) convertView
								.findViewById(R.id.textview_date)).setText(Utils
								.getAlmostTimeDay(SearchMoreActivity.this, jo.optLong("createDate")));

						// activityStatus codes 0, 1, 2 and 8 each set the status background, text
						// colour and label; any other value changes nothing on the status view.
						switch (jo.optInt("activityStatus", 0)) {
						case 0:
							convertView.findViewById(R.id.textview_statu)
									.setBackgroundResource(
											R.drawable.bg_activity_statu_going);
							((TextView) convertView
									.findViewById(R.id.textview_statu))
									.setTextColor(Color.argb(255, 233, 78, 81));
							((TextView) convertView
									.findViewById(R.id.textview_statu))
									.setText(SearchMoreActivity.this.getResources()
											.getString(
													R.string.activitylist_unstart));
							break;
						case 1:
							convertView.findViewById(R.id.textview_statu)
									.setBackgroundResource(
											R.drawable.bg_activity_statu_going);
							((TextView) convertView
									.findViewById(R.id.textview_statu))
									.setTextColor(Color.argb(255, 233, 78, 81));
							((TextView) convertView
									.findViewById(R.id.textview_statu))
									.setText(SearchMoreActivity.this.getResources()
											.getString(
													R.string.activitylist_going));
							break;
						case 2:
							convertView.findViewById(R.id.textview_statu)
									.setBackgroundResource(
											R.drawable.bg_activity_statu_finish);
							((TextView) convertView
									.findViewById(R.id.textview_statu))
									.setTextColor(Color.argb(255, 190, 190, 190));
							((TextView) convertView
									.findViewById(R.id.textview_statu))
									.setText(SearchMoreActivity.this.getResources()
											.getString(
													R.string.activitylist_finish));
							break;
						case 8:
							convertView.findViewById(R.id.textview_statu)
									.setBackgroundResource(
											R.drawable.bg_activity_statu_finish);
							((TextView) convertView
									.findViewById(R.id.textview_statu))
									.setTextColor(Color.argb(255, 190, 190, 190));
							((TextView) convertView
									.findViewById(R.id.textview_statu))
									.setText(SearchMoreActivity.this.getResources()
											.getString(
													R.string.activitylist_aborted));
							break;
						}

						// The count string is formatted from applicants and maxNumber, each
						// defaulting to "0", then passed with applicants to Utils.getActivityNum
						// for display.
						String txt = String.format(SearchMoreActivity.this.getResources()
								.getString(
										R.string.activitylist_personcount), jo
								.optString("applicants", "0"), jo.optString(
								"maxNumber", "0"));
						((TextView) convertView
								.findViewById(R.id.textview_personcount))
								.setText(Utils.getActivityNum(txt, jo.optString(
										"applicants", "0")));

					} catch (Exception e) {

					}
					break;
				}
				case 4:
				case 9:
				case 19: {
					((TextView) convertView.findViewById(R.id.tv_name))
							.setText(styledText);
					((TextView) convertView.findViewById(R.id.tv_time))
							.setText(Utils.getAlmostTime(SearchMoreActivity.this, jo
									.optLong("createDate")));
					// With no logos an empty URL is still passed, so the image loader is asked to
					// update this ImageView on every row rather than being skipped.
					if (ja != null && ja.length() != 0)
						ImageLoader.getInstance().displayImage(
								ja.optString(0),
								(ImageView) convertView
										.findViewById(R.id.imageview),
								ImageLoaderConfigs.displayImageOptionsBg);
					else
						ImageLoader.getInstance().displayImage(
								"",
								(ImageView) convertView
										.findViewById(R.id.imageview),
								ImageLoaderConfigs.displayImageOptionsBg);
					break;
				}
				case 5: {

					((TextView) convertView.findViewById(R.id.textview_title))
							.setText(styledText);
					((TextView) convertView.findViewById(R.id.textview_desc))
							.setText(jo.optString("digest"));
					if (ja != null && ja.length() != 0)
						ImageLoader.getInstance().displayImage(
								ja.optString(0),
								(ImageView) convertView
										.findViewById(R.id.imageview),
								ImageLoaderConfigs.displayImageOptionsBg);
					else
						ImageLoader.getInstance().displayImage(
								"",
								(ImageView) convertView
										.findViewById(R.id.imageview),
								ImageLoaderConfigs.displayImageOptionsBg);
					break;
				}

				case 22:
				case 23: {

					convertView.findViewById(R.id.group_read).setVisibility(
							View.VISIBLE);
					((TextView) convertView.findViewById(R.id.tv_read))
							.setText("" + jo.optInt("pageView", 0));
					String createDate = Utils.friendlyTime(SearchMoreActivity.this, jo
							.optLong("createDate"));

					convertView.findViewById(R.id.group_time).setVisibility(
							View.VISIBLE);
					((TextView) convertView.findViewById(R.id.tv_time))
							.setText(createDate);

					((TextView) convertView.findViewById(R.id.tv_title))
							.setText(styledText);
					// The tag is shown only when activityStatus is present and equals 1. It is
					// hidden explicitly otherwise because a recycled row may have shown it.
					if (jo.has("activityStatus")
							&& jo.optInt("activityStatus", 0) == 1) {
						convertView.findViewById(R.id.tv_tag).setVisibility(
								View.VISIBLE);
						((TextView) convertView.findViewById(R.id.tv_tag))
								.setText(R.string.activity_going);
					} else {
						convertView.findViewById(R.id.tv_tag).setVisibility(
								View.GONE);
					}

					if (ja != null && ja.length() != 0)
						ImageLoader.getInstance().displayImage(
								ja.optString(0),
								(ImageView) convertView.findViewById(R.id.img),
								ImageLoaderConfigs.displayImageOptionsBg);
					else
						ImageLoader.getInstance().displayImage(
								"",
								(ImageView) convertView.findViewById(R.id.img),
								ImageLoaderConfigs.displayImageOptionsBg);
					break;

				}
				}

				return convertView;
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops EventManager from delivering messages to a handler whose activity is
		// gone.
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object theObject,
			boolean isNativeData) {
		super.taskFinished(taskType, theObject, isNativeData);
		if (mListView != null) {
			// The list's loading state ends for every result, whether it is data or an error.
			mListView.complete();
		}
		// A failed load-more (null, Error or String result) steps the page back, so the next
		// load-more asks for the same page again. For example, page 3 failing leaves mPageNo at 2.
		if (mIsReadmore && (theObject == null || theObject instanceof Error
				|| theObject instanceof String)) {
			mIsReadmore = false;
			mPageNo--;
		}

		if (theObject == null) return;
		if (theObject instanceof Error) {
			Error e = (Error) theObject;
			Toast.makeText(SearchMoreActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Error and Exception are separate Throwable branches, so each needs its own check before
		// its message is shown.
		if (theObject instanceof Exception) {
			Exception e = (Exception) theObject;
			Toast.makeText(SearchMoreActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (theObject instanceof String) {
			Toast.makeText(SearchMoreActivity.this, (String) theObject,
					Toast.LENGTH_SHORT).show();
			return;
		}

		JSONArray data = null;
		switch (taskType) {
		// The expected shape is an object whose items array holds a first object with its own
		// items array. Only that first group is read, and any other shape leaves data null.
		case TaskOrMethod_SearchSearch: {
			if (theObject instanceof JSONObject) {
				JSONObject jo = (JSONObject) theObject;
				if (jo.has("items")) {
					JSONArray ja = jo.optJSONArray("items");
					if (ja != null && ja.length() > 0) {
						JSONObject joo = ja.optJSONObject(0);
						if (joo != null && joo.has("items")) {
							data = joo.optJSONArray("items");
						}
					}
				}
			}
		}
			break;

		default:
			break;
		}

		// Load-more is enabled only when this response holds 20 or more items; 19, none or null
		// turns it off.
		if (data != null && data.length() > 19) {
			mListView.setRemoreable(true);
		} else {
			mListView.setRemoreable(false);
		}

		// Load-more appends via joinJSONArray, while a refresh replaces the list, so a refresh
		// that returns no items leaves mDataList null and the list empty.
		if (mIsReadmore) {
			mIsReadmore = false;
			mDataList = DataLoader.getInstance().joinJSONArray(mDataList, data);
		} else {
			mDataList = data;
		}

		// The adapter may not exist yet if a result arrives before getAdapter has run.
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}
}
