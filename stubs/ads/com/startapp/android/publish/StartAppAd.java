// Stand-in for the StartApp ad SDK (the ad service is not rebuilt): shows nothing and logs each
// call.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {
	private static final String TAG = "StartAppAd";

	public static void showAd(Context context) {
		Log.i(TAG, "showAd");
	}

	public static void onBackPressed(Activity activity) {
		Log.i(TAG, "onBackPressed");
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
		Log.i(TAG, "showSplash");
	}
}
