/*
 * Builds the certificate-centre header: an endlessly scrolling banner gallery with a page-dot
 * indicator, above a module view. Both constructors inflate the layout and wire the adapter and
 * listeners once. setBannerData then swaps in the image array, which the adapter, the selection
 * listener and the click listener all read from the shared mImageList field. Each of those three
 * maps a gallery position back to an array index with a modulo, and a click opens a details screen
 * for that item's id. setModuleData and setRecordData pass their data on to the module view and
 * ignore null input.
 */
package com.bellavo.gky.certificate;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.AutoGallery;
import com.util.ContentAdapter;
import com.util.PageGuide;
import com.util.Utils;
import com.bellavo.gky.InformationDetailsActivity;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 证书中心导航view
 */
public class CertificateHeadView extends FrameLayout {
	private Context mContext;
	private ViewGroup mGroupView;
	private PageGuide mPageGuide = null;
	private AutoGallery mGallery;
	private ContentAdapter mGalleryAdapter;		// 轮播图适配器
	private CertificateCenterModuleView mModuleView;	// 模块view
	/**
	 * Shared by the adapter and both listeners; null or empty means the gallery shows nothing.
	 */
	private JSONArray mImageList = null;

	public CertificateHeadView(Context context) {
		super(context);
		initView(context);
	}

	public CertificateHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		mGroupView = (ViewGroup) View.inflate(context, R.layout.headview_certificate_center, this);

		// 1.页面轮播指示器
		mPageGuide = (PageGuide) mGroupView.findViewById(R.id.pageguide);
		mPageGuide.setRes(R.drawable.red_shape_bg1,
				R.drawable.shape_white_point_circle);

		// 2.轮播图
		mGallery = (AutoGallery) mGroupView.findViewById(R.id.gallery);
		LayoutParams newParams = (LayoutParams) mGallery.getLayoutParams();
		// The gallery height comes from Utils.realUnlinkageBannerHeight, the same value each cell
		// uses in getView, so cells and gallery stay the same height.
		newParams.height = Utils.realUnlinkageBannerHeight(mContext);
		mGallery.setLayoutParams(newParams);
		mGalleryAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				if(mImageList == null || mImageList.length() == 0){
					return 0;
				}
				if(mImageList.length()==1){
					return 1;
				}
				// With two or more images the count is effectively unbounded so the gallery can
				// keep scrolling; positions are folded back with a modulo below.
				return Integer.MAX_VALUE;
			}

			/**
			 * item为gallery的子view和其他的adapter有点不太一样，gallery的子view使用的是gallery.layoutparam，
			 * 这个与他的宽度无关，所以子view不同强制使用屏幕的宽度来满屏
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(mContext, R.layout.listcell_myschoolyard_headercell, null);
					convertView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, Utils.realUnlinkageBannerHeight(mContext)));
				}
				int newPosition = position;
				// Example with 3 images: position 3000004 gives 3000004 % 3 = 1, the second image.
				// Positions below the length already equal their index.
				if(mImageList.length()>1 && position >= mImageList.length()){
					newPosition = position%mImageList.length();
				}
				JSONObject item = mImageList.optJSONObject(newPosition);

				if (item != null) {
					ImageLoader.getInstance().displayImage(item.optString("img"),
							(ImageView) convertView.findViewById(R.id.imageview),
							ImageLoaderConfigs.displayImageOptionsBg);

				}
				return convertView;
			}
		};
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(mImageList == null 
						|| mImageList.length() == 0){
					return;
				}
				
				int newPosition = position;
				if(mImageList.length()>1 && position >= mImageList.length()){
					newPosition = position%mImageList.length();
				}
				if (mPageGuide != null) {
					// Keeps the dot indicator in step with the folded index, not the raw gallery
					// position.
					mPageGuide.settCircleSelect(newPosition);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mImageList == null || mImageList.length() == 0){
					return;
				}
				
				int newPosition = position;
				if(mImageList.length()>1 && position >= mImageList.length()){
					newPosition = position%mImageList.length();
				}
				JSONObject item = mImageList.optJSONObject(newPosition);
				if(item == null){
					return;
				}
				// The details screen gets the item's id as the "id" extra.
				mContext.startActivity(new Intent(mContext, InformationDetailsActivity.class).putExtra("id", item.optString("id")));
			}
		});

		// 3.证书中心模块
		mModuleView = (CertificateCenterModuleView) mGroupView.findViewById(R.id.module_view);

	}

	public void setBannerData(JSONArray imageList) {
		mImageList = imageList;
		if (mImageList != null && mImageList.length() > 0) {
			mPageGuide.setCircleParams(mImageList.length(), Utils.dipToPixels(mContext, 5), Utils.dipToPixels(mContext, 5));
			// One image starts at position 0. With more images the start is length*1000000, a
			// multiple of the length, so it maps to index 0 yet leaves room to swipe backwards;
			// for example, 4 images start at 4000000.
			if(mImageList.length()==1)
				mGallery.setSelection(0);
			else
				mGallery.setSelection(mImageList.length()*1000000);
			mGallery.setLength(mImageList.length());
			mGallery.setDuration(4000);
			mGallery.setAutoScroll();
		}

		// Runs even for null or empty input, so getCount drops to 0 and the banner clears.
		if (mGalleryAdapter != null) {
			mGalleryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置模块数据
	 */
	public void setModuleData(JSONArray array) {
		// Null or empty arrays are ignored, leaving the module view's current data in place.
		if (array == null || array.length() <= 0) {
			return;
		}
		mModuleView.setData(array);
	}

	/**
	 * 设置学习记录个数
	 */
	public void setRecordData(JSONObject object, String trainsId) {
		if (object == null) {
			return;
		}
		mModuleView.setRecordData(object, trainsId);
	}

}
