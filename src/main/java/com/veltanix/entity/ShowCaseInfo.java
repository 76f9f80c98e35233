/*
 * Holds one showcase entry as a picture String and a url String, each read and written through a
 * plain accessor pair.
 */
package com.veltanix.entity;

/**
 * 首页滚动栏实体类
 * 
 *
 */

public class ShowCaseInfo {

	private String ShowcasePicture;
	private String url;

	public String getShowcasePicture() {
		return ShowcasePicture;
	}

	public void setShowcasePicture(String showcasePicture) {
		ShowcasePicture = showcasePicture;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	
}
