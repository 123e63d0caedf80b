/*
 * Runs a keyword search over one of three listing kinds and shows the results in a list. initData
 * reads the launching intent's nativeCode and sets resourceType and secondOrLost. The search box's
 * editor action sends one request through DataLoader. taskFinished stores the response in
 * SearchJSONObj, and the anonymous adapter draws rows from that object, picking the recruit layout
 * or the second-hand/lost layout by resourceType. A row tap opens the matching detail screen and
 * bumps that row's local pageView. onResume then redraws the list so the new count shows.
 */
package com.bellavo.gky;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//二手物品搜索
public class SecondHandSearchActivity extends BaseActivity {

	private ListView mlistView;
	/**
	 * Holds the anonymous BaseAdapter built in initView; onResume and taskFinished cast it back to
	 * BaseAdapter to call notifyDataSetChanged.
	 */
	private ListAdapter mAdapter;

	/**
	 * The outer "items" array of the most recent search response; only its first element is kept
	 * for display.
	 */
	private JSONArray mJsonArray = new JSONArray();
	/**
	 * First element of the response's outer "items" array; its own nested "items" array is the
	 * real row source. It starts as an empty object, so getCount returns 0 before any search.
	 */
	private JSONObject SearchJSONObj = new JSONObject();
	/**
	 * Last non-empty keyword submitted, kept so getView can highlight it inside each row title.
	 */
	private String key;//关键字

	/**
	 * "17" is sent for second-hand and lost items, "21" for recruitment; getView and onItemClick
	 * branch on it.
	 */
	private String resourceType;//二手 失物  招聘
	/**
	 * "1" or "2" splits the "17" listings; it stays empty for recruitment and is sent to
	 * getSecondHandSearch as is.
	 */
	private String secondOrLost = "";

	// ***************************Overrides*****************************//
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_hand_serach);

		getNavibar().setVisibility(View.GONE);
		// initData must run before the list is used, because getView and the click handler read
		// resourceType with equals and would fail on null.
		initData();
		initView();
	}

	// 处理是1二手 还是 失物招领
	private void initData() {
		// Example: nativeCode 2 gives resourceType "17" and secondOrLost "2". A missing extra
		// defaults to 1, and any value other than 1 or 2 selects "21".
		int type = getIntent().getIntExtra("nativeCode", 1);
		if (type == 1) {
			resourceType = "17";
			secondOrLost = "1";
		} else if (type == 2) {
			resourceType = "17";
			secondOrLost = "2";
		} else {
			resourceType = "21";
		}
	}

	@Override
	protected void onResume() {
		// Redraws after coming back from a detail screen, so the pageView that onItemClick
		// incremented appears in the row.
		super.onResume();
		((BaseAdapter) mAdapter).notifyDataSetChanged();
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isLoadDB) {
		super.taskFinished(taskType, result, isLoadDB);
		// Closes the progress dialog opened before the request, ahead of the early returns, so it
		// also closes on a null or Error result.
		removeDialogCustom();
		if (result == null) {
			return;
		}
		// Failed tasks deliver an Error object; its message is toasted and the list stays
		// unchanged.
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_SecondHandSerach:
			if (result instanceof JSONObject) {
				JSONObject jsonObj = (JSONObject) result;
				if (jsonObj.has("items")) {
					// A response without "items" leaves the previous results in place; the adapter
					// is still notified below.
					mJsonArray = jsonObj.optJSONArray("items");
					// Example: items = [{"items":[a,b]}] makes SearchJSONObj that first object, so
					// the list shows a and b. An empty outer array yields an empty object and zero
					// rows.
					SearchJSONObj = (mJsonArray.optJSONObject(0) == null) ? new JSONObject()
							: mJsonArray.optJSONObject(0);
				}
			}
			((BaseAdapter) mAdapter).notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	// ***************************private*****************************//
	private void initView() {
		mlistView = (ListView) findViewById(R.id.lv);
		findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {// 完成
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		EditText editText = (EditText) findViewById(R.id.et_search);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Looks the search box up again by id inside the listener and reads its current
				// text.
				EditText editText = (EditText) findViewById(R.id.et_search);
				String keyTemp = editText.getText().toString();// 获取搜索框输入的关键字
				// An empty keyword sends no request and leaves key and the current results as they
				// are.
				if (!Utils.isTextEmpty(keyTemp)) {
					key = keyTemp;
					Utils.removeSoftKeyboard(SecondHandSearchActivity.this);
					showDialogCustom(1001);
					DataLoader dataLoader = DataLoader.getInstance();
					// Requests page 1 with size 1000, so a single call fetches every row shown;
					// there is no paging.
					String url = dataLoader.getSecondHandSearch(keyTemp, 1,
							1000, resourceType, secondOrLost);
					dataLoader.startTaskForResult(
							TaskType.TaskOrMethod_SecondHandSerach, url,
							SecondHandSearchActivity.this);
				}

				// Returning false leaves the editor action unconsumed, so the default handling
				// still runs after the search starts.
				return false;
			}
		});

		mlistView.setAdapter(mAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				// Counts the nested "items" array; a missing array counts as 0 rows.
				return (SearchJSONObj.optJSONArray("items") == null) ? 0 : SearchJSONObj.optJSONArray("items").length();
			}

			@Override
			public Object getItem(int position) {
				// No item objects are exposed; the click handler reads the JSON array directly by
				// position.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = convertView;
				JSONArray mJsonArray = new JSONArray();
				if (SearchJSONObj.has("items")
						&& SearchJSONObj.optJSONArray("items").length() > 0) {
					JSONObject jsonObject = SearchJSONObj.optJSONArray("items")
							.optJSONObject(position);
					// resourceType is fixed for the life of the activity, so a recycled
					// convertView always comes from this same layout.
					if (resourceType.equals("21")) {
						// /////////////////////////招聘
						if (view == null) {
							view = LayoutInflater.from(
									SecondHandSearchActivity.this).inflate(
									R.layout.fm_secend_handand_lost_recruit_item,
									null);
						}
						// The edit control and the status badge are hidden on every bind because
						// rows are recycled; the status check below may show the badge again.
						view.findViewById(R.id.recruit_service_layout_edit)
								.setVisibility(View.GONE);
						view.findViewById(R.id.recruit_service_tv_isgoing)
								.setVisibility(View.GONE);
						if (jsonObject != null) {
							String strTemp = jsonObject.optString("name");
							int start = 0;
							SpannableString spannableString = new SpannableString(
									strTemp);
							try {
								// Case-insensitive match. Example: name "Used Bike" with key
								// "bike" gives start 5, so characters 5 to 9 are colored.
								start = strTemp.toLowerCase().indexOf(
										key.toLowerCase());
							} catch (Exception e) {
								start = 0;
							}

							// With no match, the span covers 0..0, so no characters are colored.
							if (start < 0) {
								spannableString.setSpan(
										new ForegroundColorSpan(Color
												.parseColor("#de504f")), 0, 0,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else {
								spannableString
										.setSpan(
												new ForegroundColorSpan(Color
														.parseColor("#de504f")),
												start, start + key.length(),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							if (!Utils.isTextEmpty(jsonObject.optString("name"))) {
								((TextView) view
										.findViewById(R.id.recruit_service_tv_title))
										.setText(spannableString);
							} else {
								((TextView) view
										.findViewById(R.id.recruit_service_tv_title))
										.setText("");
							}
						}
						// The poster's userName is shown in the view with the address id.
						if (!Utils.isTextEmpty(jsonObject
								.optString("userName"))) {
							((TextView) view
									.findViewById(R.id.recruit_service_tv_address))
									.setText(jsonObject.optString("userName"));
						} else {
							((TextView) view
									.findViewById(R.id.recruit_service_tv_address))
									.setText("");
						}

						// The view count is shown with the people-count string appended.
						if (!Utils.isTextEmpty(jsonObject
								.optString("pageView"))) {
							((TextView) view
									.findViewById(R.id.secend_handend_lost_item_viewnum))
									.setText(jsonObject.optString("pageView")
											+ getString(R.string.second_people_count));
						}

						if (!Utils.isTextEmpty(jsonObject
								.optString("jobContent"))) {
							((TextView) view
									.findViewById(R.id.recruit_service_tv_desc))
									.setText(jsonObject
											.optString("jobContent"));
						} else {
							((TextView) view
									.findViewById(R.id.recruit_service_tv_desc))
									.setText("");
						}

						if (!Utils.isTextEmpty(jsonObject
								.optString("createDate"))) {
							((TextView) view
									.findViewById(R.id.recruit_service_tv_date))
									.setText(Utils.getAlmostTime(jsonObject
											.optLong("createDate")));
						} else {
							((TextView) view
									.findViewById(R.id.recruit_service_tv_date))
									.setText("");
						}

						// Example: peopleNum 3 with jobNature 1 shows "3" plus the people-count
						// string, then "/全职"; any jobNature other than 1 shows 兼职.
						if (!Utils.isTextEmpty(jsonObject
								.optString("peopleNum"))) {
							((TextView) view
									.findViewById(R.id.recruit_service_tv_status))
									.setText(jsonObject.optString("peopleNum")
											+ getString(R.string.second_people_count)
											+ "/"
											+ (jsonObject.optInt(
													"jobNature") == 1 ? "全职"
													: "兼职"));
						}
						// Only status 1 (closed) shows the badge; statuses 0, 2 and 3 keep it
						// hidden.
						if (jsonObject.optInt("status") == 1) {
							// 关闭
							view.findViewById(R.id.recruit_service_tv_isgoing)
									.setVisibility(View.VISIBLE);
						} else if (jsonObject.optInt("status") == 0) {
							// 未发布
							view.findViewById(R.id.recruit_service_tv_isgoing)
									.setVisibility(View.GONE);
						} else if (jsonObject.optInt("status") == 2) {
							// 已发布
							view.findViewById(R.id.recruit_service_tv_isgoing)
									.setVisibility(View.GONE);
						} else if (jsonObject.optInt("status") == 3) {
							// 草稿
							view.findViewById(R.id.recruit_service_tv_isgoing)
									.setVisibility(View.GONE);
						}
						// /////////////////////////招聘
					} else {
						// 二手、失物招领
						if (view == null) {
							view = LayoutInflater
									.from(SecondHandSearchActivity.this)
									.inflate(
											R.layout.fm_secend_handand_lost_item,
											null);
						}
						view.findViewById(R.id.secend_handend_lost_item_edit)
								.setVisibility(View.GONE);
						view.findViewById(R.id.secend_handend_lost_item_s)
								.setVisibility(View.GONE);
						// Only the first image's path is loaded into the thumbnail; rows without
						// images skip the load.
						if (jsonObject.optJSONArray("images") != null
								&& jsonObject.optJSONArray("images").length() > 0) {
							if (!Utils.isTextEmpty(jsonObject
									.optJSONArray("images").optJSONObject(0)
									.optString("path"))) {
								ImageLoadHelper
										.loadImage(
												getBaseContext(),
												(ImageView) view
														.findViewById(R.id.secend_handend_lost_item_image),
												jsonObject
														.optJSONArray("images")
														.optJSONObject(0)
														.optString("path"),
												ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
							}
						}
						if (jsonObject != null) {
							String strTemp = jsonObject.optString("name");
							int start = 0;
							SpannableString spannableString = new SpannableString(
									strTemp);
							try {
								start = strTemp.toLowerCase().indexOf(
										key.toLowerCase());
							} catch (Exception e) {
								start = 0;
							}
							if (start < 0) {
								spannableString.setSpan(
										new ForegroundColorSpan(Color
												.parseColor("#de504f")), 0, 0,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else {
								spannableString
										.setSpan(
												new ForegroundColorSpan(Color
														.parseColor("#de504f")),
												start, start + key.length(),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							if (!Utils.isTextEmpty(jsonObject.optString("name"))) {
								((TextView) view
										.findViewById(R.id.secend_handend_lost_item_title))
										.setText(spannableString);
							} else {
								((TextView) view
										.findViewById(R.id.secend_handend_lost_item_title))
										.setText("");
							}
						}

						// Price and its label appear only for secondOrLost "1"; lost items always
						// hide them and blank the price.
						if (!Utils.isTextEmpty(jsonObject.optString("price"))
								&& secondOrLost.equals("1")) {
							view.findViewById(R.id.textView3).setVisibility(
									View.VISIBLE);
							((TextView) view
									.findViewById(R.id.secend_handend_lost_item_price))
									.setText(jsonObject.optString("price"));
						} else {
							view.findViewById(R.id.textView3).setVisibility(
									View.GONE);
							((TextView) view
									.findViewById(R.id.secend_handend_lost_item_price))
									.setText("");
						}
						// Appends the localized viewer label to the raw pageView text.
						if (!Utils.isTextEmpty(jsonObject
								.optString("pageView"))) {
							((TextView) view
									.findViewById(R.id.secend_handend_lost_item_viewnum))
									.setText(jsonObject.optString("pageView")
											+ getResources()
													.getString(
															R.string.second_hand_search_tv_person));
						}

						// createDate is checked as a string but passed as a long to
						// Utils.getAlmostTime for formatting.
						if (!Utils.isTextEmpty(jsonObject
								.optString("createDate"))) {
							((TextView) view
									.findViewById(R.id.secend_handend_lost_item_date))
									.setText(Utils.getAlmostTime(jsonObject
											.optLong("createDate")));
						} else {
							((TextView) view
									.findViewById(R.id.secend_handend_lost_item_date))
									.setText("");
						}

						if (!Utils.isTextEmpty(jsonObject.optString("content"))) {
							((TextView) view
									.findViewById(R.id.secend_handend_lost_item_content))
									.setText(jsonObject.optString("content"));
						} else {
							((TextView) view
									.findViewById(R.id.secend_handend_lost_item_content))
									.setText("");
						}
						// 0未发布1、关闭2、已发布3、草稿
						if (jsonObject.optInt("status") == 1) {
							// 已关闭
							view.findViewById(R.id.secend_handend_lost_item_s)
									.setVisibility(View.VISIBLE);
						} else if (jsonObject.optInt("status") == 0) {
							// 未发布
							view.findViewById(R.id.secend_handend_lost_item_s)
									.setVisibility(View.GONE);
						} else if (jsonObject.optInt("status") == 2) {
							// 已发布
							view.findViewById(R.id.secend_handend_lost_item_s)
									.setVisibility(View.GONE);
						} else if (jsonObject.optInt("status") == 3) {
							// 草稿
							view.findViewById(R.id.secend_handend_lost_item_s)
									.setVisibility(View.GONE);
						}
						// 二手、失物招领
					}
					return view;
				}
				return null;
			}

		});

		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				Intent intent = null;
				// Listings of type "17" open the goods detail screen with "goodsid". All others
				// open the recruit detail screen with "id".
				if (resourceType.equals("17")) {
					intent = new Intent(SecondHandSearchActivity.this,
							SecondHandandLostDetailsActivity.class);
					intent.putExtra(
							"goodsid",
							SearchJSONObj.optJSONArray("items")
									.optJSONObject(position).optString("id"));
					// Forwards the launching nativeCode so the detail screen knows whether it
					// shows a second-hand or a lost item.
					intent.putExtra("nativeCode", getIntent()
							.getIntExtra("nativeCode", 1));
				} else {
					intent = new Intent(SecondHandSearchActivity.this,
							PublishRecruitDetailsActivity.class);
					intent.putExtra(
							"id",
							SearchJSONObj.optJSONArray("items")
									.optJSONObject(position).optString("id"));
				}
				startActivity(intent);
				try {
					// Adds one to the row's stored pageView so the count rises without a new
					// search; onResume redraws it on return.
					SearchJSONObj
							.optJSONArray("items")
							.optJSONObject(position)
							.put("pageView",
									SearchJSONObj.optJSONArray("items")
											.optJSONObject(position)
											.optInt("pageView") + 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
