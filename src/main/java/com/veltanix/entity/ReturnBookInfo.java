/*
 * Serializable holder for one book in a return request: cover URL, name, author and class as
 * strings, with plain getters and setters. It has no book id.
 */
package com.veltanix.entity;

import java.io.Serializable;

/**
 * 还书申请里的一本图书。
 */
public class ReturnBookInfo implements Serializable {

	private String BookCover;// 图书封面URL
	private String BookName;// 图书名称
	private String BookAuthor;// 图书作者
	private String BookClass;// 图书分类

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

}
