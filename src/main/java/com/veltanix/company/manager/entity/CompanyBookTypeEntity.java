package com.veltanix.company.manager.entity;

/**
 * A book class code with its display text. The empty constructor lets an instance be created first
 * and filled through the setters.
 */
public class CompanyBookTypeEntity
{
    private String BookClass;
    private String BookClassText;
    
    public CompanyBookTypeEntity(){};
    
    public CompanyBookTypeEntity(String BookClass,String BookClassText)
    {
        this.BookClass = BookClass;
        this.BookClassText = BookClassText;
    }
    
    
    public String getBookClass()
    {
        return BookClass;
    }
    public void setBookClass(String bookClass)
    {
        BookClass = bookClass;
    }
    public String getBookClassText()
    {
        return BookClassText;
    }
    public void setBookClassText(String bookClassText)
    {
        BookClassText = bookClassText;
    }
    
}
