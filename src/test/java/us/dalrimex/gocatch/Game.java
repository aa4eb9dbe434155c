package us.dalrimex.gocatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: the saved state, the ad stand-ins' log, dialogs and started screens. */
class Game {

	/**
	 * The file named after the package, in private mode. Robolectric starts every test with a new
	 * application, so it starts empty.
	 */
	static SharedPreferences prefs() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	/** Ads shown so far, as the StartApp and Appnext stand-ins log them. */
	static long ads() {
		// Counts "showAd" under any tag, so StartApp and Appnext ads both add to it.
		return ShadowLog.getLogs().stream().filter(log -> log.msg.equals("showAd")).count();
	}

	static MenuActivity startMenu() {
		return Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	/** Starts the screen that the given one asked for, with its intent. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Takes the next started intent off the queue, and fails if it names another screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static AlertDialog dialog(String title) {
		// The latest dialog created, even one already closed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Lets the work the click posts to the main thread run before the caller checks.
		ShadowLooper.idleMainLooper();
	}
}
