// Stand-in for Google Analytics (play-services-analytics): hands out trackers that print their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics
{
	private static GoogleAnalytics instance;
	private GoogleAnalytics()
	{
	}

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId)
	{
		return new Tracker(trackingId);
	}

	/** Hits are always printed, never sent, so no run counts as a dry run. */
	public boolean isDryRunEnabled()
	{
		return false;
	}
}
