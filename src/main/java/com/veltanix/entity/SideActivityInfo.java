/*
 * Mutable holder of one activity together with its library and location: ids, names, coordinates,
 * area tag, activity text, poster and a distance. Every field has a plain getter and setter, only
 * the default constructor exists, and nothing is derived, so Distance is not computed from
 * Longitude and Latitude here.
 */
package com.veltanix.entity;

/**
 * 侧边广告栏 活动信息实体类
 * 
 *
 */

public class SideActivityInfo {
	
	private String InLibraryAddress;  //在馆地理位置
	private String LibraryName;  //图书馆名字
	/**
	 * LibraryId and InLibraryId are separate Strings, and nothing here ties one to the other.
	 */
	private String LibraryId;	//图书馆id
	/**
	 * Coordinates are doubles that default to 0.0, so an unset position cannot be told apart from
	 * a real point at 0.0.
	 */
	private double Longitude;	//经度
	private double Latitude;	//纬度
	/**
	 * ActivityID and ID are both Strings here, while SideMoreActivityInfo holds fields of the same
	 * names as ints, so copying between the two classes needs parsing.
	 */
	private String ActivityID;  //活动ID
	private String ID;
	private String AreaTag;  	//区域标签
	private String InLibraryName;  //在馆名字
	private String InLibraryId;  //在馆Id
	private String ActivityType; //活动类型
	private String ActivityTitle;  //活动标题
	private String ActivityContent; //活动内容
	/**
	 * Kept as a String rather than a boolean, so no true/false conversion happens here, and its
	 * getter is named getIsSingleActivity.
	 */
	private String IsSingleActivity; //是否单个活动
	private String ActivityPoster;	//活动海报地址
	
	/**
	 * Stored as text, so any units or formatting come from whoever sets it.
	 */
	private String Distance; //区域距离
	
	
	public String getLibraryName() {
		return LibraryName;
	}
	public void setLibraryName(String libraryName) {
		LibraryName = libraryName;
	}
	public String getLibraryId() {
		return LibraryId;
	}
	public void setLibraryId(String libraryId) {
		LibraryId = libraryId;
	}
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
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getAreaTag() {
		return AreaTag;
	}
	public void setAreaTag(String areaTag) {
		AreaTag = areaTag;
	}
	public String getInLibraryAddress() {
		return InLibraryAddress;
	}
	public void setInLibraryAddress(String inLibraryAddress) {
		InLibraryAddress = inLibraryAddress;
	}
	public String getInLibraryName() {
		return InLibraryName;
	}
	public void setInLibraryName(String inLibraryName) {
		InLibraryName = inLibraryName;
	}
	public String getInLibraryId() {
		return InLibraryId;
	}
	public void setInLibraryId(String inLibraryId) {
		InLibraryId = inLibraryId;
	}
	public String getActivityType() {
		return ActivityType;
	}
	public void setActivityType(String activityType) {
		ActivityType = activityType;
	}
	public String getActivityTitle() {
		return ActivityTitle;
	}
	public void setActivityTitle(String activityTitle) {
		ActivityTitle = activityTitle;
	}
	public String getActivityContent() {
		return ActivityContent;
	}
	public void setActivityContent(String activityContent) {
		ActivityContent = activityContent;
	}
	public String getIsSingleActivity() {
		return IsSingleActivity;
	}
	public void setIsSingleActivity(String isSingleActivity) {
		IsSingleActivity = isSingleActivity;
	}
	public String getActivityID() {
		return ActivityID;
	}
	public void setActivityID(String activityID) {
		ActivityID = activityID;
	}
	public String getActivityPoster() {
		return ActivityPoster;
	}
	public void setActivityPoster(String activityPoster) {
		ActivityPoster = activityPoster;
	}
	public String getDistance() {
		return Distance;
	}
	public void setDistance(String distance) {
		Distance = distance;
	}
	
	
	
	
	
}
