/*
 * Shows shops as a horizontal strip of image cards with a row of page dots, one dot for every
 * started group of three cards. setData rebuilds both rows from a JSON array. It keeps that array
 * so each card's tap can look up its shop id later and open the shop page. A scroll listener
 * repaints the dots only when the strip reaches its left or right edge, and the "more" link opens
 * the full hot-shop list.
 */
package com.bellavo.gky.store.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreHotListActivity;
import com.bellavo.gky.store.StorePersonActivity;

import org.json.JSONArray;

/** 热门商家UI */
public class LifeHotShopView extends FrameLayout {

	private Context mContext;
	private LinearLayout mContainer;
	/**
	 * Kept after setData so each card's click handler reads its shop id by index when the tap
	 * happens.
	 */
	private JSONArray mHotShopList;
	private LinearLayout shapContainer;//小圆点的容器
	/**
	 * Equals the number of dot views in shapContainer; the scroll listener loops to this count, so
	 * both are set together in setData.
	 */
	private int mShapPoint;//小点的个数
	private MyHorizontalScrollView myScrollView;
	private ViewGroup mGroupView;

	public LifeHotShopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public LifeHotShopView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		mGroupView = (ViewGroup) ViewGroup.inflate(mContext, R.layout.unlinkage_life_shop_guide, this);
		myScrollView = (MyHorizontalScrollView) mGroupView.findViewById(R.id.myScrollView);
		mContainer = (LinearLayout) mGroupView.findViewById(R.id.scroll_container);

		shapContainer = (LinearLayout) mGroupView.findViewById(R.id.shap_container);
		// Only the two edges repaint the dots. Between them the dots keep their last state, so a
		// middle dot is never marked as current.
		myScrollView.setScrollViewListener(new MyHorizontalScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(MyHorizontalScrollView scrollView,int x, int y, int oldx, int oldy) {

				int scrollX = scrollView.getScrollX();
				int width = scrollView.getWidth();
				// The first child's measured width is the full content width, so scrollX + width
				// equals it exactly when the strip is scrolled to its right edge; the last dot is
				// then drawn as current and the rest as inactive.
				int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredWidth();
				if(scrollX + width == scrollViewMeasuredHeight){
					System.out.println("滑动到了底部 scrollX="+scrollX+"width="+width+"scrollViewMeasuredHeight="+scrollViewMeasuredHeight);
					System.out.println("滑动到了底部 new X="+x+"old X="+oldx + "new Y="+y+"old Y="+oldy);

					for (int i = 0; i < mShapPoint; i++) {
						if(i==mShapPoint-1){
							shapContainer.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_qiehuanyuan));

						}else {

							shapContainer.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_qiehuanyuan_p));
						}
					}
				}

				// x is the new horizontal offset, so 0 means the left edge; the first dot becomes
				// current again, which matches the initial state built in setData.
				if(x==0){
					for (int i = 0; i < mShapPoint; i++) {
						if(i==0){
							shapContainer.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_qiehuanyuan));

						}else {

							shapContainer.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_qiehuanyuan_p));
						}
					}
				}

			}
		});
		mGroupView.findViewById(R.id.tvMore).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, StoreHotListActivity.class));
			}
		});;
		((TextView) mGroupView.findViewById(R.id.tvTitle)).setText(mContext.getString(R.string.store_hot_shop));
	}

	/**
	 * The list must be non-null, and every entry must be an object holding a "shopId" object,
	 * otherwise the chained optJSONObject calls below return null and throw. Both rows are cleared
	 * first, so repeated calls replace the content rather than append to it.
	 */
	public void setData(JSONArray list) {
		mHotShopList = list;
		//显示小点
		shapContainer.removeAllViews();
		mContainer.removeAllViews();

		mShapPoint =1;
		// Rounds the card count up to whole groups of three: 6 shops give 2 dots, 7 give 7/3 + 1 =
		// 3, and an empty list gives 0.
		if (mHotShopList.length() % 3 == 0) {
			mShapPoint = mHotShopList.length() / 3 ;
		} else {
			mShapPoint = mHotShopList.length() / 3+1 ;
		}
		for (int i = 0; i < mShapPoint; i++) {
			View shapView = new View(mContext);
			shapView.setTag(i);
			LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(30, 30);
			if(i>0){
				containerLayoutParams.leftMargin = 5;
				shapView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_qiehuanyuan_p));
			}else{

				shapView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_qiehuanyuan));
			}
			// These override the 30×30 passed to the constructor, so each dot ends up 12×12
			// pixels, with 5 pixels of left margin on every dot after the first.
			containerLayoutParams.height = 12;
			containerLayoutParams.width = 12;
			shapView.setLayoutParams(containerLayoutParams);
			shapContainer.addView(shapView);

		}
		// Three or fewer shops fit in one group, so the dots are hidden even though one dot was
		// still created.
		if(mHotShopList.length()<=3){
			shapContainer.setVisibility(GONE);
		}else {
			shapContainer.setVisibility(VISIBLE);
		}


		// Three cards fill the screen width less 40dp. For example, a 1080 px screen with 40dp =
		// 120 px gives 960 / 3 = 320 px. Integer division then makes the height 320 / 3 * 2 = 212
		// px.
		int width = (Utils.getScreenWidth(mContext) - Utils.dipToPixels(mContext, 40)) / 3;

		for (int i = 0; i < list.length(); i++) {
			ShopItemView item = new ShopItemView(mContext);
			LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams) item.mImgView.getLayoutParams();
			containerLayoutParams.width = width;
			containerLayoutParams.height = width / 3 * 2;
			// Only the last card gets a right margin of 10dp, so the strip's content ends with a
			// gap.
			if(i == list.length() - 1){
				containerLayoutParams.rightMargin = Utils.dipToPixels(mContext, 10);
			}
			item.mImgView.setLayoutParams(containerLayoutParams);
			item.mTvView.setText(mHotShopList.optJSONObject(i).optJSONObject("shopId").optString("name"));

			ImageLoader.getInstance().displayImage(mHotShopList.optJSONObject(i).optJSONObject("shopId").optString("logo"), item.mImgView,
					ImageLoaderConfigs.displayImageOptionsBg);
			int isBusiness = mHotShopList.optJSONObject(i).optJSONObject("shopId").optInt("isBusiness");
			// Values 7 and 8 hide the shadow image and 9 shows it. Any other value leaves the
			// layout's default visibility, since each card is newly created.
			switch (isBusiness) {
			case 7:
				item.imgShadow.setVisibility(View.GONE);
				break;
			case 8:
				item.imgShadow.setVisibility(View.GONE);
				break;
			case 9:
				item.imgShadow.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			mContainer.addView(item);
			// A final copy of the index is captured so the anonymous listener can look up this
			// card's entry in mHotShopList.
			final int currentPosition = i;
			item.setOnclickListener(new ShopItemView.OnclickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, StorePersonActivity.class);
					intent.putExtra("shopId", mHotShopList.optJSONObject(currentPosition).optJSONObject("shopId").optString("id"));
					mContext.startActivity(intent);
				}
			});
		}

	}

}
