/*
 * Stand-in for the QQ connect SDK's UiError (com.tencent.tauth): the error a request reports.
 */
package com.tencent.tauth;

public class UiError {

	public String errorDetail;

	public UiError(String errorDetail) {
		this.errorDetail = errorDetail;
	}
}
