/*
 * Lists the user's delivery addresses with a tick on the one at mIndex, and lets the user pick,
 * add, edit or delete an address. The list reloads in every onResume, so it picks up changes made
 * in StoreAddAddressActivity. Deletion goes through a confirm dialog, a delete request, an index
 * adjustment and a reload. mDeletedId and mIsDeleted carry state from the delete request to its
 * result and on to the next reload, where an emptied list is reported to order confirmation.
 */
package com.bellavo.gky.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择收货地址：点一个地址选中并返回确认订单，也可新增、编辑、删除地址
 * <p>
 * 参数：index 当前选中的地址在列表中的位置。
 * 发给确认订单的消息：18 选中地址 [name, phone, address, Integer 位置, id, building]，没有地址了时 [Boolean]；
 * 30 删除了地址 [id]
 */
public class StoreAddressPickerActivity extends BaseActivity {

	private JSONArray mAddressList;
	private ContentAdapter mAdapter;
	/**
	 * Position of the ticked address; it becomes -1 after that address is deleted, so no row is
	 * ticked.
	 */
	private int mIndex;
	/**
	 * Set after a successful delete and cleared by the next list result, so the "no addresses"
	 * message is sent only when a delete emptied the list.
	 */
	private boolean mIsDeleted = false;
	private String mDeletedId; // 正在删除的地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((CreatESchoolApp) getApplication()).addActivityStore(this);
		setContentView(R.layout.activity_store_address_picker);
		setTitleText(R.string.store_address_picker_title);
		mIndex = getIntent().getIntExtra("index", 0);

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// Counts 0 until the first list result arrives.
				return mAddressList == null ? 0 : mAddressList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(StoreAddressPickerActivity.this, R.layout.listcell_store_address, null);
				}
				// Handlers are set again on each bind because a recycled row must point at the
				// address it now shows.
				final JSONObject address = mAddressList.optJSONObject(position);
				((TextView) convertView.findViewById(R.id.tv_name)).setText(address.optString("name"));
				((TextView) convertView.findViewById(R.id.tv_phone)).setText(address.optString("phone"));
				String text = address.optString("address");
				if (!Utils.isTextEmpty(address.optString("building"))) {
					// Example: address X with building B shows as "X(B)"; without a building it
					// shows only "X".
					text = text + "(" + address.optString("building") + ")";
				}
				((TextView) convertView.findViewById(R.id.tv_address)).setText(text);
				((ImageView) convertView.findViewById(R.id.iv_select)).setImageResource(
						position == mIndex ? R.drawable.list_red_option_tick : R.drawable.list_option_no);
				convertView.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StoreAddressPickerActivity.this, StoreAddAddressActivity.class);
						// isFromOrder makes a later add send message 19; edits send message 20
						// either way.
						intent.putExtra("isFromOrder", true);
						intent.putExtra("address", address.toString());
						startActivity(intent);
					}
				});
				convertView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteAddress(address.optString("id"));
					}
				});
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null list, or a position past its end, gives null and nothing happens.
				JSONObject address = mAddressList == null ? null : mAddressList.optJSONObject(position);
				if (address == null) {
					return;
				}
				EventManager.getInstance().sendMessage(18, address.optString("name"), address.optString("phone"),
						address.optString("address"), Integer.valueOf(position), address.optString("id"), address.optString("building"));
				finish();
			}
		});

		findViewById(R.id.tv_add_address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StoreAddressPickerActivity.this, StoreAddAddressActivity.class);
				intent.putExtra("isFromOrder", true);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so this covers the first load too.
		super.onResume();
		// 新增或编辑地址回来后重新加载
		loadAddressList();
	}

	private void loadAddressList() {
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressListUserAddress, null, this);
	}

	private void deleteAddress(final String id) {
		new AlertDialog.Builder(this).setMessage(R.string.store_address_delete_alert)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Remembered for the result handler, which needs it to find the row and
						// report which id was removed.
						mDeletedId = id;
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("id", id);
						showDialogCustom(1001);
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressDelUserAddress, params, StoreAddressPickerActivity.this);
					}
				}).setNegativeButton(R.string.store_shopping_car_cancle, null).show();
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
		switch (taskType) {
			case TaskOrMethod_UserAddressListUserAddress:
				if (result instanceof JSONObject) {
					mAddressList = ((JSONObject) result).optJSONArray("items");
					boolean isEmpty = mAddressList == null || mAddressList.length() == 0;
					findViewById(R.id.tv_empty).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
					mAdapter.notifyDataSetChanged();
					if (isEmpty && mIsDeleted) {
						// 地址都删除了：确认订单改为显示添加地址
						EventManager.getInstance().sendMessage(18, Boolean.FALSE);
					}
					mIsDeleted = false;
				}
				break;
			case TaskOrMethod_UserAddressDelUserAddress:
				for (int i = 0; mAddressList != null && i < mAddressList.length(); i++) {
					if (mAddressList.optJSONObject(i).optString("id").equals(mDeletedId)) {
						// Keeps the tick on the same address. With mIndex 2, deleting row 0 gives
						// 1, deleting row 2 gives -1, and deleting row 3 leaves 2.
						mIndex = i < mIndex ? mIndex - 1 : (i == mIndex ? -1 : mIndex);
						break;
					}
				}
				// 确认订单正显示该地址时，回到确认订单后重新加载地址
				EventManager.getInstance().sendMessage(30, mDeletedId);
				mIsDeleted = true;
				// The reload refreshes the rows, and mIsDeleted lets its result report an empty
				// list.
				loadAddressList();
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
