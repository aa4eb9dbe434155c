// Stand-in for the Appnext ad SDK's interstitial (the ad service is not rebuilt): it never has an
// ad, answers every load with "no ad" through the error callback, and logs each call.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

import com.appnext.core.callbacks.OnAdError;

public class Interstitial {
	private static final String TAG = "Interstitial";
	private OnAdError onAdError;

	public Interstitial(Context context, String placementId) {
		Log.i(TAG, "new " + placementId);
	}

	public void loadAd() {
		Log.i(TAG, "loadAd");
		if (onAdError != null)
			onAdError.adError("no ad");
	}

	public boolean isAdLoaded() {
		Log.i(TAG, "isAdLoaded: no");
		return false;
	}

	public void showAd() {
		Log.i(TAG, "showAd");
	}

	public void setOnAdErrorCallback(OnAdError onAdError) {
		Log.i(TAG, "setOnAdErrorCallback");
		this.onAdError = onAdError;
	}
}
