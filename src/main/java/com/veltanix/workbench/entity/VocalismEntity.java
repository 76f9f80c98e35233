/*
 * A plain data holder for one voice item, with getter/setter pairs and no validation or derived
 * values. The id is an int, and every other value, including the creation time and the
 * library-pushed marker, is kept as a String.
 */
package com.veltanix.workbench.entity;

public class VocalismEntity {
	private String VoiceImage;
	private int VoiceId;
	private String VoiceTitle;
	private String CreatedTime;
	private String VoiceContent;
	private String VoiceMainImage;
	private String IsInLibraryPushedVoice;
	/**
	 * Starts as false and changes only through setFlag. It is the only boolean field here; the
	 * pushed marker above is a String.
	 */
	private boolean flag = false;
	
	
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public String getVoiceImage() {
		return VoiceImage;
	}
	public void setVoiceImage(String voiceImage) {
		this.VoiceImage = voiceImage;
	}
	public int getVoiceId() {
		return VoiceId;
	}
	public void setVoiceId(int voiceId) {
		this.VoiceId = voiceId;
	}
	public String getVoiceTitle() {
		return VoiceTitle;
	}
	public void setVoiceTitle(String voiceTitle) {
		this.VoiceTitle = voiceTitle;
	}
	public String getCreatedTime() {
		return CreatedTime;
	}
	public void setCreatedTime(String createdTime) {
		this.CreatedTime = createdTime;
	}
	public String getVoiceContent() {
		return VoiceContent;
	}
	public void setVoiceContent(String voiceContent) {
		this.VoiceContent = voiceContent;
	}
	public String getVoiceMainImage() {
		return VoiceMainImage;
	}
	public void setVoiceMainImage(String voiceMainImage) {
		this.VoiceMainImage = voiceMainImage;
	}
	public String getIsInLibraryPushedVoice() {
		return IsInLibraryPushedVoice;
	}
	public void setIsInLibraryPushedVoice(String isInLibraryPushedVoice) {
		this.IsInLibraryPushedVoice = isInLibraryPushedVoice;
	}
	
}
