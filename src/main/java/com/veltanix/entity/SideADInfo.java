/*
 * Mutable holder of one advertisement with six String fields, a getter and setter for each, and
 * only the default constructor, so any field not set stays null.
 */
package com.veltanix.entity;

/**
 * 侧边广告栏实体类
 * 
 *
 */

public class SideADInfo {

	private String AdId;    
	private String AdType;      //广告类型
	private String AreaId;      //区域Id
	/**
	 * AdContent and AdImage have no checks, so any value, including null, is stored as given.
	 */
	private String AdContent;  
	private String AdImage;  
	private String AdContentType; //广告内容类型
	
	public String getAdId() {
		return AdId;
	}
	public void setAdId(String adId) {
		AdId = adId;
	}
	public String getAdType() {
		return AdType;
	}
	public void setAdType(String adType) {
		AdType = adType;
	}
	public String getAreaId() {
		return AreaId;
	}
	public void setAreaId(String areaId) {
		AreaId = areaId;
	}
	public String getAdContent() {
		return AdContent;
	}
	public void setAdContent(String adContent) {
		AdContent = adContent;
	}
	public String getAdImage() {
		return AdImage;
	}
	public void setAdImage(String adImage) {
		AdImage = adImage;
	}
	public String getAdContentType() {
		return AdContentType;
	}
	public void setAdContentType(String adContentType) {
		AdContentType = adContentType;
	}

	
	
	
}
