/*
 * Backs an image-picker grid from the static lists in Bimp: drr holds picked paths and bmp their
 * decoded pictures. The grid shows one cell per bitmap plus an add cell until mImgMaxSize is
 * reached. update() decodes any paths in drr that have no bitmap yet, then redraws.
 */
package com.bellavo.gky.repair;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.priledor.photoalbum.Bimp;
import com.util.Utils;
import com.bellavo.gky.R;

import java.io.IOException;

/**
 * 上传图片的九宫格：显示 Bimp.bmp 中已选的图片，没选满时最后一格是添加按钮
 */
public class GridAdapter extends BaseAdapter {

	private Context mContext;
	/** 最多几张图 */
	private int mImgMaxSize = 9;
	/** 每行几列，决定格子的大小 */
	private int mColums = 4;

	public GridAdapter(Context context) {
		this.mContext = context;
	}

	public void setImgMaxSize(int imgMaxSize) {
		this.mImgMaxSize = imgMaxSize;
	}

	public int getImgMaxSize() {
		return mImgMaxSize;
	}

	public void setColums(int colums) {
		this.mColums = colums;
	}

	public int getColums() {
		return mColums;
	}

	/**
	 * 把 Bimp.drr 中新选的图片(还没有缩略图的)压缩，加入 Bimp.bmp 和 Bimp.base64Arr，然后刷新
	 */
	public void update() {
		// The loop stops when bmp catches up with drr. Each decoded path adds one bitmap, and an
		// unreadable path is removed from drr, which shortens the target.
		while (Bimp.bmp.size() < Bimp.drr.size()) {
			String path = Bimp.drr.get(Bimp.bmp.size());
			try {
				Bimp.revitionImageSize(path, false);
			} catch (IOException e) {
				// 读不出来的图片不要了
				e.printStackTrace();
				Bimp.drr.remove(Bimp.bmp.size());
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = Bimp.bmp.size();
		// With a maximum of 9, three pictures give 4 cells, the last being the add cell; nine
		// pictures give 9 cells and no add cell.
		return size < mImgMaxSize ? size + 1 : mImgMaxSize;
	}

	@Override
	public Object getItem(int position) {
		return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @return 是否为添加按钮那一格
	 */
	public boolean isAddButton(int position) {
		// When the grid is full, bmp.size() equals mImgMaxSize, one past the last position, so no
		// cell is the add button.
		return position == Bimp.bmp.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.photoalbumitem_published_grid, null);
			// 正方形格子：屏幕宽度减去两边 15dp 和格子间距，按列数平分
			int size = (Utils.getScreenWidth(mContext) - Utils.dipToPixels(mContext, 30 + 10 * (mColums - 1))) / mColums;
			// The size is set only when a cell is inflated, so setColums must come before the grid
			// first lays out its cells.
			convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		image = (ImageView) convertView.findViewById(R.id.image);
		if (isAddButton(position)) {
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageResource(R.drawable.btn_addpicture);
		} else {
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageBitmap(Bimp.bmp.get(position));
		}
		return convertView;
	}
}
