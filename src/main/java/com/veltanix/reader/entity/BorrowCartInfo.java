package com.veltanix.reader.entity;

import java.util.List;

/**
 * One library's group in the borrow cart: a check flag of its own plus its list of book items.
 */
public class BorrowCartInfo {

	/**
	 * This flag is not linked to the items' own check flags, so keeping them in sync is up to the
	 * caller.
	 */
	private boolean check;
	private String libName;
	private String libID;
	List<BorrowCartBookInfo> list;
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
	public String getLibName() {
		return libName;
	}
	public void setLibName(String libName) {
		this.libName = libName;
	}
	/**
	 * @return the libID
	 */
	public String getLibID() {
		return libID;
	}
	/**
	 * @param libID the libID to set
	 */
	public void setLibID(String libID) {
		this.libID = libID;
	}
	/**
	 * @return the list
	 */
	public List<BorrowCartBookInfo> getList() {
		return list;
	}
	/**
	 * @param list the list to set
	 */
	public void setList(List<BorrowCartBookInfo> list) {
		// Stored as passed. The list stays null until this is called.
		this.list = list;
	}
	
}
