/*
 * A clickable text span that colors itself by its pressed flag and, when tapped, routes by login
 * state and target user. Without a stored header user id it prompts for login. Otherwise it opens
 * the user's own account page when the target id matches, or another person's page.
 */
package com.priledor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.bellavo.gky.LoginGKYActivity;
import com.bellavo.gky.MyAccountActivity;
import com.bellavo.gky.PersonPageActivity;
import com.bellavo.gky.R;

public class TouchableSpan extends ClickableSpan {
    /**
     * Set only through setPressed and read in updateDrawState, so a change shows on the span's
     * next draw.
     */
    private boolean mIsPressed;
    private int mPressedBackgroundColor;//颜色
    private int mPressedTextColor;//颜色
    private int mNormalTextColor;
    private String mPressString;
    private String mPressUserId;
    private Context mContext;



    public TouchableSpan(Context context, int normalTextColor, int pressedTextColor, int pressedBackgroundColor) {
        super();
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
        mPressedBackgroundColor = pressedBackgroundColor;
        mContext = context;
    }

    public void setPressString(String pressInfo) {
        mPressString = pressInfo;
    }

    public void setPressUserId(String string)
    {
        mPressUserId = string;
    }

    public void setPressed(boolean isSelected) {
        mIsPressed = isSelected;
    }

    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
        // The unpressed background has zero alpha, so it draws as transparent.
        ds.bgColor = mIsPressed ? mPressedBackgroundColor : 0x00eeeeee;
        ds.setUnderlineText(false);
    }

    public CharacterStyle getUnderlying(){
        return super.getUnderlying();
    }

    @Override
    public void onClick(View widget) {

        String id = DataLoader.getInstance().getHeaderUsetId();
        // A null or empty id is treated as not logged in.
        if(id == null || id.length() == 0) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.login_notify), Toast.LENGTH_SHORT).show();
            mContext.startActivity(new Intent(mContext, LoginGKYActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
            return;
        }
        // Matching ignores case. A null target id fails this test and opens PersonPageActivity
        // with a null "id" extra.
        if( mPressUserId != null &&
                mPressUserId.equalsIgnoreCase(id))
        {
            mContext.startActivity(new Intent(mContext, MyAccountActivity.class));
        }
        else {
            Intent intent = new Intent(mContext, PersonPageActivity.class);
            intent.putExtra("id", mPressUserId);
            mContext.startActivity(intent);
        }
    }
}
