/*
 * Collects pictures into the shared Bimp lists through a camera or album request and shows them in
 * the grid. It then uploads them one at a time, each successful upload triggering the next. Bimp
 * state is static and outlives a single screen, so onDestroy clears it and deletes the cached
 * files.
 */
package com.bellavo.gky.repair;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import com.priledor.PhotoAlbumDialog;
import com.priledor.photoalbum.Bimp;
import com.priledor.photoalbum.FileUtils;
import com.priledor.photoalbum.PhotoAlbumActivity;
import com.model.CacheHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.StaticGridView;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 带图片上传的页面的基类(报修、维修完成、评价)：
 * 子类给出 mGridView、mAdapter 和 mUploadingResourceType 后调用 initStaticGridView()，
 * 点击添加格拍照(10011)或从相册选(10010)；提交时 startUpload() 依次上传 Bimp.base64Arr 中的图片，
 * 上传成功的地址存进 mUpLoadPathList，全部上传完后调用子类的 startSend()。
 */
public class UpLoadingImgActivity extends BaseActivity {

	/** 拍照 */
	protected static final int REQUEST_CODE_CAMERA = 10011;
	/** 相册 */
	protected static final int REQUEST_CODE_ALBUM = 10010;

	protected StaticGridView mGridView;
	protected GridAdapter mAdapter;
	/** 上传图片的资源类型 */
	protected String mUploadingResourceType;
	/** 已上传图片的地址 */
	protected List<String> mUpLoadPathList = new ArrayList<String>();
	/** 下一张要上传的图片在 Bimp.base64Arr 中的位置 */
	protected int mUploadIndex = 0;
	protected PhotoAlbumDialog mPhotoAlbumDialog;

	/** 拍照图片的保存路径 */
	private String mCameraPath;

	/**
	 * 给 mGridView 设置 mAdapter，点击添加格时选择图片
	 */
	protected void initStaticGridView() {
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setNumColumns(mAdapter.getColums());
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mAdapter.isAddButton(position)) {
					initPhotoAlbumDialog();
					mPhotoAlbumDialog.show();
				}
			}
		});
	}

	/**
	 * 建立选择图片来源的弹窗(拍照 / 相册 / 取消)
	 */
	protected void initPhotoAlbumDialog() {
		// Built once and reused, so the listener below is attached only the first time.
		if (mPhotoAlbumDialog != null) {
			return;
		}
		mPhotoAlbumDialog = new PhotoAlbumDialog(this);
		mPhotoAlbumDialog.setItemSelectListener(new PhotoAlbumDialog.OnItemSelectListener() {
			@Override
			public void onItemClick(int viewId) {
				switch (viewId) {
				case R.id.dialog_item1:
					// The camera path is kept in a field because the result arrives later in
					// onActivityResult.
					mCameraPath = CacheHandler.getCameraImgPath(UpLoadingImgActivity.this).getAbsolutePath();
					Utils.takePhoto(UpLoadingImgActivity.this, mCameraPath, REQUEST_CODE_CAMERA);
					break;
				case R.id.dialog_item2:
					// 相册最多还能选(上限 - 已选)张
					Bimp.imgMaxSize = mAdapter.getImgMaxSize();
					((CreatESchoolApp) getApplication()).tybsImgSize = Bimp.drr.size();
					startActivityForResult(new Intent(UpLoadingImgActivity.this, PhotoAlbumActivity.class), REQUEST_CODE_ALBUM);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, as is any result when a subclass never set mAdapter.
		if (resultCode != RESULT_OK || mAdapter == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_CAMERA:
			// Accepted only when bmp and drr are in step, so the new bitmap and its path land at
			// the same index. Decoding runs before drr.add, so a photo that fails to decode is
			// never added.
			if (mCameraPath != null && Bimp.bmp.size() == Bimp.drr.size()) {
				try {
					// 拍照的图片按拍摄方向转正，加入 Bimp.bmp 和 Bimp.base64Arr
					Bimp.revitionImageSize(mCameraPath, true);
					Bimp.drr.add(mCameraPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// With the lists already equal, update() only redraws.
			mAdapter.update();
			break;
		case REQUEST_CODE_ALBUM:
			// 相册把选中的图片加进了 Bimp.drr
			mAdapter.update();
			break;
		default:
			break;
		}
	}

	/**
	 * 上传下一张图片；都上传完了就 startSend()
	 */
	protected void startUpload() {
		// An empty or fully uploaded list goes straight to startSend, so a form with no pictures
		// is sent at once.
		if (Bimp.base64Arr == null || mUploadIndex < 0 || mUploadIndex >= Bimp.base64Arr.size()) {
			startSend();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("imgStr", Bimp.base64Arr.get(mUploadIndex));
		params.put("resourceType", mUploadingResourceType);
		// The index advances before the request, so the next call moves on even though this result
		// has not come back yet.
		mUploadIndex++;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUploadPhoto, params, this);
	}

	/**
	 * 图片都上传完后提交内容，由子类实现
	 */
	public void startSend() {
	}

	/**
	 * @return 已上传图片的地址，用逗号隔开
	 */
	protected String getImgIds() {
		StringBuilder builder = new StringBuilder();
		// Example: paths a and b give "a,b"; no uploads give an empty string.
		for (int i = 0; i < mUpLoadPathList.size(); i++) {
			if (i > 0) {
				builder.append(",");
			}
			builder.append(mUpLoadPathList.get(i));
		}
		return builder.toString();
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isLoadFromCache) {
		super.taskFinished(taskType, result, isLoadFromCache);
		// 上传失败(null 或 Error)由子类处理
		if (taskType == TaskType.TaskOrMethod_UserUploadPhoto && result instanceof JSONObject) {
			JSONObject item = ((JSONObject) result).optJSONObject("item");
			if (item != null) {
				mUpLoadPathList.add(item.optString("path"));
			}
			startUpload();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 已选的图片不留给下一个页面
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.base64Arr.clear();
		Bimp.max = 0;
		FileUtils.deleteDir();
	}
}
