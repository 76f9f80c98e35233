/*
 * Holds one activity's id, title, type, poster string and a single-activity flag, each with a
 * plain getter and setter that perform no checks.
 */
package com.veltanix.entity;

public class ActivityInfo {
	/**
	 * Stays 0 until setActivityId is called.
	 */
	private int ActivityId;
	private String ActivityTitle;
	private String ActivityType;
	private String ActivityPoster;
	/**
	 * Starts false, so an object that was never given a value reads as not single.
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
