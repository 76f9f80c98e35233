/*
 * Plain data holder for one book of a company library, filled from JSON or built by hand as a
 * placeholder; CompanyBooksAdapter reads its getters.
 */
package com.veltanix.company.manager.entity;

/**
 * 企业馆藏书里的一本图书。ifNoContent 为“暂无图书”占位行。
 */
public class CompanyBookEntity {

	/**
	 * An int here, whereas CompanyRecordEntity keeps BookId as a String.
	 */
	private int BookId;// 图书id
	private String BookCover;// 图书封面URL
	private String BookName;// 图书名称
	private String BookAuthor;// 图书作者
	private String BookClass;// 图书分类
	/**
	 * Defaults to false, so items parsed from the server render as book rows unless this is set
	 * explicitly.
	 */
	private boolean ifNoContent;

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

	public boolean isIfNoContent() {
		return ifNoContent;
	}

	public void setIfNoContent(boolean ifNoContent) {
		this.ifNoContent = ifNoContent;
	}

}
