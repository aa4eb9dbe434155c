/*
 * Checks the earning flow against a local PromoHost file server. Before each test it serves
 * stubs/promo-host and points the JVM's http.proxyPort at it, so the menu's page and icon fetches
 * reach it. The fetched page's package is saved as the package pref and offered by the six button
 * with its icon, which leads to the market page. With the promoted app already installed, no
 * package pref is saved and the button gives a toast, an ad and a delayed reward. A PACKAGE_ADDED
 * broadcast for the saved package earns 50 balls at once.
 */
package us.dalrimex.gocatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import promohost.PromoHost;

@RunWith(RobolectricTestRunner.class)
public class EarningPokeballsTest {
	private static final String PROMOTED = "com.example.promoted";
	private PromoHost host;
	private String proxyPort;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void startPromoHost() throws Exception {
		host = new PromoHost(new File("stubs/promo-host"));
		// Saved so that stopPromoHost can put the previous proxy port back for later tests.
		proxyPort = System.getProperty("http.proxyPort");
		// PromoHost binds port 0, so the system picks a free port each time and it must be read
		// back here.
		System.setProperty("http.proxyPort", String.valueOf(host.port()));
	}

	@After
	public void stopPromoHost() {
		System.setProperty("http.proxyPort", proxyPort);
		host.stop();
	}

	/** Waits for the menu's fetches in the background (the page, then the icon) and their results. */
	private static void finishFetches() throws Exception {
		for (int i = 0; i < 2; i++) {
			FutureTask<Void> done = new FutureTask<>(() -> null);
			// SERIAL_EXECUTOR runs its tasks one by one in order, so this no-op finishes only
			// after the fetch queued before it. get fails if that takes more than 30 seconds.
			AsyncTask.SERIAL_EXECUTOR.execute(done);
			done.get(30, TimeUnit.SECONDS);
			// This delivers the fetch's result on the main thread. The second round covers the
			// fetch queued while the first result was handled.
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void thePromotedAppIsOfferedWithItsIcon() throws Exception {
		MenuActivity menu = Game.startMenu();
		finishFetches();
		assertEquals(PROMOTED, Game.prefs().getString("package", null));

		menu.findViewById(R.id.six).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Install this app to get 50 pokeballs!", shadowOf(offer).getMessage().toString());
		ImageView icon = (ImageView) offer.findViewById(android.R.id.icon);
		assertEquals(96, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		Game.click(offer, AlertDialog.BUTTON_POSITIVE);
		Intent market = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + PROMOTED, market.getDataString());
	}

	@Test
	public void aPageOfThePackageTokenAloneIsRead() throws Exception {
		File files = folder.newFolder("files");
		Files.write(new File(files, "pokemons.html").toPath(), ("pkg=" + PROMOTED + "\n").getBytes());
		host.stop();
		// The new host serves the temporary folder, whose files/pokemons.html holds only the pkg
		// line. It gets a new port, so the proxy port is set again.
		host = new PromoHost(folder.getRoot());
		System.setProperty("http.proxyPort", String.valueOf(host.port()));
		Game.startMenu();
		finishFetches();
		assertEquals(PROMOTED, Game.prefs().getString("package", null));
	}

	@Test
	public void withThePromotedAppInstalledEarningGivesFiftyBallsLater() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = PROMOTED;
		// With the promoted package already installed before the menu starts, the menu is expected
		// to write no package pref.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		MenuActivity menu = Game.startMenu();
		finishFetches();
		assertFalse(Game.prefs().contains("package"));

		long ads = Game.ads();
		menu.findViewById(R.id.six).performClick();
		assertEquals("Install any app to get 50 pokeballs", ShadowToast.getTextOfLatestToast());
		assertTrue(Game.ads() > ads);
		assertEquals(15, Game.prefs().getInt("balls", 15));
		// The reward is not immediate: 25 seconds of main-looper time must pass before 15 becomes
		// 65.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		assertEquals(65, Game.prefs().getInt("balls", 15));
		assertEquals("Earned 50 pokeballs!", ShadowToast.getTextOfLatestToast());
	}

	/** Delivers PACKAGE_ADDED to the receiver that the manifest's filter resolves, as the system would. */
	private static void packageAdded(String packageName) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
		// Exactly one manifest receiver must match PACKAGE_ADDED with a package: data URI. It is
		// built by class name with its no-argument constructor and called directly.
		assertEquals(1, receivers.size());
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
				.getDeclaredConstructor().newInstance();
		receiver.onReceive(app, added);
	}

	@Test
	public void installingThePromotedAppEarnsFiftyBalls() throws Exception {
		Game.startMenu();
		finishFetches();

		packageAdded("com.example.other");
		assertEquals(15, Game.prefs().getInt("balls", 15));
		// Another package's install must change nothing and show no toast; only the saved package
		// pays.
		assertEquals(0, ShadowToast.shownToastCount());

		packageAdded(PROMOTED);
		assertEquals(65, Game.prefs().getInt("balls", 15));
		assertEquals("Go Catch: you earned 50 pokeballs!", ShadowToast.getTextOfLatestToast());
	}
}
