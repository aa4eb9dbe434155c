/*
 * Checks the entry screen: the launch intent resolves to FirstActivity, and play starts the menu.
 * The ad image counts an ad but starts nothing. Back on each of four screens logs one back-ad call
 * and finishes that screen.
 */
package us.dalrimex.gocatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

	private Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the launcher entry names any class other than FirstActivity. The same intent is
		// then passed to the built activity.
		assertEquals(FirstActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
	}

	@Test
	public void playOpensTheMenu() {
		Activity first = launch();
		first.findViewById(R.id.playit).performClick();
		Game.follow(first, MenuActivity.class);
	}

	@Test
	public void adImageShowsAnAdAndOpensNoScreen() {
		Activity first = launch();
		long before = Game.ads();
		first.findViewById(R.id.imageView1).performClick();
		assertTrue(Game.ads() > before);
		assertNull(shadowOf(first).getNextStartedActivity());
	}

	@Test
	public void backOnEveryScreenShowsTheBackAdAndCloses() {
		for (Class<? extends Activity> screen : List.of(FirstActivity.class, MenuActivity.class,
				CatchingPokemonsActivity.class, PokedexActivity.class)) {
			// Cleared per screen so that the count of onBackPressed entries is exactly this
			// screen's one call.
			ShadowLog.clear();
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			activity.onBackPressed();
			assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").stream()
					.filter(log -> log.msg.equals("onBackPressed")).count());
			// The screen's simple name is the failure message, naming which screen did not finish.
			assertTrue(screen.getSimpleName(), activity.isFinishing());
		}
	}
}
