/*
 * Stand-in for the QQ connect SDK's IUiListener (com.tencent.tauth): the callback of a QQ sign-in or
 * request.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
