/*
 * Builds and shows an alert offering the app of the given package, with the given bitmap as its
 * icon and a fixed 50-pokeball message. The negative button only dismisses the dialog. The
 * positive one starts an ACTION_VIEW intent on that package's market details page.
 */
package us.dalrimex.gocatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

/**
 * Offers the promoted app with its icon; Yes opens its market page, where installing it earns
 * the 50 pokeballs through EarningPokeballsExtra.
 */
public class PromoInstallDialog {

	public void show(final Activity activity, final String packageName, Bitmap icon) {

		new AlertDialog.Builder(activity)
				.setTitle("Get Pokeballs!")
				.setMessage("Install this app to get 50 pokeballs!")
				.setIcon(new BitmapDrawable(activity.getResources(), icon))
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// NEW_TASK starts the market page in a task of its own instead of
								// in the calling activity's task.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setData(Uri.parse("market://details?id="
										+ packageName));
								activity.startActivity(intent);
							}
						}).show();
	}
}
