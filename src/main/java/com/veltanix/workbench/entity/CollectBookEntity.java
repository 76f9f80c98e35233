package com.veltanix.workbench.entity;

import java.io.Serializable;

/**
 * 驿站馆藏里的一本图书。
 */
public class CollectBookEntity implements Serializable {

	private int BookId;// 图书id
	private String BookCover;// 图书封面URL
	private String BookName;// 图书名称
	private String BookAuthor;// 图书作者
	private String BookClass;// 图书分类

	public int getBookId() {
		return BookId;
	}

	public void setBookId(int bookId) {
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

}
