package com.veltanix.reader.entity;

/**
 * @Description: 最吸引你的进馆选择实体类
 */
public class RecInLibInfo {
	
	/** 图书馆id**/
	private int LibraryId;
	
	/** 图书馆名称**/
	private String LibraryName;
	
	/** 图书总量**/
	private int TotalNumberOfBooks;
	
	/** 标签**/
	private String AreaTag;
	
	/** 图书馆类型**/
	private String Type;
	
	/** 馆员logo URL 地址: **/
	private String LibraryLogo;
	
	/** 距离**/
	private String Distance;
	
	/** 是否有专题**/
	private boolean Subject;
	
	/** 是否有活动**/
	private boolean Activity;
	
	/** 是否有优惠**/
	private boolean Preferential;
	
	
	
	/**
	 * @return the libraryId
	 */
	public int getLibraryId() {
		// LibraryId is an int here, while InLibInfo and MostLovedInLibInfo hold library ids as
		// Strings, so values need converting between them.
		return LibraryId;
	}

	/**
	 * @param libraryId the libraryId to set
	 */
	public void setLibraryId(int libraryId) {
		LibraryId = libraryId;
	}

	/**
	 * @return the libraryName
	 */
	public String getLibraryName() {
		return LibraryName;
	}

	/**
	 * @param libraryName the libraryName to set
	 */
	public void setLibraryName(String libraryName) {
		LibraryName = libraryName;
	}

	/**
	 * @return the totalNumberOfBooks
	 */
	public int getTotalNumberOfBooks() {
		// The book total is an int here but a String in InLibInfo and MostLovedInLibInfo.
		return TotalNumberOfBooks;
	}

	/**
	 * @param totalNumberOfBooks the totalNumberOfBooks to set
	 */
	public void setTotalNumberOfBooks(int totalNumberOfBooks) {
		TotalNumberOfBooks = totalNumberOfBooks;
	}

	/**
	 * @return the areaTag
	 */
	public String getAreaTag() {
		return AreaTag;
	}

	/**
	 * @param areaTag the areaTag to set
	 */
	public void setAreaTag(String areaTag) {
		AreaTag = areaTag;
	}
	
	/**
	 * @return the type
	 */
	public String getType() {
		return Type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		Type = type;
	}

	/**
	 * @return the libraryLogo
	 */
	public String getLibraryLogo() {
		return LibraryLogo;
	}

	/**
	 * @param libraryLogo the libraryLogo to set
	 */
	public void setLibraryLogo(String libraryLogo) {
		LibraryLogo = libraryLogo;
	}

	/**
	 * @return the distance
	 */
	public String getDistance() {
		// Distance stays a String, and this class fixes no unit.
		return Distance;
	}

	/**
	 * @param distance the distance to set
	 */
	public void setDistance(String distance) {
		Distance = distance;
	}

	/**
	 * @return the subject
	 */
	public boolean isSubject() {
		// Subject, Activity and Preferential are booleans here, while InLibInfo keeps Subject and
		// Preferential as "0" or "1" text.
		return Subject;
	}

	/**
	 * @param subject the subject to set
	 */
	public void setSubject(boolean subject) {
		Subject = subject;
	}

	/**
	 * @return the activity
	 */
	public boolean isActivity() {
		return Activity;
	}

	/**
	 * @param activity the activity to set
	 */
	public void setActivity(boolean activity) {
		Activity = activity;
	}

	/**
	 * @return the preferential
	 */
	public boolean isPreferential() {
		return Preferential;
	}

	/**
	 * @param preferential the preferential to set
	 */
	public void setPreferential(boolean preferential) {
		Preferential = preferential;
	}


	
	
}
