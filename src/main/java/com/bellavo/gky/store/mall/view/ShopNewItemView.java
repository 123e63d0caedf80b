/*
 * Inflates one shop item (rounded image, name, shadow and mask) into this vertical LinearLayout.
 * It exposes those child views as public fields so the parent row can size and fill them. Taps go
 * to the listener given through setOnclickListener, which needs to be set before the item is
 * tapped.
 */
package com.bellavo.gky.store.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bellavo.gky.R;

/**
 * 吃货社区 － 商店列表item
 *
 */
public class ShopNewItemView extends LinearLayout {

    public RoundedImageView mImgView;
    public TextView mTvView;
    public View goods_mask;
    public ImageView imgShadow;

    private OnclickListener mOnclick;

    public interface OnclickListener {
        public void onClick(View v);
    }

    public ShopNewItemView(Context context) {
        super(context);
        init(context);
    }

    public ShopNewItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShopNewItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // With this as the root, the layout is attached here and this itself is returned, so the
        // click listener below is set on the item view.
        View itemView = View.inflate(context, R.layout.hot_shop_new_item, this);
        mImgView = itemView.findViewById(R.id.shop_img);
        mTvView = itemView.findViewById(R.id.shop_name);
        imgShadow = itemView.findViewById(R.id.goods_img_shadow);
        goods_mask = itemView.findViewById(R.id.goods_mask);
        this.setOrientation(VERTICAL);
        itemView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mOnclick.onClick(v);
            }
        });
        // Runs once on the first layout and then removes itself, cutting the name to its first
        // five characters; a seven-character name, for example, keeps only its first five. Text
        // set after that first layout is not shortened.
        mTvView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mTvView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if(mTvView.getText().length() > 5){
                    String text=(String) mTvView.getText().subSequence(0, 5);
                    mTvView.setText(text);
                }
            }
        });
    }

    public void setOnclickListener(OnclickListener onclick) {
        mOnclick = onclick;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // DOWN and UP go to the base View handling, which performs the click on UP. MOVE is
        // consumed without reaching it, so moving the finger does not cancel the press by itself.
        // Other actions, such as CANCEL, return false without base handling.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                return super.onTouchEvent(ev);
            default:
                return false;
        }
    }
}
