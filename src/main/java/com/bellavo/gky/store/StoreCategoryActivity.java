/*
 * Shows every shop in a grid and opens a shop's home page when a cell is tapped. onCreate connects
 * the adapter and click listener to the shared mShopList, shows a progress dialog and requests the
 * shop list with no parameters. taskFinished closes the dialog, stores the reply's "items" array
 * and refreshes the grid. Until a reply arrives, mShopList is null and the grid is empty. The
 * activity is added to the application's store list in onCreate and removed in onDestroy.
 */
package com.bellavo.gky.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部商铺，点商铺进入店铺主页
 */
public class StoreCategoryActivity extends BaseActivity {

	/**
	 * Shop objects from the latest list reply. It is null before the first successful reply, or
	 * when the reply has no "items" array.
	 */
	private JSONArray mShopList;
	private ContentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((CreatESchoolApp) getApplication()).addActivityStore(this);
		setContentView(R.layout.activity_store_category);
		setTitleText(R.string.store_category_title);

		GridView gridView = (GridView) findViewById(R.id.grideview);
		gridView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// Returning 0 while the list is null keeps the grid from calling getView on a
				// missing array.
				return mShopList == null ? 0 : mShopList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The grid reuses cells, so each call overwrites the name and logo of a cell that
				// may have shown another shop.
				if (convertView == null) {
					convertView = View.inflate(StoreCategoryActivity.this, R.layout.gridviewcell_store_hotlist, null);
				}
				JSONObject shop = mShopList.optJSONObject(position);
				if (shop != null) {
					((TextView) convertView.findViewById(R.id.shop_name)).setText(shop.optString("name"));
					ImageLoader.getInstance().displayImage(shop.optString("logo"),
							(ImageView) convertView.findViewById(R.id.shop_img), ImageLoaderConfigs.displayImageOptionsBg);
				}
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The shop id goes to StorePersonActivity as the "shopId" extra, which that screen
				// sends as the shop to load.
				JSONObject shop = mShopList == null ? null : mShopList.optJSONObject(position);
				if (shop != null) {
					Intent intent = new Intent(StoreCategoryActivity.this, StorePersonActivity.class);
					intent.putExtra("shopId", shop.optString("id"));
					startActivity(intent);
				}
			}
		});

		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShopListShop, null, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		removeDialogCustom();
		// A null result stops here with the dialog already closed, so the grid keeps whatever it
		// showed before.
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (taskType == TaskType.TaskOrMethod_ShopListShop && result instanceof JSONObject) {
			mShopList = ((JSONObject) result).optJSONArray("items");
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((CreatESchoolApp) getApplication()).removeActivityStore(this);
	}
}
