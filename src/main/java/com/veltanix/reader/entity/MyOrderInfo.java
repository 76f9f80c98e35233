/*
 * Holds one order record as private fields, each with a plain getter and setter and no checks. The
 * order id and creation time are strings that stay null until set, while the library id and book
 * total are ints that read 0 until set.
 */
package com.veltanix.reader.entity;

public class MyOrderInfo{
	
    private String OrderId;
    
    /**
     * Kept as text; no date parsing or format check happens here.
     */
    private String CreateTime;
    
    /** 所属图书馆id */
    private int InLibraryId;
    
    /** 所属图书馆名称 */
    private String InLibraryName;
    
    /** 封面图的图片地址 */
    private String BookCover;
    
    /** 订单中的图书总量 */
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

	/**
	 * An unset total and a real total of zero both read as 0.
	 */
	public int getTotalNumberOfBorrowBooks() {
		return TotalNumberOfBorrowBooks;
	}

	public void setTotalNumberOfBorrowBooks(int totalNumberOfBorrowBooks) {
		TotalNumberOfBorrowBooks = totalNumberOfBorrowBooks;
	}
    
}
