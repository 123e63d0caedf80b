/*
 * Searches goods by name, or shops when the "isShop" extra is true, and lists the results. mIsShop
 * is fixed in onCreate. It picks the hint and title, the request type, how each row is filled and
 * which screen a tap opens. A search starts from either the keyboard's search action or the search
 * button, and both call search(). taskFinished replaces mResultList and sets the empty message for
 * the current mode.
 */
package com.bellavo.gky.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商城搜索：按名称搜索商品，isShop 为 true 时搜索店铺；点结果进入商品详情或店铺主页
 */
public class StoreSearchActivity extends BaseActivity {

	/**
	 * This is read from the extra once, defaulting to false. The adapter, the click listener,
	 * search() and taskFinished all branch on it.
	 */
	private boolean mIsShop;
	private EditText mSearchEdit;
	private JSONArray mResultList;
	private ContentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((CreatESchoolApp) getApplication()).addActivityStore(this);
		setContentView(R.layout.activity_store_search);
		mIsShop = getIntent().getBooleanExtra("isShop", false);
		setTitleText(mIsShop ? R.string.store_search_shop_hint : R.string.store_search_hint);

		mSearchEdit = (EditText) findViewById(R.id.et_search);
		mSearchEdit.setHint(mIsShop ? R.string.store_search_shop_hint : R.string.store_search_hint);
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed. Returning false lets every other editor
				// action keep its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mResultList == null ? 0 : mResultList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(StoreSearchActivity.this, R.layout.listcell_store_goods, null);
				}
				JSONObject obj = mResultList.optJSONObject(position);
				if (obj != null) {
					// Shop rows reuse the goods cell with the price hidden and the address in the
					// info line. Goods rows make the price visible and show it with two decimals,
					// preferring goodName and price over name and money.
					TextView priceView = (TextView) convertView.findViewById(R.id.tv_goods_price);
					if (mIsShop) {
						ImageLoader.getInstance().displayImage(obj.optString("logo"),
								(ImageView) convertView.findViewById(R.id.iv_goods_image), ImageLoaderConfigs.displayImageOptionsBg);
						((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(obj.optString("name"));
						priceView.setVisibility(View.GONE);
						((TextView) convertView.findViewById(R.id.tv_goods_info)).setText(obj.optString("address"));
					} else {
						ImageLoader.getInstance().displayImage(obj.optString("image"),
								(ImageView) convertView.findViewById(R.id.iv_goods_image), ImageLoaderConfigs.displayImageOptionsBg);
						((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(obj.has("goodName") ? obj.optString("goodName") : obj.optString("name"));
						priceView.setVisibility(View.VISIBLE);
						priceView.setText(getString(R.string.money_sigh)
								+ new DecimalFormat("0.00").format(obj.has("price") ? obj.optDouble("price") : obj.optDouble("money")));
						((TextView) convertView.findViewById(R.id.tv_goods_info)).setText(obj.optString("shopName"));
					}
				}
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject obj = mResultList == null ? null : mResultList.optJSONObject(position);
				if (obj == null) {
					return;
				}
				Intent intent;
				// A shop opens StorePersonActivity with its id. A goods item opens the details
				// screen with goodId or id. Both ids go under the "shopId" key.
				if (mIsShop) {
					intent = new Intent(StoreSearchActivity.this, StorePersonActivity.class);
					intent.putExtra("shopId", obj.optString("id"));
				} else {
					intent = new Intent(StoreSearchActivity.this, StoreGoodsMoreDetailsActivity.class);
					intent.putExtra("shopId", obj.has("goodId") ? obj.optString("goodId") : obj.optString("id"));
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Input that is blank after trimming sends nothing, and the previous results stay. Otherwise
	 * the keyboard is closed and the name goes to the shop list task or the goods list task,
	 * depending on the mode.
	 */
	private void search() {
		String name = mSearchEdit.getText().toString().trim();
		if (Utils.isTextEmpty(name)) {
			return;
		}
		Utils.removeSoftKeyboard(this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(mIsShop ? TaskType.TaskOrMethod_ShopListShop : TaskType.TaskOrMethod_GoodsListGoods, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		removeDialogCustom();
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// Both task types share this branch because each reply carries an "items" array. The mode,
		// not taskType, decides how the rows render.
		if (result instanceof JSONObject) {
			mResultList = ((JSONObject) result).optJSONArray("items");
			mAdapter.notifyDataSetChanged();
			TextView emptyView = (TextView) findViewById(R.id.tv_empty);
			// The empty text is set on each reply to match the mode. It shows when the array is
			// missing or has zero entries.
			emptyView.setText(mIsShop ? R.string.store_search_shop_null : R.string.goods_search_null);
			emptyView.setVisibility(mResultList == null || mResultList.length() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((CreatESchoolApp) getApplication()).removeActivityStore(this);
	}
}
