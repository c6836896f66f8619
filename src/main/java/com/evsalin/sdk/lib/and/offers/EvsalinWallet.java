/*
 * Keeps a local point balance in SharedPreferences under "currentcoins", plus a ledger string of
 * credits and debits under "offlineCoins". getStatus, addPoints and consumePoints go through
 * startTransaction, which starts a thread running WalletRequest once view, context and listener
 * are all set. When the device is offline, that request calls processTransaction to apply the
 * change locally. Otherwise it posts to the server and passes the JSON reply to handleResponse.
 * Both paths store the new balance through updateBalance and call the listener on the worker
 * thread. setCallBackListener must be called before any transaction, or requests are dropped
 * without a callback.
 */
package com.evsalin.sdk.lib.and.offers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evsalin.sdk.lib.and.EvsalinUtil;
import com.evsalin.sdk.lib.and.EvsalinView;

import java.util.List;

import org.json.JSONObject;

public class EvsalinWallet implements EvsalinOffersCallback {

	Context context = null;
	/**
	 * Filled by WalletRequest on the first request and then reused for later ones.
	 */
	String userAgent = "";
	EvsalinOffersCallback listener = null;
	EvsalinView view = null;

	String provider = "evsalin";
	/**
	 * Replaced with a fresh list by each WalletRequest run before it is form-encoded.
	 */
	List params = null;

	String appId = "";
	private SharedPreferences prefs = null;
	private String prefsName = "ADM_WALLET";

	private String rewardTitle = "Evsalin Reward";

	/**
	 * Loaded from prefs in the constructor and overwritten by updateBalance after each successful
	 * local credit or debit and each successful server reply.
	 */
	private int balance = 0;

	/**
	 * The device and SIM fields are filled by readTelephonyInfo and sent with every network
	 * request.
	 */
	String deviceId = "";
	private String simOperator = "";
	String mobileCountryCode = "";
	String mobileNetworkCode = "";
	String simSerial = "";
	String appPackage = "";

	/**
	 * An empty string restores the default "evsalin"; a null argument throws NullPointerException
	 * from equals.
	 */
	public void setProvider(String provider) {

		if (!provider.equals("")) {
			this.provider = provider;
		} else {
			this.provider = "evsalin";
		}
	}

	public String getAppId() {

		return appId;
	}


	public void getStatus() {

		// The amount "0" lets Integer.parseInt succeed on the offline path, where the amount is
		// always parsed.
		startTransaction("status", "", "0");
	}

	/**
	 * Zero or negative points are ignored without a callback; the title travels as the request's
	 * currency ("curr") field.
	 */
	public void addPoints(String title, int points) {

		if (points > 0) {
			startTransaction("credit", title, Integer.toString(points));
		}
	}

	public void consumePoints(String title, int points) {

		if (points > 0) {
			startTransaction("debit", title, Integer.toString(points));
		}
	}

	/**
	 * The telephony data and prefs are set only for a non-null context. loadBalance runs last
	 * because it reads prefs. With a null context the balance stays 0, and startTransaction never
	 * runs.
	 */
	public EvsalinWallet(Context c, EvsalinView v, String appKey) {

		appId = appKey;

		if (v != null) {
			view = v;
		}

		if (c != null) {
			context = c;
			readTelephonyInfo();
			if (c instanceof Activity) {
				EvsalinUtil.setUA((Activity) c);
			}
			prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}

		loadBalance();
	}

	/**
	 * Leaves context, view and prefs null, so no transaction can start from this instance.
	 */
	public EvsalinWallet() {
	}

	/**
	 * A null argument is ignored, so a listener once set cannot be cleared.
	 */
	public void setCallBackListener(EvsalinOffersCallback l) {

		if (l != null) {
			listener = l;
		}
	}

	/******************** from interface ***********************/

	public void onAdmWalletGetStatus(EvsalinView view, EvsalinReward reward, String message) {

	}

	/**
	 * These interface methods do nothing here; results are delivered to the separate listener
	 * field instead.
	 */
	public void onAdmWalletTransactionSuccess(EvsalinView view, EvsalinReward reward, String message) {

	}

	public void onAdmWalletFailed(EvsalinView adView, String message) {
	}

	public void onAdmWalletException(EvsalinView adView, Exception e, String message) {
	}

	/**
	 * Returns the stored ledger (for example "c10,d3,") only when both the offlineCoins and
	 * offlineCurrency keys exist; otherwise it returns an empty string.
	 */
	final String getOfflineCoins() {

		String offlineCoins = "";
		String offlineCurr = "";

		if (prefs.contains("offlineCoins") && prefs.contains("offlineCurrency")) {
			offlineCurr = prefs.getString("offlineCurrency", "");
			offlineCoins = prefs.getString("offlineCoins", "");
		}
		return offlineCoins;
	}

	/**
	 * A debit is checked against the local balance first. For example, with a balance of 5, a
	 * debit of "8" fails at once and no thread is started.
	 */
	private void startTransaction(String action, String curr, String amount) {

		if (view != null && context != null && listener != null) {

			if (action.equals("debit") && balance < Integer.parseInt(amount)) {
				listener.onAdmWalletFailed(view, "Balance Too Low");
				return;
			}

			Thread walletThread = new Thread(new WalletRequest(this, action, curr, amount), "EvsalinRewardThread");
			walletThread.start();
		}
	}

	/**
	 * The SIM operator string is the MCC followed by the MNC; for example, "310260" splits into
	 * "310" and "260". Any exception stops the method, so the fields after it keep their previous
	 * values.
	 */
	private void readTelephonyInfo() {

		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			deviceId = telephonyManager.getDeviceId();

			simOperator = telephonyManager.getSimOperator();
			mobileCountryCode = simOperator.substring(0, 3);
			mobileNetworkCode = simOperator.substring(3);

			simSerial = telephonyManager.getSimSerialNumber();
		} catch (Exception e) {

		}
	}

	/**
	 * Applies a transaction locally when there is no network. A status call reports the local
	 * balance. A credit or debit appends an entry to the stored ledger. For example, "c10,"
	 * followed by a debit of 3 becomes "c10,d3,". The prefs editor is committed only on success,
	 * so a rejected debit records nothing. Exceptions are swallowed without any callback.
	 */
	void processTransaction(String action, String curr, int amount) {

		try {

			if (action.equals("status")) {
				EvsalinReward reward = new EvsalinReward(curr, balance, true, "Transaction Success");
				listener.onAdmWalletGetStatus(view, reward, "Transaction Success");
				return;
			}

			if (prefs != null && amount > 0 && listener != null) {

				String offlineCoins = "";
				String offlineCurr = "";
				boolean isCredit = action.equals("credit");
				SharedPreferences.Editor editor = prefs.edit();

				editor.putString("offlineCurrency", curr);

				if (prefs.contains("offlineCoins")) {
					String storedCoins = prefs.getString("offlineCoins", "");
					//check for valid value
					if (!storedCoins.equalsIgnoreCase("") && storedCoins.indexOf(",") > 0) {
						if (isCredit) {
							offlineCoins = storedCoins + "c" + amount + ",";
						} else {
							offlineCoins = storedCoins + "d" + amount + ",";
						}
					}
				}

				if (offlineCoins.equals("")) {
					if (isCredit) {
						offlineCoins = "c" + amount + ",";
					} else {
						offlineCoins = "d" + amount + ",";
					}
				}

				//calculate credit/debit
				if (isCredit || (!isCredit && balance >= amount)) {

					EvsalinReward reward = null;

					if (isCredit) {
						balance += amount;
						reward = new EvsalinReward(curr, balance, true, "Transaction Success");
					} else {
						balance -= amount;
						reward = new EvsalinReward(curr, balance, true, "Transaction Success");
					}

					// The listener is called before the ledger and balance are committed to prefs.
					listener.onAdmWalletTransactionSuccess(view, reward, "Transaction Success");

					editor.putString("offlineCoins", offlineCoins);
					editor.commit();
					updateBalance(curr, balance);
				} else {
					listener.onAdmWalletFailed(view, "Balance Too Low");
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Overwrites the ledger with the server's copy; an empty value clears it.
	 */
	private void saveOfflineCoins(String coins) {

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("offlineCoins", coins);
			editor.commit();
		}
	}

	/**
	 * A missing status counts as "failed" and reaches the listener as a failure. A status other
	 * than failed or success is ignored with no callback. On success, the server's "coins" value
	 * becomes the balance and "ftrac" replaces the ledger. A non-numeric coins value throws; the
	 * exception is only logged.
	 */
	void handleResponse(JSONObject json) {

		try {

			if (listener == null) {
				return;
			}

			String action = json.optString("action", "NA");
			String status = json.optString("status", "failed");
			String curr = json.optString("curr", "points");
			String coins = json.optString("ftrac", "");
			// For example, {"status":"success","coins":"42"} sets the balance to 42.
			int currbal = Integer.parseInt(json.optString("coins", "0"));

			if (status.equalsIgnoreCase("failed")) {
				notifyListenerRewardFailed(new EvsalinReward("", 0, false, "Transaction Failed"));
				return;
			} else if (!status.equalsIgnoreCase("success")) {
				return;
			}

			updateBalance(curr, currbal);
			saveOfflineCoins(coins);

			if (action.equalsIgnoreCase("status")) {
				EvsalinReward reward = new EvsalinReward(curr, currbal, true, "");
				listener.onAdmWalletGetStatus(view, reward, "GetStatus Transaction Successful");
			} else {
				EvsalinReward reward = new EvsalinReward(curr, currbal, true, "");
				listener.onAdmWalletTransactionSuccess(view, reward, "Transaction Successful");
			}
		} catch (Exception e) {
			EvsalinUtil.logMessage(rewardTitle, Log.DEBUG, e.getMessage());
		}
	}

	private void updateBalance(String curr, int coins) {

		// The value is stored as a decimal string; the curr argument is not stored.
		balance = coins;

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("currentcoins", "" + coins);
			editor.commit();
		}
	}

	/**
	 * A stored value that can't be parsed leaves the balance at 0.
	 */
	private void loadBalance() {

		try {
			if (prefs != null && prefs.contains("currentcoins")) {
				String currentCoins = prefs.getString("currentcoins", "0");
				balance = Integer.parseInt(currentCoins);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns "offline" when there is no active network or the state is DISCONNECTED. It returns
	 * "cell" or "wifi" for other connected states of those types. It returns "unknown" for an
	 * UNKNOWN state, for any other network type, or on an exception. WalletRequest processes the
	 * transaction locally only for "offline".
	 */
	static String getNetworkType(Context c) {

		String network = "unknown";

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo == null) {
				network = "offline";
			} else {
				switch (networkInfo.getState()) {
				case UNKNOWN:
					break;
				case DISCONNECTED:
					network = "offline";
					break;
				default:
					int type = networkInfo.getType();
					if (type == ConnectivityManager.TYPE_MOBILE) {
						/* Mobile network is in use */
						network = "cell";
					} else if (type == ConnectivityManager.TYPE_WIFI) {
						/* WIFI network is in use */
						network = "wifi";
					}
				}
			}
		} catch (Exception e) {
		}
		return network;
	}

	/**
	 * Turns a reward into an ordinary credit through addPoints, with the currency name as the
	 * title; a value of zero or less is dropped.
	 */
	public void notifyListenerRewardSuccess(EvsalinReward reward) {
		if (listener != null && reward != null) {
			addPoints(reward.getCurrencyName(), reward.getCurrencyValue());
		} else {
			EvsalinUtil.logMessage(null, Log.DEBUG, "EvsalinWallet Callback Listener not set");
		}
	}

	public void notifyListenerRewardFailed(EvsalinReward reward) {
		if (listener != null) {
			listener.onAdmWalletFailed(view, reward.getMessage());
		} else {
			EvsalinUtil.logMessage(null, Log.DEBUG, "EvsalinWallet Callback Listener not set");
		}
	}

}
