// Small working replacement for the modified tjeannin AppRate that the menu calls: it counts
// launches and keeps the first launch's date in its own preferences, shows the given dialog once
// enough launches and days have passed (not after a run that ended in an uncaught exception, when
// told so), shows it at once through initNow(), and remembers that forced prompt (wasForced()).
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRate
{
	private static final String PREFS = "apprate_prefs";
	private static boolean watching = false;
	private static boolean lastRunCrashed = false;

	private final Activity activity;
	private final SharedPreferences prefs;
	private AlertDialog.Builder dialogBuilder;
	private boolean showIfCrashed = true;
	private long minLaunches = 10;
	private long minDays = 7;

	public AppRate(Activity activity)
	{
		this.activity = activity;
		prefs = activity.getSharedPreferences(PREFS, 0);
	}

	public AppRate setShowIfAppHasCrashed(boolean showIfCrashed)
	{
		this.showIfCrashed = showIfCrashed;
		return this;
	}

	public AppRate setCustomDialog(AlertDialog.Builder builder)
	{
		dialogBuilder = builder;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long minLaunches)
	{
		this.minLaunches = minLaunches;
		return this;
	}

	public AppRate setMinDaysUntilPrompt(long minDays)
	{
		this.minDays = minDays;
		return this;
	}

	public boolean wasForced()
	{
		return prefs.getBoolean("forced", false);
	}

	/** Counts this launch and shows the dialog when its time has come. */
	public void init()
	{
		start();
		long launches = prefs.getLong("launches", 0) + 1;
		prefs.edit().putLong("launches", launches).commit();
		if (prefs.getBoolean("dont_show", false) || (lastRunCrashed && !showIfCrashed))
		{
			return;
		}
		long firstLaunch = prefs.getLong("first_launch", 0);
		if (launches >= minLaunches && System.currentTimeMillis() >= firstLaunch + minDays * 86400000L)
		{
			show();
		}
	}

	/** Shows the dialog at once and remembers it for wasForced(). */
	public void initNow()
	{
		start();
		prefs.edit().putBoolean("forced", true).commit();
		show();
	}

	/**
	 * Stores the first launch's date. Once per process it reads and clears the crash marker of the
	 * last run, and installs a handler that sets it when an uncaught exception ends this run.
	 */
	private void start()
	{
		if (!prefs.contains("first_launch"))
		{
			prefs.edit().putLong("first_launch", System.currentTimeMillis()).commit();
		}
		synchronized (AppRate.class)
		{
			if (watching)
			{
				return;
			}
			watching = true;
		}
		lastRunCrashed = prefs.getBoolean("crashed", false);
		prefs.edit().putBoolean("crashed", false).commit();
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			public void uncaughtException(Thread thread, Throwable ex)
			{
				prefs.edit().putBoolean("crashed", true).commit();
				if (previous != null)
				{
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	/** Rate opens the store page, No stops the prompts, Later starts the count again. */
	private void show()
	{
		if (dialogBuilder == null)
		{
			return;
		}
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		answer(dialog, AlertDialog.BUTTON_POSITIVE);
		answer(dialog, AlertDialog.BUTTON_NEGATIVE);
		answer(dialog, AlertDialog.BUTTON_NEUTRAL);
	}

	private void answer(final AlertDialog dialog, final int which)
	{
		if (dialog.getButton(which) == null)
		{
			return;
		}
		dialog.getButton(which).setOnClickListener(v ->
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (which == AlertDialog.BUTTON_NEUTRAL)
			{
				editor.putLong("launches", 0).putLong("first_launch", System.currentTimeMillis());
			}
			else
			{
				editor.putBoolean("dont_show", true);
			}
			editor.commit();
			dialog.dismiss();
			if (which == AlertDialog.BUTTON_POSITIVE)
			{
				try
				{
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + activity.getPackageName())));
				}
				catch (ActivityNotFoundException e)
				{
				}
			}
		});
	}
}
