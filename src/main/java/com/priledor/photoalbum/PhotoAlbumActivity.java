/*
 * Queries MediaStore for image ids, newest first, and shows them as content Uris in a grid. Each
 * tap toggles a Uri in mSelectList, which is capped at mMaxCount, and the done button's text shows
 * the count. On done, each selected image is copied through FileUtils to the temp folder, each
 * path is appended to Bimp.drr, and the activity returns RESULT_OK; with nothing selected it
 * simply finishes.
 */
package com.priledor.photoalbum;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.R;

import java.util.ArrayList;

/**
 * 相册选图：列出手机相册中的图片，可选张数为 Bimp.imgMaxSize 减去已有的张数(CreatESchoolApp.tybsImgSize)。
 * 点"完成"把选中的图片复制到 FileUtils 的临时文件夹，路径放进 Bimp.drr，返回 RESULT_OK。
 */
public class PhotoAlbumActivity extends BaseActivity {

	/** 相册中的图片 */
	ArrayList<Uri> mImageList = new ArrayList<Uri>();

	/** 选中的图片，按选择的先后 */
	ArrayList<Uri> mSelectList = new ArrayList<Uri>();

	ContentAdapter mAdapter;

	/** 本次最多可选的张数 */
	int mMaxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum);
		setTitleText(R.string.photoalbum_title);

		// With imgMaxSize 9 and 3 images already held, 6 more can be picked. At 9 or more held,
		// the value is 0 or below and every new selection is refused.
		mMaxCount = Bimp.imgMaxSize - ((CreatESchoolApp) getApplication()).tybsImgSize;

		findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDoneClick();
			}
		});
		updateDoneText();

		// The list is filled before the adapter is set and before the empty-view check below reads
		// its size.
		loadImages();

		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(mAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				return mImageList.size();
			}

			@Override
			public Object getItem(int position) {
				return mImageList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(PhotoAlbumActivity.this, R.layout.itemcell_photoalbum, null);
				}
				Uri uri = mImageList.get(position);
				ImageLoader.getInstance().displayImage(uri.toString(), (ImageView) convertView.findViewById(R.id.image),
						ImageLoaderConfigs.displayImageOptions);
				// The tick is worked out from mSelectList on every bind, so a recycled cell never
				// keeps another image's tick.
				convertView.findViewById(R.id.view_check).setBackgroundResource(
						mSelectList.contains(uri) ? R.drawable.list_option_tick : R.drawable.list_option_no);
				return convertView;
			}
		});
		findViewById(R.id.tv_empty).setVisibility(mImageList.size() == 0 ? View.VISIBLE : View.GONE);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Uri uri = mImageList.get(position);
				// Uri equality is used, so tapping a selected image deselects it.
				if (mSelectList.contains(uri)) {
					mSelectList.remove(uri);
				} else {
					// 已达到上限时不能再选
					if (mSelectList.size() >= mMaxCount) {
						// The message shows the overall limit imgMaxSize, not the remaining
						// mMaxCount.
						Toast.makeText(PhotoAlbumActivity.this,
								String.format(getResources().getString(R.string.photoalbum_most_pic), "" + Bimp.imgMaxSize),
								Toast.LENGTH_SHORT).show();
						return;
					}
					mSelectList.add(uri);
				}
				updateDoneText();
				// Redraws the grid so the ticks match the new selection.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 读取相册中的图片，最新的在前
	 */
	private void loadImages() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// The content Uri is built from the row id, which is the only column queried.
					mImageList.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
				}
			}
		} catch (Exception e) {
			// 没有读取相册的权限时列表为空
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void updateDoneText() {
		((TextView) findViewById(R.id.tv_done)).setText(
				String.format(getResources().getString(R.string.photoalbum_done), mSelectList.size(), mMaxCount));
	}

	private void onDoneClick() {
		// 一张也没选时按取消返回
		if (mSelectList.size() == 0) {
			finish();
			return;
		}
		for (int i = 0; i < mSelectList.size(); i++) {
			// Names combine the current time with the index, so files in one batch do not clash. A
			// failed copy is skipped, so drr can receive fewer paths than were selected.
			String path = FileUtils.saveToTempDir(this, mSelectList.get(i), System.currentTimeMillis() + "_" + i + ".jpg");
			if (path != null) {
				Bimp.drr.add(path);
			}
		}
		setResult(RESULT_OK);
		finish();
	}
}
