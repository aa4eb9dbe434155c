/*
 * Covers the menu's own behaviour: the balls and Pokedex texts and their refresh on resume, the
 * zero-balls and locked-level dialogs, the splash and rating on start, and closing without a
 * network. Outcomes are read from Game.prefs(), the latest alert dialog, toasts, started intents
 * and the ad count.
 */
package us.dalrimex.gocatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The level buttons (levels started and unlocked by finishing) are followed in
 * CatchingPokemonsActivityTest, the Pokedex button in PokedexActivityTest, Earn in
 * EarningPokeballsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	private static String text(MenuActivity menu, int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	@Test
	public void showsBallsAndPokedexProgressRefreshedOnReturn() {
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		MenuActivity menu = controller.get();
		assertEquals("15", text(menu, R.id.five));
		assertEquals("Pokedex: 0 / 27", text(menu, R.id.textView1));

		// Two catN keys out of 27 give 2 / 27. The menu is expected to show the new values after
		// pause and resume.
		Game.prefs().edit().putInt("balls", 7).putBoolean("cat0", true).putBoolean("cat26", true).commit();
		controller.pause().resume();
		assertEquals("7", text(menu, R.id.five));
		assertEquals("Pokedex: 2 / 27", text(menu, R.id.textView1));
	}

	@Test
	public void withNoBallsEveryLevelLeadsToEarning() {
		MenuActivity menu = Game.startMenu();
		// With no balls, every button is expected to show the balls offer rather than No access.
		// This includes three and four, which no key unlocks here.
		Game.prefs().edit().putInt("balls", 0).putBoolean("level2", true).commit();
		for (int id : new int[] { R.id.one, R.id.two, R.id.three, R.id.four }) {
			menu.findViewById(id).performClick();
			Game.click(Game.dialog("Get Pokeballs!"), AlertDialog.BUTTON_POSITIVE);
			assertEquals("Install any app to get 50 pokeballs", ShadowToast.getTextOfLatestToast());
			// Unlike the promo offer, Yes here shows a toast and starts no screen.
			assertNull(shadowOf(menu).getNextStartedActivity());
		}
	}

	@Test
	public void lockedLevelsSayNoAccessAndShowAnAd() {
		MenuActivity menu = Game.startMenu();
		for (int id : new int[] { R.id.two, R.id.three, R.id.four }) {
			menu.findViewById(id).performClick();
			// On fresh prefs, levels two to four are locked, so the click starts nothing and OK on
			// the dialog shows an ad.
			assertNull(shadowOf(menu).getNextStartedActivity());
			long ads = Game.ads();
			Game.click(Game.dialog("No access"), AlertDialog.BUTTON_POSITIVE);
			assertTrue(Game.ads() > ads);
		}
	}

	/** Starts the menu again until the rating dialog comes (a coin flip), within a bound. */
	private static AlertDialog nextRating() {
		for (int i = 0; i < 60; i++) {
			// Remembered so that a dialog left from an earlier start is not taken for a new one.
			Dialog before = ShadowAlertDialog.getLatestAlertDialog();
			MenuActivity menu = Game.startMenu();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != before && "Rating".equals(shadowOf(dialog).getTitle().toString()))
				return dialog;
			menu.finish();
		}
		// If each start were a fair coin flip, 60 misses in a row would have odds of about one in
		// 10^18.
		throw new AssertionError("no rating dialog");
	}

	@Test
	public void firstLaunchShowsTheSplashThenRatingMayCome() {
		Game.startMenu();
		assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").stream()
				.filter(log -> log.msg.equals("showSplash")).count());
		assertFalse(Game.prefs().getBoolean("first", true));
		// The first start shows the splash once, saves first as false and shows no dialog, so the
		// rating only comes on later starts.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		AlertDialog rating = nextRating();
		long ads = Game.ads();
		Game.click(rating, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Game.ads() > ads);

		rating = nextRating();
		Game.click(rating, AlertDialog.BUTTON_POSITIVE);
		// The rating's market page is started from the application, so it is read from the
		// application shadow and not the menu's. Yes also saves R as true.
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=us.dalrimex.gocatch", market.getDataString());
		assertTrue(Game.prefs().getBoolean("R", false));
	}

	@Test
	public void withoutNetworkTheInternetErrorClosesTheMenu() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the menu show INTERNET ERROR, whose OK finishes it.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MenuActivity menu = Game.startMenu();
		Game.click(Game.dialog("INTERNET ERROR"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
	}
}
