/*
 * Holds the result of fetching one repair order: a result string, the order's details and its list
 * of cost items. The outer bean and ItemsBean can be written to and rebuilt from an Android
 * Parcel, while RepairOrderBean implements Java Serializable instead. Every value is kept as a
 * string, so callers parse numbers and flags themselves, as AddRepairCostAdapter does with an
 * item's free and num.
 */
package com.bellavo.gky.repair.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class GetRepairOrderResultBean implements Parcelable{


    /**
     * A status string returned with the order; nothing in this class interprets it.
     */
    private String result;
    private RepairOrderBean repairOrder;
    /**
     * Cost lines of the order; null until set or read from a Parcel.
     */
    private List<ItemsBean> items;

    /**
     * The only declared constructor reads from a Parcel, in the order writeToParcel writes: result
     * first, then the item list. repairOrder is not part of that stream, so it is null on an
     * object rebuilt this way.
     */
    protected GetRepairOrderResultBean(Parcel in) {
        result = in.readString();
        // Rebuilds each item through ItemsBean.CREATOR; this call pairs with writeTypedList in
        // writeToParcel.
        items = in.createTypedArrayList(ItemsBean.CREATOR);
    }

    /**
     * Android's Parcelable mechanism looks up this static CREATOR field to rebuild single
     * instances and arrays of them.
     */
    public static final Creator<GetRepairOrderResultBean> CREATOR = new Creator<GetRepairOrderResultBean>() {
        @Override
        public GetRepairOrderResultBean createFromParcel(Parcel in) {
            return new GetRepairOrderResultBean(in);
        }

        @Override
        public GetRepairOrderResultBean[] newArray(int size) {
            return new GetRepairOrderResultBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay result and then items; changing it, or adding a field, means
        // changing the Parcel constructor in exactly the same way.
        dest.writeString(result);
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the written contents hold no file descriptors.
        return 0;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public RepairOrderBean getRepairOrder() {
        return repairOrder;
    }

    public void setRepairOrder(RepairOrderBean repairOrder) {
        this.repairOrder = repairOrder;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * Details of one order, all kept as plain strings behind simple getters and setters; nothing
     * here validates or converts any value.
     */
    public static class RepairOrderBean implements Serializable {
        private String createDate;
        private String userPhone;
        private String userXm;
        private String parentFault;
        private String dormitory;
        private String orderNum;
        private String exigencyStatus;
        private String fault;
        /**
         * money, isFree and the date and time fields stay strings, so any sum, flag test or date
         * comparison needs the caller to parse them first.
         */
        private String money;
        private String moneyRemark;
        private String faultRemark;
        private String repairRemark;
        private String repairUserXm;
        private String repairUserPhone;
        private String isFree;
        private String repairDate;
        private String evaluate;
        private String evaluateContext;
        private String repairStatus;
        /**
         * imgs and maintainImgs each hold a single string; this class does not split either of
         * them into separate entries.
         */
        private String imgs;
        private String maintainImgs;
        private String paymentDate;
        private String appointmentTime;
        private String emergencyPhone;

        /**
         * Each getter and setter below only reads or assigns its matching field.
         */
        public String getImgs() {
            return imgs;
        }

        public void setImgs(String imgs) {
            this.imgs = imgs;
        }

        public String getParentFault() {
            return parentFault;
        }

        public void setParentFault(String parentFault) {
            this.parentFault = parentFault;
        }

        public String getMaintainImgs() {
            return maintainImgs;
        }

        public void setMaintainImgs(String maintainImgs) {
            this.maintainImgs = maintainImgs;
        }

        public String getRepairStatus() {
            return repairStatus;
        }

        public void setRepairStatus(String repairStatus) {
            this.repairStatus = repairStatus;
        }

        public String getRepairUserPhone() {
            return repairUserPhone;
        }

        public void setRepairUserPhone(String repairUserPhone) {
            this.repairUserPhone = repairUserPhone;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public String getDormitory() {
            return dormitory;
        }

        public void setDormitory(String dormitory) {
            this.dormitory = dormitory;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public void setOrderNum(String orderNum) {
            this.orderNum = orderNum;
        }

        public String getExigencyStatus() {
            return exigencyStatus;
        }

        public void setExigencyStatus(String exigencyStatus) {
            this.exigencyStatus = exigencyStatus;
        }

        public String getIsFree() {
            return isFree;
        }

        public void setIsFree(String isFree) {
            this.isFree = isFree;
        }

        public String getFault() {
            return fault;
        }

        public void setFault(String fault) {
            this.fault = fault;
        }

        public String getUserXm() {
            return userXm;
        }

        public void setUserXm(String userXm) {
            this.userXm = userXm;
        }

        public String getEvaluateContext() {
            return evaluateContext;
        }

        public void setEvaluateContext(String evaluateContext) {
            this.evaluateContext = evaluateContext;
        }

        public String getFaultRemark() {
            return faultRemark;
        }

        public void setFaultRemark(String faultRemark) {
            this.faultRemark = faultRemark;
        }

        public String getRepairUserXm() {
            return repairUserXm;
        }

        public void setRepairUserXm(String repairUserXm) {
            this.repairUserXm = repairUserXm;
        }

        public String getRepairRemark() {
            return repairRemark;
        }

        public void setRepairRemark(String repairRemark) {
            this.repairRemark = repairRemark;
        }

        public String getRepairDate() {
            return repairDate;
        }

        public void setRepairDate(String repairDate) {
            this.repairDate = repairDate;
        }

        public String getEvaluate() {
            return evaluate;
        }

        public void setEvaluate(String evaluate) {
            this.evaluate = evaluate;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getMoneyRemark() {
            return moneyRemark;
        }

        public void setMoneyRemark(String moneyRemark) {
            this.moneyRemark = moneyRemark;
        }

        public String getPaymentDate() {
            return paymentDate;
        }

        public void setPaymentDate(String paymentDate) {
            this.paymentDate = paymentDate;
        }

        public String getAppointmentTime() {
            return appointmentTime;
        }

        public void setAppointmentTime(String appointmentTime) {
            this.appointmentTime = appointmentTime;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getEmergencyPhone() {
            return emergencyPhone;
        }

        public void setEmergencyPhone(String emergencyPhone) {
            this.emergencyPhone = emergencyPhone;
        }
    }

    /**
     * One cost line on the order. AddRepairCostAdapter matches it to a selectable cost item by
     * name, treats free as set only when it is the exact string "true", and parses num as a whole
     * number.
     */
    public static class ItemsBean implements Parcelable {
        private String money;
        private String num;
        private String name;
        private String free;

        /**
         * Fields are read in the order money, num, name, free, which must match writeToParcel; a
         * mismatch would swap values between fields when the item is rebuilt.
         */
        protected ItemsBean(Parcel in) {
            money = in.readString();
            num = in.readString();
            name = in.readString();
            free = in.readString();
        }

        /**
         * Used by the parent bean's createTypedArrayList to rebuild each item of the list.
         */
        public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>() {
            @Override
            public ItemsBean createFromParcel(Parcel in) {
                return new ItemsBean(in);
            }

            @Override
            public ItemsBean[] newArray(int size) {
                return new ItemsBean[size];
            }
        };

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFree() {
            return free;
        }

        public void setFree(String free) {
            this.free = free;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same field order as the Parcel constructor above.
            dest.writeString(money);
            dest.writeString(num);
            dest.writeString(name);
            dest.writeString(free);
        }

        @Override
        public int describeContents() {
            // Returns 0 because the written contents hold no file descriptors.
            return 0;
        }
    }
}
