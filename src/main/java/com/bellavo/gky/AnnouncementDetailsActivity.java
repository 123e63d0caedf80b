/*
 * Shows one announcement in detail. onCreate shows the loading dialog and requests the item whose
 * id is the launching intent's "informationId" long extra. taskFinished closes the dialog, stores
 * the response's "item" in mDate and calls initView. initView fills the title, content and time
 * where those keys exist, then appends one image view per entry in "images". Each image view is
 * sized and loaded by carete.
 */
package com.bellavo.gky;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告详情
 * 
 */
public class AnnouncementDetailsActivity extends BaseActivity {

	/**
	 * The "item" object from the response; initView reads it without a null check, so it must only
	 * run after taskFinished has set mDate to a non-null value.
	 */
	private JSONObject mDate = null;

	private JSONArray mImageArray = null;

	private LinearLayout mGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleText(R.string.announcement_detils_title);
		setContentView(R.layout.activity_announcement_detils);

		showDialogCustom(DIALOG_CUSTOM);
		Map<String, Object> params = new HashMap<String, Object>();
		// Bundle.getLong yields 0 when the extra is absent, and that 0 is then sent as the id.
		params.put("informationId", getIntent().getExtras().getLong("informationId")); // 公告ID标识

		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_InformationGetInformation, params, this);

	}

	private void initView() {
		if (mDate.has("name")) {
			((TextView) findViewById(R.id.title_announcement_detils)).setText(mDate.optString("name"));
		}
		if (mDate.has("content")) {
			((TextView) findViewById(R.id.content_announcement_detils)).setText(mDate.optString("content"));
		}
		if (mDate.has("createDate")) {
			((TextView) findViewById(R.id.time_announcement_detils)).setText(Utils.getAlmostTime(mDate
					.optLong("createDate")));
		}

		// Image views are appended to this group without clearing it first.
		mGroup = (LinearLayout) findViewById(R.id.images_announcement_detils);

		if (mDate.has("images")) {
			mImageArray = mDate.optJSONArray("images");

			if (null != mImageArray && mImageArray.length() > 0) {
				for (int i = 0; i < mImageArray.length(); i++) {
					ImageView imageView = new ImageView(this);
					// Each entry's "path" is loaded into a new view; entries missing "path" pass
					// an empty string.
					carete(imageView, mImageArray.optJSONObject(i).optString("path"));
					mGroup.addView(imageView);
				}
			}
		}
	}

	/**
	 * 设置图片尺寸并加载图片
	 */
	private void carete(ImageView ivIcon, String path) {
		// Every image is full width with a fixed height of 60 dp converted to pixels, whatever the
		// picture's own aspect ratio.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Utils.dipToPixels(this, 60));

		ivIcon.setLayoutParams(lp);

		ImageLoader.getInstance().displayImage(path, ivIcon, ImageLoaderConfigs.displayImageOptionsBg);
	}

	/**
	 * 异步结果
	 */
	@Override
	public void taskFinished(TaskType taskType, Object obj, boolean isLoadFromCache) {

		super.taskFinished(taskType, obj, isLoadFromCache);
		// The dialog is removed before the null and error checks, so it never stays up after a
		// response.
		removeDialogCustom();
		if (obj == null) {
			return;
		}

		if (obj instanceof Error) {

			Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType) {
		// 公告动态详情
		case TaskOrMethod_InformationGetInformation:

			if (obj instanceof JSONObject) {
				JSONObject jsonObj = (JSONObject) obj;
				// Only the "item" key is used; a response without it leaves the screen unfilled
				// and shows no message.
				if (jsonObj.has("item")) {
					mDate = jsonObj.optJSONObject("item");

					if (null != mDate) {
						initView();
					}
				}

			}
			break;

		default:
			break;
		}
	}
}
