/*
 * Carries one library entry as private fields, each with a plain getter and setter and no logic.
 * Flags come in two kinds: Activity is a real boolean, while Subject, Preferential and
 * IsEventToday are strings, so callers compare them as text rather than test them as booleans.
 * FBLibAdapter reads three fields for each row: the logo path, the name and the area tag.
 */
package com.veltanix.reader.entity;

/**
 * @Description: 进馆选择实体类
 */
public class InLibInfo {
	
	/**
	 * These InLibrary fields sit beside separate LibraryId, LibraryName and LibraryLogo fields;
	 * the two sets are stored independently and no method copies one into the other.
	 */
	private String InLibraryId;
	private String InLibraryName;
	/**
	 * FBLibAdapter joins this value directly onto its base address, so it holds a path rather than
	 * a full address.
	 */
	private String InLibraryLogo;
	
	/** 活动：是否有活动     */
	private boolean Activity;
	
	/** 馆员所属区域id     */
	private String AreaId;
	
	/** 距离：      */
	private String Distance;
	
	/** 位置：        */
	private String Position;
	
	/** 馆员地理位置     */
	private String Address;
	
	/** 缩略图 URL 地址:     */
	private String LibraryLogo;
	
	/** 所属图书馆ID     */
	private String LibraryId;
	
	/** 所属图书馆名称*/
	private String LibraryName;
	
	/** 所属图书馆类型*/
	private String Type;

	/** 所属图书馆标签*/
	private String AreaTag;
	
	/** 图书总量*/
	private String TotalNumberOfBooks;
	
	/** 统计数量*/
	private String StatictsCount;
	
	/** 是否是专题馆（0/1） 1代表是专题馆，0代表不是*/
	private String Subject;
	
	/** 是否有优惠标题（0/1）1代表有，0代表不是*/
	private String Preferential;
	
	/** 是否有当日活动（0/1） 0:今天没有活动；1：代表今天有活动*/
	private String IsEventToday;
	
	
	/**
	 * A boolean field, so it reads false until setActivity is called.
	 */
	public boolean isActivity() {
		return Activity;
	}

	public void setActivity(boolean activity) {
		Activity = activity;
	}
	
	public String getInLibraryId() {
		return InLibraryId;
	}

	public void setInLibraryId(String inLibraryId) {
		InLibraryId = inLibraryId;
	}

	public String getInLibraryName() {
		return InLibraryName;
	}

	public void setInLibraryName(String inLibraryName) {
		InLibraryName = inLibraryName;
	}

	public String getInLibraryLogo() {
		return InLibraryLogo;
	}

	public void setInLibraryLogo(String inLibraryLogo) {
		InLibraryLogo = inLibraryLogo;
	}

	public String getLibraryId() {
		return LibraryId;
	}

	public void setLibraryId(String libraryId) {
		LibraryId = libraryId;
	}

	public String getLibraryName() {
		return LibraryName;
	}

	public void setLibraryName(String libraryName) {
		LibraryName = libraryName;
	}

	/**
	 * Returns the raw string; an unset value is null rather than "0", so a test written as
	 * "1".equals(getSubject()) gives false for both null and "0".
	 */
	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getPreferential() {
		return Preferential;
	}

	public void setPreferential(String preferential) {
		Preferential = preferential;
	}

	/**
	 * FBLibAdapter shows this value in each row's position text view.
	 */
	public String getAreaTag() {
		return AreaTag;
	}

	public void setAreaTag(String areaTag) {
		AreaTag = areaTag;
	}

	public String getLibraryLogo() {
		return LibraryLogo;
	}

	public void setLibraryLogo(String libraryLogo) {
		LibraryLogo = libraryLogo;
	}

	public String getTotalNumberOfBooks() {
		return TotalNumberOfBooks;
	}

	public void setTotalNumberOfBooks(String totalNumberOfBooks) {
		TotalNumberOfBooks = totalNumberOfBooks;
	}
	
	/**
	 * Kept as text, like TotalNumberOfBooks, so any arithmetic on it needs a parse first, and
	 * parsing would fail on null or non-numeric text.
	 */
	public String getStatictsCount() {
		return StatictsCount;
	}

	public void setStatictsCount(String statictsCount) {
		StatictsCount = statictsCount;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getAreaId() {
		return AreaId;
	}

	public void setAreaId(String areaId) {
		AreaId = areaId;
	}
	
	public String getDistance() {
		return Distance;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	public String getPosition() {
		return Position;
	}

	public void setPosition(String position) {
		Position = position;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}
	
	public String getIsEventToday() {
		return IsEventToday;
	}
	
	public void setIsEventToday(String isEventToday) {
		IsEventToday = isEventToday;
	}

	
}
