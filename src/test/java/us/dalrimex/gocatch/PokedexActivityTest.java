/*
 * Checks that the Pokedex screen, opened from the menu, counts caught cats and lists 27 cat images
 * in rows of three. Each image is coloured for a saved catN key and off otherwise, and a row click
 * shows an ad.
 */
package us.dalrimex.gocatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PokedexActivityTest {

	private static int shown(View row, int id) {
		// Returns the resource id that the image view's drawable was created from, for comparison
		// with the image arrays.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsNineRowsOfThreeWithCaughtCatsInColour() {
		Game.prefs().edit().putBoolean("cat0", true).putBoolean("cat4", true).putBoolean("cat26", true).commit();
		MenuActivity menu = Game.startMenu();
		menu.findViewById(R.id.pokedex).performClick();
		PokedexActivity pokedex = Game.follow(menu, PokedexActivity.class);
		assertEquals("Pokedex: 3 / 27", ((TextView) pokedex.findViewById(R.id.textView1)).getText().toString());

		ListView list = (ListView) pokedex.findViewById(R.id.listview);
		ListAdapter rows = list.getAdapter();
		// 27 cats in rows of three give 9 rows. Row r holds cats 3r to 3r + 2, so cat4 is the
		// middle of row 1 and cat26 is the last of row 8.
		assertEquals(9, rows.getCount());
		View first = rows.getView(0, null, list);
		assertEquals((int) PokedexActivity.catImages[0], shown(first, R.id.icon));
		assertEquals((int) PokedexActivity.catImagesOff[1], shown(first, R.id.icon2));
		assertEquals((int) PokedexActivity.catImagesOff[2], shown(first, R.id.icon3));
		View second = rows.getView(1, null, list);
		assertEquals((int) PokedexActivity.catImagesOff[3], shown(second, R.id.icon));
		assertEquals((int) PokedexActivity.catImages[4], shown(second, R.id.icon2));
		assertEquals((int) PokedexActivity.catImages[26], shown(rows.getView(8, null, list), R.id.icon3));

		long ads = Game.ads();
		list.performItemClick(second, 1, 1);
		assertTrue(Game.ads() > ads);
	}
}
