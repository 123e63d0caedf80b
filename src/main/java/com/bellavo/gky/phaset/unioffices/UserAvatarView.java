/*
 * Shows one avatar field from a JSON entry: its name, plus either the image at its "result" URL
 * or, when that is empty, the stored user image under the "gktx" key. A marker view appears only
 * when the field is required and no stored image exists.
 */
package com.bellavo.gky.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.http.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONObject;

public class UserAvatarView extends FrameLayout{

	ViewGroup mGroupView;

	public UserAvatarView(Context context) {
		super(context);
	}

	public UserAvatarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UserAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Inflating with this view as root attaches the layout here, so mGroupView is this view
	 * itself.
	 */
	private void initView(Context aContext) {
		mGroupView = (ViewGroup)View.inflate(aContext, R.layout.group_questiontype_useravatar, this);
	}

	String[] mQuestionKeyList;
	public void setData(Context aContext, JSONObject aData) {
		// Clears earlier content so repeated calls do not stack layouts; null data leaves the view
		// empty.
		removeAllViews();
		if (aData == null) return;
		
		initView(aContext);
		((TextView)mGroupView.findViewById(R.id.tv_name)).setText(aData.optString("name"));
		if (!Utils.isTextEmpty(aData.optString("result"))) {
			ImageLoader.getInstance().displayImage(aData.optString("result"), (ImageView)mGroupView.findViewById(R.id.img_user), ImageLoaderConfigs.displayImageOptions);
		}else {
			// Example: isRequired true with no stored "gktx" image shows the marker; with a stored
			// image, or when not required, it is hidden.
			if (aData.optBoolean("isRequired", false) && (Utils.isTextEmpty(DataLoader.getInstance().getUsetInfoKey("gktx")))) {
				mGroupView.findViewById(R.id.view_icon).setVisibility(View.VISIBLE);
			}else {
				mGroupView.findViewById(R.id.view_icon).setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUsetInfoKey("gktx"), (ImageView)mGroupView.findViewById(R.id.img_user), ImageLoaderConfigs.displayImageOptions);
		}
	}
}
