/*
 * Holds book data in groups: identity and cover, due date and validity, category, location with
 * distance and coordinates, and the return-application result with remaining days and a scan flag.
 * Nearly every field is a string stored as given; only the coordinates, RemainDay and ScanFlag
 * have other types. Because the class implements Serializable, any field added here must itself be
 * serializable.
 */
package com.veltanix.entity;

import java.io.Serializable;

public class BookInfo implements Serializable {

	// 图书信息的实体类
	private String BookCode;// 条码

	/**
	 * An id string, unlike BorrowCartBookInfo.book_id, which is an int.
	 */
	private String BookId;// 图书id

	/**
	 * A URL string, whereas BorrowCartBookInfo can also carry the cover as bytes.
	 */
	private String BookCover;// 图书封面URL

	private String BookName;// 图书名称

	private String BookAuthor;// 图书作者

	private String ExpiryDate;// 借阅到期时间(归还时间)

	/**
	 * Kept as a string, so any arithmetic on the day count needs the caller to parse it.
	 */
	private String ExpireDay;// 图书有效期天数

	// 查询图书的相关信息
	private String BookClass;// 图书分类

	private String BookClassText;// 图书分类（文本串）

	// 定位信息
	private String LibraryId;

	private String LibraryName;

	private String Position;// 位置信息

	/**
	 * Stored as given text; nothing here computes it from Longitude and Latitude.
	 */
	private String Distance;// 与当前定位的距离

	/**
	 * Both coordinates default to 0.0 until set, which cannot be told apart from a real zero.
	 */
	private double Longitude;// 经度

	private double Latitude;

	// 归还图书申请返回
	private String BookReturnApplyId;// 图书归还申请ID

	private int RemainDay;// 归还剩余天数 正数为剩余、负数为超期了

	private boolean ScanFlag = false; // true 为扫码放入的

	public boolean isScanFlag() {
		return ScanFlag;
	}

	public void setScanFlag(boolean scanFlag) {
		ScanFlag = scanFlag;
	}

	public String getBookReturnApplyId() {
		return BookReturnApplyId;
	}

	public void setBookReturnApplyId(String bookReturnApplyId) {
		BookReturnApplyId = bookReturnApplyId;
	}

	public int getRemainDay() {
		return RemainDay;
	}

	public void setRemainDay(int remainDay) {
		RemainDay = remainDay;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public String getExpireDay() {
		return ExpireDay;
	}

	public void setExpireDay(String expireDay) {
		ExpireDay = expireDay;
	}

	public String getBookCode() {
		return BookCode;
	}

	public void setBookCode(String bookCode) {
		BookCode = bookCode;
	}

	public String getExpiryDate() {
		return ExpiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		ExpiryDate = expiryDate;
	}

	public String getBookClassText() {
		return BookClassText;
	}

	public void setBookClassText(String bookClassText) {
		BookClassText = bookClassText;
	}

	public String getBookId() {
		return BookId;
	}

	public void setBookId(String bookId) {
		BookId = bookId;
	}

	public String getBookCover() {
		return BookCover;
	}

	public void setBookCover(String bookCover) {
		BookCover = bookCover;
	}

	public String getBookName() {
		return BookName;
	}

	public void setBookName(String bookName) {
		BookName = bookName;
	}

	public String getBookClass() {
		return BookClass;
	}

	public void setBookClass(String bookClass) {
		BookClass = bookClass;
	}

	public String getBookAuthor() {
		return BookAuthor;
	}

	public void setBookAuthor(String bookAuthor) {
		BookAuthor = bookAuthor;
	}

	public String getLibraryName() {
		return LibraryName;
	}

	public void setLibraryName(String libraryName) {
		LibraryName = libraryName;
	}

	public String getLibraryId() {
		return LibraryId;
	}

	public void setLibraryId(String libraryId) {
		LibraryId = libraryId;
	}

	public String getDistance() {
		return Distance;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	public String getPosition() {
		return Position;
	}

	public void setPosition(String position) {
		Position = position;
	}

}
