/*
 * Holds one activity record: a numeric id, title, type, poster and a single-activity flag, each
 * with a plain getter and setter and no checks.
 */
package com.veltanix.reader.entity;

/**
 * @Description: 活动信息实体类
 */
public class ActivityInfo {

	private int ActivityId;

	private String ActivityTitle;

	private String ActivityType;

	private String ActivityPoster;

	/**
	 * Reads false until set, just as the id reads 0 and the strings read null.
	 */
	private boolean IsSingleActivity;

	public boolean isIsSingleActivity() {
		return IsSingleActivity;
	}

	public void setIsSingleActivity(boolean isSingleActivity) {
		IsSingleActivity = isSingleActivity;
	}

	public int getActivityId() {
		return ActivityId;
	}

	public void setActivityId(int activityId) {
		ActivityId = activityId;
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

	public String getActivityPoster() {
		return ActivityPoster;
	}

	public void setActivityPoster(String activityPoster) {
		ActivityPoster = activityPoster;
	}

}
