/*
 * Caps an edit field's text at a fixed length by trimming inserted text to the room left, and
 * shows a prepared toast whenever input is cut.
 */
package com.bellavo.gky.phaset_unlinkage;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * 实现了输入框最大输入限制类，并提示用户输入已超出最大字符限制
 */
public class MaxTextLengthFilter implements InputFilter {
	// 最大输入长度  
    private int mMaxLength;  
    private Toast mToast;

    public MaxTextLengthFilter(Context context, int toasetResId, int maxLength) {  
        this.mMaxLength = maxLength; 
        try {
        	// The message resource is formatted with maxLength. If this fails, mToast stays null,
        	// and the show call later throws inside its own catch.
        	mToast = Toast.makeText(context, context.getResources().getString(toasetResId, maxLength), Toast.LENGTH_SHORT);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }    
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
    		Spanned dest, int dstart, int dend) {
        // 获取目标字符串的长度
        int destLengh = dest.length();  
        // 定义变量获取源字符串的长度  
        int sourceLengh = end - start; 
        // The room left counts the replaced span as freed. For example, with a max of 10, 8 chars
        // present and 2 selected, keep = 10 − 6 = 4, so pasting 6 chars shows the toast and
        // inserts the first 4.
        int keep = mMaxLength - (destLengh - (dend - dstart));  
        if (keep < sourceLengh) { 
        	try {
				mToast.show();
			} catch (Exception e) {
				e.printStackTrace();
			}  
        }
        // Returning "" rejects the insert entirely, while returning null accepts the source
        // unchanged.
        if (keep <= 0) { 
        	return "";  
        } else if (keep >= sourceLengh) { 
        	return null;  
        } else { 
        	return source.subSequence(start, start + keep);  
        } 
    }  
}
