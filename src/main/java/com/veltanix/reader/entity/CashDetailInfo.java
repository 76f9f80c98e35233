package com.veltanix.reader.entity;

/**
 * One payment record. Amount, state, type and time are all raw Strings, so any arithmetic or date
 * sorting needs parsing first.
 */
public class CashDetailInfo {
	private String PayCount;
	private String PayStates;
	private String PayType;
	private String PayTime;
	/**
	 * @return the payCount
	 */
	public String getPayCount() {
		return PayCount;
	}
	/**
	 * @param payCount the payCount to set
	 */
	public void setPayCount(String payCount) {
		PayCount = payCount;
	}
	/**
	 * @return the payStates
	 */
	public String getPayStates() {
		return PayStates;
	}
	/**
	 * @param payStates the payStates to set
	 */
	public void setPayStates(String payStates) {
		PayStates = payStates;
	}
	/**
	 * @return the payType
	 */
	public String getPayType() {
		return PayType;
	}
	/**
	 * @param payType the payType to set
	 */
	public void setPayType(String payType) {
		PayType = payType;
	}
	/**
	 * @return the payTime
	 */
	public String getPayTime() {
		return PayTime;
	}
	/**
	 * @param payTime the payTime to set
	 */
	public void setPayTime(String payTime) {
		PayTime = payTime;
	}
}
