/*
 * Sets a status label's text and colour from an overall status code. For status 2, a sub-status
 * also picks the text from a caller array and chooses the colour.
 */
package com.bellavo.gky.certificate;

import android.content.Context;
import android.widget.TextView;

import com.bellavo.gky.R;

public class CommonMethod {

	/**
	 * 设置状态
	 * @param context 上下文
	 * @param status 总状态：1准备开始；2已经开始；3结束
	 * @param textView 要显示的TextView
	 * @param subStatus 子状态，决定显示的文字和颜色
     * @param subStatusStrings subStatus对应的文字串
     */
	public static void setTextViewStatus(Context context, int status, TextView textView, int subStatus, String[] subStatusStrings){
			// Status values other than 1, 2 or 3 leave the TextView untouched.
			switch (status) {
                case 1://未开始
                    textView.setText(context.getString(R.string.unioffices_commonStatus_1));
                    textView.setTextColor(context.getResources().getColor(R.color.space_color));
                    break;
                case 2://进行中
                    textView.setText(context.getString(R.string.unioffices_commonStatus_2));
                    textView.setTextColor(context.getResources().getColor(R.color.space_color));

                    // The generic in-progress text stays when subStatus is past the array end,
                    // e.g. subStatus 4 with a three-entry array; subStatusStrings must not be null
                    // here.
                    if (subStatus < subStatusStrings.length) {
                        textView.setText(subStatusStrings[subStatus]);
                    }
                    // Only 2 (red) and 3 (green) change the colour; every other sub-status keeps
                    // the space_color set above.
                    if (subStatus == 0 || subStatus == 1) {
                        textView.setTextColor(context.getResources().getColor(R.color.space_color));

                    } else if (subStatus == 2) {
                        textView.setTextColor(context.getResources().getColor(R.color.red_gou));

                    } else if (subStatus == 3) {
                        textView.setTextColor(context.getResources().getColor(R.color.green32));

                    } else if (subStatus == 4 || subStatus == 5) {
                        textView.setTextColor(context.getResources().getColor(R.color.space_color));
                    }
                    break;
                case 3://已结束
                    textView.setText(context.getString(R.string.end_of_time));
                    textView.setTextColor(context.getResources().getColor(R.color.space_color));
                    break;
            }
	}
}
