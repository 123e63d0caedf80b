/*
 * Lists the goods of one category under a row of category tabs built from the "Data" extra. Each
 * tab stores its category id as a tag. A tap on a tab, and the first call made with the
 * "nativeCode" extra, both go through selectType. selectType recolours the tabs, sets the title
 * and requests that category's goods. taskFinished replaces mGoodsList with the reply's "items"
 * and shows or hides the empty view. Tapping a goods row opens StoreGoodsMoreDetailsActivity for
 * that goods item.
 */
package com.bellavo.gky.store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 一个商品分类的商品列表，上方是全部分类的标签，点标签切换分类，点商品进入商品详情
 * <p>
 * 参数：nativeCode 分类id；storeGoods 商城商品标记；Data 商品分类列表(JSON 数组，每项 id、name)；advertType 从广告位进入时的广告
 */
public class StoreDetailActivity extends BaseActivity {

	/**
	 * Category tabs from the "Data" extra. The array is empty when the extra is missing or is not
	 * a JSON array.
	 */
	private JSONArray mTypeList;
	/**
	 * Goods of the selected category. Each reply replaces the whole array.
	 */
	private JSONArray mGoodsList;
	private ContentAdapter mAdapter;
	private LinearLayout mTypeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((CreatESchoolApp) getApplication()).addActivityStore(this);
		setContentView(R.layout.activity_store_detail);
		setTitleText(R.string.store_goods_list_title);

		try {
			mTypeList = new JSONArray(getIntent().getStringExtra("Data"));
		} catch (Exception e) {
			// A missing or malformed extra makes the JSONArray constructor throw, so the screen
			// falls back to having no tabs instead of failing.
			mTypeList = new JSONArray();
		}
		mTypeLayout = (LinearLayout) findViewById(R.id.ll_goods_type);
		// The value defaults to 0 when absent. If no tab has that id, selectType still requests
		// it, but no tab is highlighted.
		int nativeCode = getIntent().getIntExtra("nativeCode", 0);
		for (int i = 0; i < mTypeList.length(); i++) {
			final JSONObject type = mTypeList.optJSONObject(i);
			// Entries that are not objects are skipped, so there can be fewer tabs than array
			// entries.
			if (type == null) {
				continue;
			}
			TextView textView = new TextView(this);
			// The tag is an Integer from optInt, so an entry without a numeric id gets the tag 0.
			// selectType casts each tag back to Integer.
			textView.setTag(type.optInt("id"));
			textView.setText(type.optString("name"));
			textView.setTextSize(15);
			textView.setSingleLine();
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(Utils.dipToPixels(this, 12), 0, Utils.dipToPixels(this, 12), 0);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectType((Integer) v.getTag());
				}
			});
			mTypeLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mGoodsList == null ? 0 : mGoodsList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(StoreDetailActivity.this, R.layout.listcell_store_goods, null);
				}
				JSONObject goods = mGoodsList.optJSONObject(position);
				// A row accepts either goodName or name and either price or money, preferring the
				// first key when it exists. The price is shown with two decimals, so 12.5 becomes
				// 12.50.
				if (goods != null) {
					ImageLoader.getInstance().displayImage(goods.optString("image"),
							(ImageView) convertView.findViewById(R.id.iv_goods_image), ImageLoaderConfigs.displayImageOptionsBg);
					((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(goods.has("goodName") ? goods.optString("goodName") : goods.optString("name"));
					((TextView) convertView.findViewById(R.id.tv_goods_price)).setText(getString(R.string.money_sigh)
							+ new DecimalFormat("0.00").format(goods.has("price") ? goods.optDouble("price") : goods.optDouble("money")));
					((TextView) convertView.findViewById(R.id.tv_goods_info)).setText(goods.optString("shopName"));
				}
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject goods = mGoodsList == null ? null : mGoodsList.optJSONObject(position);
				if (goods != null) {
					Intent intent = new Intent(StoreDetailActivity.this, StoreGoodsMoreDetailsActivity.class);
					// The id is goodId when present and id otherwise. It is passed under the
					// "shopId" key, which the details screen sends as the goods id to load.
					intent.putExtra("shopId", goods.has("goodId") ? goods.optString("goodId") : goods.optString("id"));
					startActivity(intent);
				}
			}
		});

		// The starting category loads through the same path as a tab tap.
		selectType(nativeCode);
	}

	/**
	 * 选中分类标签并加载该分类的商品
	 */
	private void selectType(int typeId) {
		// Each tab whose tag equals typeId gets the highlight colour and gives its text to the
		// title. Every other tab is reset to grey, so switching tabs clears the previous
		// highlight.
		for (int i = 0; i < mTypeLayout.getChildCount(); i++) {
			TextView textView = (TextView) mTypeLayout.getChildAt(i);
			if (((Integer) textView.getTag()) == typeId) {
				textView.setTextColor(getResources().getColor(R.color.title_background));
				setTitleText(textView.getText().toString());
			} else {
				textView.setTextColor(Color.parseColor("#333333"));
			}
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("typeId", typeId);
		// storeGoods is sent as 0 and advertType as null when those extras are absent.
		params.put("storeGoods", getIntent().getIntExtra("storeGoods", 0));
		params.put("advertType", getIntent().getStringExtra("advertType"));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GoodsListGoods, params, this);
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
		if (taskType == TaskType.TaskOrMethod_GoodsListGoods && result instanceof JSONObject) {
			mGoodsList = ((JSONObject) result).optJSONArray("items");
			mAdapter.notifyDataSetChanged();
			// The empty view shows when "items" is missing and also when it has zero entries.
			findViewById(R.id.tv_empty).setVisibility(mGoodsList == null || mGoodsList.length() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((CreatESchoolApp) getApplication()).removeActivityStore(this);
	}
}
