/*
 * A mutable bean holding address, recipient name, phone and building as strings. The empty
 * constructor leaves all four null, and the setters fill them afterwards.
 */
package com.model.data;

/**
 * 收货信息：地址、收货人、电话、楼栋
 */
public class Deliver {
	/** 收货地址 */
	private String address;
	/** 收货人 */
	private String name;
	/** 联系电话 */
	private String phone;
	/** 楼栋 */
	private String building;

	public Deliver() {
	}

	/**
	 * The arguments are address, name, phone, building in that order. All four are strings, so
	 * swapped arguments still compile.
	 */
	public Deliver(String address, String name, String phone, String building) {
		this.address = address;
		this.name = name;
		this.phone = phone;
		this.building = building;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}
}
