/*
 * Mutable holder for one activity entry with its title, type, content, poster, position, address,
 * area tag, library name and id, status text and distance. Each field has a plain getter and
 * setter, only the default constructor exists, and nothing is computed or checked, so unset
 * Strings stay null.
 */
package com.veltanix.entity;

/**
 * 侧边广告栏  图书馆查看更多活动信息实体类
 * 
 *
 */

public class SideMoreActivityInfo {

	private String ActivityContent; //活动内容
	/**
	 * ActivityID and ID are ints, so unset values read as 0, while SideActivityInfo keeps fields
	 * of the same names as Strings.
	 */
	private int ActivityID;  //活动ID
	private int ID;
	private String ActivityTitle;  //活动标题
	private String ActivityType;
	/**
	 * Position and InLibraryAddress are separate free-text fields, and neither is filled from the
	 * other.
	 */
	private String Position; //活动位置
	private String InLibraryAddress;  //在馆地理位置
	private String AreaTag;  //区域标签
	private String ActivityPoster;	//活动海报地址
	private String InLibraryName;  //在馆名字
	/**
	 * InLibraryId is a String that sits beside InLibraryName, but nothing enforces that the two
	 * describe the same library.
	 */
	private String InLibraryId;
	private String IsSingleActivity; //是否单个活动
	private String StatusText;				//活动状态
	
	public String getStatusText() {
		return StatusText;
	}
	public void setStatusText(String statusText) {
		StatusText = statusText;
	}
	public String getIsSingleActivity() {
		return IsSingleActivity;
	}
	public void setIsSingleActivity(String isSingleActivity) {
		IsSingleActivity = isSingleActivity;
	}
	public String getInLibraryId() {
		return InLibraryId;
	}
	public void setInLibraryId(String inLibraryId) {
		InLibraryId = inLibraryId;
	}
	/**
	 * This field is declared among the methods, and its place in the class body has no effect on
	 * the getDistance and setDistance pair below.
	 */
	private String Distance; //区域距离
	
	public String getInLibraryName() {
		return InLibraryName;
	}
	public void setInLibraryName(String inLibraryName) {
		InLibraryName = inLibraryName;
	}
	public String getDistance() {
		return Distance;
	}
	public void setDistance(String distance) {
		Distance = distance;
	}
	public String getActivityContent() {
		return ActivityContent;
	}
	public void setActivityContent(String activityContent) {
		ActivityContent = activityContent;
	}
	public int getActivityID() {
		return ActivityID;
	}
	public void setActivityID(int activityID) {
		ActivityID = activityID;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getActivityTitle() {
		return ActivityTitle;
	}
	public void setActivityTitle(String activityTitle) {
		ActivityTitle = activityTitle;
	}
	public String getActivityType() {
		return ActivityType;
	}
	public void setActivityType(String activityType) {
		ActivityType = activityType;
	}
	public String getPosition() {
		return Position;
	}
	public void setPosition(String position) {
		Position = position;
	}
	public String getInLibraryAddress() {
		return InLibraryAddress;
	}
	public void setInLibraryAddress(String inLibraryAddress) {
		InLibraryAddress = inLibraryAddress;
	}
	public String getAreaTag() {
		return AreaTag;
	}
	public void setAreaTag(String areaTag) {
		AreaTag = areaTag;
	}
	public String getActivityPoster() {
		return ActivityPoster;
	}
	public void setActivityPoster(String activityPoster) {
		ActivityPoster = activityPoster;
	}
	
	
}
