/*
 * Holds a single showcase picture string with one getter and setter; it reads null until set.
 */
package com.veltanix.reader.entity;

/**
 * @Description: 首页广告栏实体类
 */
public class ShowCaseInfo {

	private String ShowcasePicture;

	public String getShowcasePicture() {
		return ShowcasePicture;
	}

	public void setShowcasePicture(String showcasePicture) {
		ShowcasePicture = showcasePicture;
	}
	
}
