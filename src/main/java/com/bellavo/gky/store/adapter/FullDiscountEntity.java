/*
 * Holds one full-reduction tier: a spending threshold and the amount taken off.
 */
package com.bellavo.gky.store.adapter;

/**
 * 满减档位：满 amount 减 discountAamount，按 amount 从小到大排序
 */
public class FullDiscountEntity implements Comparable<FullDiscountEntity> {
	/** 满多少 */
	private double amount;
	/** 减多少 */
	private double discountAamount;

	public FullDiscountEntity(double amount, double discountAamount) {
		this.amount = amount;
		this.discountAamount = discountAamount;
	}

	public double getAmount() {
		return amount;
	}

	public double getDiscountAamount() {
		return discountAamount;
	}

	/**
	 * Orders by threshold only, so two tiers with the same amount compare as 0 whatever they
	 * deduct.
	 */
	@Override
	public int compareTo(FullDiscountEntity another) {
		return Double.compare(amount, another.amount);
	}
}
