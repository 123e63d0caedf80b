/*
 * Holds one image on the goods edit screen: its id, its path, and whether it is still kept. Only
 * path and check have getters.
 */
package com.bellavo.gky.entity;

/**
 * 编辑商品时的一张图片：已有图片的 id(新选的图片为 -1)、图片地址或本地路径、是否保留
 */
public class EditImageEntity {

    private int id;
    private String path;
    /** false 表示已删除，不再提交 */
    private boolean check;

    public EditImageEntity(int id, String path, boolean check) {
        this.id = id;
        this.path = path;
        this.check = check;
    }

    public String getPath() {
        return path;
    }

    public boolean isCheck() {
        return check;
    }
}
