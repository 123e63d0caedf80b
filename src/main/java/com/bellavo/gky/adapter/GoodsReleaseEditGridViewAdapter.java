/*
 * Shows an editable grid of goods images followed by an add-picture tile. Update merges the
 * existing entries in the inherited datas list with newly picked local paths from the static
 * Bimp.drr list into tempImageEntities. getCount and getView read only tempImageEntities, so
 * Update must run after datas or Bimp.drr change. Remote http(s) paths load through
 * ImageLoadHelper, and local paths are decoded to a bitmap. UpdateHandle drops entries whose check
 * flag is false from both lists.
 */
package com.bellavo.gky.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.priledor.photoalbum.Bimp;
import com.model.ImageLoadHelper;
import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.entity.EditImageEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑商品图片Adapter
 */
public class GoodsReleaseEditGridViewAdapter extends MBaseAdapter<EditImageEntity> {

    Context context;
    /**
     * The working list the grid draws. It starts empty, so only the add tile shows until Update
     * rebuilds it; UpdateHandle prunes it.
     */
    public List<EditImageEntity> tempImageEntities;

    public GoodsReleaseEditGridViewAdapter(Context context) {
        super(context);
        this.context = context;
        this.tempImageEntities = new ArrayList<>();
    }

    //获得数据
    @Override
    public int getCount() {
        // Up to seven images get an extra add tile; from eight images on, there are exactly eight
        // cells and no tile. For example, 3 images give 4 cells with the tile at index 3, and 10
        // images give 8 cells, so the last two are not shown.
        if (tempImageEntities.size() > 7)
            return 8;
        else
            return tempImageEntities.size() + 1;
    }

    //获得分类项
    @Override
    public Object getItem(int position) {
        return tempImageEntities.get(position);
    }

    //获得项ID
    @Override
    public long getItemId(int position) {
        return position;
    }

    //获得分类项ViewHolder
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.photoalbumitem_published_grid, null);
            // Cell side = (screen width − 50dp) / 4, set once when the cell is inflated. At
            // 1080px, where 50dp is 150px, that is (1080 − 150) / 4 = 232px. The context must be
            // an Activity for the cast to succeed.
            int with = Utils.dipToPixels(context, 50.0F);
            int size = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - with;
            int ScreenWidth = size / 4;
            convertView.setLayoutParams(new AbsListView.LayoutParams(ScreenWidth, ScreenWidth));
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // The cell right after the last image is the add tile. The drawable is set after the
        // placeholder load, so it is what the tile shows.
        if (position == tempImageEntities.size()) {
            ImageLoadHelper.loadImage(context, holder.image, null, ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
            holder.image.setImageResource(R.drawable.btn_addpicture);
        } else {
            EditImageEntity item = (EditImageEntity) getItem(position);
            if (item.getPath().startsWith("http://") || item.getPath().startsWith("https://")) {
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoadHelper.loadImage(context, holder.image, item.getPath(), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
            } else {
                try {
                    Bitmap bitmap = Bimp.revitionImageSize(item.getPath(), item.getPath().equalsIgnoreCase(item.getPath()));
                    holder.image.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    ImageLoadHelper.loadImage(context, holder.image, null, ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
                }

            }
        }

        return convertView;
    }


    public class ViewHolder {
        public ImageView image;
    }

    /**
     * 更新界面，摄像头图片更新
     */
    public void Update() {
        // A new list is built rather than the old one cleared. The datas entries are copied first,
        // then each path in Bimp.drr is appended as an entry made with -1, the path and true.
        tempImageEntities = new ArrayList<EditImageEntity>();
        tempImageEntities.addAll(datas);
        for (String path : Bimp.drr) {
            tempImageEntities.add(new EditImageEntity(-1, path, true));
        }
        notifyDataSetChanged();
    }

    /**
     * 更新界面，删除图片时让那些再也不提交到服务器上的数据消失
     */
    public void UpdateHandle() {
        // For each entry whose isCheck is false, every datas entry with the same path is removed,
        // then the entry itself is removed. Each index steps back after a removal so that the
        // element shifted into that slot is still examined. For example, temp [A(false), B(true)]
        // with datas [A, B] leaves [B] in both.
        for (int i = 0; i < tempImageEntities.size(); i++) {
            if (tempImageEntities.get(i).isCheck() == false) {
                for (int j = 0; j < datas.size(); j++) {
                    if (datas.get(j).getPath().equals(tempImageEntities.get(i).getPath())) {
                        datas.remove(j);
                        j--;
                    }
                }
                tempImageEntities.remove(i);
                i--;
            }
        }
        notifyDataSetChanged();
    }
}
