package com.veltanix.company.manager.entity;

/*
 * 公司后台按类别推荐信息
 */
public class RecommendBookGroup
{
    private String BookClassId;
    private String BookClassName;
    /**
     * Count is held as a string, so callers parse it themselves.
     */
    private String Count;
    /**
     * BookInfo is one string for the group's books, not a list.
     */
    private String BookInfo;
    
    public String getBookClassId()
    {
        return BookClassId;
    }
    public void setBookClassId(String bookClassId)
    {
        BookClassId = bookClassId;
    }
    public String getBookClassName()
    {
        return BookClassName;
    }
    public void setBookClassName(String bookClassName)
    {
        BookClassName = bookClassName;
    }
    public String getCount()
    {
        return Count;
    }
    public void setCount(String count)
    {
        Count = count;
    }
    public String getBookInfo()
    {
        return BookInfo;
    }
    public void setBookInfo(String bookInfo)
    {
        BookInfo = bookInfo;
    }
    
   
    
    

}
