/*
 * Serializable record of an activity's id, title, type, apply time, audit state, content, poster
 * and single-activity marker, all strings with plain accessors.
 */
package com.veltanix.workbench.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so a computed one applies and shifts whenever the class shape
 * changes.
 */
public class VerifyActivity implements Serializable{
	/**
	 * No initializers, so unset fields are null, unlike SingleAndThemeActivity, where the same
	 * fields start empty.
	 */
	private String ActivityId;//活动Id
	private String ActivityTitle;//活动名称
	private String ActivityType;//活动类型
	private String ApplyTime;//报名时间
	/**
	 * Audit state is kept as text, so callers compare its string value.
	 */
	private String AuditState;//审核状态
	private String ActivityContent;//活动内容
	private String ActivityPoster;//活动海报
	private String IsSingleActivity;//是否是单个活动
	public String getActivityContent() {
		return ActivityContent;
	}
	public void setActivityContent(String activityContent) {
		ActivityContent = activityContent;
	}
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
	public String getApplyTime() {
		return ApplyTime;
	}
	public void setApplyTime(String applyTime) {
		ApplyTime = applyTime;
	}
	public String getAuditState() {
		return AuditState;
	}
	public void setAuditState(String auditState) {
		AuditState = auditState;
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
