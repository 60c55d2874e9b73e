package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads banner view; the ad service is not rebuilt here. It takes
 * the request, has no ad to serve, tells its listener so and stays out of sight.
 */
public class AdView extends FrameLayout {

	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		setVisibility(GONE);
		if (listener != null) {
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}
}
