/*
 * Pop-up window that lists the values of a JSON array as strings on a wheel and reports either
 * cancel or the chosen item to one listener. The constructor builds the whole window. A click on
 * submit or cancel calls the listener and then dismisses the window, and dismissing resets the
 * host activity window to full opacity.
 */
package com.bellavo.gky.store.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.priledor.CustomWheelView;
import com.bellavo.gky.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OptionPickerView extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private OptionsPickerListener optionsCancelListener;
	private OptionsPickerListener optionsSelectListener;
	private View rootView;
	private CustomWheelView wheelview;
	private View btnSubmit, btnCancel;
	private static final String TAG_SUBMIT = "submit";
	private static final String TAG_CANCEL = "cancel";
	
	/**
	 * The listener set here receives both the cancel and the select callbacks.
	 */
	public void setOnOptionsListener(OptionsPickerListener optionsCancelListener){
		this.optionsCancelListener = optionsCancelListener;
	}
	
	public OptionPickerView(Context context, JSONArray optionsItems) {
		super(context);
		this.mContext = context;
		
		// With a null or empty array the constructor returns before inflating, so no content view
		// or buttons are set up.
		if(optionsItems==null || optionsItems.length()==0){
			return ;
		}
			
		List<String> items = new ArrayList<String>();
		for(int i=0; i<optionsItems.length();i++){
			items.add(optionsItems.optString(i));
		}

		rootView = LayoutInflater.from(context).inflate(R.layout.options_picker_view , null);
		setContentView(rootView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// A background drawable is set so that, together with the outside-touchable and focusable
		// flags set next, touches outside the window can close it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
		setAnimationStyle(R.style.popupwindow_animation_store_car);

		btnSubmit = rootView.findViewById(R.id.btnSubmit);
		// The tags let the shared onClick tell the two buttons apart.
		btnSubmit.setTag(TAG_SUBMIT);
		btnCancel = rootView.findViewById(R.id.btnCancel);
		btnCancel.setTag(TAG_CANCEL);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		wheelview = (CustomWheelView) rootView.findViewById(R.id.custom_wheelview);
		wheelview.setOffset(1);
		wheelview.setItems(items);
		wheelview.setOnWheelViewListener(new CustomWheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Restores full opacity whichever way the window is closed, including outside touches.
		backgroundAlpha(1f);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		try {
			// The cast requires the context to be an Activity; otherwise the exception is caught
			// and printed, and the window attributes stay as they were.
			WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
			lp.alpha = bgAlpha;
			((Activity) mContext).getWindow().setAttributes(lp);
			((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the submit and cancel buttons register this listener. Any tag other than cancel
		// counts as submit, which reads the wheel's current index and item.
		String tag = (String) v.getTag();
		if(optionsCancelListener!=null){
			if (tag.equals(TAG_CANCEL)) {
				optionsCancelListener.onOptionsCancel();
			} else {
				optionsCancelListener.onOptionsSelect(wheelview.getSeletedIndex(),wheelview.getSeletedItem());
			}
		}
		// The window closes on either button, even when no listener is set.
		dismiss();
	}

	public interface OptionsPickerListener{
		void onOptionsCancel();
		void onOptionsSelect(int selectedIndex, String selectedItem);
	}
}
