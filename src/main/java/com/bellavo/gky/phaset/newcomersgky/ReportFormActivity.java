/*
 * Shows a newcomer's registration slip. onCreate fills the student card, hides all_view and
 * requests the reported-info task. taskFinished then loads the reply's data.img into ivBarCode,
 * puts data.text in tvWarn and reveals all_view. A null or Error reply only closes the loading
 * dialog, so all_view stays hidden.
 */
package com.bellavo.gky.phaset.newcomersgky;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.NewcomersInformation;
import com.priledor.qrcode.CreadBitmapHandler;
import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.R;

import org.json.JSONObject;

/**
 * 迎新报到单
 * 
 *
 */
public class ReportFormActivity extends NewcomersBaseActiviy {
	private NewcomersInformation studentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_form);
		setTitleText(R.string.enrol_enroll_baodaodan);
		initView();
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_GKY_EnrolReportedInfo, null, this);
	}

	/**
	 * Draws a barcode for num at full screen width and one fifth of that as height (a width of
	 * 1080 gives 1080×216) and places it in ivBarCode. On any exception it shows a toast and
	 * returns null.
	 */
	private Bitmap createBarCode(String num) {
		Bitmap bitmap = null;
		try {
			bitmap = CreadBitmapHandler.createBarCode(num, mScreenWidth,
					mScreenWidth / 5);
			((ImageView) findViewById(R.id.ivBarCode)).setImageBitmap(bitmap);
		} catch (Exception e) {
			Toast.makeText(ReportFormActivity.this, "输入的内容条形码不支持！",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return bitmap;
	}

	private void initView() {

		studentView = (NewcomersInformation) findViewById(R.id.studentInfoView);
		studentView.setNextStepVisibility();
		studentView.setFirstText(mUserInfoObj.optString("xm"));
		studentView.setSecondText(String.format(
				getString(R.string.enrol_exam_number),
				mUserInfoObj.optString("lqh")));
		studentView.setThirdText(String.format(
				getString(R.string.enrol_inform_specialty),
				mUserInfoObj.optString("zymc")));
		// The inherited key selects which setting-config value is shown as the time line.
		studentView.setFourthText(String.format(String.format(
				getString(R.string.enrol_inform_time), DataLoader
						.getInstance().getSettingConfigKey(key))));
		studentView.setPicture(DataLoader.getInstance()
				.getUsetInfoKey("gktx"));
		// Kept hidden so the empty slip is not shown before the reply fills it.
		findViewById(R.id.all_view).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean netSuc) {
		super.taskFinished(type, result, netSuc);
		removeDialogCustom();

		if (result == null) {
			return;
		}

		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}

		switch (type) {
		// 获取报到信息
		case TaskOrMethod_GKY_EnrolReportedInfo:
			if (result instanceof JSONObject) {
				JSONObject rootObject = (JSONObject) result;
				// This reply nests its fields under "data", where the other newcomer pages read
				// "info".
				JSONObject dataObject = rootObject.optJSONObject("data");
				// The image is loaded from the "img" URL, with the normal placeholder type passed
				// to the loader.
				ImageLoadHelper.loadImage(getBaseContext(),
						((ImageView) findViewById(R.id.ivBarCode)),
						dataObject.optString("img"),
						ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
				((TextView) findViewById(R.id.tvWarn)).setText(dataObject
						.optString("text"));
				findViewById(R.id.all_view).setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
}
