/*
 * Shows a mall home page whose list header is filled from a single JSON response. The base class's
 * pull-to-refresh calls refreshListener, which starts the MallHomeCulture task. When it ends,
 * taskFinished runs the base handler first, which sets mTask_error. Only after that does this
 * class reset its cached arrays, re-read them from the result and push them into the header. The
 * header stays hidden until the first response that the base handler does not mark as an error.
 */
package com.bellavo.gky.store.mall;

import android.os.Bundle;
import android.view.View;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.store.mall.view.FairHomeHeaderView;

import org.json.JSONArray;
import org.json.JSONObject;

public class FairHomeActivity extends MallPullBaseActivity {
	FairHomeHeaderView mHeaderView;
	JSONObject mDataObj;
	JSONArray mBannerList;// 首页广告栏
	JSONArray mModuleList; // 推荐
	JSONArray mFineShopList;// 精品店铺
	JSONArray mGoodsList; // 创业好礼
	JSONArray mGoodsType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("学生创业");
	}

	@Override
	protected void refreshListener() {
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_MallHomeCulture, null, this);
	}
	
	@Override
	protected void getHeaderView() {
		// The header starts GONE so that an empty header does not show while the first request is
		// still loading.
		mHeaderView = new FairHomeHeaderView(this);
		mHeaderView.setVisibility(View.GONE);
		mListView.addHeaderView(mHeaderView);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isSuccess) {
		super.taskFinished(type, result, isSuccess);
		// mTask_error is set by the super call just above, so that call must stay first or this
		// check would read the previous response's state.
		if (!mTask_error) {
			switch (type) {
			case TaskOrderMethod_MallHomeCulture:
				// 首次加载数据才会显示头部
				if (mHeaderView != null && mHeaderView.getVisibility() == View.GONE) {
					mHeaderView.setVisibility(View.VISIBLE);
				}
				// Arrays are cleared before parsing, so a key missing from the new response leaves
				// its section null instead of keeping data from the previous refresh.
				clearData();
				if (result instanceof JSONObject) {
					 mDataObj = (JSONObject) result;
					if (mDataObj.has("banner")) {
						mBannerList = mDataObj.optJSONArray("banner");
					}
					if (mDataObj.has("module")) {
						mModuleList = mDataObj.optJSONArray("module");
					}
					if(mDataObj.has("HotShopList")) {
						mFineShopList = mDataObj.optJSONArray("HotShopList");
					}
					if(mDataObj.has("CustomGoodsList")) {
						mGoodsList = mDataObj.optJSONArray("CustomGoodsList");
					}
					if(mDataObj.has("goodType")) {
						mGoodsType = mDataObj.optJSONArray("goodType");
					}
				}
				setShopCarNum();
				if (mHeaderView != null) {
					// The goods-type array is passed twice: once alongside the banners and again
					// on its own in setGoodsType.
					mHeaderView.setBannerList(mBannerList,mGoodsType);
					mHeaderView.setModuleViewData(mModuleList);
					mHeaderView.setGoodsType(mGoodsType);
					mHeaderView.setFineShopViewData(mFineShopList);
					mHeaderView.setCulturalViewData(mGoodsList);
				}
				break;
			default:
				break;
			}
		}
	}

	private void clearData() {
		mBannerList = null;
		mModuleList = null;
		mFineShopList = null;
		mGoodsList = null;
		mGoodsType = null;
	}
}
