package com.veltanix.company.manager.entity;

/**
 * One recommended book with its recommender and reason. Every value, including the link and image
 * path, is kept as a plain string.
 */
public class RecommendBookDetail
{
   private String RecommendId;
   private String BookName;
   private String BookAuthor;
   /**
    * The accessor names keep the underscore, so property-based mapping sees Book_ImgPath and
    * Book_Concern. Renaming them changes those names.
    */
   private String Book_ImgPath;
   private String Book_Concern;
   /**
    * RecommendPople stays as spelled for the same reason.
    */
   private String RecommendPople;
   private String BookLink;
   private String RecommendReason;
   
   public String getRecommendId()
    {
        return RecommendId;
    }
    public void setRecommendId(String recommendId)
    {
        RecommendId = recommendId;
    }
    public String getBookName()
    {
        return BookName;
    }
    public void setBookName(String bookName)
    {
        BookName = bookName;
    }
    public String getBookAuthor()
    {
        return BookAuthor;
    }
    public void setBookAuthor(String bookAuthor)
    {
        BookAuthor = bookAuthor;
    }
    public String getBook_ImgPath()
    {
        return Book_ImgPath;
    }
    public void setBook_ImgPath(String book_ImgPath)
    {
        Book_ImgPath = book_ImgPath;
    }
    public String getBook_Concern()
    {
        return Book_Concern;
    }
    public void setBook_Concern(String book_Concern)
    {
        Book_Concern = book_Concern;
    }
    public String getRecommendPople()
    {
        return RecommendPople;
    }
    public void setRecommendPople(String recommendPople)
    {
        RecommendPople = recommendPople;
    }
    public String getBookLink()
    {
        return BookLink;
    }
    public void setBookLink(String bookLink)
    {
        BookLink = bookLink;
    }
    public String getRecommendReason()
    {
        return RecommendReason;
    }
    public void setRecommendReason(String recommendReason)
    {
        RecommendReason = recommendReason;
    }
    
}
