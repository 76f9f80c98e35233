/*
 * Plain data holder with getters and setters for a company library borrow record. The employee
 * fields and the book fields sit on one type, and which group is filled depends on the list the
 * object comes from.
 */
package com.veltanix.company.manager.entity;

/**
 * 企业馆借阅记录：员工一栏（CardId 起）和该员工借过的一本书（BookId 起）共用。ifNoContent 为“暂无记录”占位行。
 */
public class CompanyRecordEntity {

	/**
	 * Employee group: identity, avatar path, last borrow time and the number of books borrowed.
	 */
	private String CardId;// 借书卡号
	private String UserName;// 用户名
	private String RealName;// 真实姓名
	private String UserFace;// 头像URL
	/**
	 * Times are kept as the server's strings; no date parsing happens here.
	 */
	private String LastBorrowTime;// 最后一次借书时间
	/**
	 * Stays 0 when absent, since an int has no empty value.
	 */
	private int BorrowCount;// 借书数量
	/**
	 * Book group; BookId is a String here but an int in CompanyBookEntity.
	 */
	private String BookId;// 图书id
	private String BookCover;// 图书封面URL
	private String BookName;// 图书名称
	private String BookAuthor;// 图书作者
	private String BookClass;// 图书分类
	/**
	 * Library name and borrow time fill the two row fields that CompanyBooksAdapter hides for
	 * plain books.
	 */
	private String InLibraryName;// 所在馆名称
	private String BorrowTime;// 借阅时间
	/**
	 * False by default, so only an object set up as a placeholder is treated as the no-record row.
	 */
	private boolean ifNoContent;

	public String getCardId() {
		return CardId;
	}

	public void setCardId(String cardId) {
		CardId = cardId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getUserFace() {
		return UserFace;
	}

	public void setUserFace(String userFace) {
		UserFace = userFace;
	}

	public String getLastBorrowTime() {
		return LastBorrowTime;
	}

	public void setLastBorrowTime(String lastBorrowTime) {
		LastBorrowTime = lastBorrowTime;
	}

	public int getBorrowCount() {
		return BorrowCount;
	}

	public void setBorrowCount(int borrowCount) {
		BorrowCount = borrowCount;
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

	public String getInLibraryName() {
		return InLibraryName;
	}

	public void setInLibraryName(String inLibraryName) {
		InLibraryName = inLibraryName;
	}

	public String getBorrowTime() {
		return BorrowTime;
	}

	public void setBorrowTime(String borrowTime) {
		BorrowTime = borrowTime;
	}

	public boolean isIfNoContent() {
		return ifNoContent;
	}

	public void setIfNoContent(boolean ifNoContent) {
		this.ifNoContent = ifNoContent;
	}

}
