/*
 * Renders one titled section of a hall header as a grid of JSON items, each cell showing an image
 * and a name cut to five characters. setData fills it: it stores the list, the group type and a
 * hot-type key, sets the section title and column count from the type, and hides the section when
 * the list is empty. Tapping a cell hands that item's JSON to DataLoader to open it. The "more"
 * control opens the full services list and passes the stored hot-type key as an extra.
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
import com.model.http.DataLoader;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset.ServicesMoreListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HallHeaderModelView extends FrameLayout {

	/**
	 * Group types accepted by setData; each one picks a title string and a column count.
	 */
	public static final int GroupType_HotServer = 0;
	public static final int GroupType_HotWork = 1;
	public static final int GroupType_HotCourse = 2;
	
	Context mContext;
	View mGroupView;
	int mGroupType = GroupType_HotServer;
	JSONArray mDataList;
	StaticGridView mGridView;
	ContentAdapter mGridAdapter;
	/**
	 * Passed unchanged to the more-list screen under the "hotType" extra, and stays null until
	 * setData runs.
	 */
	private String mHotType;
	
	public HallHeaderModelView(Context context) {
		super(context);
	}

	public HallHeaderModelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		mContext = context;
		
		// With this view as root, the layout is attached directly and inflate returns this view
		// itself, so mGroupView and this are the same object and hiding mGroupView hides the whole
		// widget.
		mGroupView = ViewGroup.inflate(mContext, R.layout.group_newphase_hall_grid, this);
		
		mGridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
		mGridView.setAdapter(mGridAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				if(mDataList==null || mDataList.length()<=0) return 0;
				return mDataList.length();
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if(mGroupType==GroupType_HotCourse){
					if(convertView==null){
						convertView = ViewGroup.inflate(mContext, R.layout.itemcell_newphase_service, null);
					}
				}
				else{
					if(convertView==null){
						convertView = ViewGroup.inflate(mContext, R.layout.itemcell_newphase_service, null);
					}
				}
				
				JSONObject data = mDataList.optJSONObject(position);
				if(data!=null){
					// 图片
					ImageLoadHelper.loadImage(mContext, (ImageView) convertView.findViewById(R.id.imageview_icon), 
							data.optString("image"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Server);
					//名称
					String name = data.optString("name");
					// Names longer than five characters are cut, so "Sunflower" becomes
					// "Sunfl...". Names of five characters or fewer, and empty names, are left as
					// they are.
					if(!Utils.isTextEmpty(name)&&name.length()>5){
						name = name.substring(0,5) + "...";
					}
					((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
				}
				// A new listener is set on every bind and captures the current position, so a
				// recycled cell always opens the item it now shows.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mDataList==null || mDataList.length()==0) return;
						JSONObject item = mDataList.optJSONObject(position);
						if(item==null) return;
						
						// How the item is opened is left to DataLoader; this view only supplies
						// the item's JSON and the false flag.
						DataLoader.getInstance().openNativeOrThirdWeb(mContext, item, false);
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
		
		
		// 更多
		mGroupView.findViewById(R.id.group_service_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ServicesMoreListActivity.class);
				it.putExtra("hotType", mHotType);
				mContext.startActivity(it);
			}
		});
	}
	
	
	public void setData(JSONArray data, int groupType,String hotType){
		this.mDataList = data;
		this.mGroupType = groupType;
		this.mHotType = hotType;
		// Hot services and hot work use four columns and hot courses use two. Any other type
		// leaves the title and column count as they were.
		switch (groupType) {
			case HallHeaderModelView.GroupType_HotServer:
				this.setName(0);
				this.mGridView.setNumColumns(4);
				break;
			case HallHeaderModelView.GroupType_HotWork:
				this.setName(1);
				this.mGridView.setNumColumns(4);
				break;
			case HallHeaderModelView.GroupType_HotCourse:
				this.setName(2);
				this.mGridView.setNumColumns(2);
				break;
			default:
				break;
		}
		// An empty list hides the section, and a later setData with items shows it again.
		if(this.mDataList.length()==0)
		{
			mGroupView.setVisibility(GONE);
		}
		else{
			mGroupView.setVisibility(VISIBLE);
		}
		if(mGridAdapter!=null) mGridAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Takes the same 0 to 2 values as the GroupType constants and sets the section title to match.
	 * Does nothing if the layout has not been inflated.
	 */
	private void setName(int type){
		if(mGroupView==null) return;
		switch (type) {
			case HallHeaderModelView.GroupType_HotServer:
				((TextView) mGroupView.findViewById(R.id.textview_name)).setText(R.string.column_hall_service);
				break;
			case HallHeaderModelView.GroupType_HotWork:
				((TextView) mGroupView.findViewById(R.id.textview_name)).setText(R.string.column_hall_work);
				break;
			case HallHeaderModelView.GroupType_HotCourse:
				((TextView) mGroupView.findViewById(R.id.textview_name)).setText(R.string.column_hall_video);
				break;
			default:
				break;
		}
	}

}
