/*
 * Auto-scrolling banner: an AutoGallery fills the frame and a PageGuide of dots sits at the bottom
 * center. With more than one banner, the adapter reports Integer.MAX_VALUE items and maps each
 * position back with position % length, so the gallery appears endless; selection and clicks use
 * the same modulo. setData swaps the list, resizes the guide and starts auto scroll. onMeasure
 * picks a default height from mType when the layout does not fix one.
 */
package com.bellavo.gky.phaset_unlinkage;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bellavo.gky.R;
import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.util.AutoGallery;
import com.util.ContentAdapter;
import com.util.PageGuide;
import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轮播图：自动轮播 banner 列表的图片（image），下方显示页码，
 * 点击打开对应资源（ownerResource）
 */
@SuppressWarnings("deprecation")
public class BannerView extends FrameLayout {

	/** 类型：0 首页，1 生活，2 校友广场，3 商城 */
	private int mType = 0;
	private JSONArray mBannerList;
	private AutoGallery mGallery;
	private PageGuide mPageGuide;
	private ContentAdapter mAdapter;

	public BannerView(Context context) {
		super(context);
		init(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mGallery = new AutoGallery(context);
		mGallery.setSpacing(0);
		mGallery.setUnselectedAlpha(1.0f);
		// The guide is added after the gallery, so the frame draws the dots on top of the images.
		addView(mGallery, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mPageGuide = new PageGuide(context);
		mPageGuide.setRes(R.drawable.bg_newphase_banner_pageguide_p, R.drawable.bg_newphase_banner_pageguide_n);
		LayoutParams guideParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Keeps the dots 8dp above the bottom edge.
		guideParams.bottomMargin = Utils.dipToPixels(context, 8);
		addView(mPageGuide, guideParams);

		mGallery.setAdapter(mAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// mBannerList is read on every call, so setData only needs notifyDataSetChanged to
				// refresh the count.
				if (mBannerList == null || mBannerList.length() == 0) {
					return 0;
				}
				// 多张时可以无限循环滑动
				return mBannerList.length() == 1 ? 1 : Integer.MAX_VALUE;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					ImageView imageView = new ImageView(getContext());
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
							Gallery.LayoutParams.MATCH_PARENT));
					convertView = imageView;
				}
				// Example: with 3 banners, position 3,000,001 shows banner 1. An entry that is not
				// an object passes an empty URL to the loader.
				JSONObject obj = mBannerList.optJSONObject(position % mBannerList.length());
				ImageLoadHelper.loadImage(getContext(), (ImageView) convertView, obj == null ? "" : obj.optString("image"),
						ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
				return convertView;
			}
		});
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (mBannerList == null || mBannerList.length() == 0) {
					return;
				}
				// The modulo keeps the highlighted dot in 0..length-1.
				mPageGuide.setSelect(position % mBannerList.length());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// openResource needs an Activity, so taps are ignored when the view's context is
				// not one.
				if (mBannerList == null || mBannerList.length() == 0 || !(getContext() instanceof Activity)) {
					return;
				}
				JSONObject obj = mBannerList.optJSONObject(position % mBannerList.length());
				if (obj == null) {
					return;
				}
				// A missing ownerResource is passed as 0, along with the whole banner object.
				DataLoader.getInstance().openResource((Activity) getContext(), obj.optInt("ownerResource", 0), obj);
			}
		});
	}

	/**
	 * Only onMeasure reads this: 1 and 3 have their own heights, and every other value uses the
	 * default. Set it before layout for it to matter.
	 */
	public void setType(int type) {
		mType = type;
	}

	/**
	 * 设置轮播图列表
	 */
	public void setData(JSONArray bannerList) {
		mBannerList = bannerList;
		mAdapter.notifyDataSetChanged();
		int count = bannerList == null ? 0 : bannerList.length();
		// A single banner passes 0 rather than 1 to the guide; both dp sizes are converted to
		// pixels first.
		mPageGuide.setParams(count > 1 ? count : 0, Utils.dipToPixels(getContext(), 11), Utils.dipToPixels(getContext(), 3));
		if (count == 0) {
			// An empty or null list stops here, after the count refresh, without touching the
			// selection or auto scroll.
			return;
		}
		// 从中间开始，可以向两边滑动
		mGallery.setSelection(count == 1 ? 0 : count * 1000000);
		// Gets the real banner count, not the adapter's inflated count.
		mGallery.setLength(count);
		mGallery.setDuration(4000);
		mGallery.setAutoScroll();
	}

	/**
	 * 设置轮播图列表（商城、生活页面同时传入的商品分类等数据不在轮播图中显示）
	 */
	public void setData(JSONArray bannerList, JSONArray otherList) {
		// otherList is ignored; only the banner list is shown.
		setData(bannerList);
	}

	/**
	 * 布局没有指定高度时按类型使用默认的轮播图高度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A wrap-content or unspecified height is replaced by an exact height chosen by type. An
		// exact height from the layout is kept as is.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height;
			switch (mType) {
			// 1 is the life page and 3 the mall; 0, 2 and any other value fall to the default
			// height.
			case 1:
				height = Utils.realUnlinkageLifeBannerHeight(getContext());
				break;
			case 3:
				height = Utils.realUnlinkageNewLifeBannerHeight(getContext());
				break;
			default:
				height = Utils.realUnlinkageBannerHeight(getContext());
				break;
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
