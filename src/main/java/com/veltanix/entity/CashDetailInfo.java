/*
 * Holds one payment record as four strings, PayCount, PayStates, PayType and PayTime, stored as
 * given; nothing here parses amounts or times, so callers must convert them themselves.
 */
package com.veltanix.entity;

public class CashDetailInfo {

	private String PayCount;
	private String PayStates;
	private String PayType;
	private String PayTime;
	
	public String getPayCount() {
		return PayCount;
	}
	public void setPayCount(String payCount) {
		PayCount = payCount;
	}
	public String getPayStates() {
		return PayStates;
	}
	public void setPayStates(String payStates) {
		PayStates = payStates;
	}
	public String getPayType() {
		return PayType;
	}
	public void setPayType(String payType) {
		PayType = payType;
	}
	public String getPayTime() {
		return PayTime;
	}
	public void setPayTime(String payTime) {
		PayTime = payTime;
	}
	
	
}
