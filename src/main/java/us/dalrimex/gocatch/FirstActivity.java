/*
 * Entry screen that shows a StartApp splash ad, then a layout with a play button that opens
 * MenuActivity and an image that shows an interstitial ad. The interstitial logic matches the
 * catching screen's: Appnext first on API 14 and above, with StartApp as the fallback and as the
 * only option on older versions.
 */
package us.dalrimex.gocatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashConfig.Theme;

public class FirstActivity extends Activity {
	private ImageView playButton;
	/**
	 * Null below API 14; showInterstitial checks the same version before using it.
	 */
	Interstitial interstitialAd;
	private Context context = this;

	private void showInterstitial(){
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			if(interstitialAd.isAdLoaded()){
				interstitialAd.showAd();
				interstitialAd.loadAd();
			}
		    else{
				StartAppAd.showAd(this);
				interstitialAd.loadAd();
			}
		}
		else{
			StartAppAd.showAd(this);
		}
		
		
	}

		@Override
		public void onBackPressed() {
			StartAppAd.onBackPressed(this);
			super.onBackPressed();
		}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		// savedInstanceState is passed through to StartAppAd.showSplash.
		StartAppAd.showSplash(this, savedInstanceState,
			    new SplashConfig()
			    .setTheme(Theme.DEEP_BLUE)
			    );
	
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.first);
		
		
	    
		
		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			interstitialAd = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
		
			interstitialAd.loadAd();
		
        // When an Appnext ad fails to load, a StartApp ad is shown through the activity held in
        // context.
        interstitialAd.setOnAdErrorCallback(new OnAdError() {
	@Override
	public void adError(String error) {
		StartAppAd.showAd(context);
	}
});
			
		
			
		}
	
		
		playButton = (ImageView) findViewById(R.id.playit);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This activity is not finished, so pressing back in the menu returns here.
				startActivity(new Intent(getApplicationContext(), MenuActivity.class));
				
			}
		});
		ImageView adImage = (ImageView) findViewById(R.id.imageView1);
		adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping this image shows an ad right away.
				showInterstitial();
				
			}
		});
	}
}
