/*
 * Pokedex screen, listing the cat drawables three per row. For each index whose "cat{i}" flag is
 * true it shows the coloured image, and otherwise the "off" image, followed by a caught/total
 * counter. catImages and catImagesOff are parallel arrays indexed the same way, and MenuActivity
 * reads catImagesOff.length as the Pokedex size. Tapping any row only shows an interstitial ad.
 */
package us.dalrimex.gocatch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class PokedexActivity extends Activity {
	/**
	 * Parallel to catImagesOff: index i in both arrays is the same cat and the flag "cat"+i. Each
	 * holds 27 entries, so any change must keep their lengths and order in step.
	 */
	public static final Integer[] catImages = { R.drawable.cat1, R.drawable.cat2, R.drawable.cat3, R.drawable.cat4,
			R.drawable.cat5, R.drawable.cat6, R.drawable.cat7, R.drawable.cat8, R.drawable.cat9, R.drawable.cat10,
			R.drawable.cat11, R.drawable.cat12, R.drawable.cat13, R.drawable.cat14, R.drawable.cat15, R.drawable.cat16,
			R.drawable.cat17, R.drawable.cat18, R.drawable.cat19, R.drawable.cat21, R.drawable.cat22, R.drawable.cat23,
			R.drawable.cat24, R.drawable.cat25, R.drawable.cat26, R.drawable.cat27, R.drawable.cat28 };
	public static final Integer[] catImagesOff = { R.drawable.cat1off, R.drawable.cat2off, R.drawable.cat3off,
			R.drawable.cat4off, R.drawable.cat5off, R.drawable.cat6off, R.drawable.cat7off, R.drawable.cat8off,
			R.drawable.cat9off, R.drawable.cat10off, R.drawable.cat11off, R.drawable.cat12off, R.drawable.cat13off,
			R.drawable.cat14off, R.drawable.cat15off, R.drawable.cat16off, R.drawable.cat17off, R.drawable.cat18off,
			R.drawable.cat19off, R.drawable.cat21off, R.drawable.cat22off, R.drawable.cat23off, R.drawable.cat24off,
			R.drawable.cat25off, R.drawable.cat26off, R.drawable.cat27off, R.drawable.cat28off };
	/**
	 * Null below API 14; showInterstitial checks the SDK level before touching it.
	 */
	Interstitial interstitialAd;
	private SharedPreferences prefs;

	/**
	 * Used by the ad error callback, where this would refer to the anonymous class instead.
	 */
	Context context = this;

	private void showInterstitial(){
		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			if(interstitialAd.isAdLoaded()){
				interstitialAd.showAd();
				interstitialAd.loadAd();
			}
			else{
				StartAppAd.showAd(this);
				interstitialAd.loadAd();
			}

		} else {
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
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		setContentView(R.layout.pokedex);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			
			interstitialAd = new Interstitial(this,
					"YOUR_APPNEXT_PLACEMENT_ID");
			interstitialAd.loadAd();
			interstitialAd.setOnAdErrorCallback(new OnAdError() {
				
				@Override
				public void adError(String error) {
					StartAppAd.showAd(context);
					
				}
			});
		}

		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		ListView list = (ListView) findViewById(R.id.listview);

		PokedexAdapter adapter = new PokedexAdapter(this,
				catImagesOff);

		list.setAdapter(adapter);

		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position is ignored; every row shows the same interstitial.
				showInterstitial();
			}
		});

		TextView textView = (TextView) findViewById(R.id.textView1);
		
		// The same count as MenuActivity.onResume, but computed once in onCreate, so it does not
		// refresh while this screen stays open.
		int max=catImagesOff.length;
		int total=0;
		
		for(int i=0;i<catImagesOff.length;i++){
			if(prefs.getBoolean("cat" + i,false))
				total++;
		}
		
		textView.setText("Pokedex: " + total + " / " + max);
	}

	// Each row shows three cats.
	class PokedexAdapter extends ArrayAdapter<Integer> {
		private final Context context;
		private final Integer[] cats;

		public PokedexAdapter(Context context, Integer[] cats) {
			// -1 is passed as the layout id because getView inflates pokedex_row itself.
			super(context, -1, cats);
			this.context = context;
			this.cats = cats;
		}

		@Override
		public int getCount() {

			// Integer division: 27 cats give 9 rows. One or two extra entries beyond a multiple of
			// three would never appear.
			return cats.length / 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a fresh row on every call rather than reusing convertView.
			View rowView = inflater.inflate(R.layout.pokedex_row, parent, false);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
			ImageView imageView2 = (ImageView) rowView.findViewById(R.id.icon2);
			ImageView imageView3 = (ImageView) rowView.findViewById(R.id.icon3);

			// Row p covers cat indices 3p, 3p+1 and 3p+2, e.g. row 2 shows cats 6, 7 and 8, each
			// picked from catImages or catImagesOff by its flag.
			if (prefs.getBoolean("cat" + (position * 3), false)) {
				imageView.setImageResource(catImages[(position * 3)]);
			} else {
				imageView
						.setImageResource(catImagesOff[(position * 3)]);
			}

			if (prefs.getBoolean("cat" + ((position * 3) + 1), false)) {
				imageView2.setImageResource(catImages[(position * 3) + 1]);
			} else {
				imageView2
						.setImageResource(catImagesOff[(position * 3) + 1]);

			}

			if (prefs.getBoolean("cat" + ((position * 3) + 2), false)) {
				imageView3.setImageResource(catImages[(position * 3) + 2]);
			} else {
				imageView3
						.setImageResource(catImagesOff[(position * 3) + 2]);

			}

			return rowView;
		}
	}
}
