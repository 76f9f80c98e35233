/*
 * Pairs two strings, BookInfo and ApplyInfo, stored exactly as set with no parsing.
 */
package com.veltanix.entity;

public class ApplyInfo {

	//借阅申请详情的实体类
	private String BookInfo;
	private String ApplyInfo;

	public String getBookInfo() {
		return BookInfo;
	}

	public void setBookInfo(String bookInfo) {
		BookInfo = bookInfo;
	}

	public String getApplyInfo() {
		return ApplyInfo;
	}

	public void setApplyInfo(String applyInfo) {
		ApplyInfo = applyInfo;
	}
}
