/*
 * Adds a delivery address, or edits one when an address JSON string is passed, and tells other
 * screens through EventManager when it succeeds. onCreate picks the mode and fills the fields.
 * save() validates and sends either the update or the save request, and taskFinished sends the
 * matching message and closes. The field values are kept in members so the update message carries
 * exactly what was sent.
 */
package com.bellavo.gky.store;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 新增收货地址；带 address(地址 JSON)时编辑该地址
 * <p>
 * 参数：isFromOrder 从确认订单进入，新增成功后发消息 19 让确认订单重新加载地址列表；
 * address 要编辑的地址(id、name、phone、address、building)，保存后发消息 20 [id, name, phone, address, building]
 */
public class StoreAddAddressActivity extends BaseActivity {

	private JSONObject mAddress; // 编辑的地址，新增时为 null
	private String mName;
	private String mPhone;
	private String mAddressText;
	private String mBuilding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((CreatESchoolApp) getApplication()).addActivityStore(this);
		setContentView(R.layout.activity_store_add_address);

		try {
			if (getIntent().getStringExtra("address") != null) {
				mAddress = new JSONObject(getIntent().getStringExtra("address"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mAddress != null) {
			setTitleText(R.string.store_address_edit_title);
			((EditText) findViewById(R.id.et_name)).setText(mAddress.optString("name"));
			((EditText) findViewById(R.id.et_phone)).setText(mAddress.optString("phone"));
			((EditText) findViewById(R.id.et_building)).setText(mAddress.optString("building"));
			((EditText) findViewById(R.id.et_address)).setText(mAddress.optString("address"));
		} else {
			setTitleText(R.string.store_address_add_title);
		}

		findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		mName = ((EditText) findViewById(R.id.et_name)).getText().toString().trim();
		mPhone = ((EditText) findViewById(R.id.et_phone)).getText().toString().trim();
		mBuilding = ((EditText) findViewById(R.id.et_building)).getText().toString().trim();
		mAddressText = ((EditText) findViewById(R.id.et_address)).getText().toString().trim();
		// Building may be empty; name, phone and address must all be filled in after trimming.
		if (Utils.isTextEmpty(mName) || Utils.isTextEmpty(mPhone) || Utils.isTextEmpty(mAddressText)) {
			Toast.makeText(this, R.string.store_address_null, Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", mName);
		params.put("phone", mPhone);
		params.put("address", mAddressText);
		params.put("building", mBuilding);
		showDialogCustom(1001);
		if (mAddress != null) {
			// Only the edit request carries the existing id.
			params.put("id", mAddress.optString("id"));
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressUpdateUserAddress, params, this);
		} else {
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressSaveUserAddress, params, this);
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		// The progress dialog from save() is closed before any result check, so it also goes away
		// on failure.
		removeDialogCustom();
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
			case TaskOrMethod_UserAddressSaveUserAddress:
				if (getIntent().getBooleanExtra("isFromOrder", false)) {
					// 确认订单重新加载地址列表
					EventManager.getInstance().sendMessage(19);
				}
				finish();
				break;
			// mAddress is non-null here because the update request is sent only in edit mode.
			case TaskOrMethod_UserAddressUpdateUserAddress:
				// 确认订单正显示该地址时更新显示
				EventManager.getInstance().sendMessage(20, mAddress.optString("id"), mName, mPhone, mAddressText, mBuilding);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((CreatESchoolApp) getApplication()).removeActivityStore(this);
	}
}
