/*
 * Callback contract for wallet outcomes: status reads, successful credits or debits, failures with
 * a message, and exceptions raised during the network request.
 */
package com.evsalin.sdk.lib.and.offers;

import com.evsalin.sdk.lib.and.EvsalinView;

public interface EvsalinOffersCallback {

    void onAdmWalletGetStatus(EvsalinView view, EvsalinReward reward, String message);

    void onAdmWalletTransactionSuccess(EvsalinView view, EvsalinReward reward, String message);

    void onAdmWalletFailed(EvsalinView view, String message);

    public void onAdmWalletException(EvsalinView view, Exception e, String message);
}
