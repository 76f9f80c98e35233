package com.veltanix.reader.entity;

/**
 * A book together with the library that holds it. Every field, including distance and expiry date,
 * is kept as an unparsed String.
 */
public class BookInfo {
	
	private String BookId;
	private String BookCover;
	private String BookName;
	private String BookClass;
	/**
	 * BookClassText is the display text for BookClass. The two setters are independent, so callers
	 * must keep them in step.
	 */
	private String BookClassText;//BookClass
	private String BookAuthor;
	private String LibraryName;
	private String LibraryId;
	/**
	 * Distance and Position are stored exactly as given, and no unit or format is enforced here.
	 */
	private String Distance;
	private String Position;
	/**
	 * ExpiryDate stays a String, so any date comparison needs parsing first.
	 */
	private String ExpiryDate;
	/**
	 * @return the expiryDate
	 */
	public String getExpiryDate() {
		return ExpiryDate;
	}
	/**
	 * @param expiryDate the expiryDate to set
	 */
	public void setExpiryDate(String expiryDate) {
		ExpiryDate = expiryDate;
	}
	/**
	 * @return the bookClassText
	 */
	public String getBookClassText() {
		return BookClassText;
	}
	/**
	 * @param bookClassText the bookClassText to set
	 */
	public void setBookClassText(String bookClassText) {
		BookClassText = bookClassText;
	}
	/**
	 * @return the bookId
	 */
	public String getBookId() {
		return BookId;
	}
	/**
	 * @param bookId the bookId to set
	 */
	public void setBookId(String bookId) {
		BookId = bookId;
	}
	/**
	 * @return the bookCover
	 */
	public String getBookCover() {
		return BookCover;
	}
	/**
	 * @param bookCover the bookCover to set
	 */
	public void setBookCover(String bookCover) {
		BookCover = bookCover;
	}
	/**
	 * @return the bookName
	 */
	public String getBookName() {
		return BookName;
	}
	/**
	 * @param bookName the bookName to set
	 */
	public void setBookName(String bookName) {
		BookName = bookName;
	}
	/**
	 * @return the bookClass
	 */
	public String getBookClass() {
		return BookClass;
	}
	/**
	 * @param bookClass the bookClass to set
	 */
	public void setBookClass(String bookClass) {
		BookClass = bookClass;
	}
	/**
	 * @return the bookAuthor
	 */
	public String getBookAuthor() {
		return BookAuthor;
	}
	/**
	 * @param bookAuthor the bookAuthor to set
	 */
	public void setBookAuthor(String bookAuthor) {
		BookAuthor = bookAuthor;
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
	 * @return the libraryId
	 */
	public String getLibraryId() {
		return LibraryId;
	}
	/**
	 * @param libraryId the libraryId to set
	 */
	public void setLibraryId(String libraryId) {
		LibraryId = libraryId;
	}
	/**
	 * @return the distance
	 */
	public String getDistance() {
		return Distance;
	}
	/**
	 * @param distance the distance to set
	 */
	public void setDistance(String distance) {
		Distance = distance;
	}
	/**
	 * @return the position
	 */
	public String getPosition() {
		return Position;
	}
	/**
	 * @param position the position to set
	 */
	public void setPosition(String position) {
		Position = position;
	}
}
