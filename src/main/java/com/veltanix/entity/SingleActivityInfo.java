/*
 * Mutable holder of one activity's details, built either empty and filled by setters or in one
 * call through the ten-argument constructor. Every field is stored exactly as given and has its
 * own getter and setter.
 */
package com.veltanix.entity;

/**
 * 单个活动的json数据 包括活动标题、活动类型、活动内容、 所属图书馆名字、id、地址等等
 * 
 *
 */
public class SingleActivityInfo {

	private String acTitle;
	private String acType;
	private String acContent;
	private String libName;
	private String libId;
	/**
	 * Start and end times are plain Strings, and nothing here parses them or checks that startTime
	 * comes before endTime.
	 */
	private String startTime;
	private String endTime;
	private String address;
	private String acAreaId;
	private String acPosterUrl;

	/**
	 * Leaves all ten fields null until setters run.
	 */
	public SingleActivityInfo() {
		super();
	}

	/**
	 * Takes all ten values as Strings in field order. Because every parameter has the same type,
	 * swapping two arguments such as startTime and endTime still compiles and is stored without
	 * complaint.
	 */
	public SingleActivityInfo(String acTitle, String acType, String acContent,
			String libName, String libId, String startTime, String endTime,
			String address, String acAreaId, String acPosterUrl) {
		super();
		this.acTitle = acTitle;
		this.acType = acType;
		this.acContent = acContent;
		this.libName = libName;
		this.libId = libId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.address = address;
		this.acAreaId = acAreaId;
		this.acPosterUrl = acPosterUrl;
	}

	public String getAcTitle() {
		return acTitle;
	}

	public void setAcTitle(String acTitle) {
		this.acTitle = acTitle;
	}

	public String getAcType() {
		return acType;
	}

	public void setAcType(String acType) {
		this.acType = acType;
	}

	public String getAcContent() {
		return acContent;
	}

	public void setAcContent(String acContent) {
		this.acContent = acContent;
	}

	public String getLibName() {
		return libName;
	}

	public void setLibName(String libName) {
		this.libName = libName;
	}

	public String getLibId() {
		return libId;
	}

	public void setLibId(String libId) {
		this.libId = libId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAcAreaId() {
		return acAreaId;
	}

	public void setAcAreaId(String acAreaId) {
		this.acAreaId = acAreaId;
	}

	public String getAcPosterUrl() {
		return acPosterUrl;
	}

	public void setAcPosterUrl(String acPosterUrl) {
		this.acPosterUrl = acPosterUrl;
	}

}
