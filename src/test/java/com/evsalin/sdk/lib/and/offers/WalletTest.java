/*
 * Tests EvsalinWallet reached through EvsalinView, with Offers recording each callback as a string
 * and next waiting for the next one not yet read. The tests check that balances follow credits and
 * debits, persist across wallet instances, and reject overdrafts without a request. They also
 * cover an offline ledger handed over when the network returns, and server errors arriving as
 * exception callbacks. Some tests point EvsalinOffersConstants.url at other server paths to record
 * requests or provoke errors.
 */
package com.evsalin.sdk.lib.and.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evsalin.sdk.lib.and.AdTestBase;
import com.evsalin.sdk.lib.and.EvsalinView;
import com.evsalin.sdk.lib.and.adapters.CustomAdapterImpl;
import com.evsalin.stubs.StubServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** The rewards wallet as an app reaches it through EvsalinView, against the wallet replacement. */
public class WalletTest extends AdTestBase {

	/** Records each wallet callback as "kind:currency:value" or "kind:message". */
	static class Offers implements EvsalinOffersCallback {
		/**
		 * Events may be appended while the test thread polls the list in next, so a copy-on-write
		 * list is used.
		 */
		final List<String> events = new CopyOnWriteArrayList<String>();
		/**
		 * Index of the first event next has not yet returned.
		 */
		int read = 0;

		public void onAdmWalletGetStatus(EvsalinView view, EvsalinReward reward, String message) {
			events.add("status:" + reward.getCurrencyName() + ":" + reward.getCurrencyValue());
		}

		public void onAdmWalletTransactionSuccess(EvsalinView view, EvsalinReward reward, String message) {
			events.add("success:" + reward.getCurrencyName() + ":" + reward.getCurrencyValue());
		}

		public void onAdmWalletFailed(EvsalinView view, String message) {
			events.add("failed:" + message);
		}

		public void onAdmWalletException(EvsalinView view, Exception e, String message) {
			events.add("exception:" + message);
		}
	}

	private final Offers offers = new Offers();

	private EvsalinWallet wallet(String app, Offers listener) {
		// Ad type 1 with the Offers listener; the wallet comes from the view.
		return new EvsalinView(activity, app, 1, callback, listener).getWalletInstance();
	}

	/** Waits for the next wallet callback not yet read and returns it. */
	private String next(Offers listener) throws InterruptedException {
		runUntil(() -> listener.events.size() > listener.read);
		// Returns the event at read and moves read past it, so each event is consumed once and in
		// order.
		return listener.events.get(listener.read++);
	}

	private void setOnline(NetworkInfo info) {
		// A null network info makes the device look offline.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	@Test
	public void onlineTransactionsReachServerAndBalancePersists() throws Exception {
		EvsalinWallet wallet = wallet("walletApp", offers);
		wallet.addPoints("Gold", 10);
		assertEquals("success:Gold:10", next(offers));
		wallet.consumePoints("Gold", 4);
		// 10 credited minus 4 debited leaves 6.
		assertEquals("success:Gold:6", next(offers));
		wallet.getStatus();
		assertEquals("status:Gold:6", next(offers));

		// A new wallet for the same app knows the balance: spending all of it passes the local check.
		Offers again = new Offers();
		// A fresh wallet and listener for the same app read the stored 6, so debiting all 6 is
		// allowed and leaves 0.
		wallet("walletApp", again).consumePoints("Gold", 6);
		assertEquals("success:Gold:0", next(again));
	}

	@Test
	public void walletMadeWithApplicationContextWorks() throws Exception {
		EvsalinWallet wallet = new EvsalinWallet(activity.getApplicationContext(), view("walletApp", 1), "walletApp");
		wallet.setCallBackListener(offers);
		wallet.addPoints("Gold", 2);
		assertEquals("success:Gold:2", next(offers));
	}

	@Test
	public void debitBeyondBalanceFails() throws Exception {
		EvsalinWallet wallet = wallet("walletApp", offers);
		wallet.addPoints("Gold", 3);
		assertEquals("success:Gold:3", next(offers));

		String walletUrl = EvsalinOffersConstants.url;
		// Pointing the wallet at a tracker path lets the test count any request the debit makes.
		EvsalinOffersConstants.url = server.url("/track/wallet");
		wallet.consumePoints("Gold", 5);
		// Checked without waiting: the failure for 5 against a balance of 3 is already recorded
		// when consumePoints returns.
		assertEquals(Arrays.asList("success:Gold:3", "failed:Balance Too Low"), offers.events);
		// The URL is restored before the other app's debit, so the empty hit list later shows that
		// the too-low debit sent nothing.
		EvsalinOffersConstants.url = walletUrl;

		// Another app on this device starts with the stored balance, which the server does not hold for it.
		Offers other = new Offers();
		wallet("otherApp", other).consumePoints("Gold", 2);
		assertEquals("failed:Transaction Failed", next(other));
		assertTrue(server.hits("/track/wallet").isEmpty());
	}

	@Test
	public void offlineLedgerIsSentAndReplacedWhenOnline() throws Exception {
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		// Kept so the test can go back online later.
		NetworkInfo network = cm.getActiveNetworkInfo();
		EvsalinWallet wallet = wallet("walletApp", offers);
		setOnline(null);
		wallet.addPoints("Gold", 5);
		assertEquals("success:Gold:5", next(offers));
		wallet.consumePoints("Gold", 2);
		assertEquals("success:Gold:3", next(offers));
		wallet.getStatus();
		// Offline, the status reports the balance 3 with an empty currency name.
		assertEquals("status::3", next(offers));

		setOnline(network);
		// Back online, this credit takes the balance from 3 to 4.
		wallet.addPoints("Gold", 1);
		assertEquals("success:Gold:4", next(offers));
		// The server's empty ledger replaced the offline one, so nothing is applied twice.
		wallet.getStatus();
		assertEquals("status:Gold:4", next(offers));
	}

	@Test
	public void serverTroubleReachesException() throws Exception {
		EvsalinWallet wallet = wallet("walletApp", offers);
		// The ad path answers with status 500, which reaches onAdmWalletException with the code in
		// its message.
		EvsalinOffersConstants.url = server.url(StubServer.AD_PATH);
		server.status = 500;
		wallet.getStatus();
		assertEquals("exception:EvsalinWallet Error 500", next(offers));

		// A tracker path answers with something that is not a wallet JSON object, which is
		// reported as a parse error.
		EvsalinOffersConstants.url = server.url("/track/wallet");
		wallet.getStatus();
		assertEquals("exception:Could not parse json object", next(offers));
	}

	@Test
	public void adapterRewardsGoThroughWallet() throws Exception {
		EvsalinView view = new EvsalinView(activity, "walletApp", 1, callback, offers);
		// The empty braces make an anonymous subclass, so the test can instantiate the adapter
		// directly.
		CustomAdapterImpl adapter = new CustomAdapterImpl(activity) {
		};
		// Loading with the view links the adapter to it. Rewards reported afterwards reach the
		// view's wallet callback.
		adapter.loadAd(null, view, null, "rewarded");
		adapter.adEventRewardSuccess(new EvsalinReward("Gold", 7, true, ""));
		assertEquals("success:Gold:7", next(offers));
		// A failed reward is passed on with its message, not applied.
		adapter.adEventRewardFailed(new EvsalinReward("Gold", 0, false, "Reward not earned"));
		assertEquals("failed:Reward not earned", next(offers));
	}
}
