/*
 * Stand-in for the windwolf common library's IExchangeListener (com.windwolf.common.exchange): the
 * callbacks of an exchange run by ExchangeBase.
 */
package com.windwolf.common.exchange;

public interface IExchangeListener {

	void beforeThreadRun();

	void onParseDataRun(ExchangeBean result);

	void onAfterUIRun(ExchangeBean result);

	void onCancelLoad(String action);
}
