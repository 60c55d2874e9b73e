/*
 * Starts an ad load on a supplied AdView with a request that marks the emulator and two fixed
 * devices as test devices.
 */
package com.telvitix.androidcleaner.helper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdsManager {
	 public static void LoadAds(final AdView mAdView){
		 
		 
		 AdListener listener =new AdListener() { 

		      @Override 
		      public void onAdLoaded() { 
		        super.onAdLoaded(); 
		      } 
		      @Override 
		      public void onAdFailedToLoad(int errorCode) { 
		      } 
		      
		    }; 
		    // The listener is attached before loadAd so load callbacks reach it, though its
		    // handlers add no behavior of their own.
		    mAdView.setAdListener(listener);
		    AdRequest adRequest = new AdRequest.Builder()
		 				   .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		 				   .addTestDevice("6adb16d9a8b51805")
		 				   .addTestDevice("649e4e2f98149a87")
		 				   .build();
		 try {
			 mAdView.loadAd(adRequest);

		} catch (Exception e) {
		}
	 
	    }
	}
