package com.veltanix.reader.entity;

/**
 * 实体类-我的未完成借阅的图书封装类
 */
public class BorrowCartBookInfo{

	/**图书logo URL 地址*/
	public String cover_url;

	/** 图书id*/
	public int book_id;

	/** 图书名称*/
	public String book_name;

	/** 图书封面*/
	public byte[] book_cover;

	/** 图书的购买权限*/
	public String book_purview;

	/** 图书代码*/
	public String book_code;

	/** 所属图书馆id*/
	public int inlibrary_id;

	/** 所属图书馆名称*/
	public String inlibrary_name;

	/** 借阅天数*/
	public int borrow_day;

	/** 标记是否是选中的*/
	private boolean check;
	
	/** 操作结果值*/
	public int resultCode;

	/**
	 * 构造无参数据
	 */
	public BorrowCartBookInfo() {

	}

	/**
	 * Short form that sets only id, name, cover URL and resultCode. Every other field keeps its
	 * default of null, 0 or false.
	 */
	public BorrowCartBookInfo(int book_id, String book_name,
			String cover_url,int resultCode) {
		super();
		this.book_id = book_id;
		this.book_name = book_name;
		this.cover_url = cover_url;
		this.resultCode = resultCode;
	}

	/**
	 * 数据加载初始化
	 * 
	 * @param cover_url
	 *            图书logo URL 地址
	 * 
	 * @param book_id
	 *            图书的id
	 * @param book_name
	 *            图书名称
	 * @param book_cover
	 *            图书封面
	 * @param book_purview
	 *            图书的购买权限
	 * @param book_code
	 *            图书代码
	 * @param inlibrary_id
	 *            所属图书馆id
	 * @param inlibrary_name
	 *            所属图书馆名称
	 * @param borrow_day
	 *            借阅天数
	 */
	public BorrowCartBookInfo(int book_id, String book_name,String cover_url,
			byte[] book_cover, String book_purview, String book_code,
			int inlibrary_id, String inlibrary_name, int borrow_day) {
		// Full form that leaves resultCode at 0 and check at false.
		super();
		this.book_id = book_id;
		this.book_name = book_name;
		this.cover_url = cover_url;
		// The byte array is stored as passed, not copied, so later changes to the caller's array
		// show here. cover_url and book_cover are two separate cover sources that nothing here
		// keeps consistent.
		this.book_cover = book_cover;
		this.book_purview = book_purview;
		this.book_code = book_code;
		this.inlibrary_id = inlibrary_id;
		this.inlibrary_name = inlibrary_name;
		this.borrow_day = borrow_day;
	}

	/**
	 * 是否是选中的参数状态
	 * 
	 * @return
	 */
	public boolean isCheck() {
		// Neither constructor sets check, so every new item starts unselected until setCheck is
		// called.
		return check;
	}

	/**
	 * 选中参数状态
	 * 
	 * @param check
	 */
	public void setCheck(boolean check) {
		this.check = check;
	}

	/**
	 * resultCode is public and also has accessors, and both paths write the same field.
	 */
	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	
	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	/**
	 * 获取图书id
	 * 
	 * @return the book_id
	 */
	public int getBook_id() {
		return book_id;
	}

	/**
	 * 设置图书id
	 * 
	 * @param book_id
	 *            the book_id to set
	 */
	public void setBook_id(int book_id) {
		this.book_id = book_id;
	}

	/**
	 * 获取图书名称
	 * 
	 * @return the book_name
	 */
	public String getBook_name() {
		return book_name;
	}

	/**
	 * 设置图书名称
	 * 
	 * @param book_name
	 *            the book_name to set
	 */
	public void setBook_name(String book_name) {
		this.book_name = book_name;
	}

	/**
	 * 获取图书封面
	 * 
	 * @return the book_cover
	 */
	public byte[] getBook_cover() {
		// Returns the stored array itself, so changing its contents changes this item's cover.
		return book_cover;
	}

	/**
	 * 设置图书封面
	 * 
	 * @param book_cover
	 *            the book_cover to set
	 */
	public void setBook_cover(byte[] book_cover) {
		this.book_cover = book_cover;
	}

	/**
	 * 获取图书的购买权限
	 * 
	 * @return the book_purview
	 */
	public String getBook_purview() {
		return book_purview;
	}

	/**
	 * 设置图书的购买权限
	 * 
	 * @param book_purview
	 *            the book_purview to set
	 */
	public void setBook_purview(String book_purview) {
		this.book_purview = book_purview;
	}

	/**
	 * 获取图书的代码
	 * 
	 * @return the book_code
	 */
	public String getBook_code() {
		return book_code;
	}

	/**
	 * 设置图书的代码
	 * 
	 * @param book_code
	 *            the book_code to set
	 */
	public void setBook_code(String book_code) {
		this.book_code = book_code;
	}

	/**
	 * 获取所属图书馆的id
	 * 
	 * @return the inlibrary_id
	 */
	public int getInlibrary_id() {
		return inlibrary_id;
	}

	/**
	 * 设置所属图书馆的id
	 * 
	 * @param inlibrary_id
	 *            the inlibrary_id to set
	 */
	public void setInlibrary_id(int inlibrary_id) {
		this.inlibrary_id = inlibrary_id;
	}

	/**
	 * 获取所属图书馆的名称
	 * 
	 * @return the inlibrary_name
	 */
	public String getInlibrary_name() {
		return inlibrary_name;
	}

	/**
	 * 设置所属图书馆的名称
	 * 
	 * @param inlibrary_name
	 *            the inlibrary_name to set
	 */
	public void setInlibrary_name(String inlibrary_name) {
		this.inlibrary_name = inlibrary_name;
	}

	/**
	 * 获取图书的借阅天数
	 * 
	 * @return the borrow_day
	 */
	public int getBorrow_day() {
		return borrow_day;
	}

	/**
	 * 设置图书的借阅天数
	 * 
	 * @param borrow_day
	 *            the borrow_day to set
	 */
	public void setBorrow_day(int borrow_day) {
		this.borrow_day = borrow_day;
	}

}
