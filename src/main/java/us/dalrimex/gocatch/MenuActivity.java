/*
 * Main menu screen. It reads the pokeball count and the caught-cat flags from the app's private
 * SharedPreferences. It gates the four level buttons on "balls" and on the "levelN" flags before
 * starting CatchingPokemonsActivity, and shows interstitial ads from two ad SDKs between steps. On
 * create it may show a splash ad or a rating prompt, then, if a network is active, ConfigLoadTask
 * fetches a text page naming a package, and BitmapLoadTask stores a downloaded icon in promoIcon.
 * handlePromo later reads promoPackage and promoIcon to choose between a PromoInstallDialog and a
 * delayed 50-ball reward.
 */
package us.dalrimex.gocatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashConfig.Theme;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MenuActivity extends Activity {

	private ImageView level1Button;
	private ImageView level2Button;
	private ImageView level3Button;
	private ImageView level4Button;
	private ImageView pokedexButton;
	private ImageView earnButton;
	/**
	 * Set only by BitmapLoadTask.onBitmapLoaded when a download decodes; while it is null,
	 * handlePromo goes straight to rewardPokeballs.
	 */
	private Bitmap promoIcon;

	private TextView ballsText;
	private SharedPreferences prefs;
	/**
	 * Set by ConfigLoadTask.processPage only for a package that is not installed on the device;
	 * null until the config page has loaded.
	 */
	private String promoPackage;
	private String imageUrl = "http://promo-host.example/files/pokemons.png";
	private String pageUrl = "http://promo-host.example/files/pokemons.html";
	private Context context = this;
	/**
	 * Decided in onCreate; it stays true only when neither the splash branch nor the separate coin
	 * flip cleared it.
	 */
	private boolean showRating = false;

	/**
	 * Created only on Ice Cream Sandwich and later and null below that, so each use checks the SDK
	 * level first.
	 */
	Interstitial interstitialAd;

	@Override
	protected void onResume() {

		// onCreate normally sets prefs and ballsText first; these checks only fill them if they
		// are still null.
		if (prefs == null)
			prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		if (ballsText == null)
			ballsText = (TextView) findViewById(R.id.five);
		// 15 is the starting ball count used by every read of "balls" in this activity, so a fresh
		// install shows 15.
		ballsText.setText("" + prefs.getInt("balls", 15));

		TextView textView = (TextView) findViewById(R.id.textView1);

		// Flags "cat0" to "cat{max-1}" mark caught cats; with the 27 entries of catImagesOff and
		// four flags set, this shows "Pokedex: 4 / 27".
		int max = PokedexActivity.catImagesOff.length;
		int total = 0;

		for (int i = 0; i < PokedexActivity.catImagesOff.length; i++) {
			if (prefs.getBoolean("cat" + i, false))
				total++;
		}

		textView.setText("Pokedex: " + total + " / " + max);

		super.onResume();
	}

	private void showInterstitial() {

		// Below API 14 interstitialAd is never created, so only StartAppAd is used there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			// Each branch shows one ad and then starts loading the next interstitial, so a later
			// call may find one ready.
			if (interstitialAd.isAdLoaded()) {
				interstitialAd.showAd();
				interstitialAd.loadAd();
			} else {
				StartAppAd.showAd(context);
				interstitialAd.loadAd();
			}

		} else {
			StartAppAd.showAd(this);
		}

	}

	@Override
	public void onBackPressed() {
		// Lets StartAppAd handle the back press before the activity's normal handling.
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}

	private void showNoAccessDialog() {

		// Not cancelable, so the only way out is the button, and that always shows an
		// interstitial.
		new AlertDialog.Builder(context)
				.setTitle("No access")
				.setMessage("You must finish lower levels!")
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showInterstitial();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Returns true when PackageManager finds the package and false when it throws
	 * NameNotFoundException; ConfigLoadTask has its own copy of this check.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	private void rewardPokeballs() {
		Toast.makeText(context, "Install any app to get 50 pokeballs",
				Toast.LENGTH_LONG).show();
		StartAppAd.showAd(this);

		// Created on the UI thread, so the Runnable runs there after 25000 ms (25 s). It reads
		// "balls" at that moment and adds 50, e.g. 0 becomes 50, or 3 if the player spent some
		// meanwhile becomes 53.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				prefs.edit()
						.putInt("balls", prefs.getInt("balls", 15) + 50)
						.commit();
				Toast.makeText(context, "Earned 50 pokeballs!",
						Toast.LENGTH_LONG).show();

			}
		}, 25000);
	}

	/**
	 * Both promo fields set and the package installed gives the reward. Both set but the package
	 * not installed gives PromoInstallDialog with the icon. If the config or the icon has not
	 * loaded yet, the reward is used.
	 */
	private void handlePromo() {

		if (promoIcon != null && promoPackage != null) {

			if (isPackageInstalled(promoPackage, context))
				rewardPokeballs();
			else {
				new PromoInstallDialog().show(((Activity) context),
						promoPackage, promoIcon);

			}

		} else
			rewardPokeballs();

	}

	private void showGetPokeballsDialog() {

		// Shown by the level buttons when the stored count is exactly 0; its button leads to
		// handlePromo.
		new AlertDialog.Builder(context)
				.setTitle("Get Pokeballs!")
				.setMessage("Get Pokeballs by installing other apps!")
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								handlePromo();

							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which is why the window setup
		// precedes the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

		showRating = true;

		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// The splash shows on the very first launch, because "first" defaults to true. After the
		// user has accepted rating ("R"), it shows on about half of launches.
		if ((prefs.getBoolean("R", false) && new Random().nextBoolean())
				|| prefs.getBoolean("first", true)) {
			showRating = false; // prevent rating show now
			StartAppAd.showSplash(this, savedInstanceState,
					new SplashConfig().setTheme(Theme.DEEP_BLUE));
		}

		// A further independent coin flip cancels the rating prompt on about half of the launches
		// that are still eligible.
		if (new Random().nextBoolean()) 
			showRating = false; // prevent rating show now
		
		// Cleared after the check above, so only the first onCreate ever sees "first" as true.
		prefs.edit().putBoolean("first", false).commit();

		setContentView(R.layout.menulevels);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			interstitialAd = new Interstitial(this,
					"YOUR_APPNEXT_PLACEMENT_ID");
			interstitialAd.loadAd();
			// If the interstitial reports an error, a StartAppAd is shown instead.
			interstitialAd.setOnAdErrorCallback(new OnAdError() {

				@Override
				public void adError(String error) {
					StartAppAd.showAd(context);

				}
			});
		}

		// With no network, the dialog's button finishes the activity, though the listeners below
		// are still attached. With a network, the config fetch runs in the background while the
		// menu stays usable.
		if (!hasInternet()) {

			new AlertDialog.Builder(context)
					.setTitle("INTERNET ERROR")
					.setMessage("Connect to the internet to play this game!")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		} else {
			ConfigLoadTask task = new ConfigLoadTask(this);
			// pageUrl arrives as params[0] in doInBackground.
			task.execute(pageUrl);
		}

		earnButton = (ImageView) findViewById(R.id.six);
		ballsText = (TextView) findViewById(R.id.five);
		level1Button = (ImageView) findViewById(R.id.one);
		level2Button = (ImageView) findViewById(R.id.two);
		level3Button = (ImageView) findViewById(R.id.three);
		level4Button = (ImageView) findViewById(R.id.four);
		pokedexButton = (ImageView) findViewById(R.id.pokedex);

		ballsText.setText("" + prefs.getInt("balls", 15));

		pokedexButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(getApplicationContext(),
						PokedexActivity.class));

			}
		});

		level1Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only a count of exactly 0 blocks play; level 1 needs no unlock flag.
				if (prefs.getInt("balls", 15) == 0)
					showGetPokeballsDialog();
				else {

					startActivity(new Intent(getApplicationContext(),
							CatchingPokemonsActivity.class).putExtra("level",
							1));

				}

			}
		});

		level2Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The ball check runs before the unlock check, so a locked level with 0 balls
				// shows the pokeball dialog rather than the lock dialog.
				if (prefs.getInt("balls", 15) == 0)
					showGetPokeballsDialog();
				else if (prefs.getBoolean("level2", false))
					startActivity(new Intent(getApplicationContext(),
							CatchingPokemonsActivity.class).putExtra("level",
							2));
				else
					showNoAccessDialog();

			}
		});

		level3Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (prefs.getInt("balls", 15) == 0)
					showGetPokeballsDialog();
				else if (prefs.getBoolean("level3", false))
					startActivity(new Intent(getApplicationContext(),
							CatchingPokemonsActivity.class).putExtra("level",
							3));
				else
					showNoAccessDialog();

			}
		});

		level4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (prefs.getInt("balls", 15) == 0)
					showGetPokeballsDialog();
				else if (prefs.getBoolean("level4", false))
					startActivity(new Intent(getApplicationContext(),
							CatchingPokemonsActivity.class).putExtra("level",
							4));
				else
					showNoAccessDialog();

			}
		});

		// Goes straight to handlePromo, skipping the explanatory dialog the level buttons show.
		earnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				handlePromo();
			}

		});

		// Once the user has accepted rating ("R"), it is not asked again.
		if (showRating && !prefs.getBoolean("R", false)) {

			// "R" is stored only on yes; a no leaves the prompt eligible on later launches,
			// subject to the random checks above.
			new AlertDialog.Builder(context)
					.setTitle("Rating")
					.setCancelable(false)
					.setMessage("Do you like this game? Help us by rating it")
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									showInterstitial();

								}
							})
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// If starting the market: URI throws, an interstitial is shown
									// instead; "R" is saved in both cases.
									try {

										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setData(Uri
												.parse("market://details?id="
														+ context
																.getPackageName()));
										context.startActivity(intent);

									} catch (Exception e) {
										showInterstitial();
									}

									Editor edit = prefs.edit();
									edit.putBoolean("R", true);
									edit.commit();

								}
							}).show();
		}
	}

	/**
	 * True when ConnectivityManager reports an active network; no request is made here.
	 */
	private boolean hasInternet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * fetchPage runs off the UI thread through doInBackground, and processPage runs on the UI
	 * thread through onPostExecute, where it may write the outer fields.
	 */
	private class ConfigLoadTask extends AsyncTask<String, Integer, String> {
		private Context context;

		public ConfigLoadTask(Context context) {
			this.context = context;
		}

		/**
		 * Only urls[0] is used. Any exception yields null, and the stream is closed in finally
		 * whether or not reading succeeded.
		 */
		protected String fetchPage(String... urls) {
			InputStream stream = null;
			String result = null;
			try {
				URL url = new URL(urls[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// The read timeout is 10 s and the connect timeout is 15 s.
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// Starts the query
				conn.connect();
				stream = conn.getInputStream();
				// At most the first 900 chars of the page are used.
				result = readStream(stream, 900);

			} catch (Exception e) {

			} finally {
				// Close the stream.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {

					}
				}
			}
			return result;
		}

		public String readStream(InputStream stream, int length)
				throws IOException, UnsupportedEncodingException {
			// One read call fills up to length chars. Slots it does not fill stay '\0' and are
			// kept by new String(buffer), so the result is always length chars long.
			Reader reader = new InputStreamReader(stream, "UTF-8");
			char[] buffer = new char[length];
			reader.read(buffer);
			return new String(buffer);
		}

		@Override
		protected String doInBackground(String... params) {

			// params comes from the execute() call: params[0] is the url.
			return fetchPage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			processPage(result);
		}

		protected void processPage(String page) {
			if (page != null && page.length() > 0) {
				try {
					// The first token, up to a space, newline or the NUL padding, is
					// "key=packageName".
					String[] data = page.trim().split("\\s+");
					// For a first token "pkg=com.example.app", data becomes {"pkg",
					// "com.example.app"}. A token with no '=' throws
					// ArrayIndexOutOfBoundsException, caught below, and the promo state is left
					// unchanged.
					data = data[0].split("=");
					String packageName = data[1];
					// The package is saved and the icon fetched only when the package is missing;
					// otherwise promoPackage stays null and handlePromo rewards directly.
					if (!isPackageInstalled(packageName, context)) {
						prefs.edit().putString("package", packageName).commit();
						promoPackage = packageName;
						BitmapLoadTask bmpTask = new BitmapLoadTask();
						bmpTask.execute(imageUrl);
					}

				} catch (Exception e) {

				}
			}
		}

		private boolean isPackageInstalled(String packagename, Context context) {
			PackageManager pm = context.getPackageManager();
			try {
				pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
				return true;
			} catch (NameNotFoundException e) {
				return false;
			}
		}

	}

	/**
	 * Downloads the image at imageUrl off the UI thread and hands it to promoIcon on the UI
	 * thread.
	 */
	private class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {

		protected Bitmap downloadBitmap(String... urls) {
			Bitmap bmp = null;
			try {
				URL url = new URL(urls[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				// Starts the query
				conn.connect();
				// Decode the InputStream into a bitmap
				InputStream istr = conn.getInputStream();
				// decodeStream returns null for data it cannot decode. Only IOException is caught
				// here, and a null result is ignored by onBitmapLoaded.
				bmp = BitmapFactory.decodeStream(istr);
				istr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bmp;
		}

		/**
		 * A null result keeps any icon loaded earlier.
		 */
		protected void onBitmapLoaded(Bitmap result) {
			if (result != null) {
				promoIcon = result;
			}
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			return downloadBitmap(urls);

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			onBitmapLoaded(result);
		}

	}

}
