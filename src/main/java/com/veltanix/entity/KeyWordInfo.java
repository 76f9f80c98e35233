/*
 * Pairs a popular keyword's text with an integer KeywordType; this class places no limit on the
 * type value.
 */
package com.veltanix.entity;

public class KeyWordInfo {
	private String PopularKeyword;

	private int KeywordType;

	public String getPopularKeyword() {
		return PopularKeyword;
	}

	public void setPopularKeyword(String popularKeyword) {
		PopularKeyword = popularKeyword;
	}

	public int getKeywordType() {
		return KeywordType;
	}

	public void setKeywordType(int keywordType) {
		KeywordType = keywordType;
	}

}
