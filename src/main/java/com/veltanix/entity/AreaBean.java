/*
 * Serializable holder for one area's id and name. It is filled from JSON by fastjson and turned
 * into city rows by JsonParserSide.getCityList.
 */
package com.veltanix.entity;

import java.io.Serializable;

/**
 * 城市下的一个区域（区、县），选择区域弹框用。
 */
public class AreaBean implements Serializable {

	private String AreaId;// 区域id
	private String AreaName;// 区域名称

	public String getAreaId() {
		return AreaId;
	}

	public void setAreaId(String areaId) {
		AreaId = areaId;
	}

	public String getAreaName() {
		return AreaName;
	}

	public void setAreaName(String areaName) {
		AreaName = areaName;
	}

}
