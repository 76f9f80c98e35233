package com.veltanix.company.manager.entity;

/*
 * 企业馆最新活动实体
 */
public class CompanyActivityEntity
{
    /**
     * Capitalized fields match the JSON keys that fastjson fills through these setters when the
     * activity list parses oResultContent. All values are kept as strings.
     */
    private String ActivityId;
    private String IsSingleActivity;
    private String ActivityType;
    private String ActivityTitle;
    private String ActivityPoster;
    private String ActivityHoldState;
    
    
    /**
     * True only on the placeholder row the activity list adds when page 1 returns 404. Every other
     * field of that row stays null.
     */
    private boolean ifNoContent = false;
    
    
    public boolean isIfNoContent()
    {
        return ifNoContent;
    }

    public void setIfNoContent(boolean ifNoContent)
    {
        this.ifNoContent = ifNoContent;
    }

    public String getActivityId()
    {
        return ActivityId;
    }

    public void setActivityId(String activityId)
    {
        ActivityId = activityId;
    }

    public String getIsSingleActivity()
    {
        return IsSingleActivity;
    }

    public void setIsSingleActivity(String isSingleActivity)
    {
        IsSingleActivity = isSingleActivity;
    }

    public String getActivityType()
    {
        return ActivityType;
    }

    public void setActivityType(String activityType)
    {
        ActivityType = activityType;
    }

    public String getActivityTitle()
    {
        return ActivityTitle;
    }

    public void setActivityTitle(String activityTitle)
    {
        ActivityTitle = activityTitle;
    }

    public String getActivityPoster()
    {
        return ActivityPoster;
    }

    public void setActivityPoster(String activityPoster)
    {
        ActivityPoster = activityPoster;
    }

    public String getActivityHoldState()
    {
        return ActivityHoldState;
    }

    public void setActivityHoldState(String activityHoldState)
    {
        ActivityHoldState = activityHoldState;
    }
    
    


}
