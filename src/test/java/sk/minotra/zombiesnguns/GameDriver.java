/*
 * Test harness for the game on Robolectric. start() resets the statics a new process would have,
 * stops any earlier game loop and builds the launcher activity. run() and waitFor() then let the
 * loop thread work by idling the main looper in real time, and tap(), back() and answerStartUp()
 * feed input through the activity and its view. Reflection helpers read private fields of screens,
 * and the tests call start() again for every cold start they need.
 */
package sk.minotra.zombiesnguns;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import sk.minotra.zombiesnguns.screen.IScreen;
import sk.minotra.zombiesnguns.util.Rectangle;

import inlogic.android.app.InlogicMidletActivity;

/**
 * Starts the game from its launcher activity as Android does, keeps its loop thread running by
 * idling the main looper while real time passes, and touches the screen through the activity's view.
 */
public final class GameDriver
{
	public final ActivityController<InlogicMidletActivity> controller;
	public final InlogicMidletActivity activity;

	private GameDriver(Intent intent)
	{
		controller = Robolectric.buildActivity(InlogicMidletActivity.class, intent).setup();
		activity = controller.get();
	}

	/** A cold start: the game's statics are set back as a new process has them. */
	public static GameDriver start(String notificationType)
	{
		// The old loop must be gone before the statics are reset, or it could keep running on the
		// new game's state.
		stopLoop();
		X.mainCanvas = null;
		MainCanvas.screens = new IScreen[MainCanvas.TOTAL_SCREENS];
		MainCanvas.activeScreenType = -1;
		setStatic(MainCanvas.class, "activeScreen", null);
		MainCanvas.specialOffer = null;
		MainCanvas.horizontal_divider_rect = null;
		ScreenMainMenu_Equip.mode = ScreenMainMenu_Equip.MODE_MAIN_MENU;
		Levels.currentLevel = 0;
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		if (notificationType != null)
		{
			intent.putExtra("sk.minotra.zombiesandguns.notification.type", notificationType);
		}
		return new GameDriver(intent);
	}

	public static GameDriver start()
	{
		return start(null);
	}

	/** Ends the game loop of an earlier start: it runs while its thread is MainCanvas's mainThread. */
	public static void stopLoop()
	{
		// Clearing mainThread first is what makes the old loop stop. join waits up to two seconds
		// and goes on even if the loop has not ended.
		Thread old = (Thread) setStatic(MainCanvas.class, "mainThread", null);
		if (old != null)
		{
			try
			{
				old.join(2000);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** Sets a private static field as a new process has it; returns the old value. */
	private static Object setStatic(Class<?> c, String name, Object value)
	{
		try
		{
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			Object old = f.get(null);
			f.set(null, value);
			return old;
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** A private field of a screen or other game object. */
	public static Object field(Object owner, String name) throws ReflectiveOperationException
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** A private field of the shop on screen. */
	public static Object shopField(String name) throws ReflectiveOperationException
	{
		return field(MainCanvas.screens[MainCanvas.SCREEN_SHOP], name);
	}

	/** What the game prints to standard output, the analytics stand-in's hits among it, while the action runs. */
	public static String printed(Runnable action)
	{
		PrintStream out = System.out;
		// The print stream flushes on each line, and System.out is put back even when the action
		// throws.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			action.run();
		}
		finally
		{
			System.setOut(out);
		}
		return printed.toString();
	}

	/** Lets the game run for the given time, handling what it posts to the UI thread. */
	public void run(long ms)
	{
		// Loops at least once, sleeping 20 ms between looper idles so the loop thread gets real
		// time. It idles once more at the end for posts made during the last sleep.
		long end = System.currentTimeMillis() + ms;
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
		while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the game until the condition holds; false when it does not within the time. */
	public boolean waitFor(BooleanSupplier condition, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean())
		{
			// The condition is tested before each 50 ms run, so one that is already true returns
			// at once without running the game.
			if (System.currentTimeMillis() > end)
			{
				return false;
			}
			run(50);
		}
		return true;
	}

	public boolean waitForScreen(int screenType)
	{
		return waitFor(() -> MainCanvas.activeScreenType == screenType, 20000);
	}

	/**
	 * Answers the start-up screens as a player does (sound: 0 on, 1 off; English); true once the menu
	 * has slid in and what the end of its entry posts has run.
	 */
	public boolean toMenu(int sound)
	{
		answerStartUp(sound, 0);
		// Waits for the menu screen and then for its slide-in flag to clear; either timeout gives
		// false.
		if (!waitForScreen(MainCanvas.SCREEN_MENU_EQUIP) || !waitFor(() -> !menu().startingAnimation, 10000))
		{
			return false;
		}
		run(100);
		return true;
	}

	/** To the menu with the sound off. */
	public boolean toMenu()
	{
		return toMenu(1);
	}

	public static ScreenMainMenu_Equip menu()
	{
		return (ScreenMainMenu_Equip) MainCanvas.screens[MainCanvas.SCREEN_MENU_EQUIP];
	}

	/** The menu's equip panel once it has slid in. */
	public ScreenEquip equip()
	{
		ScreenMainMenu_Equip menu = menu();
		waitFor(() -> menu.getScreenEquip() != null && menu.getScreenEquip().backgroundRect.animationEnded(), 20000);
		return menu.getScreenEquip();
	}

	/** Taps the menu's equip-panel button of a shop (0 weapons, 1 consumables, 2 companions); true once it shows. */
	public boolean openShop(int type)
	{
		tapRight(equip().shopButtons[type]);
		return waitFor(() -> MainCanvas.activeScreenType == MainCanvas.SCREEN_SHOP && ScreenShop.SHOP_TYPE == type, 20000);
	}

	/** The weapons shop's once-only tutorial texts of day 1 count as read, so its keys answer at once. */
	public static void skipShopTutorial()
	{
		for (int n = 0; n < 10; n++)
		{
			MainCanvas.readedInfos.add("SHOP_0_" + n);
		}
	}

	/** A finger down and up at a point of the 800x480 game screen, through the activity's view. */
	public void tap(int x, int y)
	{
		Canvas.FrameView view = Canvas.canvasSurfaceView;
		// Scales from the game frame to the view's real size; for example, x 400 on a view twice
		// the frame's width gives 800.
		float vx = x * view.getWidth() / (float) view.getFrame().getWidth();
		float vy = y * view.getHeight() / (float) view.getFrame().getHeight();
		long t = SystemClock.uptimeMillis();
		// Both events share one down time, with the up 100 ms later. The game runs 100 ms after
		// each, so it sees a press and a release rather than a single event.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
		run(100);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, vx, vy, 0));
		run(100);
	}

	/** A tap on the centre of a rectangle of the 800x480 screen. */
	public void tap(Rectangle r)
	{
		tap(r.getCenterX(), r.getCenterY());
	}

	/** A tap on a rectangle of the part right of the menu's divider, which counts x from the divider. */
	public void tapRight(Rectangle r)
	{
		// DIVIDER_VALID_X shifts the centre from the right panel's own coordinates to screen
		// coordinates.
		tap(r.getCenterX() + MainCanvas.DIVIDER_VALID_X, r.getCenterY());
	}

	/** Answers the start-up questions as a player: sound (0 yes, 1 no), then language (0 English, 1 Slovak). */
	public void answerStartUp(int sound, int language)
	{
		int[] screens = { MainCanvas.SCREEN_SOUNDS, MainCanvas.SCREEN_LANGUAGES };
		int[] answers = { sound, language };
		for (int i = 0; i < 2; i++)
		{
			// Both screens are read as ScreenSounds. Waiting for the button's slide to end keeps
			// the tap from landing while it is still moving; the timeouts are not checked here.
			waitForScreen(screens[i]);
			Rectangle b = ((ScreenSounds) MainCanvas.screens[screens[i]]).buttons[answers[i]];
			waitFor(b::animationEnded, 5000);
			tap(b);
		}
	}

	public void back()
	{
		activity.onBackPressed();
		run(100);
	}

	/** The name of the active screen, as MainCanvas's SCREEN_ constants call it. */
	public static String screenName()
	{
		// Scans MainCanvas's public fields for a SCREEN_ constant equal to the active type. When
		// none matches, such as -1 after a reset, the bare number comes back.
		for (Field f : MainCanvas.class.getFields())
		{
			try
			{
				if (f.getName().startsWith("SCREEN_") && f.getInt(null) == MainCanvas.activeScreenType)
				{
					return f.getName();
				}
			}
			catch (IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
		}
		return String.valueOf(MainCanvas.activeScreenType);
	}

	public Bitmap frame()
	{
		return Canvas.canvasSurfaceView.getFrame();
	}

	public void screenshot(File file) throws java.io.IOException
	{
		// Creates missing folders and writes the current frame as PNG, which is lossless, so the
		// quality value 100 has no effect.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
