/*
 * Adds 50 balls to the shared count when a broadcast's data names the package stored under
 * "package".
 */
package us.dalrimex.gocatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

public class EarningPokeballsExtra extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// For a data URI such as package:name, getSchemeSpecificPart returns name, which must
		// equal the stored string.
		if (prefs.getString("package", "").equals(intent.getData().getSchemeSpecificPart()))
		{
			prefs.edit().putInt("balls", prefs.getInt("balls", 15) + 50).commit();
			Toast.makeText(context, context.getString(R.string.app_name) + ": you earned 50 pokeballs!", Toast.LENGTH_LONG).show();
		}
	}
}
