/*
 * Mutable record of one borrowed book: its ids, name and cover, a time string, remaining days,
 * library, state and a display flag. Every field has a plain getter and setter and nothing is
 * computed, so RemainDay is never recalculated from BorrowTime here.
 */
package com.veltanix.entity;

public class MyRenewInfo {
	
	private String BookCode;
	/**
	 * BorrowId and BookId are ints while BookCode is a String, so an unset id reads as 0 rather
	 * than null.
	 */
	private int BorrowId;
	private int BookId;
	private String BookName;
	private String BookCover;
	private String BorrowTime;  //归还日期
	private int RemainDay;
	private int LibararyId;
	private String LibraryName;
	private String BorrowState;
	/**
	 * Defaults to false, and its getter uses the is- form, isShowRenew, rather than get-.
	 */
	private boolean ShowRenew;
	
	public String getBookCode() {
		return BookCode;
	}
	public void setBookCode(String bookCode) {
		BookCode = bookCode;
	}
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
	public int getRemainDay() {
		return RemainDay;
	}
	public void setRemainDay(int remainDay) {
		RemainDay = remainDay;
	}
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
	public String getBorrowState() {
		return BorrowState;
	}
	public void setBorrowState(String borrowState) {
		BorrowState = borrowState;
	}
	public boolean isShowRenew() {
		return ShowRenew;
	}
	public void setShowRenew(boolean showRenew) {
		ShowRenew = showRenew;
	}
	
	

	
	
	
	
}
