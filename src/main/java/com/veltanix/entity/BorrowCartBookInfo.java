package com.veltanix.entity;

/**
 * One borrow_cart row. The public fields are read and written directly by BorrowCartDBManager
 * under the matching column names. check and resultCode are not stored.
 */
public class BorrowCartBookInfo implements java.io.Serializable {

	public int book_id;
	
	public String book_name;

	public String cover_url;

	/**
	 * Raw image bytes stored in the BLOB column, while cover_url holds the network address.
	 */
	public byte[] book_cover;
	
	public String book_purview;
	
	public String book_code;
	
	public int inlibrary_id;
	
	public String inlibrary_name;
	
	public int borrow_day;
	
	/**
	 * Selection state only. It is not persisted, so rows read from the database always start
	 * unchecked.
	 */
	private boolean check;
	
	/**
	 * Not a column. It is set only by the four-argument constructor or the setter.
	 */
	public int resultCode;
	
	public BorrowCartBookInfo() {
		
	}
	
	/**
	 * Leaves the other fields at their defaults: inlibrary_id and borrow_day are 0, and book_cover
	 * is null.
	 */
	public BorrowCartBookInfo(
			int book_id,
			String book_name,
			String cover_url,
			int resultCode) {
		this.book_id = book_id;
		this.book_name = book_name;
		this.cover_url = cover_url;
		this.resultCode = resultCode;
	}
	
	/**
	 * Parameter order matches the column order of borrow_cart.
	 */
	public BorrowCartBookInfo(
			int book_id,
			String book_name,
			String cover_url,
			byte[] book_cover,
			String book_purview,
			String book_code,
			int inlibrary_id,
			String inlibrary_name,
			int borrow_day) {
		this.book_id = book_id;
		this.book_name = book_name;
		this.cover_url = cover_url;
		this.book_cover = book_cover;
		this.book_purview = book_purview;
		this.book_code = book_code;
		this.inlibrary_id = inlibrary_id;
		this.inlibrary_name = inlibrary_name;
		this.borrow_day = borrow_day;
	}
	
	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 *  获得图书封面外网地址 cover_url
	 * 
	 * @return String
	 */
	public String getCover_url() {
		return cover_url;
	}

	/**
	 *  设置图书封面外网地址 cover_url
	 */
	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	/**
	 * 获得图书id book_id
	 * 
	 * @return int
	 */
	public int getBook_id() {
		return book_id;
	}

	/**
	 * 设置图书ID book_id
	 * 
	 * @param book_id
	 */
	public void setBook_id(int book_id) {
		this.book_id = book_id;
	}

	/**
	 * 获得图书名字 book_name
	 * 
	 * @return String
	 */
	public String getBook_name() {
		return book_name;
	}

	/**
	 * 设置图书名字 book_name
	 * 
	 * @param book_name
	 */
	public void setBook_name(String book_name) {
		this.book_name = book_name;
	}

	/**
	 * 获得图书封面 book_cover
	 * 
	 * @return byte[]
	 */
	public byte[] getBook_cover() {
		// Returns the stored array itself, so changing it changes this object.
		return book_cover;
	}

	/**
	 * 设置图书封面 book_cover
	 * 
	 * @param book_cover
	 */
	public void setBook_cover(byte[] book_cover) {
		this.book_cover = book_cover;
	}

	/**
	 * 获得图书权限 book_purview
	 * 
	 * @return String
	 */
	public String getBook_purview() {
		return book_purview;
	}

	/**
	 * 设置图书权限 book_purview
	 * 
	 * @param book_purview
	 */
	public void setBook_purview(String book_purview) {
		this.book_purview = book_purview;
	}

	/**
	 * 获得图书条码 bookd_code
	 * 
	 * @return String
	 */
	public String getBook_code() {
		return book_code;
	}

	/**
	 * 设置图书条码 book_code
	 * 
	 * @param book_code
	 */
	public void setBook_code(String book_code) {
		this.book_code = book_code;
	}

	/**
	 * 获得所在图书馆id inlibrary_id
	 * 
	 * @return int
	 */
	public int getInlibrary_id() {
		return inlibrary_id;
	}

	/**
	 * 设置所在图书馆id inlibrary_id
	 * 
	 * @param inlibrary_id
	 */
	public void setInlibrary_id(int inlibrary_id) {
		this.inlibrary_id = inlibrary_id;
	}

	/**
	 * 获得该地点名称 inlibrary_name
	 * 
	 * @return String
	 */
	public String getInlibrary_name() {
		return inlibrary_name;
	}

	/**
	 * 设置该地点名称 inlibrary_name
	 * 
	 * @param inlibrary_name
	 */
	public void setInlibrary_name(String inlibrary_name) {
		this.inlibrary_name = inlibrary_name;
	}

	/**
	 * 获得该可借阅天数 borrow_day
	 * 
	 * @return int
	 */
	public int getBorrow_day() {
		return borrow_day;
	}

	/**
	 * 设置该可借阅天数 borrow_day
	 * 
	 * @param borrow_day
	 */
	public void setBorrow_day(int borrow_day) {
		this.borrow_day = borrow_day;
	}

}
