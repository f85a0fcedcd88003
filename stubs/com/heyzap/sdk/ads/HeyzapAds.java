// Stand-in for the Heyzap ads SDK: no ad network is reached; starting it does nothing.
package com.heyzap.sdk.ads;

import android.app.Activity;

public final class HeyzapAds
{
	public static void start(String publisherId, Activity activity, int flags)
	{
	}
}
