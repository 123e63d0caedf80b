/*
 * A compound view that inflates the store_home_page_shop layout into itself and exposes two
 * setters, one loading an image URL into its image view and one setting its text. Both
 * constructors run init, so the child views exist before either setter can be called.
 */
package com.bellavo.gky.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.bellavo.gky.R;

public class CustomLinearLayout extends LinearLayout {
    
    private ImageView mImageView;
    private TextView mTextView;
    private Context mContext;
    
    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    
    public CustomLinearLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }
    
    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views as children of this layout, which
        // is why findViewById on this view finds them right afterwards.
        inflater.inflate(R.layout.store_home_page_shop, this);
        mImageView = (ImageView) findViewById(R.id.shop_images);
        mTextView = (TextView) findViewById(R.id.shop_name);
    }
    
    public void setImages(String url) {
        // Loading is handed to ImageLoader with the displayImageOptionsBg display options rather
        // than done here.
        ImageLoader.getInstance().displayImage(url, mImageView,
                ImageLoaderConfigs.displayImageOptionsBg);
    }
    
    public void setTextViewText(String text) {
        mTextView.setText(text);
    }
    
}
