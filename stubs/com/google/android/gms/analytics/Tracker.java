// Stand-in for Google Analytics' Tracker: send prints each hit on one line instead of reporting it.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker
{
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId)
	{
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName)
	{
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit)
	{
		if ("screenview".equals(hit.get("&t")))
		{
			System.out.println("GA " + trackingId + " screen: " + screenName);
		}
		else
		{
			System.out.println("GA " + trackingId + " event: category=" + hit.get("&ec") + " action="
					+ hit.get("&ea") + " label=" + hit.get("&el") + " value=" + hit.get("&ev"));
		}
	}
}
