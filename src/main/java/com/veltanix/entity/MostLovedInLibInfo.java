/*
 * Plain mutable holder for one library entry, with private fields, a getter and setter pair for
 * each, and two constructors that fill different subsets of the fields. Nothing is validated or
 * derived, so a caller reads back exactly what was last stored.
 */
package com.veltanix.entity;

/**
 * 馆内最受欢迎书单的图书馆信息
 * 
 *
 */

public class MostLovedInLibInfo {

	private String libraryId;
	private String distance; // 距离
	private String libName; // 图书馆名字
	private String areaTag; // 区域标签
	private String libType; // 图书馆的类型
	private String totalNumberOfBooks; // 总的书籍数量
	private String libLogoUrl; // 图书馆图标url
	private double lon; // 图书馆经纬度
	private double lat;

	public MostLovedInLibInfo() {
		super();
	}

	/**
	 * Sets only the name, distance, logo URL and id, leaving libType, areaTag and
	 * totalNumberOfBooks null and lon and lat at 0.0. The parameter order differs from the field
	 * order and all four are Strings, so swapped arguments still compile.
	 */
	public MostLovedInLibInfo(String libName, String distance,
			String libLogoUrl, String libraryId) {
		super();
		this.libName = libName;
		this.distance = distance;
		this.libLogoUrl = libLogoUrl;
		this.libraryId = libraryId;
	}

	/**
	 * Sets the descriptive fields and coordinates but leaves libraryId and distance null. lon
	 * comes before lat and both are doubles, so a swap compiles silently.
	 */
	public MostLovedInLibInfo(String libName, String libType,
			String totalNumberOfBooks, String areaTag, String libLogoUrl,
			double lon, double lat) {
		super();
		this.libName = libName;
		this.libType = libType;
		this.totalNumberOfBooks = totalNumberOfBooks;
		this.areaTag = areaTag;
		this.libLogoUrl = libLogoUrl;
		this.lon = lon;
		this.lat = lat;
	}

	public String getLibraryId() {
		return libraryId;
	}

	public void setLibraryId(String libraryId) {
		this.libraryId = libraryId;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLibName() {
		return libName;
	}

	public void setLibName(String libName) {
		this.libName = libName;
	}

	public String getLibType() {
		return libType;
	}

	public void setLibType(String libType) {
		this.libType = libType;
	}

	public String getTotalNumberOfBooks() {
		return totalNumberOfBooks;
	}

	public void setTotalNumberOfBooks(String totalNumberOfBooks) {
		this.totalNumberOfBooks = totalNumberOfBooks;
	}

	public String getAreaTag() {
		return areaTag;
	}

	public void setAreaTag(String areaTag) {
		this.areaTag = areaTag;
	}

	public String getLibLogoUrl() {
		return libLogoUrl;
	}

	public void setLibLogoUrl(String libLogoUrl) {
		this.libLogoUrl = libLogoUrl;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}
}
