/*
 * Holds one side advertisement as six string fields, each with a plain getter and setter and no
 * checks, so every field reads null until set.
 */
package com.veltanix.reader.entity;

/** 首页右侧广告实体类 **/

public class SideADInfo {

	private String AdId;
	private String AdType;
	private String AreaId;
	private String AdContentType;
	private String AdContent;
	private String AdImage;

	public String getAdId() {
		return AdId;
	}

	public void setAdId(String adId) {
		this.AdId = adId;
	}

	public String getAdType() {
		return AdType;
	}

	public void setAdType(String adType) {
		this.AdType = adType;
	}

	public String getAreaId() {
		return AreaId;
	}

	public void setAreaId(String areaId) {
		this.AreaId = areaId;
	}

	public String getAdContent() {
		return AdContent;
	}

	public void setAdContent(String adContent) {
		this.AdContent = adContent;
	}

	public String getAdImage() {
		return AdImage;
	}

	public void setAdImage(String adImage) {
		this.AdImage = adImage;
	}

	public String getAdContentType() {
		return AdContentType;
	}

	/**
	 * This setter assigns without "this", with the same effect as the others, since the lower-case
	 * parameter name does not shadow the field.
	 */
	public void setAdContentType(String adContentType) {
		AdContentType = adContentType;
	}

}
