/*
 * Vertical shop tile with an image, a name and an overlay image, exposed as public fields for
 * callers to fill. Clicks on the inflated content go to a custom listener. Touch handling consumes
 * move events and leaves down and up to the default handling.
 */
package com.bellavo.gky.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellavo.gky.R;

public class ShopItemView extends LinearLayout {

    public ImageView mImgView;
    public TextView mTvView;
    public ImageView imgShadow;
    private OnclickListener mOnclick;

    public ShopItemView(Context context) {
        super(context);
        init(context);
    }

    public ShopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShopItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The layout is inflated into this view, so v is this view and the click listener covers
        // the whole tile.
        View v = inflate(context, R.layout.hot_shop_item, this);
        mImgView = (ImageView) v.findViewById(R.id.shop_img);
        mTvView = (TextView) v.findViewById(R.id.shop_name);
        imgShadow = (ImageView) v.findViewById(R.id.goods_img_shadow);
        setOrientation(LinearLayout.VERTICAL);

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mOnclick must be set through setOnclickListener before the first click.
                mOnclick.onClick(v);
            }
        });
    }

    public void setOnclickListener(OnclickListener ol) {
        mOnclick = ol;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Move events return true without reaching super, so the default move handling is skipped.
        // Cancel and any other action return false.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_MOVE:
                return true;

            case MotionEvent.ACTION_UP:
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_CANCEL:
                break;

            default:
                break;

        }
        return false;

    }

    public interface OnclickListener {
        public void onClick(View v);
    }

}
