package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener: the ad view's load events.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
