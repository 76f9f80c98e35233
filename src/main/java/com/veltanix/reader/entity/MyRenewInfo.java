/*
 * Holds one borrowed-book record for renewal: ids, name, cover, borrow time, days left, owning
 * library, borrow state and a button flag. Each field has a plain getter and setter with no
 * checks, so int fields read 0, strings null and the flag false until they are set.
 */
package com.veltanix.reader.entity;

public class MyRenewInfo{

    /** 用户借阅主键*/
    private int BorrowId;
    
    /** 图书ID*/
    private int BookId;
    
    /** 图书名称*/
    private String BookName;
    
    /** 图书的图片地址*/
    private String BookCover;
    
    /** 借阅时间*/
    private String BorrowTime;
    
    /** 剩余借阅天数*/
    private int RemainDay;

    public int getBorrowId() {
		return BorrowId;
	}

	public void setBorrowId(int borrowId) {
		BorrowId = borrowId;
	}

	public int getBookId() {
		return BookId;
	}

	public void setBookId(int bookId) {
		BookId = bookId;
	}

	public String getBookName() {
		return BookName;
	}

	public void setBookName(String bookName) {
		BookName = bookName;
	}

	public String getBookCover() {
		return BookCover;
	}

	public void setBookCover(String bookCover) {
		BookCover = bookCover;
	}

	public String getBorrowTime() {
		return BorrowTime;
	}

	public void setBorrowTime(String borrowTime) {
		BorrowTime = borrowTime;
	}

	/**
	 * An int, so a record that was never set and one with zero days left look the same.
	 */
	public int getRemainDay() {
		return RemainDay;
	}

	public void setRemainDay(int remainDay) {
		RemainDay = remainDay;
	}

	/**
	 * The accessors from here on use fields declared at the end of the class; Java allows a method
	 * to use a field declared later in the body.
	 */
	public int getLibararyId() {
		return LibararyId;
	}

	public void setLibararyId(int libararyId) {
		LibararyId = libararyId;
	}

	public String getLibraryName() {
		return LibraryName;
	}

	public void setLibraryName(String libraryName) {
		LibraryName = libraryName;
	}

	/**
	 * Compare this text with equals, not ==, since two equal strings need not be the same object.
	 */
	public String getBorrowState() {
		return BorrowState;
	}

	public void setBorrowState(String borrowState) {
		BorrowState = borrowState;
	}

	/**
	 * Reads false until setShowRenew is called, so the button stays hidden by default.
	 */
	public boolean isShowRenew() {
		return ShowRenew;
	}

	public void setShowRenew(boolean showRenew) {
		ShowRenew = showRenew;
	}

	/**借阅图书所属的图书馆id*/
    private int LibararyId;
    
    /** 借阅图书所属的图书馆 */
    private String LibraryName;
    
    /** 是否允许续借，"正常"代表可续借*/
    private String BorrowState;
    
    /** 标记是否显示借阅按钮 */
    private boolean ShowRenew;
}
