// Stand-in for the Android host activity: the launcher activity that runs the game's MIDlet.
package inlogic.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import sk.minotra.zombiesnguns.X;

public class InlogicMidletActivity extends Activity
{
	static final String NOTIFICATION_TYPE = "sk.minotra.zombiesandguns.notification.type";
	static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

	/** The running activity: the game's Context for assets, preferences and dialogs. */
	public static Activity DEFAULT_ACTIVITY;
	public static Tracker gaTracker;
	/** The launch intent's notification type, until the game consumes it. */
	public static volatile String bundleStringExtra;
	/** The verdict of a tamper check that a stand-in cannot make, so it refuses. */
	public static boolean hacked = true;
	public static boolean bDisableWakeLock;

	// The logical screen the MIDlet declares.
	private static int screenW = 800, screenH = 480;

	private X midlet;

	public static void addSupportedResolution(int width, int height)
	{
		screenW = width;
		screenH = height;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DEFAULT_ACTIVITY = MIDlet.DEFAULT_ACTIVITY = this;
		bundleStringExtra = getIntent().getStringExtra(NOTIFICATION_TYPE);
		gaTracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
		midlet = new X();
		// The view and its Graphics must exist before startApp: the game loop reads its clip.
		Canvas.canvasSurfaceView = new Canvas.FrameView(this, screenW, screenH);
		setContentView(Canvas.canvasSurfaceView);
		if (!bDisableWakeLock)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/** The first resume starts the MIDlet; later ones resume it. */
	protected void onResume()
	{
		super.onResume();
		try
		{
			midlet.callStartApp();
		}
		catch (MIDletStateChangeException e)
		{
			e.printStackTrace();
		}
		Canvas canvas = Display.getDisplay(midlet).getCurrent();
		if (canvas != null)
		{
			canvas.onDefaultActivityResume();
		}
	}

	protected void onPause()
	{
		super.onPause();
		midlet.callStopMusic();
		if (!((PowerManager) getSystemService(POWER_SERVICE)).isInteractive())
		{
			midlet.screenWasLocked();
		}
		midlet.callPauseApp();
	}

	/** The MIDlet's life is the process's: once the activity ends, so does the process. */
	protected void onDestroy()
	{
		super.onDestroy();
		if (isFinishing())
		{
			if (!midlet.isDestroyed())
			{
				midlet.destroyApp(true);
			}
			Process.killProcess(Process.myPid());
		}
	}

	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		String type = intent.getStringExtra(NOTIFICATION_TYPE);
		if (type != null)
		{
			bundleStringExtra = type;
			Canvas canvas = Display.getDisplay(midlet).getCurrent();
			if (canvas != null)
			{
				canvas.onStartActivityFromNotification(type);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Canvas canvas = Display.getDisplay(midlet).getCurrent();
		boolean handled = false;
		try
		{
			handled = canvas != null && canvas.onDefaultActivityResult(requestCode, resultCode, data);
		}
		catch (RuntimeException e)
		{
			// The game's handler needs its selector and share callback, which may not exist yet.
			e.printStackTrace();
		}
		if (!handled)
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Back is the game's right soft key. */
	public void onBackPressed()
	{
		Canvas.canvasSurfaceView.pressKey(-7);
	}
}
