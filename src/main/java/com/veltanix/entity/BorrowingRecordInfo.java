/*
 * Plain Serializable holder for one borrowing record: book id, cover URL, name, author, class,
 * library name and borrow time, all kept as strings. Each field has a matching getter and setter
 * with no checks, so values, including null, are stored exactly as set.
 */
package com.veltanix.entity;

import java.io.Serializable;

/**
 * 读者借阅记录的一条。
 */
public class BorrowingRecordInfo implements Serializable {

	private String BookId;// 图书id
	private String BookCover;// 图书封面URL
	private String BookName;// 图书名称
	private String BookAuthor;// 图书作者
	private String BookClass;// 图书分类
	private String LibraryName;// 领取图书馆名称
	/**
	 * The borrow time is kept as the text received and is not parsed as a date.
	 */
	private String BorrowTime;// 借阅时间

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

	public String getBookAuthor() {
		return BookAuthor;
	}

	public void setBookAuthor(String bookAuthor) {
		BookAuthor = bookAuthor;
	}

	public String getBookClass() {
		return BookClass;
	}

	public void setBookClass(String bookClass) {
		BookClass = bookClass;
	}

	public String getLibraryName() {
		return LibraryName;
	}

	public void setLibraryName(String libraryName) {
		LibraryName = libraryName;
	}

	public String getBorrowTime() {
		return BorrowTime;
	}

	public void setBorrowTime(String borrowTime) {
		BorrowTime = borrowTime;
	}

}
