package com.evsalin.sdk.lib.and.offers;

/**
 * One wallet result: the currency name, its value (the balance or the rewarded points), whether
 * the transaction succeeded and its message.
 */
public class EvsalinReward {

	private String currencyName = "";
	private int currencyValue = 0;
	private boolean success = false;
	private String message = "";

	public EvsalinReward(String currency, int value, boolean success, String message) {

		this.currencyName = currency;
		this.currencyValue = value;
		this.success = success;
		this.message = message;
	}

	public String getCurrencyName() {

		return currencyName;
	}

	public int getCurrencyValue() {

		return currencyValue;
	}

	public String getMessage() {

		return message;
	}
}
