/*
 * Plays the catching levels from MenuActivity under Robolectric. A swipe on the touches view
 * throws at one cat slot, and advancing the main looper one second lets the ball land. Results are
 * read from the counter texts, the balls and catN keys in Game.prefs(), and the alert dialogs.
 * Preferences carry over between levels within a test. One test also fakes a camera and its
 * surface to check the preview's holder, its rotation and its release on pause.
 */
package us.dalrimex.gocatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CatchingPokemonsActivityTest {
	/** The cat slots, nearest to the ball first, as catViews[0] to [3]. */
	private static final int[] SLOTS = { R.id.whatever, R.id.mediumm, R.id.a5, R.id.cattt };

	private static String text(Activity level, int id) {
		return ((TextView) level.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the first visible slot index, which is also what throwAt takes, and fails the test
	 * when no cat is visible.
	 */
	private static int visibleSlot(Activity level) {
		for (int slot = 0; slot < SLOTS.length; slot++)
			if (level.findViewById(SLOTS[slot]).getVisibility() == View.VISIBLE)
				return slot;
		throw new AssertionError("no cat shown");
	}

	/** Swipes up with the length that reaches the slot, then lets the ball fly for its second. */
	private static void throwAt(Activity level, int slot) {
		float height = level.getWindowManager().getDefaultDisplay().getHeight();
		View touches = level.findViewById(R.id.touches);
		touches.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, height, 0));
		// The swipe ends higher for farther slots: slot 0 ends at 0.7 of the height (a 0.3 swipe),
		// slot 1 at 0.5, slot 2 at 0.3 and slot 3 at 0.1 (a 0.9 swipe).
		touches.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10,
				height * (0.7f - 0.2f * slot), 0));
	}

	private static void fly() {
		// Runs every main-thread task due within the next second, which is when a thrown ball is
		// expected to land.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static CatchingPokemonsActivity levelOne() {
		MenuActivity menu = Game.startMenu();
		menu.findViewById(R.id.one).performClick();
		return Game.follow(menu, CatchingPokemonsActivity.class);
	}

	@Test
	public void playingAllFourLevelsFromTheMenu() {
		int[] buttons = { R.id.one, R.id.two, R.id.three, R.id.four };
		int[] targets = { 10, 30, 60, 100 };
		int[] rewards = { 30, 60, 100, 200 };
		MenuActivity menu = Game.startMenu();
		for (int i = 0; i < 4; i++) {
			menu.findViewById(buttons[i]).performClick();
			CatchingPokemonsActivity level = Game.follow(menu, CatchingPokemonsActivity.class);
			int balls = Game.prefs().getInt("balls", 15);
			assertEquals("Catched: 0/" + targets[i], text(level, R.id.nullik));
			assertEquals("Pokeballs: " + balls, text(level, R.id.jeden));

			for (int caught = 0; caught < targets[i]; caught++) {
				throwAt(level, visibleSlot(level));
				fly();
			}
			AlertDialog finish = Game.dialog("FINISH");
			assertTrue(shadowOf(finish).getMessage().toString()
					.endsWith("You earned " + rewards[i] + " pokeballs!"));
			Game.click(finish, AlertDialog.BUTTON_POSITIVE);
			// Each throw spends one ball, and the reward is added on OK. Level one from 15 gives
			// 15 - 10 + 30 = 35, and level two gives 35 - 30 + 60 = 65.
			assertEquals(balls - targets[i] + rewards[i], Game.prefs().getInt("balls", 15));
			assertTrue(level.isFinishing());
			// Closing the level starts the menu again, and following it gives a fresh menu for the
			// next button, which this finish unlocked.
			menu = Game.follow(level, MenuActivity.class);
		}
		assertFalse(Game.prefs().contains("level5"));
	}

	@Test
	public void aThrowSpendsABallAndCatchesOnlyTheCatAtItsLength() {
		CatchingPokemonsActivity level = levelOne();
		int slot = visibleSlot(level);
		ImageView cat = (ImageView) level.findViewById(SLOTS[slot]);
		int shown = shadowOf(cat.getDrawable()).getCreatedFromResId();

		// (slot + 1) % 4 is always another slot (3 wraps to 0, for example), so this throw must
		// miss yet still cost a ball at once, before the flight.
		throwAt(level, (slot + 1) % 4);
		assertEquals(14, Game.prefs().getInt("balls", 15));
		assertEquals("Pokeballs: 14", text(level, R.id.jeden));
		fly();
		assertEquals("Catched: 0/10", text(level, R.id.nullik));

		throwAt(level, slot);
		assertEquals(13, Game.prefs().getInt("balls", 15));
		fly();
		assertEquals("Catched: 1/10", text(level, R.id.nullik));
		// The shown drawable's position in catImages gives the pref key, so the sixth image sets
		// cat5. Exactly one catN key proves the miss saved nothing.
		int index = Arrays.asList(PokedexActivity.catImages).indexOf(shown);
		assertTrue(Game.prefs().getBoolean("cat" + index, false));
		assertEquals(1, Game.prefs().getAll().keySet().stream().filter(key -> key.startsWith("cat")).count());
	}

	@Test
	public void theLastBallEndsTheLevelOnceItLands() {
		Game.prefs().edit().putInt("balls", 10).commit();
		CatchingPokemonsActivity level = levelOne();
		for (int caught = 0; caught < 10; caught++) {
			throwAt(level, visibleSlot(level));
			fly();
		}
		// The last ball caught the last cat: the level is won, not out of balls.
		assertEquals(Arrays.asList("FINISH"), ShadowDialog.getShownDialogs().stream()
				.map(dialog -> shadowOf((AlertDialog) dialog).getTitle().toString()).collect(Collectors.toList()));
		Game.click(Game.dialog("FINISH"), AlertDialog.BUTTON_POSITIVE);
		// 10 balls and 10 catches leave 0, and then the level-one reward of 30 is added.
		assertEquals(30, Game.prefs().getInt("balls", 15));

		Game.prefs().edit().putInt("balls", 1).commit();
		level = levelOne();
		// Two slots away always misses, so the only ball is spent without the level being won, and
		// the out-of-balls dialog follows.
		throwAt(level, (visibleSlot(level) + 2) % 4);
		fly();
		Game.click(Game.dialog("0 POKEBALLS"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(level.isFinishing());
		Game.follow(level, MenuActivity.class);
	}

	@Test
	public void theCameraPreviewShowsOnTheSurfaceUntilPause() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		// Registered as camera 0, the id later passed to setCameraOrientation, facing back and
		// mounted at 90 degrees.
		ShadowCamera.addCameraInfo(0, back);
		MenuActivity menu = Game.startMenu();
		menu.findViewById(R.id.one).performClick();
		ActivityController<CatchingPokemonsActivity> controller = Robolectric
				.buildActivity(CatchingPokemonsActivity.class, shadowOf(menu).getNextStartedActivity()).setup();

		SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.cats);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake holder does not fire its callbacks by itself. The test creates the surface and
		// then reports a 320 by 470 size, in the order a real surface would.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 470);
		Field field = CatchingPokemonsSurface.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(null);
		ShadowCamera shadowCamera = shadowOf(camera);
		assertSame(holder, shadowCamera.getPreviewDisplay());
		assertEquals(90, shadowCamera.getDisplayOrientation());
		assertTrue(shadowCamera.isPreviewing());

		// A front camera's preview is mirrored.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 90;
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, front);
		CatchingPokemonsSurface.setCameraOrientation(controller.get(), 0, camera);
		// The front camera's preview is mirrored, so its 90 degrees with an unrotated display is
		// expected as 360 - 90 = 270.
		assertEquals(270, shadowCamera.getDisplayOrientation());

		controller.pause();
		assertTrue(shadowCamera.isReleased());
	}
}
