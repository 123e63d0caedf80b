/*
 * Shows a grid of the photos of the user whose id arrives in the "friendId" extra. onCreate
 * installs an adapter that reads the shared field mPhotoArr, then opens a progress dialog and
 * requests the photos. taskFinished closes the dialog and shows an Error's message as a toast. For
 * a JSONObject reply it stores the "items" array in mPhotoArr and refreshes the grid.
 */
package com.bellavo.gky;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相册：extra "friendId" 给出的用户的全部照片
 */
public class AlbumActivity extends BaseActivity {

	/**
	 * Photo objects from the last reply, each read for its "path"; getCount treats null, before
	 * any reply, as an empty grid.
	 */
	private JSONArray mPhotoArr;
	private ContentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		setTitleText(R.string.album_title);

		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(mAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				return mPhotoArr == null ? 0 : mPhotoArr.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(AlbumActivity.this, R.layout.listcell_index_album, null);
				}
				// A non-object entry gives null here and its image load is skipped.
				JSONObject object = mPhotoArr.optJSONObject(position);
				if (object != null) {
					ImageLoadHelper.loadImage(getBaseContext(), (ImageView) convertView.findViewById(R.id.image),
							object.optString("path"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
				}
				return convertView;
			}
		});

		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("otherId", getIntent().getStringExtra("friendId"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetPhoto, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCache) {
		super.taskFinished(taskType, result, isCache);
		removeDialogCustom();
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_UserGetPhoto:
			if (result instanceof JSONObject) {
				// optJSONArray returns null when "items" is missing or not an array, which empties
				// the grid.
				mPhotoArr = ((JSONObject) result).optJSONArray("items");
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
}
