/*
 * Loads one group-buy item by id and fills the detail views when the response arrives. onCreate
 * sends the request with a progress dialog. taskFinished removes the dialog on every outcome, then
 * reads the response's "item" object into the image, name, digest, price, buyer count, labels and
 * content views.
 */
package com.bellavo.gky.store.groupbuy;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 团购详情
 * <p>
 * 参数：id 团购商品id(long)
 */
public class GroupBuyDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy_detail);
		setTitleText(R.string.groupbuying_detail_title);

		HashMap<String, Object> params = new HashMap<String, Object>();
		// A missing extra sends id 0.
		params.put("id", getIntent().getLongExtra("id", 0));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGetGoodsInfo, params, this);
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
		if (taskType == TaskType.TaskOrMethod_GroupBuyingGetGoodsInfo && result instanceof JSONObject) {
			JSONObject item = ((JSONObject) result).optJSONObject("item");
			// A response without "item" leaves the views as inflated.
			if (item == null) {
				return;
			}
			// The price goes through Utils.doubleFormatOne, so a minPrice of 12 appears as 12.0
			// inside price_pattern. buyingNumber is inserted as text into life_buynums.
			ImageLoader.getInstance().displayImage(item.optString("image"),
					(ImageView) findViewById(R.id.iv_groupbuy_image), ImageLoaderConfigs.displayImageOptionsBg);
			((TextView) findViewById(R.id.tv_groupbuy_name)).setText(item.optString("name"));
			((TextView) findViewById(R.id.tv_groupbuy_digest)).setText(item.optString("digest"));
			((TextView) findViewById(R.id.tv_groupbuy_price)).setText(String.format(getString(R.string.price_pattern),
					Utils.doubleFormatOne(this, item.optDouble("minPrice"))));
			((TextView) findViewById(R.id.tv_groupbuy_number)).setText(String.format(getString(R.string.life_buynums), item.optString("buyingNumber")));
			JSONArray labelList = item.optJSONArray("labelList");
			StringBuilder labels = new StringBuilder();
			for (int i = 0; labelList != null && i < labelList.length(); i++) {
				// Labels are joined with two spaces and nothing at the ends, so ["A","B"] becomes
				// "A  B". A missing list gives an empty string.
				if (i > 0) {
					labels.append("  ");
				}
				labels.append(labelList.optString(i));
			}
			((TextView) findViewById(R.id.tv_groupbuy_label)).setText(labels.toString());
			((TextView) findViewById(R.id.tv_groupbuy_content)).setText(item.optString("content"));
		}
	}
}
