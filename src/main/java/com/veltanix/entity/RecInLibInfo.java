/*
 * Fields are set one by one through setters and read back unchanged. The class mixes String and
 * int ids and carries three yes/no flags.
 */
package com.veltanix.entity;

/**
 * 馆内推荐书单的图书馆信息
 * 
 *
 */
public class RecInLibInfo {

	private String Distance;
	/**
	 * InLibraryId is a String and LibraryId an int, and nothing here keeps the two consistent with
	 * each other.
	 */
	private String InLibraryId;
	private int LibraryId;
	private String LibraryName;
	/**
	 * Held as an int, so an unset count reads as 0, whereas QiyeLibInfo keeps the same count as a
	 * String.
	 */
	private int TotalNumberOfBooks;
	private String AreaTag;
	private String Type;
	private String LibraryLogo;
	/**
	 * Subject, Activity and Preferential default to false and are read through isSubject,
	 * isActivity and isPreferential.
	 */
	private boolean Subject;
	private boolean Activity;
	private boolean Preferential;
	
	
	public String getInLibraryId() {
		return InLibraryId;
	}
	public void setInLibraryId(String inLibraryId) {
		InLibraryId = inLibraryId;
	}
	public int getLibraryId() {
		return LibraryId;
	}
	public void setLibraryId(int libraryId) {
		LibraryId = libraryId;
	}
	public String getLibraryName() {
		return LibraryName;
	}
	public void setLibraryName(String libraryName) {
		LibraryName = libraryName;
	}
	public int getTotalNumberOfBooks() {
		return TotalNumberOfBooks;
	}
	public void setTotalNumberOfBooks(int totalNumberOfBooks) {
		TotalNumberOfBooks = totalNumberOfBooks;
	}
	public String getAreaTag() {
		return AreaTag;
	}
	public void setAreaTag(String areaTag) {
		AreaTag = areaTag;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getLibraryLogo() {
		return LibraryLogo;
	}
	public void setLibraryLogo(String libraryLogo) {
		LibraryLogo = libraryLogo;
	}
	public String getDistance() {
		return Distance;
	}
	public void setDistance(String distance) {
		Distance = distance;
	}
	public boolean isSubject() {
		return Subject;
	}
	public void setSubject(boolean subject) {
		Subject = subject;
	}
	public boolean isActivity() {
		return Activity;
	}
	public void setActivity(boolean activity) {
		Activity = activity;
	}
	public boolean isPreferential() {
		return Preferential;
	}
	public void setPreferential(boolean preferential) {
		Preferential = preferential;
	}
	
	

	
}
