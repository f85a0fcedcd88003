// Stand-in for the J2ME host: MIDP MIDlet base, run by the Android host activity.
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public abstract class MIDlet
{
	/** The running host activity, set before the MIDlet is made. */
	public static Activity DEFAULT_ACTIVITY;

	private volatile boolean destroyed;

	protected MIDlet()
	{
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	/** Host hook before going to the background. */
	protected void stopMusic()
	{
	}

	// Entry points for the host activity, which lives in another package.
	public final void callStartApp() throws MIDletStateChangeException
	{
		startApp();
	}

	public final void callPauseApp()
	{
		pauseApp();
	}

	public final void callStopMusic()
	{
		stopMusic();
	}

	/** True once the MIDlet has called notifyDestroyed. */
	public final boolean isDestroyed()
	{
		return destroyed;
	}

	/** Opens the URL in the app that handles it; the MIDlet need not exit first. */
	public final boolean platformRequest(String url)
	{
		// A URL that no app handles makes Android throw ActivityNotFoundException here, unlike
		// MIDP, which throws ConnectionNotFoundException.
		DEFAULT_ACTIVITY.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return false;
	}

	/** The MIDlet has ended: the activity finishes. */
	public final void notifyDestroyed()
	{
		destroyed = true;
		final Activity a = DEFAULT_ACTIVITY;
		a.runOnUiThread(new Runnable()
		{
			public void run()
			{
				a.finish();
			}
		});
	}
}
