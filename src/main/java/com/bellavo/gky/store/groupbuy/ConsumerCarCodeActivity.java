/*
 * Shows the purchase codes of one group-buy order, whose id comes from the "id" intent extra.
 * onCreate sends the code request and attaches a list adapter that reads mDataList; taskFinished
 * fills mDataList from the response's "items" array and refreshes the adapter. Each row shows its
 * number, the code, its validity date, and a QR image that createQRImage builds from a fixed link
 * prefix plus the code. When the returned list is empty, a broadcast is sent and a dialog closes
 * the screen on confirm.
 */
package com.bellavo.gky.store.groupbuy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumerCarCodeActivity extends BaseActivity {

	private ListView listview;
	private ContentAdapter contentAdapter;
	/**
	 * Stays null until the code response arrives, so getCount returns 0 and the list stays empty
	 * until then.
	 */
	private JSONArray mDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consumer_car_code);
		setTitleText(getResources().getString(R.string.groupbuying_car_code));

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id"));
		// The progress dialog opened here is removed at the start of taskFinished, whatever the
		// result.
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_GroupBuyingGetBuyingCode, params, this);

		listview = (ListView) findViewById(R.id.listview);
		// The adapter is kept in a field so taskFinished can call notifyDataSetChanged once
		// mDataList is set.
		listview.setAdapter(contentAdapter = new ContentAdapter() {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// A recycled row is reused as is; every field below is overwritten, so no stale
				// values remain.
				if (convertView == null) {
					convertView = View.inflate(ConsumerCarCodeActivity.this,
							R.layout.item_groupbuying_cardollarcode, null);
				}

				TextView carcodeText = (TextView) convertView
						.findViewById(R.id.carcodeText);
				// Rows are numbered from 1, so position 0 shows "1".
				carcodeText.setText(String.format(getResources().getString(
						R.string.mycardollars_text2), String.valueOf(position + 1)));
				
				TextView carcodeNumber = (TextView) convertView
						.findViewById(R.id.carcodeNumber);
				carcodeNumber.setText(mDataList.optJSONObject(position)
						.optString("verifyCode"));
				TextView validityTime = (TextView) convertView
						.findViewById(R.id.validityTime);
				// expireTime is read as a string and parsed, so Long.parseLong throws
				// NumberFormatException if the field is not a decimal number.
				validityTime.setText(String
						.format(getResources().getString(R.string.validity),
								com.util.Utils
										.getAlmostTimeDay(
												ConsumerCarCodeActivity.this
												,Long.parseLong(mDataList
														.optJSONObject(
																position)
														.optString("expireTime")))));
				
				StringBuffer buffer=new StringBuffer();
				buffer.append("accessresource://gotopage?type=groupbuying&id=");
				buffer.append(mDataList.optJSONObject(position)
						.optString("verifyCode"));
				ImageView erweiCode = (ImageView) convertView
						.findViewById(R.id.erweiCode);

				// The bitmap is rebuilt on every getView call, including when a row is rebound
				// after scrolling.
				createQRImage(buffer.toString(), erweiCode);
				return convertView;
			}

			@Override
			public Object getItem(int position) {
				if (mDataList != null)
					return mDataList.optJSONObject(position);
				else
					return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getCount() {
				if (mDataList != null)
					return mDataList.length();
				else
					return 0;
			}
		});
	}

	/**
	 * 生成二维码图片并显示
	 * 
	 * @param url
	 * @param imageView
	 */
	public void createQRImage(String url, ImageView imageView) {
		try {
			// A null or empty payload returns early and leaves the ImageView showing whatever it
			// had before.
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, String> hts = new Hashtable<EncodeHintType, String>();
			// The UTF-8 hint makes the writer encode any non-ASCII characters in the payload as
			// UTF-8 bytes.
			hts.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			int qrCodeSizeByDP = Utils.px2dip(this, 250.0F);

			// The value returned for 250 is used as both the width and the height of the matrix,
			// and later of the bitmap, so the image is square.
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, qrCodeSizeByDP, qrCodeSizeByDP, hts);
			int[] pixels = new int[qrCodeSizeByDP * qrCodeSizeByDP];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < qrCodeSizeByDP; y++) {
				for (int x = 0; x < qrCodeSizeByDP; x++) {
					if (bitMatrix.get(x, y)) {
						// Pixels are stored row-major at y*size+x; with size 3, x=2 and y=1 give
						// index 5. Set modules become opaque black and clear ones opaque white.
						pixels[y * qrCodeSizeByDP + x] = 0xff000000;
					} else {
						pixels[y * qrCodeSizeByDP + x] = 0xffffffff;
					}
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(qrCodeSizeByDP, qrCodeSizeByDP,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, qrCodeSizeByDP, 0, 0, qrCodeSizeByDP,
					qrCodeSizeByDP);

			imageView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isKeep) {
		super.taskFinished(taskType, result, isKeep);
		removeDialogCustom();
		// A null result does nothing, and an Error, Exception or String result is shown as a
		// toast; each of these returns before the task-type switch.
		if (result == null) {
			return;
		} else if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (result instanceof Exception) {
			Toast.makeText(this, ((Exception) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (result instanceof String) {
			Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_GroupBuyingGetBuyingCode:
			if (result instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) result;
				// mDataList is replaced only when "items" is present, so a response without that
				// key keeps the previous list.
				if (jsonObject.has("items")) {
					mDataList = jsonObject.optJSONArray("items");
					if (contentAdapter != null) {
						contentAdapter.notifyDataSetChanged();
						// An empty list means there are no codes to show, so other screens are
						// told to refresh and this one closes when the dialog is confirmed.
						if (mDataList.length() == 0) {
							// 发送broadcast通知刷新状态
							Intent intent = new Intent();
							intent.setAction("com.zhuochuang.hsej.phaset.deals");
							intent.putExtra("message", getString(R.string.refresh_status));
							sendBroadcast(intent);
							new android.app.AlertDialog.Builder(this)
									.setMessage(R.string.groupbuying_consume_carcode)
									.setPositiveButton(
											R.string.confirm,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											}).show();
						}
					}
				}
			}
			break;

		default:
			break;
		}

	}

}
