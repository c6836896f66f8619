package com.evsalin.sdk.lib.and;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Copies the advertising id and the limit-tracking flag into EvsalinConstants. This must run off
 * the main thread, and every failure, including a null context, leaves both values unchanged.
 */
@SuppressWarnings("deprecation")
class AdvertisingIdLoader implements Runnable {

	final EvsalinView adView;

	AdvertisingIdLoader(final EvsalinView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {

		try {
			if(adView.context==null)
				return;
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(adView.context);
			if (adInfo == null) {
				return;
			}

			EvsalinConstants.GOOGLE_ADVERTISING_ID = adInfo.getId();
			EvsalinConstants.GOOGLE_ADVERTISING_LIMIT_AD_TRACKING = adInfo.isLimitAdTrackingEnabled();

		} catch (IOException e) {
			// Unrecoverable error connecting to Google Play services
		} catch (GooglePlayServicesNotAvailableException e) {
			// Google Play services is not available
		} catch (IllegalStateException e) {
			// getAdvertisingIdInfo() called on the main thread
		} catch (GooglePlayServicesRepairableException e) {
		} catch (Exception e) {
		}

	}

}
