// Stand-in for Google Mobile Ads' banner AdView: a plain view showing a placeholder; loadAd reports
// onAdLoaded to its listener on the UI thread. No ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
	private AdListener listener;

	public AdView(Context context)
	{
		super(context);
		setText("AD");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void setAdSize(AdSize size)
	{
		float density = getResources().getDisplayMetrics().density;
		setMinimumHeight((int) (size.height * density));
		if (size.width > 0)
		{
			setMinimumWidth((int) (size.width * density));
		}
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void loadAd(AdRequest request)
	{
		// Every load succeeds and the request is ignored; the SDK fetches an ad and may call
		// onAdFailedToLoad.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
				{
					listener.onAdLoaded();
				}
			}
		});
	}

	public void destroy()
	{
		listener = null;
	}
}
