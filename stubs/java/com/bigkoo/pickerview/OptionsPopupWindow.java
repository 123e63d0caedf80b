// Stand-in for the Android-PickerView library (not served by any registry): a bottom PopupWindow with a
// NumberPicker over the caller's option list, a cancel and a confirm button. Confirm reports the chosen
// index to the select listener (the second and third indexes are always 0: only one list is supported).
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A bottom popup with one NumberPicker wheel over the caller's strings, a cancel button and a
 * confirm button; setPicker has to run before confirm reports anything, because with no options
 * confirm only dismisses. The library's OptionsPopupWindow can show up to three linked wheels, but
 * this stub has just one, so the second and third index are fixed at 0 rather than read from
 * wheels.
 */
public class OptionsPopupWindow extends PopupWindow {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    public interface OnOptionsCancelListener {
        void onCancel();
    }

    private final NumberPicker picker;
    private int optionCount;
    private OnOptionsSelectListener selectListener;
    private OnOptionsCancelListener cancelListener;

    public OptionsPopupWindow(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xFFF0F0F0);
        TextView cancel = button(context, "取消", pad);
        TextView confirm = button(context, "确定", pad);
        View spacer = new View(context);
        bar.addView(cancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(confirm, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pickerParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(picker, pickerParams);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionCount == 0) {
                    dismiss();
                } else if (selectListener != null) {
                    selectListener.onOptionsSelect(picker.getValue(), 0, 0);
                } else {
                    dismiss();
                }
            }
        });

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /** Replaces the choices shown; the first one is selected. */
    public void setPicker(List<String> options) {
        int count = options == null ? 0 : options.size();
        String[] labels = new String[Math.max(count, 1)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            String option = options.get(i);
            labels[i] = option == null ? "" : option;
        }
        optionCount = count;
        // Displayed values must be cleared before the range changes, or the picker indexes past them.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(0);
    }

    /** Selects the choice at this index (clamped to the list). */
    public void setSelectOptions(int option1) {
        picker.setValue(Math.max(0, Math.min(option1, picker.getMaxValue())));
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnOptionsCancelListener(OnOptionsCancelListener listener) {
        this.cancelListener = listener;
    }

    private static TextView button(Context context, String text, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16);
        view.setTextColor(0xFF007AFF);
        view.setPadding(pad, pad / 2 + pad / 4, pad, pad / 2 + pad / 4);
        view.setClickable(true);
        return view;
    }
}
