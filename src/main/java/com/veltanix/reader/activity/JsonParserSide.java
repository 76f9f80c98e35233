/*
 * Turns city-list JSON into rows for list adapters. Each row is one area as a map with the keys
 * "city" and "areaId".
 */
package com.veltanix.reader.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veltanix.entity.AreaBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 周边相关接口的解析
 */
public class JsonParserSide {

	/**
	 * 解析城市列表（/Area/GetAreaList/0、/Area/GetTopCities/0）：
	 * 每个城市一项，"city" 为城市名，"areaId" 为 AreaId；内容不是城市列表时返回 null
	 */
	public static ArrayList<HashMap<String, String>> getCityList(String json) {
		List<AreaBean> areas;
		try {
			JSONObject obj = JSON.parseObject(json);
			// oResultContent is parsed as a list of AreaBean. Bad JSON or a wrong shape throws and
			// returns null, and a missing field also gives null. An empty array gives an empty
			// list.
			areas = JSON.parseArray(obj.getString("oResultContent"), AreaBean.class);
		} catch (RuntimeException e) {
			return null;
		}
		if (areas == null) {
			return null;
		}
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (AreaBean area : areas) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("city", area.getAreaName());
			map.put("areaId", area.getAreaId());
			list.add(map);
		}
		return list;
	}
}
