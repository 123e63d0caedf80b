/*
 * Image question in a form. setData inflates a title and a grid whose cells are the URLs in
 * mImgUrlList, plus a trailing add cell when the audit status allows editing. Editability is
 * recomputed from mAuditStatus on every count and every click, so setAuditStatus followed by
 * updateAdapter changes the grid without a new setData. Adding and deleting are left to callers:
 * the add cell calls the listener from setOnShowListener. A confirmed delete calls that listener
 * with null and then posts EventManager message 3 with the index.
 */
package com.bellavo.gky.phaset.unioffices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.EventManager;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.bellavo.gky.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 图片题：标题和已上传的图片，可编辑时最后一格是"添加"。
 * 点"添加"回调 setOnShowListener 设置的监听(参数为被点的 view，由调用方打开选图弹窗)；
 * 点图片确认后删除：先以 null 回调监听(让调用方记下是哪个图片题)，再发 EventManager 消息 3，
 * objs[0] 为要删除的图片下标 HashMap<Integer, Boolean>。
 */
public class ImageUploadView extends FrameLayout {

	ViewGroup mGroupView;

	StaticGridView mGridView;

	ContentAdapter mAdapter;

	ArrayList<String> mImgUrlList = new ArrayList<String>();

	OnClickListener mOnShowListener;

	/**
	 * Defaults to 0, which is not an editable status, so the grid has no add cell and ignores taps
	 * until setAuditStatus gives 4, 5 or 101.
	 */
	int mAuditStatus;

	public ImageUploadView(Context context) {
		super(context);
	}

	public ImageUploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 办理状态：只有 4、5 和 101(重新办理) 时可以添加和删除图片，和表单可编辑的状态一致
	 */
	public void setAuditStatus(int auditStatus) {
		mAuditStatus = auditStatus;
	}

	private boolean isEditable() {
		return mAuditStatus == 4 || mAuditStatus == 5 || mAuditStatus == OnLineTransactFragment.AuditStatus101;
	}

	public void setOnShowListener(OnClickListener listener) {
		mOnShowListener = listener;
	}

	public void setImgUrlList(ArrayList<String> imgUrlList) {
		// The list is kept by reference, not copied. Null becomes an empty list, so getCount and
		// getView never see null. The grid is not redrawn until updateAdapter is called.
		mImgUrlList = imgUrlList != null ? imgUrlList : new ArrayList<String>();
	}

	public void updateAdapter() {
		// mAdapter exists only after setData has run once with a non-null object; before that this
		// does nothing.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initView(Context context) {
		// inflate attaches the layout to this view. That is why setData first calls
		// removeAllViews; without it each call would add another copy.
		mGroupView = (ViewGroup) inflate(context, R.layout.group_image_upload, this);
		mGridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
	}

	public void setData(final Context context, JSONObject jsonObject) {
		// Old content goes first, so setData(null) leaves the view empty.
		removeAllViews();
		if (jsonObject == null) {
			return;
		}
		initView(context);
		String name = jsonObject.optString("name");
		boolean needFull = jsonObject.optBoolean("isRequired", false);
		// Required questions get the need-full text appended to the title.
		name = needFull ? name + context.getResources().getString(R.string.text_need_full) : name;
		((TextView) mGroupView.findViewById(R.id.tv_name)).setText(name);

		mGridView.setAdapter(mAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// 可编辑时多一格"添加"
				return mImgUrlList.size() + (isEditable() ? 1 : 0);
			}

			@Override
			public Object getItem(int position) {
				// The add cell has no URL behind it, so it maps to null.
				return position < mImgUrlList.size() ? mImgUrlList.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(context, R.layout.itemcell_image_upload, null);
				}
				ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
				// Example: with 2 URLs and an editable status, positions 0 and 1 load images and
				// position 2 shows the add button.
				if (position < mImgUrlList.size()) {
					ImageLoader.getInstance().displayImage(mImgUrlList.get(position), imageView, ImageLoaderConfigs.displayImageOptions);
				} else {
					imageView.setImageResource(R.drawable.btn_addpicture);
				}
				return convertView;
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Read-only statuses ignore taps on every cell, images included.
				if (!isEditable()) {
					return;
				}
				// Any position past the last URL can only be the add cell, which exists only when
				// editable.
				if (position >= mImgUrlList.size()) {
					// 添加图片
					if (mOnShowListener != null) {
						mOnShowListener.onClick(view);
					}
					return;
				}
				final int index = position;
				new AlertDialog.Builder(context).setMessage(R.string.unioffices_image_delete)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 先让调用方记下当前的图片题，再通知删除
								if (mOnShowListener != null) {
									mOnShowListener.onClick(null);
								}
								HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
								// The map holds one entry, the tapped index mapped to true, e.g.
								// {1=true} for the second image.
								map.put(index, true);
								EventManager.getInstance().sendMessage(3, map);
							}
						}).show();
			}
		});
	}

}
