/*
 * Supplies image rows for a Gallery, one per ImagesEntity in the list handed to MBaseAdapter; each
 * row inflates a layout holding an ImageView and loads the entity's path into it through
 * ImageLoadHelper with the normal placeholder.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.model.ImageLoadHelper;
import com.bellavo.gky.R;
import com.bellavo.gky.entity.SecondHandEntity;

import java.util.List;

public class SecondHandandLostDetailsAdapter extends MBaseAdapter<SecondHandEntity.ItemsEntity.ImagesEntity> {

    Context context;
    public SecondHandandLostDetailsAdapter(Context context, List<SecondHandEntity.ItemsEntity.ImagesEntity> list) {
        super(context, list);
        this.context = context;
    }

    @Override
   public View getView(int position, View convertView, ViewGroup parent) {
        
        SecondHandEntity.ItemsEntity.ImagesEntity item = (SecondHandEntity.ItemsEntity.ImagesEntity) getItem(position);
        ImageView itemimage = null;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_second_handand_lost_details_head_item, null);
            // New rows get Gallery.LayoutParams that fill the parent's width and wrap the image's
            // height.
            convertView.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // No holder is kept, so the ImageView is looked up on every bind; the load is skipped if
        // the layout has no view with the imageview id.
        itemimage = (ImageView) convertView.findViewById(R.id.imageview);
        if (itemimage != null) {
            ImageLoadHelper.loadImage(context, itemimage, item.getPath(), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
        }
        return convertView;
    }
}
