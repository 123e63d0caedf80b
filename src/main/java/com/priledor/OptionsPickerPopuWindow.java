/*
 * Shows a popup holding a wheel picker, filled from one string field of each object in a JSON
 * array, plus submit and cancel buttons. Both buttons go to one onClick, which tells them apart by
 * the tags set in the constructor. Submit reports the wheel's selected index and item to the
 * select listener, and cancel notifies the cancel listener. Both then dismiss, and dismissing
 * always resets the host window's alpha to 1 through backgroundAlpha, which a caller can also use
 * to lower it.
 */
package com.priledor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bellavo.gky.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OptionsPickerPopuWindow extends PopupWindow implements
		View.OnClickListener {
	private static final String TAG_SUBMIT = "submit";
	private static final String TAG_CANCEL = "cancel";
	private Context mContext;
	private OnOptionsSelectListener optionsSelectListener;
	private OnOptionsCancelListener optionsCancelListener;

	private CustomWheelView wheelview;

	private View rootView;
	private View btnSubmit, btnCancel;

	@SuppressWarnings("deprecation")
	public OptionsPickerPopuWindow(Context context, JSONArray list ,String key) {
		super(context);
		
		this.mContext = context;
		
		// A null or empty array returns right after super, so no content view, buttons or wheel
		// are set up.
		if(list == null || list.length() == 0) {
			return;
		}
		
		List<String> contentList = new ArrayList<String>();
		for(int i = 0 ; i < list.length() ; i++) {
			// Each label is optString(key) of element i, so the wheel lists items in array order.
			contentList.add(list.optJSONObject(i).optString(key));
		}

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		rootView = layoutInflater.inflate(R.layout.options_picker_view, null);
		
		this.setContentView(rootView);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		BitmapDrawable dw = new BitmapDrawable();
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.popupwindow_animation_store_car);

		
		/***
		 * 事件监听
		 */
		btnSubmit = rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setTag(TAG_SUBMIT);
		btnCancel = rootView.findViewById(R.id.btnCancel);
		btnCancel.setTag(TAG_CANCEL);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		wheelview = (CustomWheelView) rootView.findViewById(R.id.custom_wheelview);
		// The selection listener does nothing, so the choice is read from the wheel only when
		// submit is pressed.
		wheelview.setOffset(1);
		wheelview.setItems(contentList);
		wheelview.setOnWheelViewListener(new CustomWheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// After the normal dismiss, alpha 1 makes the host window fully opaque again.
		backgroundAlpha(1f);
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		try {
			// mContext must be an Activity; otherwise the cast throws, and the catch only prints
			// the stack trace, leaving the window unchanged.
			WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
			lp.alpha = bgAlpha; //0.0-1.0
			((Activity) mContext).getWindow().setAttributes(lp);
			((Activity) mContext).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}	
	
	@Override
	public void onClick(View view) {
		String tag = (String) view.getTag();
		// Any tag other than cancel counts as submit.
		if (tag.equals(TAG_CANCEL)) {
			if(optionsCancelListener != null){
				optionsCancelListener.onOptionsCancel();
			}
			dismiss();
			return;
		} else {
			if (optionsSelectListener != null) {
				optionsSelectListener.onOptionsSelect(wheelview.getSeletedIndex(),wheelview.getSeletedItem());
			}
			dismiss();
			return;
		}
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}
	
	public void setOnOptionsCancelListener(OnOptionsCancelListener optionsCancelListener) {
		this.optionsCancelListener = optionsCancelListener;
	}
	
	public interface OnOptionsSelectListener {
		void onOptionsSelect(int position, String selectContent);
	}
	public interface OnOptionsCancelListener {
		void onOptionsCancel();
	}
}
