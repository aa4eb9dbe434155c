// Stand-in for the StartApp ad SDK's splash settings (the ad service is not rebuilt).
package com.startapp.android.publish.splash;

import android.util.Log;

public class SplashConfig {
	public enum Theme { DEEP_BLUE }

	public SplashConfig setTheme(Theme theme) {
		Log.i("SplashConfig", "setTheme " + theme);
		return this;
	}
}
