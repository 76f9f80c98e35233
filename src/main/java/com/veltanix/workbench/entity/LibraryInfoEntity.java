/*
 * Serializable holder of one library station's cover, name, logo, area tag, address, phone and
 * intro text, plus its id and its window, book and activity counts. It offers plain accessors and
 * a toString that prints every field in declaration order.
 */
package com.veltanix.workbench.entity;

import java.io.Serializable;

public class LibraryInfoEntity implements Serializable{
	/**
	 * Fixed so serialized instances stay readable after compatible class edits; changing it makes
	 * older serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 74895747L;
	
	/**
	 * String fields default to null until set.
	 */
	private String InLibraryConver;//首页图片
	/**
	 * The int counts and id default to 0 when never set, so 0 cannot be told apart from missing
	 * data.
	 */
	private int WindowCount;//橱窗数量
	private int InLibraryId;//驿站Id
	private String InLibraryName;//驿站名称
	private String InLibraryLogo;//驿站Logo
	private int InLibraryBooksCount;// 驿站图书数量
	private int ActivityCount; // 驿站活动数量
	private String AreaTag;//区域标签
	private String Address;//驿站地址
	private String StoresTel;//驿站电话
	private String InLibraryIntro;//驿站介绍
	
	
	
	/**
	 * Getter and setter names follow the field names, including the spelling Conver.
	 */
	public String getInLibraryConver() {
		return InLibraryConver;
	}
	public void setInLibraryConver(String inLibraryConver) {
		InLibraryConver = inLibraryConver;
	}
	public int getWindowCount() {
		return WindowCount;
	}
	public void setWindowCount(int windowCount) {
		WindowCount = windowCount;
	}
	public int getInLibraryId() {
		return InLibraryId;
	}
	public void setInLibraryId(int inLibraryId) {
		InLibraryId = inLibraryId;
	}
	public String getInLibraryName() {
		return InLibraryName;
	}
	public void setInLibraryName(String inLibraryName) {
		InLibraryName = inLibraryName;
	}
	public String getInLibraryLogo() {
		return InLibraryLogo;
	}
	public void setInLibraryLogo(String inLibraryLogo) {
		InLibraryLogo = inLibraryLogo;
	}
	public int getInLibraryBooksCount() {
		return InLibraryBooksCount;
	}
	public void setInLibraryBooksCount(int inLibraryBooksCount) {
		InLibraryBooksCount = inLibraryBooksCount;
	}
	public int getActivityCount() {
		return ActivityCount;
	}
	public void setActivityCount(int activityCount) {
		ActivityCount = activityCount;
	}
	public String getAreaTag() {
		return AreaTag;
	}
	public void setAreaTag(String areaTag) {
		AreaTag = areaTag;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getStoresTel() {
		return StoresTel;
	}
	public void setStoresTel(String storesTel) {
		StoresTel = storesTel;
	}
	public String getInLibraryIntro() {
		return InLibraryIntro;
	}
	public void setInLibraryIntro(String inLibraryIntro) {
		InLibraryIntro = inLibraryIntro;
	}
	/**
	 * Builds one line holding all eleven fields; null strings print as null rather than throwing.
	 */
	@Override
	public String toString() {
		return "LibraryInfoEntity [InLibraryConver=" + InLibraryConver
				+ ", WindowCount=" + WindowCount + ", InLibraryId="
				+ InLibraryId + ", InLibraryName=" + InLibraryName
				+ ", InLibraryLogo=" + InLibraryLogo + ", InLibraryBooksCount="
				+ InLibraryBooksCount + ", ActivityCount=" + ActivityCount
				+ ", AreaTag=" + AreaTag + ", Address=" + Address
				+ ", StoresTel=" + StoresTel + ", InLibraryIntro="
				+ InLibraryIntro + "]";
	}
	
	
}
