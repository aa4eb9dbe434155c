/*
 * Runs one catching round over a camera preview. A random creature image appears in one of four
 * slots, and an upward swipe throws a ball whose swipe length decides which slot it reaches; a hit
 * records that creature and counts toward the level's target. The ball count is shared through the
 * preferences file named after the package under the key "balls", which EarningPokeballsExtra also
 * adds to. Each throw calls refreshStatus at once and again one second later, when the hit is
 * decided. refreshStatus shows the finish dialog or the out-of-balls dialog, and both return to
 * MenuActivity.
 */
package us.dalrimex.gocatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.Random;

public class CatchingPokemonsActivity extends Activity
{
	private ImageView ballImage;
	private TextView pokeballsText;
	private TextView catchedText;
	private CatchingPokemonsSurface surface;
	private SharedPreferences prefs;
	private float touchDownY = 0;
	private float touchUpY = 0;
	private LinearLayout touchLayout;
	/**
	 * Index 0 to 3 into catViews of the one visible slot; the hit test in throwBall compares the
	 * reached slot against it.
	 */
	private int catSlot = 0;
	private int caughtCount = 0;
	/**
	 * The 10 here is always replaced in onCreate by the stored count, which defaults to 15.
	 */
	private int pokeballs = 10;
	/**
	 * These defaults match level 1 and stay in force for any level value outside 1 to 4.
	 */
	private int targetCount = 10;
	private int reward = 30;
	private int level = 1;
	private ImageView[] catViews = new ImageView[4];
	/**
	 * Created only on API 14 and above and null below it; showInterstitial checks the same version
	 * before touching it.
	 */
	Interstitial interstitialAd;
	private Context context = this;
	/**
	 * Index into PokedexActivity.catImages of the image now shown; a catch stores it as the key
	 * "cat" plus this index.
	 */
	int catTypeIndex=0;
	// Balls thrown whose hit is not known yet.
	private int flying = 0;
	
	@Override
	protected void onPause() {
		// The surface reopens the camera in surfaceChanged when it finds it null, so releasing it
		// here lets the preview come back on resume.
		if (surface!=null)
			surface.releaseCamera();
		super.onPause();
	}
	
	/**
	 * On API 14 and above it shows the Appnext ad if one is loaded and otherwise a StartApp ad,
	 * and requests the next Appnext ad in both cases; older versions use StartApp only.
	 */
	private void showInterstitial (){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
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
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		
		setContentView(R.layout.catchingcats);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			interstitialAd = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
			interstitialAd.loadAd();
			
	       // If the Appnext ad fails to load, a StartApp ad is shown instead, through the activity
	       // held in context.
	       interstitialAd.setOnAdErrorCallback(new OnAdError() {
		@Override
		public void adError(String error) {
		StartAppAd.showAd(context);
		}
		});
			
		}
		
		
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
		     // getInt gives 0 when the extras lack "level", so such a start keeps the level 1
		     // reward and target while level reads 0.
		     level = extras.getInt("level");
		     if(level==1){
		    	 reward = 30;
		    	 targetCount = 10;
		     }
		    else if(level==2){
		    	 reward = 60;
		    	 targetCount = 30;
		     }
		     else if(level==3){
		    	 reward = 100;
		    	 targetCount = 60;
		     }
		     else if(level==4){
		    	 reward = 200;
		    	 targetCount = 100;
		     }
		}
		prefs = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		pokeballs = prefs.getInt("balls", 15);
		surface = (CatchingPokemonsSurface)findViewById(R.id.cats);
		ballImage = (ImageView)findViewById(R.id.catball);
		touchLayout = (LinearLayout)findViewById(R.id.touches);
		pokeballsText = (TextView)findViewById(R.id.jeden);
		catchedText = (TextView)findViewById(R.id.nullik);
		catViews[0] = (ImageView)findViewById(R.id.whatever);
		catViews[1] = (ImageView)findViewById(R.id.mediumm);
		catViews[2] = (ImageView)findViewById(R.id.a5);
		catViews[3] = (ImageView)findViewById(R.id.cattt);
		catViews[0].setVisibility(View.INVISIBLE);
		catViews[1].setVisibility(View.INVISIBLE);
		catViews[2].setVisibility(View.INVISIBLE);
		catViews[3].setVisibility(View.INVISIBLE);
		
		touchLayout.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Down records the start Y; up records the end Y and throws only while at least
				// one ball is left, so an up with zero balls does nothing.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					touchDownY = event.getY();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP && pokeballs > 0)
				{
					touchUpY = event.getY();
					throwBall();
				}
				// Returning true consumes the down event, which is what makes the matching up
				// event reach this listener.
				return true;
			}
		});
		// With zero stored balls, this first refreshStatus shows the out-of-balls dialog at once,
		// because no ball is in flight.
		pickRandomCat();
		refreshStatus();
	}
	
	private void refreshStatus ()
	{
		catchedText.setText("Catched: " + caughtCount + "/" + targetCount);
		pokeballsText.setText("Pokeballs: " + pokeballs);
		// The count is committed on every refresh, so a ball spent by throwBall stays spent even
		// if the activity is left before its hit is decided.
		prefs.edit().putInt("balls", pokeballs).commit();
		// Exact equality relies on caughtCount rising by one per hit; the finish check runs before
		// the zero-ball check, so a last ball that hits counts as a win. The zero-ball check waits
		// until no thrown ball is still on its way.
		if (caughtCount == targetCount)
		{
			showInterstitial();
			// The last level only adds the reward; for every other level the next one is also
			// unlocked.
			if(level==4){
			new AlertDialog.Builder(context)
		    .setTitle("FINISH")
		    .setMessage("Congratulations! You earned " + reward + " pokeballs!")
		    .setCancelable(false)
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	
		        	// Reads the stored count rather than the field; it was committed by this same
		        	// refresh, so both hold the same value.
		        	prefs.edit().putInt("balls", reward+prefs.getInt("balls", 15)).commit();
		        	startActivity(new Intent(getApplicationContext(), MenuActivity.class));
		        	finish();
		        }})
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .show();
			}
			else
			{
				new AlertDialog.Builder(context)
			    .setTitle("FINISH")
			    .setMessage("Congratulations! You can now go to level " + (level+1) + "!\nYou earned " + reward + " pokeballs!")
			    .setCancelable(false)
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	
			        	prefs.edit().putInt("balls", reward+prefs.getInt("balls", 15)).commit();
			        	// For example, finishing level 2 sets "level3" to true.
			        	prefs.edit().putBoolean("level"+(level+1), true).commit();
			        	startActivity(new Intent(getApplicationContext(), MenuActivity.class));
			        	finish();
			        	
			        }})
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .show();
			}
			
		}
		else
			if (pokeballs == 0 && flying == 0)
			{
				showInterstitial();
				new AlertDialog.Builder(context)
			    .setTitle("0 POKEBALLS")
			    .setMessage("Earn Pokeballs in menu!")
			    .setCancelable(false)
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	
			        	startActivity(new Intent(getApplicationContext(), MenuActivity.class));
			        	finish();
			        	
			        }})
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .show();
			}
	}
	
	private void pickRandomCat ()
	{
		catViews[0].setVisibility(View.INVISIBLE);
		catViews[1].setVisibility(View.INVISIBLE);
		catViews[2].setVisibility(View.INVISIBLE);
		catViews[3].setVisibility(View.INVISIBLE);
		// Picks 0 to 3; the four calls above hide the old slot, so exactly one slot is visible
		// afterwards.
		catSlot = new Random().nextInt(4);
		catViews[catSlot].setVisibility(View.VISIBLE);
		catTypeIndex = new Random().nextInt(PokedexActivity.catImages.length);
		catViews[catSlot].setImageResource(PokedexActivity.catImages[catTypeIndex]);
	}
	
	private void throwBall ()
	{
		// The ball is spent and saved before the hit is known; the out-of-balls dialog waits for
		// the hit.
		pokeballs--;
		flying++;
		refreshStatus();
		// An upward swipe ends above where it started, so travelY is negative; a 300 px upward
		// swipe gives -4 * 300 = -1200, and a downward swipe gives a positive value that never
		// hits.
		final float travelY = -4*(touchDownY-touchUpY);
		// Integer arithmetic on the display height: a height of 1000 gives 1000 * -4 / 5 = -800.
		final float stepHeight = getWindowManager().getDefaultDisplay().
				getHeight()*-4/5;
		AnimationSet animSet = new AnimationSet(true);
		TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, travelY);
		// The one-second duration matches the postDelayed delay below, so the hit is decided when
		// the ball lands.
		translate.setDuration(1000);
		translate.setFillAfter(true);
		animSet.addAnimation(translate);
		ScaleAnimation scale = new ScaleAnimation(1, 0.2f, 1, 0.2f);
		scale.setDuration(1000);
		scale.setFillAfter(true);
		animSet.addAnimation(scale);
		AlphaAnimation fade = new AlphaAnimation(1, 0.3f);
		fade.setDuration(1000);
		fade.setFillAfter(true);
		animSet.addAnimation(fade);
		animSet.setInterpolator(new AccelerateDecelerateInterpolator());
		ballImage.startAnimation(animSet);
		// The Handler is created on the UI thread, so the runnable updates the views and fields
		// there.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run()
			{
				// flying drops before either refresh, so a miss with the last ball lets
				// refreshStatus show the out-of-balls dialog; a miss refreshes only while the
				// target is not yet reached.
				flying--;
				// the swipe length of an upward swipe decides which of the four slots the ball
				// reaches
				if (travelY < 0 && travelY > stepHeight*2 && catSlot == 0
						|| travelY < stepHeight*2 && travelY > stepHeight*3 && catSlot == 1
						|| travelY < stepHeight*3 && travelY > stepHeight*4 && catSlot == 2
						|| travelY < stepHeight*4 && catSlot == 3)
				{
					// At stepHeight -800, slot 0 takes travelY between 0 and -1600 (so the -1200
					// example hits slot 0), slot 1 takes -1600 to -2400, slot 2 takes -2400 to
					// -3200, and slot 3 takes anything below -3200; a value exactly on a bound
					// hits nothing.
					prefs.edit().putBoolean("cat" + catTypeIndex, true).commit();
					pickRandomCat();
					// Counted after a new creature is shown, so the refresh that follows sees both
					// the new count and the new slot.
					caughtCount++;
					refreshStatus();
				}
				else if (caughtCount < targetCount)
					refreshStatus();
			}
		}, 1000);
	}
}
