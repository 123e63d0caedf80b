/*
 * Hosts the new-life mall home page: a search entry, a cart button with a count badge, and a
 * pull-to-refresh list carrying a LifeNewHeaderView header. Creation wires the buttons, adds the
 * hidden header and starts a refresh. Each refresh asks DataLoader for
 * TaskOrderMethod_MallHomeNewHome with this fragment as callback. taskFinished then splits the
 * returned object into per-section arrays and pushes them into the header. The cart count from
 * each response is saved to SharedPreferenceHandler and read back by setShopCarNum, which also
 * runs on every resume.
 */
package com.bellavo.gky.store.mall.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.NewPhaseMessageManager;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.bellavo.gky.phaset.BaseFragment;
import com.bellavo.gky.LoginGKYActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreSearchActivity;
import com.bellavo.gky.store.StoreShoppingCarActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNewLife extends BaseFragment{ //新生活~~
	private LinearLayout mLlSearch; // 店铺搜索
	private FrameLayout mFlShopNum; // 店铺购物车
	JSONArray mBannerList;//广告图
	JSONArray mModuleList;// 文创3个模块
	JSONArray mGoodsType;//产品分类
	JSONArray mCulturalList;//特色文化
	JSONArray mHotShopList;//热门店铺
	JSONArray mCustomGoodsList; //客户定制集团商品
	JSONArray mEasybuyingList; //便利购
	JSONArray mShopList;
	LifeNewHeaderView mLifeHeaderView;// 新生活phaseT 头部视图
	JSONObject mDataObj;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_unlinkage_new_life);
		
		init();
		initListView();
	}
	
	private void initListView(){
		mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.pullto_listview);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_MallHomeNewHome, null, FragmentNewLife.this);
			}
		});
		mLifeHeaderView = new LifeNewHeaderView(mActivity);
		mLifeHeaderView.setVisibility(View.GONE);// 数据加载完成后再显示
		mListView.addHeaderView(mLifeHeaderView);
		mListView.setAdapter(new ContentAdapter());
		mListView.setRemoreable(false);
		
		// Creation ends by starting a refresh, the same call refreshEasyBuyAndUseMarket uses for
		// later reloads.
		mListView.startRefresh();
	}

	private void init(){
		mLlSearch = (LinearLayout) mMainLayout.findViewById(R.id.group_shop_search);
		mFlShopNum = (FrameLayout) mMainLayout.findViewById(R.id.group_shopcar_num);
		mLlSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, StoreSearchActivity.class));
			}
		});
		mFlShopNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a login, the cart button opens the login screen instead, sliding in from
				// the bottom.
				if (DataLoader.getInstance().isLogin()) {
					startActivity(new Intent(mActivity, StoreShoppingCarActivity.class));
				} else {
					startActivity(new Intent(mActivity, LoginGKYActivity.class));
					mActivity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
	}
	
	/**
	 * The badge shows the stored cart count only when the user is logged in and the count is
	 * non-zero, and is hidden otherwise. Example: a stored 3 shows "3", while a stored 0 hides the
	 * badge.
	 */
	private void setShopCarNum(){
		if (mMainLayout == null) { return; }
		if (DataLoader.getInstance().isLogin()) {
			if (SharedPreferenceHandler.getShopcarNum(mActivity) != 0) {
				try {
					mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(View.VISIBLE);
					((TextView) mMainLayout.findViewById(R.id.tv_shopcar_num)).setText("" + SharedPreferenceHandler.getShopcarNum(mActivity));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setShopCarNum();
	}
	
	
	/**
	 * Reloads the whole page, not only the sections the name mentions, by starting the list's
	 * refresh again.
	 */
	public void refreshEasyBuyAndUseMarket(){
		mListView.startRefresh();
	}

	@Override
	public void taskFinished(TaskType type, Object data, boolean isStatusOK) {
		super.taskFinished(type, data, isStatusOK);
		if (mListView != null) {
			// The list's refresh is completed for every result, including null and error results,
			// before anything else is checked.
			mListView.complete();
		}
		removeDialogCustom();
		if (data == null) {
			return;
		}
		// A non-null Exception, Error or String result counts as an error: its message is toasted
		// and nothing on the page changes.
		try {
			if (data instanceof Exception) {
				Toast.makeText(mActivity, ((Exception) data).getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			if (data instanceof Error) {
				Toast.makeText(mActivity, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			if (data instanceof String) {
				Toast.makeText(mActivity, (String) data, Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// Only the home task is handled; any other task type ends here after the error checks.
		switch (type) {
		case TaskOrderMethod_MallHomeNewHome:
			if (mLifeHeaderView != null && mLifeHeaderView.getVisibility() == View.GONE) {
				mLifeHeaderView.setVisibility(View.VISIBLE);
			}
			
			// Fields are reset before parsing, so a section missing from this response reaches the
			// header as null instead of keeping the previous response's array.
			clearData();
			if(data instanceof JSONObject){
				mDataObj = ((JSONObject)data);
				// The count defaults to 0 when absent. It is saved before setShopCarNum below
				// reads it back for the badge.
				SharedPreferenceHandler.saveShopcarNum(mActivity, mDataObj.optInt("count", 0));
				NewPhaseMessageManager.getInstance().sendMessage(3, mDataObj.optInt("count", 0));
				if (mDataObj.has("banner")) {
					mBannerList = mDataObj.optJSONArray("banner");
				}
				
				if (mDataObj.has("artModule")) {//文创
					mModuleList = mDataObj.optJSONArray("artModule");
				}
				
				if (mDataObj.has("artGoodsList")) {//商品
					mCulturalList = mDataObj.optJSONArray("artGoodsList");
				}
				
				if (mDataObj.has("HotShopList")) {//热门商铺
					mHotShopList = mDataObj.optJSONArray("HotShopList");
				}
				
				if (mDataObj.has("CustomGoodsList")) {
					mCustomGoodsList = mDataObj.optJSONArray("CustomGoodsList");
				}
				
				if (mDataObj.has("groupBuying")) {
					mEasybuyingList = mDataObj.optJSONArray("groupBuying");
				}
				
				if (mDataObj.has("shopList")) {//店铺~~
					mShopList = mDataObj.optJSONArray("shopList");
				}
				
				if (mDataObj.has("goodType")) {//商品分类
					mGoodsType = mDataObj.optJSONArray("goodType");
				}
			}
			setShopCarNum();
			if (mLifeHeaderView != null) {
				mLifeHeaderView.setMealTime(mDataObj.optBoolean("isMealTime"), mDataObj.optBoolean("overheadPosition"));
				// mGoodsType is passed both as the banner's second list and, below, to
				// setGoodsType.
				mLifeHeaderView.setBannerList(mBannerList, mGoodsType);
				mLifeHeaderView.setModuleViewData(mModuleList);
				mLifeHeaderView.setGoodsType(mGoodsType);
				mLifeHeaderView.setCulturalViewData(mCulturalList); //特色文化
				mLifeHeaderView.setHotShopList(mHotShopList);//热门店铺
				mLifeHeaderView.setCustomGoodsView(mCustomGoodsList, mDataObj.optString("CustomTypeName"));//客户定制
				mLifeHeaderView.setGroupBuyingList(mEasybuyingList);//便利购~
				mLifeHeaderView.setLifeShopList(mShopList);//店铺~~
			}
			try {
				if (mListView != null && mListView.getAdapter() != null) {
					((ContentAdapter) mListView.getAdapter()).notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * Nulls every section array; mDataObj is left as it was.
	 */
	private void clearData(){
		mBannerList = null;
		mModuleList = null;
		mCulturalList = null;
		mHotShopList = null;
		mCustomGoodsList = null;
		mEasybuyingList = null;
		mShopList = null;
		mGoodsType = null;
	}

}
