/*
 * Serializable holder used both for a site message and for a push result, so an instance may have
 * only some of its fields set. Getters and setters only, with no checks.
 */
package com.veltanix.entity;

import java.io.Serializable;

/**
 * 站内信，也是消息推送的一条结果（Status、Type、Content）。
 */
public class MessageInfo implements Serializable {

	private String ID;// 信件id
	private String MeTitle;// 信件标题
	private String MessageCt;// 信件内容
	private String PostDate;// 发信时间
	/**
	 * Statue is separate from Status: Statue holds the read state as text, while Status is the int
	 * push result code, which is 0 when absent.
	 */
	private String Statue;// "0" 未读  "1" 已读
	private int Status;// 推送结果码：200 有新消息，500 需重连，3011 key过期
	/**
	 * Type stays 0 when a message carries no type.
	 */
	private int Type;// 消息类型：6 借书成功  7 还书成功
	private String Content;// 推送内容

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getMeTitle() {
		return MeTitle;
	}

	public void setMeTitle(String meTitle) {
		MeTitle = meTitle;
	}

	public String getMessageCt() {
		return MessageCt;
	}

	public void setMessageCt(String messageCt) {
		MessageCt = messageCt;
	}

	public String getPostDate() {
		return PostDate;
	}

	public void setPostDate(String postDate) {
		PostDate = postDate;
	}

	public String getStatue() {
		return Statue;
	}

	public void setStatue(String statue) {
		Statue = statue;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

}
