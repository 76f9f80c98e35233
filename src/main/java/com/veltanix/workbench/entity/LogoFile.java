/*
 * Mutable holder of a file's name, path and content type for one logo file.
 */
package com.veltanix.workbench.entity;

public class LogoFile {
	private String Filename;
	private String FilePath;
	private String ContentType;
	
	
	/**
	 * The only constructor requires all three values, so no instance can be created without them.
	 */
	public LogoFile(String filename, String filePath, String contentType) {
		super();
		Filename = filename;
		FilePath = filePath;
		ContentType = contentType;
	}
	public void setFilename(String filename) {
		Filename = filename;
	}
	public String getFilename() {
		return Filename;
	}
	public void setFilePath(String filePath) {
		FilePath = filePath;
	}
	public String getFilePath() {
		return FilePath;
	}
	public String getContentType() {
		return ContentType;
	}
	public void setContentType(String contentType) {
		ContentType = contentType;
	}
	
}
