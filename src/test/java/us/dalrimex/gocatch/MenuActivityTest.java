package us.dalrimex.gocatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

		Game.prefs().edit().putInt("balls", 7).putBoolean("cat0", true).putBoolean("cat26", true).commit();
		controller.pause().resume();
		assertEquals("7", text(menu, R.id.five));
		assertEquals("Pokedex: 2 / 27", text(menu, R.id.textView1));
	}

	@Test
	public void levelOneStartsTheLevelAndNoBallsLeadsToEarning() {
		MenuActivity menu = Game.startMenu();
		menu.findViewById(R.id.one).performClick();
		Intent level = shadowOf(menu).getNextStartedActivity();
		assertEquals(CatchingPokemonsActivity.class.getName(), level.getComponent().getClassName());
		assertEquals(1, level.getIntExtra("level", 0));

		Game.prefs().edit().putInt("balls", 0).putBoolean("level2", true).commit();
		for (int id : new int[] { R.id.one, R.id.two, R.id.three, R.id.four }) {
			menu.findViewById(id).performClick();
			Game.click(Game.dialog("Get Pokeballs!"), AlertDialog.BUTTON_POSITIVE);
			assertEquals("Install any app to get 50 pokeballs", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(menu).getNextStartedActivity());
		}
	}

	@Test
	public void lockedLevelsSayNoAccessUntilUnlocked() {
		MenuActivity menu = Game.startMenu();
		int[] buttons = { R.id.two, R.id.three, R.id.four };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertNull(shadowOf(menu).getNextStartedActivity());
			long ads = Game.ads();
			Game.click(Game.dialog("No access"), AlertDialog.BUTTON_POSITIVE);
			assertTrue(Game.ads() > ads);

			Game.prefs().edit().putBoolean("level" + (i + 2), true).commit();
			menu.findViewById(buttons[i]).performClick();
			assertEquals(i + 2, shadowOf(menu).getNextStartedActivity().getIntExtra("level", 0));
		}
	}

	@Test
	public void pokedexButtonOpensThePokedex() {
		MenuActivity menu = Game.startMenu();
		menu.findViewById(R.id.pokedex).performClick();
		Game.follow(menu, PokedexActivity.class);
	}

	/** Starts the menu again until the rating dialog comes (a coin flip), within a bound. */
	private static AlertDialog nextRating() {
		for (int i = 0; i < 60; i++) {
			Dialog before = ShadowAlertDialog.getLatestAlertDialog();
			MenuActivity menu = Game.startMenu();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != before && "Rating".equals(shadowOf(dialog).getTitle().toString()))
				return dialog;
			menu.finish();
		}
		throw new AssertionError("no rating dialog");
	}

	@Test
	public void firstLaunchShowsTheSplashThenRatingMayCome() {
		Game.startMenu();
		assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").stream()
				.filter(log -> log.msg.equals("showSplash")).count());
		assertFalse(Game.prefs().getBoolean("first", true));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		AlertDialog rating = nextRating();
		Game.click(rating, AlertDialog.BUTTON_POSITIVE);
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=us.dalrimex.gocatch", market.getDataString());
		assertTrue(Game.prefs().getBoolean("R", false));

		rating = nextRating();
		long ads = Game.ads();
		Game.click(rating, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Game.ads() > ads);
	}

	@Test
	public void withoutNetworkTheInternetErrorClosesTheMenu() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MenuActivity menu = Game.startMenu();
		AlertDialog error = Game.dialog("INTERNET ERROR");
		assertNotNull(error);
		Game.click(error, AlertDialog.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
	}
}
