/*
 * Integer codes for the kinds of payment; PayWebActivity compares the event tag from its Intent
 * against them to choose which request to send and what to do when a payment page completes.
 */
package com.bellavo.gky.pay;

public class PayConfigs {
    /**
     * 支付类型
     */
    public static final int PAY_TYPE_CORPOR = 1;
    /**
     * Codes 1, 4, 7, 8 and 12 have no case in PayWebActivity's completion switch, so they reach
     * its default branch.
     */
    public static final int PAY_TYPE_GROUP_BUYING= 2; // 团购订单
    public static final int PAY_TYPE_COMMON_SERVICE = 3;// 普通服务
    public static final int PAY_TYPE_COST_DETAIL = 4; // 费用详情
    public static final int PAY_TYPE_COMMON_WORKS = 5; // 普通作品
    public static final int PAY_TYPE_ONE_CAR_SOLUTION = 6; // 一卡通
    public static final int PAY_TYPE_GOODS_CITY_DEAL = 7; // 校园城物品交易
    public static final int PAY_TYPE_GOODS_CITY_ORDER = 8; // 校园城我的订单
    public static final int PAY_TYPE_GOODS_WATER_FEE = 9; //水电费充值
    public static final int PAY_TYPE_GOODS_SCHOOL_FEE = 10;//学费
    public static final int PAY_TYPE_GOODS_THIRD_SERVICE = 11; //第三方服务
    public static final int PAY_TYPE_CAMPUS_NET = 12;// 校园网
    public static final int PAY_TYPE_Repair = 13; // 自主报修
}
