/*
 * Data holder for one location, carrying two sets of identity fields: the InLibrary ones, and the
 * Library ones with sponsor, offer, area tag, logo, counts and address. It also holds position
 * data and event flags. Values are stored as set, with no checks or derivation, so Distance and
 * Position do not follow from Longitude and Latitude.
 */
package com.veltanix.entity;

public class InLibInfo {
	// 查馆查询返回图书馆信息的实体类
	private String InLibraryId;

	/**
	 * These accessors come before the field declarations, which Java allows because fields are
	 * visible throughout the class body.
	 */
	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	/**
	 * A boolean flag, while IsEventToday below is kept as a string.
	 */
	private boolean Activity;

	private String InLibraryName;

	private String InLibraryLogo;

	/**
	 * Both coordinates default to 0.0 until set.
	 */
	private double Longitude;

	private double Latitude;

	// 查馆信息返回的
	private String LibraryId;

	private String LibraryName;

	private String Subject;// 赞助单位

	private String Preferential;// 优惠信息

	private String AreaTag;

	private String LibraryLogo;

	/**
	 * Counts such as this one and StatictsCount are strings, so numeric use requires parsing.
	 */
	private String TotalNumberOfBooks;

	private String StatictsCount;

	private String Address;

	// 定位信息
	private String AreaId;

	private String Distance;

	private String Position;

	/**
	 * Free text; this class places no limit on its value.
	 */
	private String Type;
	private String IsEventToday;

	public boolean isActivity() {
		return Activity;
	}

	public void setActivity(boolean activity) {
		Activity = activity;
	}

	public String getInLibraryId() {
		return InLibraryId;
	}

	public void setInLibraryId(String inLibraryId) {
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

	public String getLibraryId() {
		return LibraryId;
	}

	public void setLibraryId(String libraryId) {
		LibraryId = libraryId;
	}

	public String getLibraryName() {
		return LibraryName;
	}

	public void setLibraryName(String libraryName) {
		LibraryName = libraryName;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getPreferential() {
		return Preferential;
	}

	public void setPreferential(String preferential) {
		Preferential = preferential;
	}

	public String getAreaTag() {
		return AreaTag;
	}

	public void setAreaTag(String areaTag) {
		AreaTag = areaTag;
	}

	public String getLibraryLogo() {
		return LibraryLogo;
	}

	public void setLibraryLogo(String libraryLogo) {
		LibraryLogo = libraryLogo;
	}

	public String getTotalNumberOfBooks() {
		return TotalNumberOfBooks;
	}

	public void setTotalNumberOfBooks(String totalNumberOfBooks) {
		TotalNumberOfBooks = totalNumberOfBooks;
	}

	public String getStatictsCount() {
		return StatictsCount;
	}

	public void setStatictsCount(String statictsCount) {
		StatictsCount = statictsCount;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getAreaId() {
		return AreaId;
	}

	public void setAreaId(String areaId) {
		AreaId = areaId;
	}

	public String getDistance() {
		return Distance;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	public String getPosition() {
		return Position;
	}

	public void setPosition(String position) {
		Position = position;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getIsEventToday() {
		return IsEventToday;
	}

	public void setIsEventToday(String isEventToday) {
		IsEventToday = isEventToday;
	}
}
