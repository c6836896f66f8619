/*
 * Runnable that carries out one wallet transaction off the main thread. When the device is
 * offline, it hands the action to the wallet's local processTransaction. Otherwise it builds form
 * parameters from the wallet's fields: provider, currency, device and SIM data, user agent,
 * package, action, app id and the ledger with this transaction added. It then POSTs them to the
 * configured endpoint. An HTTP 200 body is parsed as JSON and passed to handleResponse. Other
 * status codes and exceptions go to the listener's onAdmWalletException.
 */
package com.evsalin.sdk.lib.and.offers;

import android.util.Log;

import com.evsalin.sdk.lib.and.EvsalinUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class WalletRequest implements Runnable {

    /**
     * The wallet's package-private fields are read and written directly from this thread.
     */
    final EvsalinWallet wallet;
    private final String action;
    private final String currency;
    /**
     * Decimal string; it is parsed to an int only on the offline path.
     */
    private final String amount;

    WalletRequest(EvsalinWallet wallet, String action, String currency, String amount) {

        this.wallet = wallet;
        this.action = action;
        this.currency = currency;
        this.amount = amount;
    }

    public void run() {

        String networkType = EvsalinWallet.getNetworkType(wallet.context);

        // Only "offline" is handled locally; "unknown" still attempts the network request.
        if (networkType.equals("offline")) {

            if (wallet.context != null) {
                wallet.processTransaction(action, currency, Integer.parseInt(amount));
            }
            return;
        }

        UrlEncodedFormEntity entity = null;

        try {

            // A fresh list keeps parameters from an earlier request from being sent again.
            wallet.params = new ArrayList();

            wallet.params.add(new BasicNameValuePair("network", wallet.provider));
            wallet.params.add(new BasicNameValuePair("curr", currency));
            wallet.params.add(new BasicNameValuePair("mcc", wallet.mobileCountryCode));
            wallet.params.add(new BasicNameValuePair("mnc", wallet.mobileNetworkCode));
            wallet.params.add(new BasicNameValuePair("im", wallet.deviceId));
            wallet.params.add(new BasicNameValuePair("is", wallet.simSerial));

            // The user agent is fetched while the field still holds its initial empty literal,
            // then cached for later requests and for the User-Agent header.
            if (wallet.userAgent == "") {
                wallet.userAgent = EvsalinUtil.getUA(wallet.context);
            }

            wallet.params.add(new BasicNameValuePair("ua", wallet.userAgent));

            if (wallet.appPackage == "") {
                wallet.appPackage = EvsalinUtil.getApplicationPackage(wallet.context.getApplicationContext());
            }

            wallet.params.add(new BasicNameValuePair("ap", wallet.appPackage));

            // The server receives the pending ledger with this transaction appended. For example,
            // a stored "c10," plus a debit of 3 sends "c10,d3,". With no stored ledger, a credit
            // of 5 sends "c5,". A status request sends the stored ledger unchanged, possibly
            // empty. The reply's "ftrac" then replaces the stored ledger.
            String offlineCoins = wallet.getOfflineCoins();

            //if some offline data exists, merge with new info
            if (offlineCoins.indexOf(",") > 0) {
                if (action.equals("credit")) {
                    offlineCoins = offlineCoins + "c" + amount + ",";
                } else if (action.equals("debit")) {
                    offlineCoins = offlineCoins + "d" + amount + ",";
                }
            } else {
                if (action.equals("credit")) {
                    offlineCoins = "c" + amount + ",";
                } else if (action.equals("debit")) {
                    offlineCoins = "d" + amount + ",";
                }

            }

            wallet.params.add(new BasicNameValuePair("action", action));
            wallet.params.add(new BasicNameValuePair("admaid", wallet.appId));
            wallet.params.add(new BasicNameValuePair("coins", offlineCoins));

            // If encoding fails, entity stays null. The later writeTo then throws, and the generic
            // Exception branch reports it.
            entity = new UrlEncodedFormEntity(wallet.params);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        synchronized (this) {


            EvsalinUtil.logMessage(null, Log.DEBUG, "INITIATING HTTP CONNECTION EVSALIN WALLET");

            OutputStreamWriter out = null;
            HttpURLConnection urlConnection = null;
            BufferedReader bin = null;

            try {


                // MAKE HTTP POST CALL TO REWARD SERVER
                URL url = new URL(EvsalinOffersConstants.url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setRequestProperty("User-Agent", wallet.userAgent);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                // The limits apply separately to connecting and to each read, 5000 ms each.
                urlConnection.setConnectTimeout(EvsalinOffersConstants.timeoutMillis);
                urlConnection.setReadTimeout(EvsalinOffersConstants.timeoutMillis);

                // Writes the form body; getResponseCode below completes the request and waits for
                // the reply.
                entity.writeTo(new DataOutputStream(urlConnection.getOutputStream()));

                EvsalinUtil.logMessage(null, Log.DEBUG, "Sending request");

                final int statuscode = urlConnection.getResponseCode();
                // Only HTTP 200 is parsed. Any other code is reported with a null exception, for
                // example "EvsalinWallet Error 500".
                if (statuscode == HttpURLConnection.HTTP_OK) {
                    InputStream inputstream = urlConnection.getInputStream();
                    String response = EvsalinUtil.convertStreamToString(inputstream);
                    EvsalinUtil.logMessage(null, Log.DEBUG, "Response => " + response);

                    // A body that is not valid JSON goes to the JSONException branch.
                    final JSONObject json = new JSONObject(response);

                    // handleResponse runs on this worker thread, so listener callbacks arrive here
                    // too.
                    wallet.handleResponse(json);
                } else {
                    if (wallet.listener != null) {
                        wallet.listener.onAdmWalletException(wallet.view, null, "EvsalinWallet Error " + statuscode);
                    }
                }
            } catch (ClientProtocolException e) {
                // Each failure branch logs the error, forwards it to the listener if one is set,
                // and prints the stack trace. No local fallback is tried, so the balance and
                // ledger are left as they were.
                EvsalinUtil.logMessage(null, Log.DEBUG, "Error in HTTP request / protocol");
                if (wallet.listener != null) {
                    wallet.listener.onAdmWalletException(wallet.view, e, "Error in HTTP request / protocol");
                }
                e.printStackTrace();
            } catch (IOException e) {
                EvsalinUtil.logMessage(null, Log.DEBUG, "Could not receive a http response on request");
                if (wallet.listener != null) {
                    wallet.listener.onAdmWalletException(wallet.view, e, "Could not receive a http response on request");
                }
                e.printStackTrace();
            } catch (JSONException je) {
                EvsalinUtil.logMessage(null, Log.DEBUG, "Could not parse json object");
                if (wallet.listener != null) {
                    wallet.listener.onAdmWalletException(wallet.view, je, "Could not parse json object");
                }
                je.printStackTrace();
            } catch (Exception e) {
                EvsalinUtil.logMessage(null, Log.DEBUG, "Could not receive a http response on request");
                if (wallet.listener != null) {
                    wallet.listener.onAdmWalletException(wallet.view, e, "Could not receive a http response on request");
                }
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (out != null) {
                    try {
                        out.close();
                        out = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bin != null) {
                    try {
                        bin.close();
                        bin = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
