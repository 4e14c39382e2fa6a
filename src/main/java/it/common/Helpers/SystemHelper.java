/*
 * Turns the display rotation and the configuration orientation into one
 * ActivityInfo.SCREEN_ORIENTATION_* constant, the kind that setRequestedOrientation accepts.
 */
package it.common.Helpers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

public class SystemHelper {

	/**
	 * Restituisce l'orientamento attuale dello schermo come valore ActivityInfo.SCREEN_ORIENTATION_*,
	 * distinguendo le forme rovesciate dalla rotazione del display.
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenOrientation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		// Rotations of 180 and 270 pick the reversed form. A landscape configuration at
		// ROTATION_270 gives REVERSE_LANDSCAPE, and a portrait one at ROTATION_0 gives PORTRAIT.
		boolean reverse = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;

		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
}
