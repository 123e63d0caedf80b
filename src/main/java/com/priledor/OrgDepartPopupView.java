/*
 * Shows a dropdown list under a given view, fed either by a JSON array of objects or by a plain
 * string array, and forwards item clicks to the caller's listener before closing. The setters only
 * store fields. showPopup builds a fresh list view and a new PopupWindow on every call, and the
 * adapter reads the data fields each time it is asked. When both sources are set, the JSON array
 * decides the height, the row count and the row text.
 */
package com.priledor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgDepartPopupView {

    PopupWindow mPopupWindow;
    ViewGroup mGroupView;
    Context mContext;
    ListView mListView;
    
    JSONArray mDataList;
    String[] mDataStrList;
    AdapterView.OnItemClickListener mOnItemClickListener;

    public OrgDepartPopupView(Context context) {
        mContext = context;
    }
    
    public void setDataList(JSONArray dataList) {
        this.mDataList = dataList;
    }
    
    public void setDataStrList(String[] dataStrList) {
        this.mDataStrList = dataStrList;
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    
    public void showPopup(View showView) {
        initView();
        
        // Height is 44 * 5 + 10 = 230 for JSON data or 121 for strings, each passed through
        // Utils.dipToPixels; with neither set it stays WRAP_CONTENT. This check only tests for
        // non-null, so an empty JSON array still picks 230 while the rows come from the strings.
        int viewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if(mDataList != null) {
            viewHeight = Utils.dipToPixels(mContext, 44 * 5 + 10);
        } else if(mDataStrList != null) {
            viewHeight = Utils.dipToPixels(mContext, 121);
        }
        
        // The width matches the anchor view, and showAsDropDown with zero offsets places the popup
        // directly below it.
        mPopupWindow = new PopupWindow(mGroupView, showView.getWidth(), viewHeight);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_newphast_registerpage_edit));
        mPopupWindow.showAsDropDown(showView, 0, 0);
        mPopupWindow.update();
    }
    
    private void initView() {
        mGroupView = (ViewGroup) View.inflate(mContext, R.layout.popup_org_depart, null);
        
        mListView = (ListView) mGroupView.findViewById(R.id.listview);
        mListView.setAdapter(new ContentAdapter(){

            @Override
            public int getCount() {
                // Only a non-empty source counts, so an empty JSON array lets the string array
                // supply the rows; with neither, the list is empty.
                if(mDataList != null && mDataList.length() > 0) {
                    return mDataList.length();
                } else if(mDataStrList != null && mDataStrList.length > 0) {
                    return mDataStrList.length;
                }
                
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if(convertView == null) {
                    // Rows are inflated only when no recycled view is given, and the fixed 40-unit
                    // height from dipToPixels is set at that point.
                    convertView = View.inflate(mContext, R.layout.itemcell_popup_org_depart, null);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mContext, 40)));
                }
                
                if(mDataList != null && mDataList.length() > 0) {
                    JSONObject item = mDataList.optJSONObject(position);
                    // A row shows organization when the object has that key, otherwise department;
                    // a non-object entry leaves the row's text as it was.
                    if(item != null) {
                        ((TextView)convertView.findViewById(R.id.tv_name)).setText(item.optString(
                                item.has("organization") ? "organization" : "department"
                                        ));
                    }
                } else if(mDataStrList != null && mDataStrList.length > 0) {
                    ((TextView)convertView.findViewById(R.id.tv_name)).setText(mDataStrList[position]);
                }
                return convertView;
            }
            
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's listener runs before the popup is dismissed, and a click closes the
                // popup even when no listener is set.
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
                
                if(mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
            
        });
    }
    
}
