/*
 * Serializable record for a single or themed activity. It carries every field of AllActivity and
 * VerifyActivity, plus proposer and contact names and numbers, creation time, an applied marker
 * and a no-content flag. Each string starts as the empty string, so getters return "" instead of
 * null until a setter stores something else. Setters assign the reference unchecked, so passing
 * null still yields null later.
 */
package com.veltanix.workbench.entity;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID the runtime computes one from the class structure, so adding
 * or removing members changes it.
 */
public class SingleAndThemeActivity implements Serializable{
	private String ActivityId = "";//活动Id
	private String ActivityTitle = "";//活动名称
	private String ActivityType = "";//活动类型
	/**
	 * Times remain raw strings with no parsing, so their format is whatever the setter received.
	 */
	private String StartTime = "";//开始时间
	private String EndTime = "";//结束时间
	private String ActivityState = "";//报名状态
	private String ActivityPoster = "";//活动海报
	private String IsSingleActivity = "";//是否是单个活动（单活动，主题活动）
	private String ApplyTime = "";//报名时间
	private String AuditState = "";//审核状态
	private String ActivityContent = "";//活动内容
	private String ActivityProposerName = "";//活动发起人姓名
	private String ActivityProposerContactNum = "";//活动发起人联系电话
	/**
	 * Two separate phone fields exist, the proposer's number and the contact's number, and each is
	 * set on its own.
	 */
	private String ContacterPhoneNum = "";//联系人联系电话
	private String Contacter = "";//联系人姓名
	private String CreateTime = "";//活动创建时间
	/**
	 * Applied state is text, so callers compare string values.
	 */
	private String IsApplied = "";//是否报名过了
	/**
	 * The only non-string field; it defaults to false and has no empty-string initializer.
	 */
	private boolean ifNoContent;
	
	
	public boolean isIfNoContent() {
		return ifNoContent;
	}
	public void setIfNoContent(boolean ifNoContent) {
		this.ifNoContent = ifNoContent;
	}
	/**
	 * Accessors are grouped by field rather than in declaration order; each simply returns or
	 * assigns its field.
	 */
	public String getIsApplied() {
		return IsApplied;
	}
	public void setIsApplied(String isApplied) {
		IsApplied = isApplied;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getContacterPhoneNum() {
		return ContacterPhoneNum;
	}
	public void setContacterPhoneNum(String contacterPhoneNum) {
		ContacterPhoneNum = contacterPhoneNum;
	}
	public String getContacter() {
		return Contacter;
	}
	public void setContacter(String contacter) {
		Contacter = contacter;
	}
	public String getActivityProposerName() {
		return ActivityProposerName;
	}
	public void setActivityProposerName(String activityProposerName) {
		ActivityProposerName = activityProposerName;
	}
	public String getActivityProposerContactNum() {
		return ActivityProposerContactNum;
	}
	public void setActivityProposerContactNum(String activityProposerContactNum) {
		ActivityProposerContactNum = activityProposerContactNum;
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
	public String getActivityContent() {
		return ActivityContent;
	}
	public void setActivityContent(String activityContent) {
		ActivityContent = activityContent;
	}
	
	
}
