/*
 * Holds one response of the tableware recycling order list: the orders in item and the user's
 * counts in statistics. Fields have getters and no setters, so they are set only when the JSON is
 * filled in by key name. Absent keys leave object fields null and number fields 0.
 */
package com.bellavo.gky.tablewareRecycle;

import java.util.List;

/**
 * 餐具回收单列表(recyclingOrders/list 的应答)，由 Gson 按 JSON 的键名填充
 */
public class RecycleOrderListEntity {

    /** 回收单 */
    private List<ItemBean> item;
    /** 我的回收数量统计 */
    private StatisticsBean statistics;

    /**
     * Null when the response has no item array, so callers must check before iterating.
     */
    public List<ItemBean> getItem() {
        return item;
    }

    public StatisticsBean getStatistics() {
        return statistics;
    }

    /**
     * 今日、本月和累计回收的单数
     */
    public static class StatisticsBean {
        private int day;
        private int month;
        private int all;

        public int getDay() {
            return day;
        }

        public int getMonth() {
            return month;
        }

        public int getAll() {
            return all;
        }
    }

    /**
     * 一条回收单
     */
    public static class ItemBean {
        private long id;
        /** 购买单号 */
        private String orderNum;
        /** 下单时间(毫秒) */
        private long deliveryDate;
        /** 楼栋地址 */
        private String address;
        private String name;
        private String phone;
        /** 7 已回收，8 待回收，9 我回收的 */
        private String status;
        /** 1 为有可回收餐具 */
        private String recyclingStatus;
        /** 回收人 */
        private String recyclingUserName;
        /** 回收时间(毫秒) */
        private long recyclingDate;
        /** 订购的餐具 */
        private List<RecyclingContentJsonBean> recyclingContentJson;

        public long getId() {
            return id;
        }

        public String getOrderNum() {
            return orderNum;
        }

        /**
         * In milliseconds, so it can go straight into a Date or a time formatter.
         */
        public long getDeliveryDate() {
            return deliveryDate;
        }

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        /**
         * The code is a string, so compare it with "7", "8" or "9", not with numbers.
         */
        public String getStatus() {
            return status;
        }

        /**
         * A string as well; compare it with "1" to test for recyclable tableware.
         */
        public String getRecyclingStatus() {
            return recyclingStatus;
        }

        public String getRecyclingUserName() {
            return recyclingUserName;
        }

        /**
         * In milliseconds, like deliveryDate.
         */
        public long getRecyclingDate() {
            return recyclingDate;
        }

        /**
         * Null when the key is absent. Each entry pairs a tableware name with its count.
         */
        public List<RecyclingContentJsonBean> getRecyclingContentJson() {
            return recyclingContentJson;
        }

        /**
         * 餐具名称和数量
         */
        public static class RecyclingContentJsonBean {
            private String tableware;
            private int number;

            public String getTableware() {
                return tableware;
            }

            /**
             * Count for this tableware name, or 0 when the key is absent.
             */
            public int getNumber() {
                return number;
            }
        }
    }
}
