/*
 * Shows a set of images full-screen in a PopupWindow that holds a ViewPager. The images come from
 * whichever source the caller has set: a JSON array of objects with a "path", a single URL, a
 * Base64 string or URL, local file paths, online URLs, a string array, a mixed list, or the shared
 * Bimp.bmp bitmaps. The setters must run before showPhotoViewer, because initViewContainer reads
 * them once to size the page counter and build the pager, and SamplePagerAdapter reads the same
 * fields each time it counts or builds a page. mPageTag carries the current page between the pager
 * listener, getPathId and getCurrentPage. An optional selection map is toggled per page and sent
 * through EventManager when the popup closes, and public helpers copy or write images into the
 * user save directory.
 */
package com.priledor.photoview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.photoalbum.Bimp;
import com.priledor.photoview.PhotoViewAttacher.OnViewTapListener;
import com.model.CacheHandler;
import com.model.EventManager;
import com.model.ImageLoadHelper;
import com.model.ImageLoadHelper.PlaceholderType;
import com.model.image.ImageLoaderConfigs;
import com.util.PageGuide;
import com.util.Utils;
import com.bellavo.gky.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the image sources and the view state of one popup; an instance is built with a start page
 * and shown by showPhotoViewer.
 */
public class PhotoViewer {
	private Context mContext;
	/**
	 * Zero-based index of the page on screen; it starts as the constructor's page and is
	 * overwritten by onPageSelected, so getPathId and getCurrentPage follow the user's swipes.
	 */
	private int mPageTag;
	private FrameLayout mPopupLayout;

	private PopupWindow mPopupWindow;
	private ViewPager mViewPager;
	private PageGuide mPageGuide;

	/**
	 * JSON array whose objects carry a "path" used for loading and an "id" read by getPathId; when
	 * non-empty it takes precedence over every other source in getCount, initViewContainer and
	 * instantiateItem.
	 */
	private JSONArray mPathArr;
	private String[] mNewfeedPicArr;
	private String mSinglePicUrl;
	private String mBase64Str;
	private ArrayList<Object> mMixtureObj;

	ArrayList<String> mLocalFilePathList;
	ArrayList<String> mOnLineImgList;// 网络图片

	private SamplePagerAdapter mSamplePagerAdapter;
	/**
	 * Page total shown after the slash in the counter text; set in initViewContainer and
	 * notifyDataChange.
	 */
	private int mPageMax;

	/**
	 * Keys are page indexes; a true value shows the list_option_no drawable and false shows the
	 * tick. Null or empty hides the selection view, and a non-empty map is handed on when the
	 * popup closes.
	 */
	private HashMap<Integer, Boolean> mMap = null;
	/**
	 * When true the popup shows the navigation bar icons and pushes each non-GIF photo 50dp down.
	 */
	private boolean mIsDeleteOp = false;

	public PhotoViewer(Context context, int pageTag) {
		this.mContext = context;
		this.mPageTag = pageTag;
	}

	public void setmIsDeleteOp(boolean isDeleteOp) {
		this.mIsDeleteOp = isDeleteOp;
	}

	public void setInvertSelectionMap(HashMap<Integer, Boolean> invertSelectionMap) {
		this.mMap = invertSelectionMap;
	}

	public void setNewfeedPicArr(String[] newfeedPicArr) {
		this.mNewfeedPicArr = newfeedPicArr;
	}

	public void setSinglePicUrl(String singlePicUrl) {
		this.mSinglePicUrl = singlePicUrl;
	}
	
	public void setBase64Url(String base64Str) {
		this.mBase64Str = base64Str;
	}
	
	public void setLocalFilePathList(ArrayList<String> localFilePathList) {
		this.mLocalFilePathList = localFilePathList;
	}
	public void setOnlineImgList(ArrayList<String> onLineImgList) {
		this.mOnLineImgList = onLineImgList;
	}

	public void setMixtureObj(ArrayList<Object> mixtureObj) {
		this.mMixtureObj = mixtureObj;
	}

	public void setPathArr(JSONArray pathArr) {
		this.mPathArr = pathArr;
	}

	/**
	 * Rebuilds the adapter from mPathArr after the caller changes it, so it needs a viewer that is
	 * already shown; an empty array closes the popup instead of showing zero pages. A new adapter
	 * is set instead of notifying the old one, which makes the pager recreate every page.
	 */
	public void notifyDataChange() {
		if (mPathArr != null && mPathArr.length() == 0) {
			this.dismiss();
			return;
		}
		mPageMax = mPathArr.length();
		mSamplePagerAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(mSamplePagerAdapter);
		TextView tv_pageGuide = (TextView) mPopupLayout.findViewById(R.id.textview_pageguide);
		tv_pageGuide.setText(((mPageTag == 0 || mPageTag == 1) ? 1 : mPageTag) + "" + "/" + mPageMax);
		mViewPager.setCurrentItem(mPageTag);
	}

	/**
	 * Returns the "id" of the JSON object at the current page, or null when mPathArr is unset or
	 * empty or the object has no id.
	 */
	public String getPathId() {
		String pathId = null;
		if (mPathArr != null && mPathArr.length() > 0) {
			JSONObject obj = mPathArr.optJSONObject(mPageTag);
			if (obj != null && obj.has("id")) {
				pathId = obj.optString("id");
			}
		}
		return pathId;
	}

	public Integer getCurrentPage() {
		return mPageTag;
	}

	// -----------初始化viewpager界面------------------
	private void initViewContainer(Context context) {
		// Inflated without a parent because the layout becomes the PopupWindow's content in
		// hasPermissions.
		mPopupLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.popupwin_photoviewer, null);
		if (mIsDeleteOp) {
			mPopupLayout.findViewById(R.id.navbar_base).setVisibility(View.VISIBLE);
			mPopupLayout.findViewById(R.id.ico_postedit).setVisibility(View.VISIBLE);
			mPopupLayout.findViewById(R.id.ico).setVisibility(View.VISIBLE);
		}
		mPageGuide = (PageGuide) mPopupLayout.findViewById(R.id.photoview_pageguide);
		mPageGuide.setRes(R.drawable.pageguid_p, R.drawable.pageguid_white);
		// mPageMax and the guide's dot count come from the first non-empty source in this order,
		// the same order getCount uses; if no source has data, mPageMax keeps its previous value.
		if (mPathArr != null && mPathArr.length() > 0) {
			mPageMax = mPathArr.length();
			mPageGuide.setParams(mPathArr.length(), Utils.dipToPixels(context, 8f), Utils.dipToPixels(context, 8f));
		} else if (this.mSinglePicUrl != null && this.mSinglePicUrl.length() > 0) {
			mPageMax = 1;
			mPageGuide.setParams(1, Utils.dipToPixels(context, 8f), Utils.dipToPixels(context, 8f));
		}else if (mBase64Str != null && mBase64Str.length() > 0) {
			mPageMax = 1;
			mPageGuide.setParams(1, Utils.dipToPixels(context, 8f), Utils.dipToPixels(context, 8f));
		} else if (mLocalFilePathList != null && mLocalFilePathList.size() > 0) {
			mPageMax = mLocalFilePathList.size();
			mPageGuide.setParams(mLocalFilePathList.size(), Utils.dipToPixels(context, 8f), Utils.dipToPixels(context, 8f));
		} else if (mOnLineImgList != null && mOnLineImgList.size() > 0) {
			mPageMax = mOnLineImgList.size();
			mPageGuide.setParams(mOnLineImgList.size(), Utils.dipToPixels(context, 8f), Utils.dipToPixels(context, 8f));
		} else if (mNewfeedPicArr != null && mNewfeedPicArr.length > 0) {
			mPageMax = mNewfeedPicArr.length;
			mPageGuide.setParams(mNewfeedPicArr.length, Utils.dipToPixels(context, 8f), Utils.dipToPixels(context, 8f));
		} else if (mMixtureObj != null && mMixtureObj.size() > 0) {
			mPageMax = mMixtureObj.size();
			mPageGuide.setParams(mMixtureObj.size(), Utils.dipToPixels(context, 8f), Utils.dipToPixels(context, 8f));
		} else if (Bimp.bmp != null && Bimp.bmp.size() > 0) {
			mPageMax = Bimp.bmp.size();
			mPageGuide.setParams(Bimp.bmp.size(), Utils.dipToPixels(context, 8f), Utils.dipToPixels(context, 8f));
		}
		// The dot guide is configured but hidden; the text counter below is what the user sees.
		mPageGuide.setVisibility(PageGuide.GONE);

		TextView tv_pageGuide = (TextView) mPopupLayout.findViewById(R.id.textview_pageguide);
		// The counter is one-based: with mPageTag 2 and five photos it reads 3/5.
		tv_pageGuide.setText((mPageTag + 1) + "" + "/" + mPageMax);
		mViewPager = (ViewPager) mPopupLayout.findViewById(R.id.photoview_viewpager);

		mViewPager.setPageMargin(Utils.dipToPixels(context, 5f));
		mSamplePagerAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(mSamplePagerAdapter);
		// Keeps mPageTag, the counter and the selection icon in step with the page the user swipes
		// to.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				mPageTag = arg0;
				TextView tv_pageGuide = (TextView) mPopupLayout.findViewById(R.id.textview_pageguide);
				tv_pageGuide.setText((mPageTag + 1) + "" + "/" + mPageMax);

				if (mMap != null && mMap.size() > 0) {
					if (mMap.get(mPageTag)) {
						mPopupLayout.findViewById(R.id.photoview_colorview).setBackgroundResource(R.drawable.list_option_no);
					} else {
						mPopupLayout.findViewById(R.id.photoview_colorview).setBackgroundResource(R.drawable.list_option_tick);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The selection icon is only offered when a non-empty map was set before showing.
		if (this.mMap != null && this.mMap.size() > 0) {
			mPopupLayout.findViewById(R.id.photoview_colorview).setVisibility(View.VISIBLE);
		} else {
			mPopupLayout.findViewById(R.id.photoview_colorview).setVisibility(View.GONE);
		}

		// Sets the icon for the start page before any swipe, using the same true-means-no rule as
		// onPageSelected.
		if (mMap != null && mMap.size() > 0) {
			if (mMap.get(mPageTag)) {
				mPopupLayout.findViewById(R.id.photoview_colorview).setBackgroundResource(R.drawable.list_option_no);
			} else {
				mPopupLayout.findViewById(R.id.photoview_colorview).setBackgroundResource(R.drawable.list_option_tick);
			}
		}

		// 改變勾選狀態
		mPopupLayout.findViewById(R.id.photoview_colorview).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMap == null || mMap.size() == 0) {
					return;
				}
				if (mMap.get(mPageTag)) {
					mMap.put(mPageTag, false);
					mPopupLayout.findViewById(R.id.photoview_colorview).setBackgroundResource(R.drawable.list_option_tick);
				} else {
					mMap.put(mPageTag, true);
					mPopupLayout.findViewById(R.id.photoview_colorview).setBackgroundResource(R.drawable.list_option_no);
				}
			}
		});
		// Runs after the adapter and listener are attached, so moving to the start page goes
		// through the adapter just built and onPageSelected can update the counter and icon.
		mViewPager.setCurrentItem(mPageTag);

		// Gives the navigation bar a 25dp top margin and a 50dp height; the cast assumes its
		// parent is a FrameLayout.
		LayoutParams leftParams = (LayoutParams) mPopupLayout.findViewById(R.id.navbar_base).getLayoutParams();
		leftParams.topMargin = Utils.dipToPixels(mContext, 25f);
		leftParams.height = Utils.dipToPixels(mContext, 50f);
		mPopupLayout.findViewById(R.id.navbar_base).setLayoutParams(leftParams);

		mPopupLayout.findViewById(R.id.group_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Builds the view tree, then wraps it in a full-screen focusable PopupWindow with an opaque
	 * black background, centred on the anchor's window. initViewContainer must run first because
	 * the PopupWindow is constructed with mPopupLayout.
	 */
	private void hasPermissions(View anchor) {
		initViewContainer(mContext);
		mPopupWindow = new PopupWindow(mPopupLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.FadeShowAnimation);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0xFF, 0x00, 0x00, 0x00)));
		mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

		mPopupWindow.update();
		// On every dismissal, whether from dismiss() or from the popup itself, a non-empty
		// selection map is posted to EventManager with code 3, so listeners receive the user's
		// choices.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mMap != null && mMap.size() > 0) {
					EventManager.getInstance().sendMessage(3, mMap);
				}
			}
		});
	}

	/**
	 * Every source and option setter must be called before this, and notifyDataChange only after
	 * it.
	 */
	public void showPhotoViewer(View anchor) {
		hasPermissions(anchor);
	}

	/**
	 * Guarded so that repeated taps, or a dismissal before the popup was shown, do nothing.
	 */
	private void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Pager adapter that reads PhotoViewer's source fields directly, so it sees whatever the
	 * setters last stored.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			int max = 0;
			if (mPathArr != null && mPathArr.length() > 0) {
				max = mPathArr.length();
			} else if (mSinglePicUrl != null && mSinglePicUrl.length() > 0) {
				max = 1;
			}else if (mBase64Str != null && mBase64Str.length() > 0) {
				max = 1;
			} else if (mLocalFilePathList != null && mLocalFilePathList.size() > 0) {
				max = mLocalFilePathList.size();
			} else if (mOnLineImgList != null && mOnLineImgList.size() > 0) {
				max = mOnLineImgList.size();
			} else if (mNewfeedPicArr != null && mNewfeedPicArr.length > 0) {
				max = mNewfeedPicArr.length;
			} else if (mMixtureObj != null && mMixtureObj.size() > 0) {
				max = mMixtureObj.size();
			} else if (Bimp.bmp != null && Bimp.bmp.size() > 0) {
				max = Bimp.bmp.size();
			}
			return max;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			FrameLayout group = (FrameLayout) ViewGroup.inflate(mContext, R.layout.photoview_cell, null);
			PhotoView photoView = (PhotoView) group.findViewById(R.id.photoview);

			if (mPathArr != null && mPathArr.length() > 0) {
				JSONObject obj = mPathArr.optJSONObject(position);
				if (obj != null) {
					ImageLoadHelper.loadImage(mContext, photoView, obj.optString("path"), PlaceholderType.PlaceholderImage_Normal);
				}
			} else if (mNewfeedPicArr != null && mNewfeedPicArr.length > 0) {
				ImageLoadHelper.loadImage(mContext, photoView, mNewfeedPicArr[position], PlaceholderType.PlaceholderImage_Normal);
			} else if (mOnLineImgList != null && mOnLineImgList.size() > 0) {
				ImageLoadHelper.loadImage(mContext, photoView, mOnLineImgList.get(position), PlaceholderType.PlaceholderImage_Normal);
			} else if (mMixtureObj != null && mMixtureObj.size() > 0) {
				// In the mixed list an ArrayList element holds bitmaps and only its first bitmap
				// is shown; a String beginning with http goes through the image loader, and any
				// other string is parsed as a URI.
				if (mMixtureObj.get(position) instanceof ArrayList) {
					Bitmap bitmap = (Bitmap) ((ArrayList<Bitmap>) mMixtureObj.get(position)).get(0);
					photoView.setImageBitmap(bitmap);
				} else if (mMixtureObj.get(position) instanceof String) {
					if(((String) mMixtureObj.get(position)).startsWith("http"))
					{
						ImageLoadHelper.loadImage(mContext, photoView, (String) mMixtureObj.get(position), PlaceholderType.PlaceholderImage_Normal);
					}
					else
					{
						try{
							photoView.setImageURI(Uri.parse((String) mMixtureObj.get(position)));
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}

			} else if(mLocalFilePathList != null && mLocalFilePathList.size() > 0){
				String filePath = mLocalFilePathList.get(position);

				// GIF files are shown by CustomGifView in the group_gif layer instead of the
				// PhotoView. This branch returns early, so the photo tap listener and the
				// delete-mode margin below are not applied, and the gif view and its layer close
				// the popup themselves.
				if (filePath.endsWith(".gif")) {
					group.findViewById(R.id.group_gif).setVisibility(View.VISIBLE);

					CustomGifView gifView = ((CustomGifView) group.findViewById(R.id.group_gif).findViewById(R.id.gif));
					gifView.setRes(mLocalFilePathList.get(position));
					gifView.startGif();
					gifView.setLayoutParamsGif(mContext, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
					gifView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});

					group.findViewById(R.id.group_gif).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});

					// Treats a touch as a tap when the finger moves less than the Utils.dipPx
					// value for 5 on both axes between down and up. For example, down at (100,200)
					// and up at (102,203) gives offsets 2 and 3, which dismiss the popup if that
					// value exceeds 3.
					gifView.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								mWebTouchX = event.getX();
								mWebTouchY = event.getY();
								break;

							case MotionEvent.ACTION_UP:
								float clickOffsetX = Math.abs(mWebTouchX - event.getX());
								float clickOffsetY = Math.abs(mWebTouchY - event.getY());
								if (clickOffsetX < Utils.dipPx(mContext, 5f) && clickOffsetY < Utils.dipPx(mContext, 5f)) {
									dismiss();
									return true;
								}
								break;
							}
							return false;
						}
					});

					container.addView(group, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					return group;
				} else {
					// Hides the GIF layer so it does not cover the PhotoView; non-GIF local paths
					// are loaded as URIs.
					group.findViewById(R.id.group_gif).setVisibility(View.GONE);

					photoView.setImageURI(Uri.parse(mLocalFilePathList.get(position)));
				}
			} else if(mSinglePicUrl != null && mSinglePicUrl.length() > 0){
				ImageLoadHelper.loadImage(mContext, photoView, mSinglePicUrl, PlaceholderType.PlaceholderImage_Normal);
			} else if(Bimp.bmp != null && Bimp.bmp.size() > 0){
				photoView.setImageBitmap(Bimp.bmp.get(position));
			} else if(mBase64Str != null && mBase64Str.length() > 0){
				// A Base64 field holding an http URL is loaded like a web image; anything else is
				// decoded to a bitmap.
				if(mBase64Str.startsWith("http"))
				{
					ImageLoadHelper.loadImage(mContext, photoView, mBase64Str, PlaceholderType.PlaceholderImage_Normal);
				}
				else
				{
					photoView.setImageBitmap(Utils.getBitMapByBase64(mBase64Str));
				}
			}

			// The returned group is the same object that destroyItem later removes.
			container.addView(group, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			// A single tap on the photo closes the whole viewer.
			photoView.setOnViewTapListener(new OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					dismiss();
				}
			});

			// In delete mode the photo is pushed down 50dp; the cast assumes the PhotoView sits in
			// a FrameLayout in photoview_cell.
			if (mIsDeleteOp) {
				LayoutParams layoutParams = (LayoutParams) photoView.getLayoutParams();
				layoutParams.topMargin = Utils.dipToPixels(mContext, 50f);
				photoView.setLayoutParams(layoutParams);
			}
			return group;
		}

		private void saveImg(int position) {
			showDialogCustom();
			boolean mSave = false;
			if (mPathArr != null && mPathArr.length() > 0) {
				JSONObject obj = mPathArr.optJSONObject(position);
				if (obj != null) {
					mSave = saveHttpImgUrl(mContext, obj.optString("path"));
				}
			} else if (mNewfeedPicArr != null && mNewfeedPicArr.length > 0) {
				mSave = saveHttpImgUrl(mContext, mNewfeedPicArr[position]);
			} else if (mOnLineImgList != null && mOnLineImgList.size() > 0) {
				mSave = saveHttpImgUrl(mContext, mOnLineImgList.get(position));
			} else if (mMixtureObj != null && mMixtureObj.size() > 0) {
				if (mMixtureObj.get(position) instanceof ArrayList) {
					Bitmap bitmap = (Bitmap) ((ArrayList<Bitmap>) mMixtureObj.get(position)).get(0);
					mSave = saveCroppedImage(mContext, bitmap);
				} else if (mMixtureObj.get(position) instanceof String) {
					if(((String) mMixtureObj.get(position)).startsWith("http://") || ((String) mMixtureObj.get(position)).startsWith("https://"))
					{
						mSave = saveHttpImgUrl(mContext, (String) mMixtureObj.get(position));
					}
					else
					{
						mSave = copySaveImgFile(mContext, new File((String) mMixtureObj.get(position)));
					}
				}
			} else if(mLocalFilePathList != null && mLocalFilePathList.size() > 0){
				System.out.println("==3455=== " + mLocalFilePathList.get(position));
				String path = mLocalFilePathList.get(position);
				if(path.contains("file://///"))
				{
					path = path.replace("file:////", "");
				}
				else if(path.contains("file:///"))
				{
					path = path.replace("file://", "");
				}
				else if(path.contains("file:/"))
				{
					path = path.replace("file:", "");
				}
				mSave = copySaveImgFile(mContext, new File(path));
			} else if(mSinglePicUrl != null && mSinglePicUrl.length() > 0){
				mSave = saveHttpImgUrl(mContext, mSinglePicUrl);			
			} else if(mBase64Str != null && mBase64Str.length() > 0){
				if(mBase64Str.startsWith("http"))
				{
					mSave = saveHttpImgUrl(mContext, mBase64Str);
				}
				else
				{
					mSave = decoderBase64File(mContext, mBase64Str);
				}
			}
			removeDialogCustom();
			Toast.makeText(mContext, (mSave) ? R.string.save_success : R.string.save_fail, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 保存圖片到指定位置(user save dir)
	 * 
	 * @param context
	 * @param bitmap
	 * @return true if the image was saved
	 */
	public boolean saveCroppedImage(Context context, Bitmap bitmap) {
		// Writes the bitmap as a JPEG at quality 100 to a file named by the current time in
		// milliseconds, then asks the media scanner to index it. Any exception, including one from
		// creating or writing the file, makes the result false, and the inner finally closes the
		// stream even when compress or flush fails.
		boolean mSave = true;
		File f = new File(CacheHandler.getUserSaveImageCacheDir(context), (new Date()).getTime() + ".jpg");
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}

			// The scan broadcast is sent only after the stream is closed, so the scanner sees the
			// finished file.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Utils.getMediaUriFromPath(context, f.getPath()));
			intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.sendBroadcast(intent);

		} catch (Exception e) {
			mSave = false;
			e.printStackTrace();
		}
		return mSave;
	}

	/**
	 * copy file to the user save dir
	 * 
	 * @param context
	 * @param file
	 * @return true if the file was saved or already exists there
	 */
	public boolean copySaveImgFile(Context context, File file) {
		// Returns false when the source is missing, and true without copying when a file of the
		// same name already exists in the save directory, so saving the same file twice leaves one
		// copy and sends no second scan.
		boolean mSave = true;
		try {
			if (!file.exists())
				return false;

			File descFile = new File(CacheHandler.getUserSaveImageCacheDir(context), file.getName());

			if (descFile.exists())
				return true;
			else
				descFile.createNewFile();

			Utils.copyFile(file, descFile);

			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Utils.getMediaUriFromPath(context, descFile.getPath()));
			intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			mSave = false;
			e.printStackTrace();
			System.out.println("====56777====" + e);
		}

		return mSave;
	};

	/**
	 * save Http image
	 * 
	 * @param context
	 * @param httpUrl
	 * @return true if the image was saved
	 */
	public boolean saveHttpImgUrl(Context context, String httpUrl) {
		// Copies the image loader's cached file for the URL, found through
		// ImageLoaderConfigs.getImgLocPath, instead of downloading again, so it depends on the
		// image having been loaded first. The copy is named after the cached file with .jpg
		// appended, and any exception makes the result false.
		boolean mSave = true;

		String imgFilePath = ImageLoaderConfigs.getImgLocPath(httpUrl);
		File f = new File(imgFilePath);
		try {
			// 文件拷贝
			File descFile = new File(CacheHandler.getUserSaveImageCacheDir(context) + "/" + f.getName() + ".jpg");
			Utils.copyFile(f, descFile);

			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Utils.getMediaUriFromPath(context, descFile.getPath()));
			intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			mSave = false;
			e.printStackTrace();
		}

		return mSave;
	};
	
	// Base64 decode and save to the user save dir
	public boolean decoderBase64File(Context context, String base64Code) {
		// Decodes the string with Base64.DEFAULT and writes the raw bytes to a time-stamped .jpg
		// file without re-encoding; a string that fails to decode throws and yields false.
		try {
			byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
			FileOutputStream out = new FileOutputStream(CacheHandler.getUserSaveImageCacheDir(context) + "/" + (new Date().getTime()) + ".jpg");
			try {
				out.write(buffer);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// -----------加載進度dialog------------------
	ProgressDialog mProgressDialog;
	
	/**
	 * Called when the progress dialog is cancelled; it does nothing here, and a subclass may
	 * override it to react.
	 */
	public void onCancelMethod(){
	};

	/**
	 * Cancels any dialog already showing, creates the dialog once (cancellable by back but not by
	 * outside touches), then shows it. setContentView comes after show because ProgressDialog
	 * builds its own content the first time it is shown; failures from either call are printed,
	 * not thrown.
	 */
	public void showDialogCustom() {
		removeDialogCustom();

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onCancelMethod();
				}
			});
		}
		try {
			mProgressDialog.show();
			mProgressDialog.setContentView(R.layout.loading_custom);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses cancel rather than dismiss, so the cancel listener and onCancelMethod also run when
	 * code closes the dialog.
	 */
	public void removeDialogCustom() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Down-point coordinates shared by the GIF touch listeners of every page; each ACTION_DOWN
	 * overwrites them before its matching ACTION_UP reads them.
	 */
	float mWebTouchX = 0;
	float mWebTouchY = 0;

}
