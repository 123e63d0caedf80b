/*
 * Full-screen popup shown after a failed login. It displays an optional message, a QR image and
 * prompt text taken from the setting config that DataLoader holds. Tapping the confirm view or the
 * shadow area dismisses it. Taps on the content area are caught and ignored. backgroundAlpha can
 * dim the host Activity's window, but nothing in this class calls it.
 */
package com.priledor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.model.http.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONObject;

public class LoginFailurePopWindow extends PopupWindow implements View.OnClickListener{
	//标签-提交
	private static final String TAG_SUBMIT = "confirm";
		
	private Context mContext;
	
	private View rootView;
	
	private View tvConfirm;
	private TextView mTvMsg;
	
	public LoginFailurePopWindow(Context mContext,String msg) {
		super(mContext);
		this.mContext = mContext;
		this.rootView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_login_fail, null);
		setContentView(this.rootView);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		
		// PopupWindow needs a non-null background for outside touches and the back key to dismiss
		// it; an empty BitmapDrawable gives one with no visible fill.
		setBackgroundDrawable(new BitmapDrawable());
		
		setOutsideTouchable(true);
		// Being focusable lets the popup receive the back key and keeps touches from reaching the
		// window underneath.
		setFocusable(true);
		
		setAnimationStyle(R.style.popupwindow_animation_store_car);
		
		this.tvConfirm = this.rootView.findViewById(R.id.tv_confirm);
		
		JSONObject json = DataLoader.getInstance().getSettingConfig();
		
		ImageLoader.getInstance().displayImage(json.optString("no_user_qr"), (ImageView)this.rootView.findViewById(R.id.erweiCode), ImageLoaderConfigs.displayImageOptions);
		
		((TextView)this.rootView.findViewById(R.id.tv_qq)).setText(json.optString("no_user_prompt"));
		
		this.rootView.findViewById(R.id.view_shadow).setOnClickListener(this);
		// ll_layout falls into the default branch of onClick, so taps on the content are consumed
		// and never reach view_shadow's dismiss.
		this.rootView.findViewById(R.id.ll_layout).setOnClickListener(this);
		
		
		mTvMsg = (TextView)this.rootView.findViewById(R.id.tv_msg);
		// A null or empty msg leaves the text that the layout defines for tv_msg.
		if(!Utils.isTextEmptyNull(msg))
			mTvMsg.setText(msg);
		

		this.tvConfirm.setTag(TAG_SUBMIT);
		this.tvConfirm.setOnClickListener(this);
	}  

	@Override
    public void dismiss() {
        super.dismiss();
        
    }
	
	/**
	 * bgAlpha is applied as the Activity window's alpha, from 0 for transparent to 1 for opaque.
	 * If the context is not an Activity, the cast fails inside the try, and the stack trace is
	 * printed with the window left unchanged.
	 */
	public void backgroundAlpha(float bgAlpha){
		try{
			WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
			lp.alpha = bgAlpha;
			((Activity) mContext).getWindow().setAttributes(lp);
			((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.tv_confirm:
				dismiss();
				break;
			case R.id.view_shadow:
				//用户点击就隐藏弹窗
				dismiss();
				break;
			default:
				break;
			}
	}
}
