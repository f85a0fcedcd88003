/*
 * Static values read by the banner and share features: whether the banner may appear in play, and
 * the texts and address a share post uses.
 */
package sk.minotra.zombiesnguns.inapp;

import inlogic.android.app.InlogicMidletActivity;

public class GameConfig
{
	/** The banner may show during play (ScreenGame mode 0). */
	public static boolean ADMOB_IN_GAME = true;

	/** Title, description and the address the Facebook share posts (the app's own store page). */
	public static String[] getFacebookStuff()
	{
		// The address is built at call time from the running app's package name.
		return new String[] { "", "",
				"https://play.google.com/store/apps/details?id="
						+ InlogicMidletActivity.DEFAULT_ACTIVITY.getPackageName() };
	}
}
