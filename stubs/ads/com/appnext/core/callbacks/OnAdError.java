// Stand-in for the Appnext ad SDK's error callback (the ad service is not rebuilt).
package com.appnext.core.callbacks;

public interface OnAdError {
	void adError(String error);
}
