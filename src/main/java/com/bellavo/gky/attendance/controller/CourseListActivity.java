/*
 * Shows a timetable for one week of the term. onCreate reads the term settings, works out which
 * week today falls in, and asks DataLoader for that week's courses; taskFinished spreads the
 * result over five day views in a list header. A dropdown popup lists every week of the term and
 * reloads the one picked, while pull-to-refresh reloads the current week. A handler registered
 * with EventManager lets the course detail page ask for a reload with message 63 and get the
 * refreshed course back as message 64; mRequestRefreshData carries that request from the handler
 * to taskFinished. Each request shows dialog 1001, and taskFinished removes it.
 */
package com.bellavo.gky.attendance.controller;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.CourseListDayView;
import com.priledor.PullToRefreshListView;
import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程表
 *
 */
public class CourseListActivity extends BaseActivity implements PullToRefreshListView.OnRefreshListener {
	
	/**
	 * List that hosts courseView as its header; taskFinished calls complete() on it after every
	 * result.
	 */
	private PullToRefreshListView mPullToRefreshListView;
	
	/*当前周*/
	int mCurrentWeek = 1;
	/*当前点击的周*/
	int mCurrentSelectedWeek = 1;
	/*学期总共几周*/
	int mXqSum = 21;
	
	/**
	 * Popup pieces, built once on the first showPopup call and reused afterwards; mAdapter stays
	 * null until then.
	 */
	View mPopupView;
	ListView mListView;
	ContentAdapter mAdapter;
	PopupWindow mPopupWindow;
	
	/**
	 * Course JSON sent by the detail page with message 63; the handler sets it and the next
	 * successful course-list result reads and clears it.
	 */
	private JSONObject mRequestRefreshData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courselist_refresh);
		((View)findViewById(R.id.group_kcb)).setVisibility(View.VISIBLE);
		
		// Inflated before the config block because setBottomXnXq writes into this header view.
		courseView = LayoutInflater.from(this).inflate(R.layout.activity_courselist, null);
		
		/*配置获得总学期几周*/
		JSONObject configObj = DataLoader.getInstance().getSettingConfig();
		if (configObj != null) {
			
			final String xxdm2 = "2";
			final String xxdm3 = "3";
			
			String xxdm = DataLoader.getInstance().getUsetInfoKey("xxdm");
			
			String xn = "xn";
			String xq = "xq";
			
			String startTime = "start_time";
			
			String xqsum = "xqsum";
            // When the user's xxdm is "3" the z_-prefixed settings keys are read; for "2" or any
            // other value the plain keys stay.
            if(!xxdm.equalsIgnoreCase(xxdm2) && xxdm.equalsIgnoreCase(xxdm3)){
                xqsum = "z_xqsum";
                startTime = "z_start_time";
                xn = "z_xn";
                xq = "z_xq";
            }
            
			mXqSum = configObj.optInt(xqsum);
			
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// getDays counts from the configured start date to today; a missing start_time
				// reads as an empty string, fails to parse and gives week 1.
				mCurrentWeek = getDays(configObj.optString(startTime), sdf.format(new Date()));
				
				/*当前周已经大于配置的总学期周数*/
				if (mCurrentWeek > mXqSum) {
					mCurrentWeek = mXqSum;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			setBottomXnXq(configObj.optString(xn), configObj.optString(xq));
		}
		
		/*如果没有配置周数参数，就去第一周的课程*/
		if (mCurrentWeek == 0) {
			// Reached when the cap above met a total of 0, e.g. a missing xqsum: optInt gives 0,
			// the cap lowers the week to 0, and it is reset here to 1.
			mCurrentWeek = 1;
		}
		
		setTitleWeek(mCurrentWeek);
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.courselist_listview);
		mPullToRefreshListView.setAdapter(new ContentAdapter());
		mPullToRefreshListView.setOnRefreshListener(this);
		// The header holds the five day views and the term label that taskFinished and
		// setBottomXnXq fill.
		mPullToRefreshListView.addHeaderView(courseView);
		
		showDialogCustom(1001);
		getWeekData(mCurrentWeek);
		
		// Registered after the first request is sent; messages 62 and 63 reach the activity only
		// from here on.
		initHandler();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    if (handler != null) {
		    // Pairs with setHandlerListenner in initHandler, so the destroyed activity's handler
		    // is taken off EventManager.
		    EventManager.getInstance().removeHandlerListenner(handler);
	    }
	}
	
	/**
	 * Null until initHandler creates it; the null check there keeps the registration to one.
	 */
	Handler handler = null;
	private void initHandler(){
	    if (handler == null) {
	        handler = new Handler() {
	            public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Message 62 reloads the selected week without going through getWeekData,
                        // so the title is not redrawn and no dialog is shown.
                        case 62:
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("week", mCurrentSelectedWeek);
                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CourseListCourse, params, CourseListActivity.this);
                            break;
                        case 63://课程详情页请求刷新
                        	// Reloads the week picked in the popup, which the detail page's course belongs to.
                        	getWeekData(mCurrentSelectedWeek);
                        	
                        	// The payload arrives as an Object array whose first element is the
                        	// course JSON; its xqj and djj are matched in taskFinished.
                        	Object[] objs = (Object[]) msg.obj;
                        	mRequestRefreshData = (JSONObject) objs[0];
                        	break;
                    }
                };
            };
	        EventManager.getInstance().setHandlerListenner(handler);
	    }
	}
	
	private View courseView;
	private void setTitleWeek(int week) {
		((TextView) findViewById(R.id.textview_kcbweektop)).setText(String.format(getResources().getString(R.string.kcb_djz), ""+week));
	}
	
	/**
	 * 设置下部分学期
	 * @param xn 学年
	 * @param xq 学期
	 */
	private void setBottomXnXq(String xn, String xq) {
		// Any xq other than "1", including the empty string from a missing key, selects the
		// second-term label.
		String xqStr =  xq.equalsIgnoreCase("1")  ? getResources().getString(R.string.kcb_xq1) : getResources().getString(R.string.kcb_xq2);
		((TextView) courseView.findViewById(R.id.textview_xnxq)).setText(String.format(getResources().getString(R.string.kcb_xnxq), xn, xqStr));
	}
	
	/**
	 * Records the week before requesting it, so the popup highlight and message 62 use the new
	 * week even before its data arrives; callers show the loading dialog themselves.
	 */
	private void getWeekData(int week) {
		mCurrentSelectedWeek = week;
		
		setTitleWeek(week);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("week", week);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CourseListCourse, params, this);
		
	}
	
	public void onKcbWeekClick(View view) {
		// The clicked view becomes the popup's anchor.
		showPopup(view);
	}
	
	private void showPopup(View view) {
		if (mPopupWindow == null) {
			
			mPopupView = View.inflate(this, R.layout.popupwin_kcbweek, null);
			mListView = (ListView) mPopupView.findViewById(R.id.listview);
			mListView.setAdapter(mAdapter = new ContentAdapter() {
	            // One row per term week, so the list length follows mXqSum from the config.
	            public int getCount() {
	                return mXqSum;
	            };
	            
	            public View getView(int position, View convertView, ViewGroup parent) {
	                View view = convertView;
	                if( view == null ){
	                    view = View.inflate(CourseListActivity.this, R.layout.listcell_kcbweek, null);
	                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 
	                                Utils.dipToPixels(CourseListActivity.this, 50)));
	                }
	                // Row position 0 is week 1. The picked week is drawn red with white text and
	                // the current week gets the kcb_bz suffix, e.g. with current week 5 and
	                // selected week 3, row 2 is highlighted and row 4 is labelled as the current
	                // week.
	                int week = (position + 1);
	                if( week == mCurrentSelectedWeek ){
	                	view.setBackgroundColor(Color.parseColor("#de504f"));
						((TextView) view.findViewById(R.id.textview_week)).setTextColor(Color.WHITE);
	                } else {
	                	view.setBackgroundColor(Color.TRANSPARENT);
	                	((TextView) view.findViewById(R.id.textview_week)).setTextColor(Color.parseColor("#4c4c4c"));
	                }
	                
	                if (week == mCurrentWeek) {
	                    ((TextView) view.findViewById(R.id.textview_week)).setText(String.format(getResources().getString(R.string.kcb_djz), ""+week)+getResources().getString(R.string.kcb_bz));
	                } else {
	                	((TextView) view.findViewById(R.id.textview_week)).setText(String.format(getResources().getString(R.string.kcb_djz), ""+week));
	                }
	                
	                return view;
	            };
	        });
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					// Dismissing fires the dismiss listener that restores the arrow; row position
					// p loads week p+1.
					mPopupWindow.dismiss();
					showDialogCustom(1001);
					getWeekData(position + 1);
				}
			});
			
			mPopupWindow = new PopupWindow(mPopupView, 
					Utils.dipToPixels(this, 150), Utils.dipToPixels(this, 300));
			// Focusable plus outside-touchable, with the background drawable set below, lets a tap
			// outside close the popup.
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			
			mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.period_box));
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					findViewById(R.id.view_arrow).setBackgroundResource(R.drawable.arrow_pack_up2);
				}
			});
		}
		// Shown 50dp left and 14dp up from the anchor's lower-left corner; the arrow flips to its
		// unfolded image while open.
		mPopupWindow.showAsDropDown(view, -Utils.dipToPixels(this, 50), -Utils.dipToPixels(this, 14));
		mPopupWindow.update();
		findViewById(R.id.view_arrow).setBackgroundResource(R.drawable.arrow_unfold2);
		
		if (mAdapter != null) {
			// Rows are redrawn each time the popup opens, so the highlight follows the week loaded
			// last.
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 
	 * @param startTime 开学时间
	 * @param endTime 当前时间
	 * @return 当前时间第几周
	 */
	public static int getDays(String startTime, String endTime) {
        // Counts the Sundays from the start date up to and including the end date, one day at a
        // time, and adds one, so the week number rises each time a Sunday is passed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar aCalendar = Calendar.getInstance();
        Calendar bCalendar = Calendar.getInstance();

        Date date1 = null, date2 = null;
        try {
            date1 = sdf.parse(startTime);
            date2 = sdf.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A date that failed to parse falls through to return 1, and a start after the end never
        // enters the loop, so it also gives week 1.
        if (date1 != null && date2 != null) {
            aCalendar.setTime(date1);
            bCalendar.setTime(date2);
            int days = 0;
            // E.g. a start on a Monday with today the following Tuesday passes one Sunday, so days
            // becomes 1 and week 2 is returned; a start that is itself a Sunday already counts, so
            // that same day gives week 2.
            while (aCalendar.compareTo(bCalendar) <=0) {
                if (aCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    days++;
                }
                // Adding to DATE rolls over month and year ends because Calendar is lenient by
                // default.
                aCalendar.set(Calendar.DATE, aCalendar.get(Calendar.DATE) + 1);
            }

            return days + 1;
        }
        return 1;
    }
    
    @Override
    public void taskFinished(TaskType taskType, Object result, boolean requestSuccess) {
            super.taskFinished(taskType, result, requestSuccess);
            // Every result, success or not, first removes the loading dialog and ends the
            // pull-to-refresh state.
            removeDialogCustom();
            
            mPullToRefreshListView.complete();
            
            if (result == null) {
            	return;
            }
            
            if (result instanceof Error) {
                // On an error all five day views are emptied, so the previous week's courses are
                // not left under the title that getWeekData already changed.
                CourseListDayView day1 = (CourseListDayView) courseView.findViewById(R.id.day_1);
                day1.setDayData(this, null);
                
                CourseListDayView day2 = (CourseListDayView) courseView.findViewById(R.id.day_2);
                day2.setDayData(this, null);
                
                CourseListDayView day3 = (CourseListDayView) courseView.findViewById(R.id.day_3);
                day3.setDayData(this, null);
                
                CourseListDayView day4 = (CourseListDayView) courseView.findViewById(R.id.day_4);
                day4.setDayData(this, null);
                
                CourseListDayView day5 = (CourseListDayView) courseView.findViewById(R.id.day_5);
                day5.setDayData(this, null);
                
                // The toast is wrapped so an exception there does not escape the callback.
                try {
                	Toast.makeText(CourseListActivity.this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
				}
                return;
            }
            
            switch (taskType) {
                case TaskOrMethod_CourseListCourse: {
                	
                	// Only a JSONObject whose items value is itself an object fills the views; any
                	// other shape leaves them as they were.
                	if (result instanceof JSONObject && ((JSONObject) result).has("items")) {
                		JSONObject items = (JSONObject) result;
                		
                		if (items.optJSONObject("items") == null) {
                			return;
                		}
                		
                		JSONObject resultObj = items.optJSONObject("items");
                		
                        // Keys "1" to "5" of items feed the five day views; a missing key hands
                        // null to its view, and other keys are not read.
                        CourseListDayView day1 = (CourseListDayView) courseView.findViewById(R.id.day_1);
                        day1.setDayData(this, resultObj.optJSONArray("1"));
                        
                        CourseListDayView day2 = (CourseListDayView) courseView.findViewById(R.id.day_2);
                        day2.setDayData(this, resultObj.optJSONArray("2"));
                        
                        CourseListDayView day3 = (CourseListDayView) courseView.findViewById(R.id.day_3);
                        day3.setDayData(this, resultObj.optJSONArray("3"));
                        
                        CourseListDayView day4 = (CourseListDayView) courseView.findViewById(R.id.day_4);
                        day4.setDayData(this, resultObj.optJSONArray("4"));
                        
                        CourseListDayView day5 = (CourseListDayView) courseView.findViewById(R.id.day_5);
                        day5.setDayData(this, resultObj.optJSONArray("5"));
                        
                        // A pending detail-page request is answered from the same result: the list
                        // for its weekday xqj is searched for the entry with the same djj, the
                        // first match goes back as message 64, and the request is cleared whether
                        // or not a match was found.
                        if (mRequestRefreshData != null) {
                        	JSONArray array = resultObj.optJSONArray(mRequestRefreshData.optString("xqj"));
                        	for (int i = 0; array != null && i < array.length(); i++) {
                        		JSONObject o = array.optJSONObject(i);
                        		if (o.optString("djj").equalsIgnoreCase(mRequestRefreshData.optString("djj"))) {
                        			// 把刷新后的课程数据发回课程详情页
                        			EventManager.getInstance().sendMessage(64, o);
                        			break;
                        		}
                        	}
                        	
                        	mRequestRefreshData = null;
                        }
                		
                	}
                	
                }
                    break;
            }
    }

	@Override
	public void onRefresh() {
		showDialogCustom(1001);
		// Pull-to-refresh reloads the current week rather than the selected one.
		getWeekData(mCurrentWeek);
	}
    
}
