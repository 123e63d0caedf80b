/*
 * Provides a base screen for mall pages built on a pull-to-refresh list with a header. onCreate
 * inflates the shared layout and wires the list. Each pull calls the subclass's refreshListener,
 * and getHeaderView lets the subclass add its header. taskFinished stops the refresh indicator and
 * sorts the result into error or data, recording this in mTask_error for subclasses to read after
 * calling super. setShopCarNum keeps the cart badge in step with the login state and the stored
 * cart count.
 */
package com.bellavo.gky.store.mall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.LoginGKYActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreSearchActivity;
import com.bellavo.gky.store.StoreShoppingCarActivity;

/**
 * 商城下拉刷新页面基类
 */
public abstract class MallPullBaseActivity extends BaseActivity {
  protected PullToRefreshListView mListView;
  /**
   * This is true after taskFinished when the result was null, an Exception, an Error or a String;
   * any other object leaves it false.
   */
  protected boolean mTask_error;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mMainLayout.removeAllViews();
    setContentView(R.layout.activity_fair_home);
    initListView();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The badge is refreshed on every resume, so a cart changed on another screen shows its new
    // count when the user returns.
    setShopCarNum();
  }

  private void initListView() {
    mListView = (PullToRefreshListView) findViewById(R.id.pullto_listview);
    mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

      @Override
      public void onRefresh() {
        refreshListener();
      }
    });
    // The subclass header is added before the adapter is set and before the first refresh, so it
    // already exists when the first response arrives.
    getHeaderView();
    mListView.setAdapter(new ContentAdapter());
    mListView.setBackgroundColor(Color.WHITE);
    mListView.setRemoreable(false);
    // A refresh starts as soon as the list is ready, so the page loads without a manual pull.
    mListView.startRefresh();
  }

  /**
   * The badge shows the stored count only when the user is logged in and the count is non-zero;
   * for example 3 displays "3", and 0 or logged-out hides it. Each lookup is wrapped so that a
   * layout without tv_shopcar_num only logs the exception.
   */
  protected void setShopCarNum() {
    if (mMainLayout != null) {
      if (DataLoader.getInstance().isLogin()) {
        if (SharedPreferenceHandler.getShopcarNum(this) != 0) {
          try {
            mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(View.VISIBLE);
            ((TextView) mMainLayout.findViewById(R.id.tv_shopcar_num))
                .setText("" + SharedPreferenceHandler.getShopcarNum(this));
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
  }

  /**
   * 请求数据
   */
  protected abstract void refreshListener();

  /**
   * 获取头部View
   */
  protected abstract void getHeaderView();

  @Override
  public void taskFinished(TaskType type, Object result, boolean isSuccess) {
    super.taskFinished(type, result, isSuccess);
    if (mListView != null) {
      // The indicator is completed before any error check, so it also stops on failed requests.
      mListView.complete();
    }
    // The flag is reset on every call, so an earlier failure does not block a later success.
    mTask_error = false;
    if (result == null) {
      mTask_error = true;
      return;
    }
    try {
      if (result instanceof Exception) {
        Toast.makeText(this, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
        mTask_error = true;
        return;
      } else if (result instanceof Error) {
        Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
        mTask_error = true;
        return;
      } else if (result instanceof String) {
        Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
        mTask_error = true;
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Handles the cart and search views. The cart opens only for a logged-in user; otherwise the
   * login screen opens with a slide-from-bottom animation.
   */
  public void onUnlinkLifeBarClick(View v) {
    switch (v.getId()) {
      case R.id.group_shopcar_num: {
        if (DataLoader.getInstance().isLogin()) {
          Intent intent = new Intent(this, StoreShoppingCarActivity.class);
          startActivity(intent);
        } else {
          Intent intent = new Intent(this, LoginGKYActivity.class);
          startActivity(intent);
          overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        }
        break;
      }
      case R.id.group_shop_search: {
        Intent intent = new Intent(this, StoreSearchActivity.class);
        startActivity(intent);
      }
      break;
      default:
        break;
    }
  }

}
