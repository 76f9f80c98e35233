/*
 * Serializable record of one mailbox message: type, image, title, sender id, content, numeric text
 * id, post date, read state and a no-content marker, exposed through plain getters and setters.
 */
package com.veltanix.workbench.entity;

import java.io.Serializable;

public class MailBoxEntity implements Serializable {
	/**
	 * Pinned so serialized messages stay readable across compatible class changes.
	 */
	private static final long serialVersionUID = 6384437L;

	private String MessageType;//信件类型
	private String MessageImage;//信件图片
	private String MessageTitle;//信件名字
	private String SendId;
	private String MessageContent;
	/**
	 * Defaults to 0 until set.
	 */
	private int MessageTextId;
	private String PostDate;//发信时间
	/**
	 * Read state is a string, so callers compare text instead of testing a boolean.
	 */
	private String isReadState;//信件是否被阅读
	/**
	 * Defaults to false; its accessor is named isIfNoContent, following the boolean getter
	 * pattern.
	 */
	private boolean ifNoContent;



	public boolean isIfNoContent() {
		return ifNoContent;
	}



	public void setIfNoContent(boolean ifNoContent) {
		this.ifNoContent = ifNoContent;
	}



	public String getIsReadState() {
		return isReadState;
	}



	public void setIsReadState(String isReadState) {
		this.isReadState = isReadState;
	}



	public int getMessageTextId() {
		return MessageTextId;
	}



	public void setMessageTextId(int messageTextId) {
		MessageTextId = messageTextId;
	}



	public String getSendId() {
		return SendId;
	}



	public void setSendId(String sendId) {
		SendId = sendId;
	}



	public String getMessageTitle() {
		return MessageTitle;
	}



	public void setMessageTitle(String messageTitle) {
		MessageTitle = messageTitle;
	}



	public String getMessageContent() {
		return MessageContent;
	}



	public void setMessageContent(String messageContent) {
		MessageContent = messageContent;
	}



	public String getMessageImage() {
		return MessageImage;
	}



	public void setMessageImage(String messageImage) {
		MessageImage = messageImage;
	}



	public String getMessageType() {
		return MessageType;
	}



	public void setMessageType(String messageType) {
		MessageType = messageType;
	}



	public String getPostDate() {
		return PostDate;
	}



	public void setPostDate(String postDate) {
		PostDate = postDate;
	}


	
}
