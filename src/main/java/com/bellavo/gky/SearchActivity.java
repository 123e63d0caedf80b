/*
 * Runs a search screen: a search action in the edit box stores the query in mSearchKey, shows a
 * dialog and starts a search task through DataLoader, and taskFinished stores the returned "items"
 * array in mResultList. The result is shown in an expandable list with one group per result
 * object, labelled by its resourceType. Each group has up to four rows: three items and a last row
 * that opens SearchMoreActivity. A Handler registered with EventManager reruns the search with the
 * stored key on messages 10 and 15 and is unregistered in onDestroy. In every row name, the part
 * that matches the key is coloured.
 */
package com.bellavo.gky;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.bellavo.gky.phaset.data.Definds;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses showDialogCustom, removeDialogCustom and the taskFinished override from BaseActivity to
 * bracket each request with a dialog and to receive its result.
 */
public class SearchActivity extends BaseActivity {

	private ExpandableListView mExpandableListView;
	/**
	 * Kept as a field so taskFinished can reattach it after new data arrives, and so the child
	 * click listener can read groups and children.
	 */
	private BaseExpandableListAdapter mAdapter;
	
	/**
	 * The last non-empty query; it is set before each request and reused by the refresh handler,
	 * the name highlighting and the "more" screen.
	 */
	private String mSearchKey;
	/**
	 * Array of group objects, each read for "resourceType", "total" and "items"; null until a
	 * result with an "items" key arrives.
	 */
	private JSONArray mResultList;
	/**
	 * Listens for EventManager messages; the same instance must be passed to
	 * removeHandlerListenner in onDestroy.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_search);
		findViewById(R.id.navbar_base).setVisibility(View.GONE);
		initExpandableListView();

		EditText et = (EditText) findViewById(R.id.editview);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on the keyboard's search action or on a hardware Enter key-down; Enter
				// key-up and other events fall through without searching.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					String txt = ((EditText) findViewById(R.id.editview)).getText().toString();
					// An empty query shows the hint toast and sends no request, so mSearchKey
					// keeps the previous value.
					if (!Utils.isTextEmpty(txt)) {
						mSearchKey = txt;
						
						Utils.removeSoftKeyboard(SearchActivity.this);
						
						// Shows the custom dialog with id 1001; taskFinished removes it whatever
						// the result.
						showDialogCustom(1001);
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SearchSearch, DataLoader.getInstance().getSearchAllParams(txt), SearchActivity.this);
					} else {
						Toast.makeText(SearchActivity.this, getResources().getString(R.string.search_hint), Toast.LENGTH_SHORT).show();
					}
				}
				// Returns true for every action, including ones that were not handled, so the
				// editor always treats the event as consumed.
				return true;
			}
		});
		// 联动更新数据
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages 10 and 15 repeat the search with the stored key; the list is replaced
				// when taskFinished runs. All other codes are ignored.
				switch (msg.what) {
				case 10:
				case 15:
					// 刷新列表
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SearchSearch, DataLoader.getInstance().getSearchAllParams(mSearchKey), SearchActivity.this);
					break;
				default:
					break;
				}
			};
		};
		// Registered here and removed in onDestroy, so EventManager holds this handler only while
		// the activity exists.
		EventManager.getInstance().setHandlerListenner(mHandler);

		// 稍后弹出键盘
		new Handler().postDelayed(new Runnable() {
			public void run() {
				((EditText) findViewById(R.id.editview)).requestFocus();
				InputMethodManager inputManager = (InputMethodManager) ((EditText) findViewById(R.id.editview)).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300); // 延迟时间
	}

	private void initExpandableListView() {
		// Builds the adapter once; it reads mResultList on every call, so new data only needs the
		// adapter to be reattached.
		mExpandableListView = (ExpandableListView) findViewById(R.id.expandablelistview);
		mExpandableListView.setAdapter(mAdapter = new BaseExpandableListAdapter() {
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(SearchActivity.this, R.layout.listcell_search_group, null);
					// New group rows get a fixed height of 40dp; recycled rows keep the params
					// they were given.
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(SearchActivity.this, 40)));
				}
				JSONObject group = (JSONObject) getGroup(groupPosition);
				// The group title comes from Definds for the group's resourceType; a null group
				// leaves the recycled text as it was.
				if (null != group) {
					((TextView) convertView.findViewById(R.id.textview)).setText(Definds.getSearchResourceName(SearchActivity.this, group.optInt("resourceType")));
				}
				return convertView;
			}

			@Override
			public int getGroupCount() {
				// A null or empty array gives zero groups, which is how the list shows nothing
				// before the first result.
				if (null != mResultList && mResultList.length() > 0) {
					return mResultList.length();
				}
				return 0;
			}

			@Override
			public Object getGroup(int groupPosition) {
				if (null != mResultList && mResultList.length() > 0) {
					return mResultList.optJSONObject(groupPosition);
				}
				return null;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				JSONObject group = (JSONObject) getGroup(groupPosition);
				if (null != group && group.has("items")) {
					// The count comes from "total", not from the length of "items", and is capped
					// at 4. For example, total 10 gives 4 (three items plus the "more" row), and
					// total 2 gives 2.
					return group.optInt("total") > 3 ? 4 : group.optInt("total");
				}
				return 0;
			}
			
			@Override
			public boolean hasStableIds() {
				// Reports stable ids even though every group and child id below is 0.
				return true;
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				JSONObject group = (JSONObject) getGroup(groupPosition);
				if (null == group) {
					return null;
				}
				
				JSONArray items = group.optJSONArray("items");
				if (null != items && items.length() > 0) {
					return items.optJSONObject(childPosition);
				}
				return null;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return 0;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			@Override
			public int getChildTypeCount() {
				// Eight view types: 0 to 6 for the known resource types, and 7 for the "more" row
				// and unknown types. The list recycles rows within a type, so getChildType must
				// stay below this count.
				return 8;
			}

			@Override
			public int getChildType(int groupPosition, int childPosition) {
				JSONObject group = (JSONObject) getGroup(groupPosition);
				if (null == group) {
					return 7;
				}
				// When the group is capped at four rows, the fourth row (position 3) is always the
				// "more" row, whatever the resource type.
				if (getChildrenCount(groupPosition) == 4 && childPosition == 3) {
					return 7;
				}
				// Maps resourceType to a layout type. For example, resourceType 5 gives 2, which
				// uses the service layout in getChildView.
				switch (group.optInt("resourceType")) {
				case 9:
					return 3;
				case 19:
					return 4;
				case 5:
					return 2;
				case 4:
					return 1;
				case 23:
					return 6;
				case 22:
					return 5;
				case 3:
					return 0;
				}
				// Unknown resource types get the "more" layout with no data bound.
				return 7;
			}
			
			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				JSONObject item = null;
				// The type decides both which layout is inflated and which holder is read back
				// from a recycled row.
				int type = getChildType(groupPosition, childPosition);
				ViewHolder3 holder3 = null;
				ViewHolder4 holder4 = null;
				ViewHolder5 holder5 = null;
				ViewHolder9 holder9 = null;
				ViewHolder19 holder19 = null;
				ViewHolder22 holder22 = null;
				ViewHolder23 holder23 = null;
				// A new row inflates the layout for its type and stores a holder as its tag, so a
				// later reuse can find the row by casting the tag.
				if (null == convertView) {
					switch (type) {
					case 7:// 查看更多
						convertView = View.inflate(SearchActivity.this, R.layout.listcell_searchmore_readmore, null);
						ViewHolderMore holderMore = new ViewHolderMore();
						holderMore.convertView = convertView;
						convertView.setTag(holderMore);
						break;
					case 6:
						convertView = View.inflate(SearchActivity.this, R.layout.itemcell_newphase_vote, null);
						convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(SearchActivity.this, 90)));
						holder23 = new ViewHolder23();
						holder23.convertView = convertView;
						convertView.setTag(holder23);
						break;
					case 5:
						convertView = View.inflate(SearchActivity.this, R.layout.itemcell_newphase_vote, null);
						convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(SearchActivity.this, 90)));
						holder22 = new ViewHolder22();
						holder22.convertView = convertView;
						convertView.setTag(holder22);
						break;
					case 4:
						convertView = View.inflate(SearchActivity.this, R.layout.itemcell_newphase_search_4, null);
						convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(SearchActivity.this, 100)));
						holder19 = new ViewHolder19();
						holder19.convertView = convertView;
						convertView.setTag(holder19);
						break;
					case 3:
						convertView = View.inflate(SearchActivity.this, R.layout.itemcell_newphase_search_4, null);
						convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(SearchActivity.this, 100)));
						holder9 = new ViewHolder9();
						holder9.convertView = convertView;
						convertView.setTag(holder9);
						break;
					case 2:// 服务
						convertView = View.inflate(SearchActivity.this, R.layout.itemcell_newphase_serivce_typelist, null);
						convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(SearchActivity.this, 80)));
						holder5 = new ViewHolder5();
						holder5.convertView = convertView;
						convertView.setTag(holder5);
						break;
					case 1:
						convertView = View.inflate(SearchActivity.this, R.layout.itemcell_newphase_search_4, null);
						convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(SearchActivity.this, 100)));
						holder4 = new ViewHolder4();
						holder4.convertView = convertView;
						convertView.setTag(holder4);
						break;
					case 0:// 活动
						convertView = View.inflate(SearchActivity.this, R.layout.listcell_activities, null);
						holder3 = new ViewHolder3();
						holder3.convertView = convertView;
						convertView.setTag(holder3);
						break;
					}
				} else {
					// A recycled row's tag is cast to the holder for the current type. A
					// ClassCastException is logged and leaves that holder null, so binding below
					// fails inside its own try block.
					try {
						switch (type) {
						case 7:// 查看更多
							ViewHolderMore holderMore = (ViewHolderMore) convertView.getTag();
							break;
						case 6:
							holder23 = (ViewHolder23) convertView.getTag();
							break;
						case 5:
							holder22 = (ViewHolder22) convertView.getTag();
							break;
						case 4:
							holder19 = (ViewHolder19) convertView.getTag();
							break;
						case 3:
							holder9 = (ViewHolder9) convertView.getTag();
							break;
						case 2:// 服务
							holder5 = (ViewHolder5) convertView.getTag();
							break;
						case 1:
							holder4 = (ViewHolder4) convertView.getTag();
							break;
						case 0:// 活动
							holder3 = (ViewHolder3) convertView.getTag();
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The item is fetched after the view is chosen; a null item, such as a "more" row
				// or a position past the end of "items", returns the row without binding.
				item = (JSONObject) getChild(groupPosition, childPosition);
				if (item != null) {
					String strName = item.optString("name");
					
					SpannableString ssstr = new SpannableString(strName);
					// Case-insensitive match of the key in the name. For example, "Garden Tour"
					// with the key "tour" gives index 7, so characters 7 to 11 are coloured.
					int nStart = 0;
					try {
						nStart = strName.toLowerCase().indexOf(mSearchKey.toLowerCase());
					} catch (Exception ex) {
						
					}
					// With no match, a zero-length span is set, so no characters are coloured.
					if (nStart < 0) {

						ssstr.setSpan(new ForegroundColorSpan(Color.parseColor("#de504f")), 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {

						ssstr.setSpan(new ForegroundColorSpan(Color.parseColor("#de504f")), nStart, nStart + mSearchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
					
					
					// Only the first entry of "logos" is shown; with no logos an empty URI is
					// passed and displayImageOptionsBg handles it.
					JSONArray logoArray = null;
					if (item.has("logos")) {
						logoArray = item.optJSONArray("logos");
					}
					
					// Any exception while binding is swallowed, leaving the row partly filled
					// rather than failing the list.
					try {
						switch (type) {
						case 7:// 查看更多

							break;
						case 6:
							// Types 6 and 5 share the vote layout and bind the same fields, with
							// friendlyTime used for the creation date.
							String date = Utils.friendlyTime(SearchActivity.this, item.optLong("createDate"));
							holder23.convertView.findViewById(R.id.group_time).setVisibility(View.VISIBLE);
							((TextView) holder23.convertView.findViewById(R.id.tv_time)).setText(date);
							((TextView) holder23.convertView.findViewById(R.id.tv_title)).setText(ssstr);
							// The tag is shown only when activityStatus is 1 and is set to GONE
							// otherwise, so a recycled row does not keep an earlier item's tag.
							if (item.has("activityStatus") && item.optInt("activityStatus", 0) == 1) {
								holder23.convertView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
								((TextView) holder23.convertView.findViewById(R.id.tv_tag)).setText(R.string.activity_going);
							} else {
								holder23.convertView.findViewById(R.id.tv_tag).setVisibility(View.GONE);
							}
							
							if (null == logoArray || logoArray.length() == 0) {
								ImageLoader.getInstance().displayImage(
										"",
										(ImageView) holder23.convertView.findViewById(R.id.img),
										ImageLoaderConfigs.displayImageOptionsBg);
							} else {
								ImageLoader.getInstance().displayImage(
										logoArray.optString(0),
										(ImageView) holder23.convertView.findViewById(R.id.img),
										ImageLoaderConfigs.displayImageOptionsBg);
							}
							break;
						case 5:
							String time = Utils.friendlyTime(SearchActivity.this, item.optLong("createDate"));
							holder22.convertView.findViewById(R.id.group_time).setVisibility(View.VISIBLE);
							((TextView) holder22.convertView.findViewById(R.id.tv_time)).setText(time);
							((TextView) holder22.convertView.findViewById(R.id.tv_title)).setText(ssstr);
							
							if (item.has("activityStatus") && item.optInt("activityStatus", 0) == 1) {
								holder22.convertView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
								((TextView) holder22.convertView.findViewById(R.id.tv_tag)).setText(R.string.activity_going);
							} else {
								holder22.convertView.findViewById(R.id.tv_tag).setVisibility(View.GONE);
							}
							
							if (null == logoArray || logoArray.length() == 0) {
								ImageLoader.getInstance().displayImage(
										"",
										(ImageView) holder22.convertView.findViewById(R.id.img),
										ImageLoaderConfigs.displayImageOptionsBg);
							} else {
								ImageLoader.getInstance().displayImage(
										logoArray.optString(0),
										(ImageView) holder22.convertView.findViewById(R.id.img),
										ImageLoaderConfigs.displayImageOptionsBg);
							}
							break;
						case 4:
						// Types 4 and 3 share the same layout and bind through convertView
						// directly instead of a holder.
						case 3:
							((TextView) convertView.findViewById(R.id.tv_name)).setText(ssstr);
							((TextView) convertView.findViewById(R.id.tv_time)).setText(Utils.getAlmostTime(SearchActivity.this, item.optLong("createDate")));
							if (null == logoArray || logoArray.length() == 0) {
								ImageLoader.getInstance().displayImage(
										"", (ImageView) convertView.findViewById(R.id.imageview),
										ImageLoaderConfigs.displayImageOptionsBg);
							} else {
								ImageLoader.getInstance().displayImage(logoArray.optString(0), (ImageView) convertView.findViewById(R.id.imageview),
										ImageLoaderConfigs.displayImageOptionsBg);
							}
							break;
						// Service rows show the name and its "digest" text; the image is looked up
						// on convertView rather than the holder.
						case 2:// 服务
							((TextView) holder5.convertView.findViewById(R.id.textview_title)).setText(ssstr);
							((TextView) holder5.convertView.findViewById(R.id.textview_desc)).setText(item.optString("digest"));
							if (null == logoArray || logoArray.length() == 0) {
								ImageLoader.getInstance().displayImage(
										"", (ImageView) convertView.findViewById(R.id.imageview),
										ImageLoaderConfigs.displayImageOptionsBg);
							} else {
								ImageLoader.getInstance().displayImage(logoArray.optString(0), (ImageView) convertView.findViewById(R.id.imageview),
										ImageLoaderConfigs.displayImageOptionsBg);
							}

							break;
						// Same binding as types 3 and 4, done through holder4's view.
						case 1:
							((TextView) holder4.convertView.findViewById(R.id.tv_name)).setText(ssstr);

							((TextView) holder4.convertView.findViewById(R.id.tv_time)).setText(Utils.getAlmostTime(SearchActivity.this, item.optLong("createDate")));
							
							if (null == logoArray || logoArray.length() == 0) {
								ImageLoader.getInstance().displayImage(
										"", (ImageView) convertView.findViewById(R.id.imageview),
										ImageLoaderConfigs.displayImageOptionsBg);
							} else {
								ImageLoader.getInstance().displayImage(logoArray.optString(0), (ImageView) convertView.findViewById(R.id.imageview),
										ImageLoaderConfigs.displayImageOptionsBg);
							}
							break;
						// Activity rows show the address, start-to-end time range, creation day, a
						// status badge and an applicant count.
						case 0:// 活动
							((TextView) holder3.convertView.findViewById(R.id.textview_title)).setText(ssstr);
							((TextView) holder3.convertView.findViewById(R.id.tv_address)).setText(item.optString("address"));

							((TextView) holder3.convertView.findViewById(R.id.tv_time)).setText(Utils.getTimeQuantum(SearchActivity.this, item.optLong("startDate", 0), item.optLong("endDate", 0)));

							((TextView) holder3.convertView.findViewById(R.id.textview_date)).setText(Utils.getAlmostTimeDay(SearchActivity.this, item.optLong("createDate")));
							
							int activitStatu = item.optInt("activityStatus", 0);
							// Statuses 0 and 1 use the red "going" style and statuses 2 and 8 use
							// the grey "finish" style. Other values leave whatever badge the
							// recycled row had.
							switch (activitStatu) {
							case 0:
								holder3.convertView.findViewById(R.id.textview_statu).setBackgroundResource(R.drawable.bg_activity_statu_going);
								((TextView) holder3.convertView.findViewById(R.id.textview_statu)).setTextColor(Color.argb(255, 233, 78, 81));
								((TextView) holder3.convertView.findViewById(R.id.textview_statu)).setText(getResources().getString(R.string.activitylist_unstart));
								break;
							case 1:
								holder3.convertView.findViewById(R.id.textview_statu).setBackgroundResource(R.drawable.bg_activity_statu_going);
								((TextView) holder3.convertView.findViewById(R.id.textview_statu)).setTextColor(Color.argb(255, 233, 78, 81));
								((TextView) holder3.convertView.findViewById(R.id.textview_statu)).setText(getResources().getString(R.string.activitylist_going));
								break;
							case 2:
								holder3.convertView.findViewById(R.id.textview_statu).setBackgroundResource(R.drawable.bg_activity_statu_finish);
								((TextView) holder3.convertView.findViewById(R.id.textview_statu)).setTextColor(Color.argb(255, 190, 190, 190));
								((TextView) holder3.convertView.findViewById(R.id.textview_statu)).setText(getResources().getString(R.string.activitylist_finish));
								break;
							case 8:
								holder3.convertView.findViewById(R.id.textview_statu).setBackgroundResource(R.drawable.bg_activity_statu_finish);
								((TextView) holder3.convertView.findViewById(R.id.textview_statu)).setTextColor(Color.argb(255, 190, 190, 190));
								((TextView) holder3.convertView.findViewById(R.id.textview_statu)).setText(getResources().getString(R.string.activitylist_aborted));
								break;
							}
							
							// Fills the person-count string with "applicants" and "maxNumber",
							// each defaulting to "0", and then passes it with the applicant count
							// to Utils.getActivityNum.
							String sourceString = String.format(getResources().getString(R.string.activitylist_personcount), item.optString("applicants", "0"), item.optString("maxNumber", "0"));
							((TextView) holder3.convertView.findViewById(R.id.textview_personcount)).setText(Utils.getActivityNum(sourceString, item.optString("applicants", "0")));
							break;
						}
					} catch (Exception e) {
					}
				}
				return convertView;
			}
		});

		// Consuming every group click stops groups from collapsing, so the rows expanded in
		// taskFinished stay visible.
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				return true;
			}
		});
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Guards against the adapter field being unset; every click is reported as
				// handled.
				if (null == mAdapter) {
					return true;
				}
				JSONObject group = (JSONObject) mAdapter.getGroup(groupPosition);
				// Position 3 is reached only when a group has four rows, which makes it the "more"
				// row. It passes the group's resourceType and the current key to
				// SearchMoreActivity.
				if (childPosition == 3) {
					Intent intent = new Intent(SearchActivity.this, SearchMoreActivity.class);
					intent.putExtra("resourceType", group.optInt("resourceType"));
					intent.putExtra("key", mSearchKey);
					startActivity(intent);
					return true;
				}
				JSONObject child = (JSONObject) mAdapter.getChild(groupPosition, childPosition);
				// A position beyond the items array yields null and is ignored.
				if (child == null) {
					return true;
				}

				// Opening the item is delegated to DataLoader, which is given the group's
				// resourceType and the item object.
				DataLoader.getInstance().openResource(SearchActivity.this, group.optInt("resourceType"), child);
				return true;
			}
		});
	}

	/**
	 * Cancel ends the screen without any other cleanup; onDestroy handles unregistering.
	 */
	public void onCancelClick(View view) {
		finish();
	}

	public void onSearchTextDelete(View view) {
		((EditText) findViewById(R.id.editview)).setText("");
	}

	/**
	 * Each holder only keeps the root view. Separate classes per type let the tag cast in
	 * getChildView check that a recycled row belongs to the right type.
	 */
	class ViewHolder3 {
		View convertView;
	}

	class ViewHolder4 {
		View convertView;
	}

	class ViewHolder5 {
		View convertView;
	}
	
	class ViewHolder9 {
		View convertView;
	}

	class ViewHolder19 {
		View convertView;
	}

	class ViewHolder22 {
		View convertView;
	}

	class ViewHolder23 {
		View convertView;
	}

	class ViewHolderMore {
		View convertView;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the handler so EventManager messages stop triggering searches after the
		// activity is gone.
		EventManager.getInstance().removeHandlerListenner(mHandler);
	};

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccessed) {
		// The dialog is removed first, so every task result closes it, including null and error
		// results.
		removeDialogCustom();
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			// An Error result shows its message as a toast and leaves the current list unchanged.
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_SearchSearch: {
			if (result instanceof JSONObject) {
				JSONObject jObj = (JSONObject) result;
				// A response without "items" keeps the previous mResultList, so the same list is
				// shown again.
				if (jObj.has("items")) {
					mResultList = jObj.optJSONArray("items");
				}
			}
			// Setting the adapter again makes the list reread the counts from mResultList.
			mExpandableListView.setAdapter(mAdapter);
			// Every group is expanded here, because group clicks are consumed and the user cannot
			// expand groups themselves.
			for (int i = 0; i < mAdapter.getGroupCount(); i++) {
				mExpandableListView.expandGroup(i);
			}
			break;
		}
		}
	}

}
