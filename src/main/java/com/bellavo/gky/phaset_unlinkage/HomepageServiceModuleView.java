/*
 * Shows a grid of up to nine service entries from a JSON array, followed by one final cell for all
 * services. setData stores the array and an optional campusMore object, then calls onNotify so the
 * adapter built in initView redraws. The adapter reads both fields each time it draws a cell, so
 * they must be set through setData before changes appear. Tapping a service hands its JSON object
 * to DataLoader. Tapping the final cell opens ServicesMoreListActivity.
 */
package com.bellavo.gky.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset.ServicesMoreListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomepageServiceModuleView extends FrameLayout {
	StaticGridView mGridView;
	ContentAdapter mAdapter;
	ViewGroup mGroupView;
	JSONArray mDataList;
	JSONObject mCampusMore;
	/**
	 * The cell height in pixels is cached here, and 0 means it has not been computed yet.
	 */
	int mItemHright = 0;
	public HomepageServiceModuleView(Context context) {
		super(context);
		initView(context);
	}
	
	public HomepageServiceModuleView(Context context,AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	// Five items per row, plus vertical padding
	private int getItemHeight(Context context){
		// For example, with a 1080 px wide screen at density 3: (1080 − 60) / 5.0 = 204, plus 30
		// gives 234 px.
		if(mItemHright == 0)
			mItemHright = (int)((context.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(context, 20)) / 5.0 + Utils.dipToPixels(context,10));
		return mItemHright;
	}
	
	public void setData(JSONArray dataList,JSONObject campusMore){
		mDataList = dataList;
		mCampusMore = campusMore;
		onNotify();
	}
	
	public void onNotify(){
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}
	
	private void initView(final Context context){
		mGroupView = (ViewGroup)View.inflate(context, R.layout.group_unlinkage_homepage_service, this);
		mGridView = (StaticGridView)mGroupView.findViewById(R.id.gridview);
		mGridView.setAdapter(mAdapter = new ContentAdapter(){
			@Override
			public int getCount() {
				// The count is the service count plus one, capped at ten. 4 services give 5 cells.
				// 12 services give 10 cells, so entries from index 9 on are never shown. A null or
				// empty list gives only the all-services cell.
				if(mDataList == null || mDataList.length() <= 0) return 1;
				
				if(mDataList.length() >= 9)
					return 10;
				
				return mDataList.length() + 1;
			}

			@Override
			public View getView(final int position, View convertView,
					final ViewGroup parent) {
				if(convertView == null){
					convertView = View.inflate(context, R.layout.itemcell_unlinkage_homepage_service, null);
					// The height is set only when a cell is first inflated; recycled cells keep
					// it.
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getItemHeight(context)));
				}
				
				// The last cell is the "all services" entry
				if(position == getCount() - 1)
				{
					// Clears any background and image left on a recycled cell before the icon is chosen.
					convertView.findViewById(R.id.img).setBackgroundResource(0);
					((ImageView)convertView.findViewById(R.id.img)).setImageDrawable(null);
					
					 if(mCampusMore != null){
						 // An empty object is handled like a null one and gets the default icon
						 // and name.
						 if (!TextUtils.equals(mCampusMore.toString(), "{}")) {
							 if(mCampusMore.has("image")){
								 ImageLoadHelper.loadImage(context, (ImageView)convertView.findViewById(R.id.img), mCampusMore.optString("image"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Server);
							 }
							 else
								 convertView.findViewById(R.id.img).setBackgroundResource(R.drawable.home_icon_all);
							 if(mCampusMore.has("resourceName")){
								 ((TextView)convertView.findViewById(R.id.tv_name)).setText(mCampusMore.optString("resourceName"));
							 }
							 else
								 ((TextView)convertView.findViewById(R.id.tv_name)).setText(R.string.unlinkage_homeservice_all);
						 } else {
							 convertView.findViewById(R.id.img).setBackgroundResource(R.drawable.home_icon_all);
							 ((TextView)convertView.findViewById(R.id.tv_name)).setText(R.string.unlinkage_homeservice_all);
						 }
					 } else {
						 convertView.findViewById(R.id.img).setBackgroundResource(R.drawable.home_icon_all);
						 ((TextView)convertView.findViewById(R.id.tv_name)).setText(R.string.unlinkage_homeservice_all);
					 }
					
				} else {
					
					// This branch runs only when position is below the list length, because a null
					// or empty list yields a single cell, which is the last one. If the element is
					// not an object, the recycled cell keeps its old content.
					JSONObject object = mDataList.optJSONObject(position);
					if (object != null) {
						// This clears the default all-services background that a recycled former
						// last cell may still carry.
						convertView.findViewById(R.id.img).setBackgroundResource(0);
						ImageLoadHelper.loadImage(context, (ImageView)convertView.findViewById(R.id.img), object.optString("image"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
						((TextView)convertView.findViewById(R.id.tv_name)).setText(object.optString("name"));
					}
					
				}
			
				// A new listener is attached on each bind and captures this cell's position.
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The check compares against the count at click time, so it still matches
						// if the data changed after binding.
						if(position == mAdapter.getCount() - 1){
							Intent intent = new Intent(context,ServicesMoreListActivity.class);
							// The title is passed as an int resource id, not as resolved text.
							intent.putExtra("title", R.string.unlinkage_homeservice_all);
							intent.putExtra("hotType", "1");
							context.startActivity(intent);
							return;
						}
						
						// This guard keeps a stale click from reading an empty list.
						if(mDataList == null || mDataList.length() == 0) return;
						
						final JSONObject object = mDataList.optJSONObject(position);
						if(object == null) return;
						
						DataLoader.getInstance().openNativeOrThirdWeb(context, object,false);
						
					}
				});
				
				return convertView;
			}

		});
	}

}
