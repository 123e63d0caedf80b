/*
 * Shows a grid of service categories from a JSON array, each cell with an icon and a name. setData
 * replaces the list and redraws the grid. Tapping a cell opens that category's service list and
 * passes the category's id and name as extras.
 */
package com.bellavo.gky.phaset.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.ImageLoadHelper;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset.ServiceTypeListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HallHeaderTypeView extends FrameLayout {

	Context mContext;
	View mGroupView;
	JSONArray mDataList;
	StaticGridView mGridView;
	ContentAdapter mGridAdapter;
	
	public HallHeaderTypeView(Context context) {
		super(context);
	}

	public HallHeaderTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		mContext = context;
		
		// Passing this as root attaches the layout to this view directly, so no separate addView
		// call is needed.
		mGroupView = ViewGroup.inflate(mContext, R.layout.group_newphase_hall_grid_type, this);
		
		mGridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
		mGridView.setAdapter(mGridAdapter = new ContentAdapter() {
			
			@Override
			public int getCount() {
				// A null or empty list gives zero cells, so setData can take null to empty the
				// grid.
				if(mDataList==null || mDataList.length()<=0) return 0;
				return mDataList.length();
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if(convertView==null){
					convertView = ViewGroup.inflate(mContext, R.layout.itemcell_newphase_service_type, null);
				}
				
				// An entry that is not a JSON object gets no image or name bound.
				JSONObject data = mDataList.optJSONObject(position);
				if(data!=null){
					// 图片
					ImageLoadHelper.loadImage(mContext, (ImageView) convertView.findViewById(R.id.imageview_icon), 
							data.optString("image"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Server);
					//名称
					((TextView) convertView.findViewById(R.id.tv_name)).setText(data.optString("name"));
				}
				
				// The listener is set again on each getView call so that it carries the cell's
				// current position.
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = null;
						// The list is checked again at tap time because setData may have replaced
						// it after the cell was bound.
						if(mDataList==null || mDataList.length()==0) return;
						JSONObject item = mDataList.optJSONObject(position);
						if(item==null) return;
						
						it = new Intent(mContext, ServiceTypeListActivity.class);
						// The id and name are sent as strings, and optString returns a default
						// instead of throwing when a key is absent.
						it.putExtra("id", item.optString("id"));
						it.putExtra("name", item.optString("name"));
						mContext.startActivity(it);
					}
				});
				return convertView;
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
	}
	
	
	public void setData(JSONArray data){
		this.mDataList = data;
		
		if(mGridAdapter!=null) mGridAdapter.notifyDataSetChanged();
	}

}
