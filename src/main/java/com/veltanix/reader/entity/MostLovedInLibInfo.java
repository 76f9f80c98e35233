package com.veltanix.reader.entity;

/**
 * @Description: 最受欢迎图书馆实体类
 */
public class MostLovedInLibInfo {
	
	private String libName;		//图书馆名称
	private String distance;	//距离
	private String libLogoUrl;	//图书馆缩略图url
	private String libraryId;	//图书馆Id
	private String libType;		//图书馆类型
	/**
	 * The book total is a String here but an int in RecInLibInfo.
	 */
	private String totalNumberOfBooks;	//书籍总量
	private String areaTag;				//图书馆标签
	/**
	 * With the no-argument or four-value constructor these stay 0.0, which cannot be told apart
	 * from a real point at 0,0.
	 */
	private double lon;		//经度
	private double lat;		//纬度
	/**
	 * 构造无参数函数
	 */
	public MostLovedInLibInfo() {
	}



	/**
	 * 最受欢迎办证馆实体类
	 * @param libName 图书馆名称
	 * @param distance 	图书馆距离
	 * @param libLogoUrl 图书馆缩略图URL
	 * @param libraryId	图书馆id
	 */
	public MostLovedInLibInfo(String libName, String distance, String libLogoUrl,
			String libraryId) {
		// Four-value form. Type, book total, tag, lon and lat keep their defaults of null or 0.0.
		super();
		this.libName = libName;
		this.distance = distance;
		this.libLogoUrl = libLogoUrl;
		this.libraryId = libraryId;
	}


	/**
	 * 构建实体类
	 * @param libName 图书馆名称
	 * @param libType	图书馆类型
	 * @param totalNumberOfBooks 图书馆图书量
	 * @param areaTag	图书馆位置标签
	 * @param libLogoUrl 图书馆缩略图URL
	 * @param lon	经度
	 * @param lat	纬度
	 */
	public MostLovedInLibInfo(String libName, String libType,
			String totalNumberOfBooks, String areaTag, String libLogoUrl, double lon,
			double lat) {
		// Seven-value form that sets location and description but leaves distance and libraryId
		// null, so an item built this way has no id.
		super();
		this.libName = libName;
		this.libType = libType;
		this.totalNumberOfBooks = totalNumberOfBooks;
		this.areaTag = areaTag;
		this.libLogoUrl = libLogoUrl;
		// Parameters arrive as lon and then lat, both doubles, so swapping them at a call site
		// still compiles.
		this.lon = lon;
		this.lat = lat;
	}

	/**
	 * @return the libraryId
	 */
	public String getLibraryId() {
		return libraryId;
	}

	/**
	 * @param libraryId the libraryId to set
	 */
	public void setLibraryId(String libraryId) {
		this.libraryId = libraryId;
	}

	/**
	 * @return the distance
	 */
	public String getDistance() {
		return distance;
	}

	/**
	 * @param distance the distance to set
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * @return the libName
	 */
	public String getLibName() {
		return libName;
	}

	/**
	 * @param libName the libName to set
	 */
	public void setLibName(String libName) {
		this.libName = libName;
	}

	/**
	 * @return the libType
	 */
	public String getLibType() {
		return libType;
	}

	/**
	 * @param libType the libType to set
	 */
	public void setLibType(String libType) {
		this.libType = libType;
	}

	/**
	 * @return the totalNumberOfBooks
	 */
	public String getTotalNumberOfBooks() {
		return totalNumberOfBooks;
	}

	/**
	 * @param totalNumberOfBooks the totalNumberOfBooks to set
	 */
	public void setTotalNumberOfBooks(String totalNumberOfBooks) {
		this.totalNumberOfBooks = totalNumberOfBooks;
	}

	/**
	 * @return the areaTag
	 */
	public String getAreaTag() {
		return areaTag;
	}

	/**
	 * @param areaTag the areaTag to set
	 */
	public void setAreaTag(String areaTag) {
		this.areaTag = areaTag;
	}

	/**
	 * @return the libLogoUrl
	 */
	public String getLibLogoUrl() {
		return libLogoUrl;
	}

	/**
	 * @param libLogoUrl the libLogoUrl to set
	 */
	public void setLibLogoUrl(String libLogoUrl) {
		this.libLogoUrl = libLogoUrl;
	}

	/**
	 * @return the lon
	 */
	public double getLon() {
		return lon;
	}

	/**
	 * @param lon the lon to set
	 */
	public void setLon(double lon) {
		this.lon = lon;
	}

	/**
	 * @return the lat
	 */
	public double getLat() {
		return lat;
	}

	/**
	 * @param lat the lat to set
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}
	
	

}
