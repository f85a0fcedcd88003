// Stand-in for Google Mobile Ads' InterstitialAd (19.x): loadAd reports onAdLoaded on the UI thread;
// show() reports onAdOpened and then onAdClosed. No ad service is reached and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd
{
	private final Handler ui = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		ui.post(new Runnable()
		{
			public void run()
			{
				loaded = true;
				if (listener != null)
				{
					listener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		if (!loaded)
		{
			return;
		}
		loaded = false;
		// Opened and closed fire back to back, where the SDK closes only on dismissal.
		ui.post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
				{
					listener.onAdOpened();
					listener.onAdClosed();
				}
			}
		});
	}
}
