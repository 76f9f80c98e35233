/*
 * Stand-in for the windwolf common library's ExchangeBean (com.windwolf.common.exchange): the data of
 * one exchange, handed to an IExchangeListener. The app's listeners read none of its fields, so it
 * carries none.
 */
package com.windwolf.common.exchange;

public class ExchangeBean {
}
