/*
 * Shows a grid of takeaway categories from a JSONArray and opens StoreHotListActivity when a cell
 * is tapped. The adapter and the click listener both read the shared mDataList field by position.
 * setData therefore replaces that field before notifying the adapter, so cells and clicks always
 * follow the latest array. Until setData is called, the adapter reports zero items.
 */
package com.bellavo.gky.store.mall.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreHotListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class TakeawayModuleView extends FrameLayout {
	Context mContext;
	ViewGroup mGroupView;
	StaticGridView mGridView;
	ContentAdapter mGridAdapter;

	/**
	 * Held by reference, not copied, so the adapter and the listener index the caller's own array.
	 */
	JSONArray mDataList;

	public TakeawayModuleView(Context context) {
		super(context);
		initView(context);
	}

	public TakeawayModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public TakeawayModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.mContext = context;
		mGroupView = (ViewGroup) View.inflate(mContext, R.layout.view_takeaway_module, this);

		mGridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
		mGridAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// For example, null or an empty array gives 0 cells, and an array of six entries
				// gives six.
				return (null != mDataList && mDataList.length() > 0) ? mDataList.length() : 0;
			}

			@Override
			public View getView(int position, View contentView, ViewGroup parent) {
				// A cell is inflated only when the grid offers no recycled one; a recycled cell is
				// rebound below.
				if (null == contentView) {
					contentView = ViewGroup.inflate(mContext, R.layout.itemcell_takeaway_module, null);
				}

				// optJSONObject returns null for an entry that is not an object, so binding is
				// skipped for it.
				JSONObject module = mDataList.optJSONObject(position);
				if (module != null) {
					ImageLoader.getInstance().displayImage(module.optString("image"), (ImageView) contentView.findViewById(R.id.img), ImageLoaderConfigs.displayImageOptionsRoundServices);
					((TextView) contentView.findViewById(R.id.tv_name)).setText(module.optString("name"));
				}

				return contentView;
			}
		};
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position maps straight to the array index, matching getView.
				JSONObject jsonModule = mDataList.optJSONObject(position);
				if (jsonModule != null) {
					Intent intent = new Intent(mContext, StoreHotListActivity.class);
					// The tapped entry's "id" is read as a string and passed under the extra key
					// "id".
					intent.putExtra("id", jsonModule.optString("id"));
					mContext.startActivity(intent);
				}
			}
		});
	}

	public void setData(JSONArray dataList) {
		mDataList = dataList;
		// Makes the grid call getCount and getView again against the new array.
		mGridAdapter.notifyDataSetChanged();
	}
}
