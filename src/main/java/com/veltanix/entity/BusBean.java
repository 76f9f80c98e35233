/*
 * Serializable pair of display text and an int type. The type is 0 until setType is called.
 */
package com.veltanix.entity;

import java.io.Serializable;

/**
 * 公交路线详情的一行：type 1 为换乘提示，2 为乘车说明。
 */
public class BusBean implements Serializable {

	private String comment;// 说明文字
	private int type;// 1 换乘提示  2 乘车说明

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
