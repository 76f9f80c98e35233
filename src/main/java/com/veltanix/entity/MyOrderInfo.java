/*
 * Mutable record for one order with a getter and setter per field and only the default
 * constructor, so unset Strings read as null and unset ints as 0.
 */
package com.veltanix.entity;

public class MyOrderInfo {
	
	/**
	 * Fields start with a capital and setter parameters with a lower-case letter, so each setter
	 * assigns the field without this. A parameter given the field's exact name would turn that
	 * assignment into a self-assignment.
	 */
	private String OrderId;
	private String CreateTime;
	private int InLibraryId;
	private String InLibraryName;
	private String BookCover;
	private int TotalNumberOfBorrowBooks;
	
	public String getOrderId() {
		return OrderId;
	}
	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public int getInLibraryId() {
		return InLibraryId;
	}
	public void setInLibraryId(int inLibraryId) {
		InLibraryId = inLibraryId;
	}
	public String getInLibraryName() {
		return InLibraryName;
	}
	public void setInLibraryName(String inLibraryName) {
		InLibraryName = inLibraryName;
	}
	public String getBookCover() {
		return BookCover;
	}
	public void setBookCover(String bookCover) {
		BookCover = bookCover;
	}
	public int getTotalNumberOfBorrowBooks() {
		return TotalNumberOfBorrowBooks;
	}
	public void setTotalNumberOfBorrowBooks(int totalNumberOfBorrowBooks) {
		TotalNumberOfBorrowBooks = totalNumberOfBorrowBooks;
	}
	
	
}
