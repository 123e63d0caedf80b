/*
 * Turns one JSON object describing a procedure into an inflated detail view. The view shows a
 * title, a status label, an optional banner image, an address, a remark and a list of child steps.
 * Every optional section is hidden when its key is absent. The banner height is derived from the
 * screen width at a fixed 670:250 ratio, so images keep their proportions. getView returns null
 * when no JSON was given.
 */
package com.priledor;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveSchoolItemView {
	
	private JSONObject jsonObject;
	private Context context;
	
	public LeaveSchoolItemView(Context mcontext, JSONObject json){
		this.jsonObject = json;
		this.context = mcontext;
	}
	
	/**
	 * 根据图片比例计算实际高度
	 */
	private int realHeight() {
		/** 获取手机屏幕宽度 */
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// Worked example: on a 1080-pixel-wide screen where 30dp maps to 90 pixels, realWidth is
		// 990 and the height is 990 / 670 * 250 = 369.4, truncated to 369.
		int screenWidth = dm.widthPixels;

		int realWidth = screenWidth - Utils.dipToPixels(context, 30);

		int realHeight = (int) (realWidth / 670d * 250);
		return realHeight;
	}
	
	public View getView(){
		View view;
		view = LayoutInflater.from(this.context).inflate(R.layout.activity_leave_school_details, null);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.findViewById(R.id.img_image).getLayoutParams();
		// The height is written into the existing LayoutParams object before the view is attached,
		// so it takes effect when the view is laid out.
		layoutParams.height = realHeight();
		
		if(jsonObject!=null){
			if(this.jsonObject.optString("proceduresName")!=null){
				((TextView) view.findViewById(R.id.tv_title)).setText(jsonObject.optString("proceduresName"));
			}
			// optInt returns 0 for a missing or non-numeric status, so such items get the case-0
			// label; values other than 0 and 1 keep the layout's default text.
			int status = this.jsonObject.optInt("status");
			switch (status) {
			case 0:
				((TextView) view.findViewById(R.id.img_icon_status)).setText(R.string.leave_school_weiwancheng);
				break;
			case 1:
				((TextView) view.findViewById(R.id.img_icon_status)).setText(R.string.leave_school_wancheng);
				break;
			default:
				break;
			}
			
			// has() only checks that the key exists, so an empty "img" value still keeps the image
			// view visible and starts a load.
			if(this.jsonObject.has("img")){
				ImageLoader.getInstance().displayImage(this.jsonObject.optString("img"), (ImageView) view.findViewById(R.id.img_image), ImageLoaderConfigs.displayImageOptionsBg);
			}else {
				view.findViewById(R.id.img_image).setVisibility(View.GONE);
			}
			if(this.jsonObject.has("address")){
				((TextView) view.findViewById(R.id.tv_place_info)).setText(this.jsonObject.optString("address"));
			}else {
				view.findViewById(R.id.layout_address).setVisibility(View.GONE);
			}
			if(this.jsonObject.has("remark")){
				((TextView) view.findViewById(R.id.tv_attention_info)).setText(this.jsonObject.optString("remark"));
			}else {
				view.findViewById(R.id.layout_attention1).setVisibility(View.GONE);
			}
			// If childNode is missing or is not an array, the whole child list container is
			// hidden.
			if(this.jsonObject.optJSONArray("childNode")!=null){
				JSONArray array = this.jsonObject.optJSONArray("childNode");
				for (int i = 0; i < array.length(); i++) {
					// Each child entry gets its own inflated row, and rows are appended to
					// layout_attention2 in array order; entries that are not JSON objects are
					// skipped without adding a row.
					View item = LayoutInflater.from(this.context).inflate(R.layout.activity_leace_school_item, null);
					JSONObject ison=array.optJSONObject(i);
					if(ison!=null){
						((TextView) item.findViewById(R.id.tv_attention_item_info)).setText(ison.optString("childName"));
						int childStatus = ison.optInt("childStatus");
						// A childStatus of 1 shows the checked icon and always hides the remark.
						// Any other value shows the unchecked icon and shows childremark only when
						// it is non-empty.
						if(childStatus==1){
							((ImageView) item.findViewById(R.id.img_attention_item)).setImageResource(R.drawable.icon_gou_per);
							item.findViewById(R.id.tv_childremark).setVisibility(View.GONE);
						}else{
							((ImageView) item.findViewById(R.id.img_attention_item)).setImageResource(R.drawable.icon_gou_nor);
							if(Utils.isTextEmpty(ison.optString("childremark"))){
								item.findViewById(R.id.tv_childremark).setVisibility(View.GONE);
							}else{
								item.findViewById(R.id.tv_childremark).setVisibility(View.VISIBLE);
								((TextView) item.findViewById(R.id.tv_childremark)).setText(ison.optString("childremark"));
							}
						}
						((LinearLayout)view.findViewById(R.id.layout_attention2)).addView(item);
					}
				}
			}else {
				view.findViewById(R.id.layout_attention2).setVisibility(View.GONE);
			}
		}else{
			// With no JSON the inflated view is discarded and null is returned, so callers must
			// check the result before adding it.
			view=null;
		}
		return view;
		
	}


}
