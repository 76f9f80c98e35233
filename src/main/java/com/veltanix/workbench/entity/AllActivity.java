/*
 * Plain holder for an activity's id, title, type, times, sign-up state, poster and single-activity
 * marker. Every value is kept as a string, and the getters and setters assign without checks.
 */
package com.veltanix.workbench.entity;

public class AllActivity {
	private String ActivityId;//活动Id
	private String ActivityTitle;//活动名称
	private String ActivityType;//活动类型
	/**
	 * Start and end times stay raw strings; nothing here parses or compares them.
	 */
	private String StartTime;//开始时间
	private String EndTime;//结束时间
	/**
	 * Unset fields are null, unlike the empty-string defaults in SingleAndThemeActivity.
	 */
	private String ActivityState;//报名状态
	private String ActivityPoster;//活动海报
	/**
	 * A string rather than a boolean, so callers must compare its text.
	 */
	private String IsSingleActivity;//是否是单个活动
	public String getActivityId() {
		return ActivityId;
	}
	public void setActivityId(String activityId) {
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
	public String getStartTime() {
		return StartTime;
	}
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public String getActivityState() {
		return ActivityState;
	}
	public void setActivityState(String activityState) {
		ActivityState = activityState;
	}
	public String getActivityPoster() {
		return ActivityPoster;
	}
	public void setActivityPoster(String activityPoster) {
		ActivityPoster = activityPoster;
	}
	public String getIsSingleActivity() {
		return IsSingleActivity;
	}
	public void setIsSingleActivity(String isSingleActivity) {
		IsSingleActivity = isSingleActivity;
	}
	
}
