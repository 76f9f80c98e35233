/*
 * Holds one voice entry's id, title, content, image path and pushed marker with plain accessors;
 * unlike several sibling entities it does not implement Serializable.
 */
package com.veltanix.workbench.entity;

public class VocalismDetailEntity {
	private int VoiceId;//声音Id
	private String VoiceTitle;//声音标题
	private String VoiceContent;//声音内容
	private String VoiceMainImage;//声音图片
	/**
	 * Kept as a string; VocalismAdapter reads a same-named value from VocalismEntity and treats
	 * any case of "true" as pushed.
	 */
	private String IsInLibraryPushedVoice;//判断是否是该驿站进行了推荐
	private int InLibrarayId;
	private int ManagerID;//管理员id
	
	
	public int getVoiceId() {
		return VoiceId;
	}
	public void setVoiceId(int voiceId) {
		VoiceId = voiceId;
	}
	public String getVoiceTitle() {
		return VoiceTitle;
	}
	public void setVoiceTitle(String voiceTitle) {
		VoiceTitle = voiceTitle;
	}
	public String getVoiceContent() {
		return VoiceContent;
	}
	public void setVoiceContent(String voiceContent) {
		VoiceContent = voiceContent;
	}
	public String getVoiceMainImage() {
		return VoiceMainImage;
	}
	public void setVoiceMainImage(String voiceMainImage) {
		VoiceMainImage = voiceMainImage;
	}
	public String getIsInLibraryPushedVoice() {
		return IsInLibraryPushedVoice;
	}
	public void setIsInLibraryPushedVoice(String isInLibraryPushedVoice) {
		IsInLibraryPushedVoice = isInLibraryPushedVoice;
	}
	
		
	
}
