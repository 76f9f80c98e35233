package com.veltanix.reader.entity;

/**
 * An activity entry with the library that hosts it. Every field, including the ids and the
 * single-activity flag, is a String.
 */
public class SideActivityInfo {
	/**
	 * ID and ActivityID are two separate ids, and this class does not define how they relate.
	 */
	private String ID;
	private String AreaTag;
	private String InLibraryAddress;
	private String InLibraryName;
	private String InLibraryId;
	private String ActivityType;
	private String ActivityTitle;
	private String ActivityContent;
	/**
	 * Holds "true" or "false" as text, while ActivityInfo stores the same flag as a boolean.
	 * Boolean.parseBoolean treats anything except "true", in any case, as false.
	 */
	private String IsSingleActivity;//true  false
	/**
	 * A String here but an int in ActivityInfo, so matching the two needs a conversion.
	 */
	private String ActivityID;
	private String ActivityPoster;
	/** 距离值 */
	private String Distance;

	/**
	 * @return the iD
	 */
	public String getID() {
		return ID;
	}
	/**
	 * @param iD the iD to set
	 */
	public void setID(String iD) {
		ID = iD;
	}
	/**
	 * @return the areaTag
	 */
	public String getAreaTag() {
		return AreaTag;
	}
	/**
	 * @param areaTag the areaTag to set
	 */
	public void setAreaTag(String areaTag) {
		AreaTag = areaTag;
	}
	/**
	 * @return the inLibraryAddress
	 */
	public String getInLibraryAddress() {
		return InLibraryAddress;
	}
	/**
	 * @param inLibraryAddress the inLibraryAddress to set
	 */
	public void setInLibraryAddress(String inLibraryAddress) {
		InLibraryAddress = inLibraryAddress;
	}
	/**
	 * @return the inLibraryName
	 */
	public String getInLibraryName() {
		return InLibraryName;
	}
	/**
	 * @param inLibraryName the inLibraryName to set
	 */
	public void setInLibraryName(String inLibraryName) {
		InLibraryName = inLibraryName;
	}
	/**
	 * @return the inLibraryId
	 */
	public String getInLibraryId() {
		return InLibraryId;
	}
	/**
	 * @param inLibraryId the inLibraryId to set
	 */
	public void setInLibraryId(String inLibraryId) {
		InLibraryId = inLibraryId;
	}
	/**
	 * @return the activityType
	 */
	public String getActivityType() {
		return ActivityType;
	}
	/**
	 * @param activityType the activityType to set
	 */
	public void setActivityType(String activityType) {
		ActivityType = activityType;
	}
	/**
	 * @return the activityTitle
	 */
	public String getActivityTitle() {
		return ActivityTitle;
	}
	/**
	 * @param activityTitle the activityTitle to set
	 */
	public void setActivityTitle(String activityTitle) {
		ActivityTitle = activityTitle;
	}
	/**
	 * @return the activityContent
	 */
	public String getActivityContent() {
		return ActivityContent;
	}
	/**
	 * @param activityContent the activityContent to set
	 */
	public void setActivityContent(String activityContent) {
		ActivityContent = activityContent;
	}
	/**
	 * @return the isSingleActivity
	 */
	public String getIsSingleActivity() {
		return IsSingleActivity;
	}
	/**
	 * @param isSingleActivity the isSingleActivity to set
	 */
	public void setIsSingleActivity(String isSingleActivity) {
		IsSingleActivity = isSingleActivity;
	}
	/**
	 * @return the activityID
	 */
	public String getActivityID() {
		return ActivityID;
	}
	/**
	 * @param activityID the activityID to set
	 */
	public void setActivityID(String activityID) {
		ActivityID = activityID;
	}
	/**
	 * @return the activityPoster
	 */
	public String getActivityPoster() {
		return ActivityPoster;
	}
	/**
	 * @param activityPoster the activityPoster to set
	 */
	public void setActivityPoster(String activityPoster) {
		ActivityPoster = activityPoster;
	}
	/**
	 * @return the distance
	 */
	public String getDistance() {
		// Distance stays text with no unit fixed here, and it is null until set.
		return Distance;
	}
	/**
	 * @param distance the distance to set
	 */
	public void setDistance(String distance) {
		Distance = distance;
	}
	
	
}
