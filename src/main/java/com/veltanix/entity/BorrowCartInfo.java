/*
 * One location group of the borrowing cart: queryBorrowCartList sets libID from the integer id as
 * text, along with libName and a check of false, and leaves list null until setList is called.
 */
package com.veltanix.entity;

import java.util.List;

public class BorrowCartInfo {

	private String libName;
	private String libID;
	private boolean check;
	/**
	 * Has no access modifier, so other classes in com.veltanix.entity can reach it directly.
	 */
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

	public String getLibID() {
		return libID;
	}

	public void setLibID(String libID) {
		this.libID = libID;
	}

	public List<BorrowCartBookInfo> getList() {
		return list;
	}

	public void setList(List<BorrowCartBookInfo> list) {
		this.list = list;
	}
}
