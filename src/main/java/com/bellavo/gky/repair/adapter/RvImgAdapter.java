/*
 * Shows a list of image strings in a RecyclerView, one image per row, loaded through
 * ImageLoadHelper with the normal placeholder. Tapping an image opens a PhotoViewer over the whole
 * list, starting at the tapped position.
 */
package com.bellavo.gky.repair.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priledor.photoview.PhotoViewer;
import com.model.ImageLoadHelper;
import com.bellavo.gky.R;

import java.util.ArrayList;
import java.util.List;

public class RvImgAdapter extends RecyclerView.Adapter<RvImgAdapter.ImgHolder> {
    /**
     * Held by reference, not copied; a null list counts as zero rows.
     */
    private List<String> mImgList;

    public RvImgAdapter(List<String> imgList) {
        mImgList = imgList;
    }

    @Override
    public ImgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the row view itself.
        return new ImgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img_rv, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImgHolder holder, final int position) {
        ImageLoadHelper.loadImage(holder.itemView.getContext(), holder.mIvImg, mImgList.get(position),
                ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
        // The listener is set again on each bind, so the captured position matches the row's
        // current image.
        holder.mIvImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoViewer photoViewer = new PhotoViewer(holder.itemView.getContext(), position);
                // The viewer gets its own copy of the list, so later changes to mImgList do not
                // reach a viewer that is already open.
                photoViewer.setOnlineImgList(new ArrayList<>(mImgList));
                photoViewer.showPhotoViewer(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mImgList == null ? 0 : mImgList.size();
    }

    static class ImgHolder extends RecyclerView.ViewHolder {
        ImageView mIvImg;

        ImgHolder(View itemView) {
            super(itemView);
            mIvImg = itemView.findViewById(R.id.iv_img);
        }
    }
}
