/*
 * Lists hot shops grouped by category, with one text tab per category above a three-column grid of
 * shop cells. onCreate registers the activity with the application, sets up the grid and buttons,
 * and requests the hot shop type list; taskFinished receives a JSON object whose "items" array
 * holds the categories. It adds one tab per category and calls getSelectShopList for the
 * preselected one. getSelectShopList refills mAllShopsList, the list the grid adapter reads, from
 * that category's "shop" array. Tapping a tab recolours the tabs and reloads the grid; tapping a
 * cell opens StorePersonActivity for that shop.
 */
package com.bellavo.gky.store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreHotListActivity extends BaseActivity {

	private GridView mGrideview;
	private ContentAdapter mAdapter;
	/**
	 * Backing list for the grid adapter; it stays null until a non-empty category list arrives, so
	 * getCount reports 0 before then.
	 */
	private ArrayList<JSONObject> mAllShopsList;
	/**
	 * The "items" array from the last response; each entry is a category with "id", "name" and an
	 * optional "shop" array.
	 */
	private JSONArray mItemsArr;
	private ArrayList<JSONObject>mItemsObjList;
	private List<JSONObject> mClassifyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((CreatESchoolApp) getApplication()).addActivityStore(StoreHotListActivity.this);
		mMainLayout.removeAllViews();
		setContentView(R.layout.store_hotlist_activity);
		initView();
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_GetHotShopTypeList, null, this);
	}

	private void initView() {
		mGrideview = (GridView) findViewById(R.id.grideview);
		mGrideview.setAdapter(mAdapter = new ContentAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(StoreHotListActivity.this,
							R.layout.gridviewcell_store_hotlist, null);
				}
				ImageView shop_img = (ImageView) convertView.findViewById(R.id.shop_img);
				TextView shop_name = (TextView) convertView.findViewById(R.id.shop_name);
				
				// three cells per row, image height is 2/3 of its width
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) shop_img.getLayoutParams();
				// Cell width is the screen width minus 36dp, split three ways, and the height is
				// two thirds of that; e.g. a 1080px screen at 3x density gives (1080 - 108) / 3 =
				// 324 wide and 324 / 3 * 2 = 216 high. Dividing before multiplying truncates
				// first, so a 325px width also gives 216.
				int width = Utils.getScreenWidth(StoreHotListActivity.this)
						- Utils.dipToPixels(StoreHotListActivity.this, 36);
				lp.width = width / 3;
				lp.height = lp.width / 3 * 2;
				shop_img.setLayoutParams(lp);
				// Position indexes mAllShopsList directly, which getCount keeps in range.
				shop_name.setText(mAllShopsList.get(position).optString("name"));
				ImageLoader.getInstance().displayImage(mAllShopsList.get(position).optString("logo"), shop_img, ImageLoaderConfigs.displayImageOptionsBg);
				return convertView;
			}

			@Override
			public int getCount() {
				return mAllShopsList == null ? 0 : mAllShopsList.size();
			}
		});
		
		mGrideview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(StoreHotListActivity.this,StorePersonActivity.class);
				// The shop's "id" is passed as a string extra named "shopId".
				i.putExtra("shopId", mAllShopsList.get(position).optString("id"));
				startActivity(i);
			}
		});
		
		findViewById(R.id.search_main).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(StoreHotListActivity.this,StoreSearchActivity.class);
						// The flag is passed to StoreSearchActivity as the "isShop" extra.
						i.putExtra("isShop", true);
						startActivity(i);
					}
				});

		findViewById(R.id.store_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object resultData,
			boolean canceled) {
		super.taskFinished(taskType, resultData, canceled);
		// A null result is ignored; an Error result only shows its message as a toast.
		if (resultData == null)
			return;

		if (resultData instanceof Error) {
			Toast.makeText(this, ((Error) resultData).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if(taskType == TaskType.TaskOrMethod_GetHotShopTypeList){
			if (resultData instanceof JSONObject) {
				JSONObject jObj = (JSONObject) resultData;
				if (jObj.has("items")) {
					mItemsArr = jObj
							.optJSONArray("items");
					
					// With an empty category array, the tab bar is hidden and an alert is shown
					// instead of a grid.
					if (mItemsArr.length() < 1) {
						findViewById(R.id.ll_classify).setVisibility(View.GONE);
						Utils.alertDialog(this, "暂无热门商铺推荐");
					} else {
						findViewById(R.id.ll_classify).setVisibility(View.VISIBLE);
						int checkPos = 0;
						for (int i = 0; i < mItemsArr.length(); i++) {
							TextView textView = new TextView(this);
							// The tag stores the tab's category index, which the click handler
							// uses both to pick the highlighted child and to choose the category
							// to load.
							textView.setTag(i);
							textView.setText(mItemsArr.optJSONObject(i).optString("name"));
							textView.setTextSize(16);
							textView.setSingleLine();
							// A category is preselected when its numeric id, as a string, equals
							// the intent's "id" extra. If that extra is absent or matches nothing,
							// checkPos stays 0 and the first category is shown. If several match,
							// the last one wins.
							if(String.valueOf(mItemsArr.optJSONObject(i).optInt("id")).equals(getIntent().getStringExtra("id"))){
								textView.setTextColor(getResources().getColor(R.color.title_background));
								checkPos = i;
							}else{
								textView.setTextColor(Color.parseColor("#333333"));
							}
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params.gravity = Gravity.CENTER;
							if (i == 0) {
								params.leftMargin = Utils.dipToPixels(this, 10);
							}
							params.rightMargin = Utils.dipToPixels(this, 10);
							textView.setLayoutParams(params);
							textView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(v.getTag() instanceof Integer){
										// Walks all children of the tab bar, giving the tapped one
										// the highlight colour and the rest grey.
										for (int j = 0; j < ((LinearLayout)findViewById(R.id.ll_classify)).getChildCount(); j++) {
											if((Integer)v.getTag() == j){
												((TextView)((LinearLayout)findViewById(R.id.ll_classify)).getChildAt(j)).setTextColor(getResources().getColor(R.color.title_background));
											}else{
												((TextView)((LinearLayout)findViewById(R.id.ll_classify)).getChildAt(j)).setTextColor(Color.parseColor("#333333"));
											}										
										}
										
										getSelectShopList((Integer) v.getTag());
									}
								}
							});
							((LinearLayout) findViewById(R.id.ll_classify))
									.addView(textView);
						}
						// The list is created here, before the first load, because
						// getSelectShopList clears and appends to it.
						mAllShopsList = new ArrayList<JSONObject>();
						getSelectShopList(checkPos);
					}
				}
			}
		}
	}
	
	/**
	 * Appends the shops of every category to mAllShopsList without clearing it first, then
	 * refreshes the grid. mAllShopsList must already exist.
	 */
	private void getAllShopList(){
		if(mItemsArr == null || mItemsArr.length() < 1){
			return;
		}
		for (int i = 0; i < mItemsArr.length(); i++) {
			if(mItemsArr.optJSONObject(i).has("shop") && mItemsArr.optJSONObject(i).optJSONArray("shop") != null && mItemsArr.optJSONObject(i).optJSONArray("shop").length() > 0){
				for (int j = 0; j < mItemsArr.optJSONObject(i).optJSONArray("shop").length(); j++) {
					mAllShopsList.add(mItemsArr.optJSONObject(i).optJSONArray("shop").optJSONObject(j));
				}
			}
			
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private void getSelectShopList(int pos){
		if(mItemsArr == null || mItemsArr.length() < 1){
			return;
		}
		// Ignores out-of-range indexes; e.g. with 3 categories, pos 3 returns because 2 < 3.
		if(mItemsArr.length()-1 < pos){
			return;
		}
		// The list is cleared before the category is checked, so a category with no non-empty
		// "shop" array leaves the grid empty.
		mAllShopsList.clear();
		if(mItemsArr.optJSONObject(pos).has("shop") && mItemsArr.optJSONObject(pos).optJSONArray("shop") != null && mItemsArr.optJSONObject(pos).optJSONArray("shop").length() > 0){
			for (int i = 0; i < mItemsArr.optJSONObject(pos).optJSONArray("shop").length(); i++) {
				mAllShopsList.add(mItemsArr.optJSONObject(pos).optJSONArray("shop").optJSONObject(i));
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((CreatESchoolApp) getApplication()).removeActivityStore(StoreHotListActivity.this);
	}
}
