/*
 * Plain data holder: the response fills the fields, and only count, selected and fare have setters
 * for the screen to change afterwards.
 */
package com.bellavo.gky.repair.model;

import java.util.List;

/**
 * 维修材料列表(repair/getItems)和已选材料记录(repair/repairItemsRecord)的应答
 */
public class GetRepairItemsResultBean {

    /**
     * Stays null if the response has no items; getItems returns it as is.
     */
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * 一种维修材料：id、名称、单价；count 为数量(已选记录中由接口给出)，selected、fare 为页面上的选择状态
     */
    public static class ItemsBean {
        private String id;
        private String name;
        private double money;
        /** 接口没给数量时按 1 件算 */
        private int count = 1;
        /**
         * selected and fare start false and change only through their setters.
         */
        private boolean selected;
        private boolean fare;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public double getMoney() {
            return money;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isFare() {
            return fare;
        }

        public void setFare(boolean fare) {
            this.fare = fare;
        }
    }
}
