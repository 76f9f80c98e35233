/*
 * Serializable record of one showcase entry. It holds the showcase, library and uploader ids, the
 * uploader type, upload time, label, link, state text and picture, and two boolean markers for
 * closed and no-content, each with a getter and setter.
 */
package com.veltanix.workbench.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Any field or method
 * change alters it and makes earlier serialized instances unreadable.
 */
public class ShowWindowEntity implements Serializable {
	private int ShowcaseId;//橱窗id
	private int InLibraryId;
	private String UploaderType;
	private int UploaderId;
	private String UploadTime;
	private String Label;//橱窗标签
	private String Link;//橱窗链接
	private String State;//橱窗状态
	private String ShowcasePicture;//橱窗图片
	/**
	 * Both booleans start false, so a new entry counts as open and as having content until set.
	 */
	private boolean closeFlag;//橱窗关闭与否的标记
	private boolean ifNoContent;
	
	
	
	public boolean isIfNoContent() {
		return ifNoContent;
	}
	public void setIfNoContent(boolean ifNoContent) {
		this.ifNoContent = ifNoContent;
	}
	public int getShowcaseId() {
		return ShowcaseId;
	}
	public void setShowcaseId(int showcaseId) {
		ShowcaseId = showcaseId;
	}
	public int getInLibraryId() {
		return InLibraryId;
	}
	public void setInLibraryId(int inLibraryId) {
		InLibraryId = inLibraryId;
	}
	public String getUploaderType() {
		return UploaderType;
	}
	public void setUploaderType(String uploaderType) {
		UploaderType = uploaderType;
	}
	public int getUploaderId() {
		return UploaderId;
	}
	public void setUploaderId(int uploaderId) {
		UploaderId = uploaderId;
	}
	public String getUploadTime() {
		return UploadTime;
	}
	public void setUploadTime(String uploadTime) {
		UploadTime = uploadTime;
	}
	public String getLabel() {
		return Label;
	}
	public void setLabel(String label) {
		Label = label;
	}
	public String getLink() {
		return Link;
	}
	public void setLink(String link) {
		Link = link;
	}
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State=state;
	}
	public String getShowcasePicture() {
		return ShowcasePicture;
	}
	public void setShowcasePicture(String showcasePicture) {
		ShowcasePicture = showcasePicture;
	}
	public boolean isCloseFlag() {
		return closeFlag;
	}
	public void setCloseFlag(boolean closeFlag) {
		this.closeFlag = closeFlag;
	}

}
