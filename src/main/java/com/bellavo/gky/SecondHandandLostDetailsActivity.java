/*
 * Loads one second-hand or lost-and-found item by the goodsid extra and shows it; the nativeCode
 * extra chooses the title and whether the price row appears. onCreate sends the request behind a
 * progress dialog. taskFinished closes the dialog, toasts any error, and hands the item object to
 * initView. initView fills the text fields and builds one image view per picture.
 */
package com.bellavo.gky;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二手物品 / 失物招领详情：按 goodsid 读取一条信息并显示，nativeCode 1 为二手，2 为失物招领
 */
public class SecondHandandLostDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(isSecondHand() ? R.string.second_hand_details_title : R.string.lost_details_title);
		setContentView(R.layout.activity_second_hand_lost_details);

		showDialogCustom(DIALOG_CUSTOM);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("goodsid")); // 物品ID
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SecondHandandLostDetails, params, this);
	}

	private boolean isSecondHand() {
		// A missing nativeCode counts as second-hand, and any value other than 1 is treated as
		// lost-and-found.
		return getIntent().getIntExtra("nativeCode", 1) == 1;
	}

	private void initView(JSONObject item) {
		((TextView) findViewById(R.id.tv_goods_name)).setText(item.optString("name"));
		// 只有二手物品有价格
		if (isSecondHand()) {
			findViewById(R.id.group_goods_price).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_goods_price)).setText(item.optString("price"));
		} else {
			findViewById(R.id.group_goods_price).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.tv_goods_content)).setText(item.optString("content"));
		((TextView) findViewById(R.id.tv_goods_date)).setText(Utils.getAlmostTime(this, item.optLong("createDate")));
		((TextView) findViewById(R.id.tv_goods_viewnum))
				.setText(item.optInt("pageView", 0) + getString(R.string.second_hand_search_tv_person));

		// 图片逐张显示在内容下面
		LinearLayout group = (LinearLayout) findViewById(R.id.group_goods_images);
		// Old image views are cleared first, so a repeated initView does not stack duplicate
		// pictures.
		group.removeAllViews();
		JSONArray images = item.optJSONArray("images");
		if (images != null) {
			for (int i = 0; i < images.length(); i++) {
				JSONObject image = images.optJSONObject(i);
				// Entries in the images array that are not objects are skipped rather than
				// producing empty image views.
				if (image == null) {
					continue;
				}
				ImageView imageView = new ImageView(this);
				// Each picture is full width, 200dp tall and center-cropped, with a 10dp gap above
				// it.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						Utils.dipToPixels(this, 200));
				lp.topMargin = Utils.dipToPixels(this, 10);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoadHelper.loadImage(this, imageView, image.optString("path"),
						ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
				group.addView(imageView);
			}
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object obj, boolean isLoadFromCache) {
		super.taskFinished(taskType, obj, isLoadFromCache);
		removeDialogCustom();
		if (obj == null) {
			return;
		}
		if (obj instanceof Error) {
			Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType) {
		// 二手、失物招领详情
		case TaskOrMethod_SecondHandandLostDetails:
			if (obj instanceof JSONObject) {
				JSONObject item = ((JSONObject) obj).optJSONObject("item");
				if (item != null) {
					initView(item);
				}
			}
			break;
		default:
			break;
		}
	}
}
