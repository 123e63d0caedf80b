/*
 * Holds a store's delivery and promotion details as plain fields on top of BaseInfo: the fee,
 * address, delivery time text, reduction text, first-order flag, discount amounts, and two JSON
 * arrays for reduction tiers and delivery times. Each setter stores its argument as given with no
 * range or null check, and each getter returns the stored value. The JSONArray getters therefore
 * hand back the same array object a caller set. Money values are doubles and the first-order flag
 * is a String, not a boolean.
 */
package com.bellavo.gky.store.model;

import com.model.data.BaseInfo;

import org.json.JSONArray;

public class GroupInfo extends BaseInfo {
	/**
	 * 运费
	 */
	private double deliverFee;
	/**
	 * 店铺地址
	 */
	private String address;
	/**
	 * 配送时间
	 */
	private String deliver;
	/**
	 * 满减金额
	 */
	private String fullReduction;
	/**
	 * 是否首次下单立减
	 */
	private String isFirst;
	/**
	 * Stored and returned like the other doubles, and 0.0 until set.
	 */
	private double newCustomerLimit;
	/**
	 * 折扣金额
	 */
	private double discount;
	/**
	 * 新人折扣
	 */
	private double newCustomerDiscount;
	/**
	 * 满减优惠数组
	 */
	private JSONArray fullDiscount;
	/**
	 * 配送时间列表
	 */
	private JSONArray timeList;

	/**
	 * Returns 0.0 if never set, so an unset fee reads the same as a fee of zero.
	 */
	public double getDeliverFee() {
		return deliverFee;
	}

	public void setDeliverFee(double deliverFee) {
		this.deliverFee = deliverFee;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDeliver() {
		return deliver;
	}

	public void setDeliver(String deliver) {
		this.deliver = deliver;
	}

	public String getFullReduction() {
		return fullReduction;
	}

	public void setFullReduction(String fullReduction) {
		this.fullReduction = fullReduction;
	}

	public String getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(String isFirst) {
		this.isFirst = isFirst;
	}

	public double getNewCustomerLimit() {
		return newCustomerLimit;
	}

	public JSONArray getTimeList() {
		return timeList;
	}

	/**
	 * Keeps the caller's array itself, so later edits to it show through getTimeList.
	 */
	public void setTimeList(JSONArray timeList) {
		this.timeList = timeList;
	}

	public void setNewCustomerLimit(double newCustomerLimit) {
		this.newCustomerLimit = newCustomerLimit;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getNewCustomerDiscount() {
		return newCustomerDiscount;
	}

	public void setNewCustomerDiscount(double newCustomerDiscount) {
		this.newCustomerDiscount = newCustomerDiscount;
	}

	public JSONArray getFullDiscount() {
		return fullDiscount;
	}

	/**
	 * Stored by reference like timeList; getFullDiscount returns this same array.
	 */
	public void setFullDiscount(JSONArray fullDiscount) {
		this.fullDiscount = fullDiscount;
	}

}
