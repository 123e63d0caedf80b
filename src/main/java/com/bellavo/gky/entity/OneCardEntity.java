/*
 * Response model for the campus card, filled by Gson from matching JSON keys and read only through
 * getters. String fields stay null when a key is absent, while the three double amounts default to
 * 0. A missing amount therefore cannot be told apart from a real zero. ItemsBean holds one
 * transaction, with every value kept as a string.
 */
package com.bellavo.gky.entity;

import java.util.List;

/**
 * 一卡通信息(card/getCard 的应答)，由 Gson 按 JSON 的键名填充。
 * 查卡信息时读卡号、余额和额度；查流水时读 items。
 */
public class OneCardEntity {

    /** 1 为正常，其他为异常状态 */
    private String returnCode;
    /** 有效期 */
    private String deadline;
    /** 一卡通卡号 */
    private String ykth;
    /** 余额 */
    private String balance;
    /** 待领取金额 */
    private double notReceivedMoney;
    /** 可充值额度 */
    private double canMoney;
    /** 当日限额 */
    private double maxMoney;
    /** 交易流水 */
    private List<ItemsBean> items;

    public String getReturnCode() {
        return returnCode;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getYkth() {
        return ykth;
    }

    public String getBalance() {
        return balance;
    }

    public double getNotReceivedMoney() {
        return notReceivedMoney;
    }

    public double getCanMoney() {
        return canMoney;
    }

    public double getMaxMoney() {
        return maxMoney;
    }

    /**
     * Null when the response carries no items key.
     */
    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * 一条交易流水
     */
    public static class ItemsBean {
        /** 交易名称 */
        private String transactionTitle;
        /** 交易类型，2 为收入 */
        private String transactionCode;
        /** 交易金额 */
        private String transactionAmount;
        /** 交易时间 */
        private String transactionDate;

        public String getTransactionTitle() {
            return transactionTitle;
        }

        public String getTransactionCode() {
            return transactionCode;
        }

        public String getTransactionAmount() {
            return transactionAmount;
        }

        public String getTransactionDate() {
            return transactionDate;
        }
    }
}
