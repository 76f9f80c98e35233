/*
 * Mutable holder of one library's listing data in which every field, including the page and book
 * counts, is a String with a plain getter and setter. Nothing is parsed here, so a caller needing
 * arithmetic on TotalNumberOfPages or TotalNumberOfBooks must convert the text itself and handle
 * null or non-numeric values.
 */
package com.veltanix.entity;

public class QiyeLibInfo {
	
		private String TotalNumberOfPages;
		private String LibraryId;
		private String LibraryName;
		private String TotalNumberOfBooks;
		private String AreaTag;
		/**
		 * Type is free text, and no set of allowed values is checked when it is set.
		 */
		private String Type;
		private String LibraryLogo;
		
		
		public String getTotalNumberOfPages() {
			return TotalNumberOfPages;
		}
		public void setTotalNumberOfPages(String totalNumberOfPages) {
			TotalNumberOfPages = totalNumberOfPages;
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
		public String getTotalNumberOfBooks() {
			return TotalNumberOfBooks;
		}
		public void setTotalNumberOfBooks(String totalNumberOfBooks) {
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
	
}
