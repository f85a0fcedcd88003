package sk.minotra.zombiesnguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import inlogic.android.app.InlogicMidletActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import sk.minotra.zombiesnguns.inapp.Sku;
import sk.minotra.zombiesnguns.util.Rectangle;

/** A day of the game, reached through the start-up screens and the menu's Play button. */
@RunWith(GameTestRunner.class)
public class GameDayTest
{
	MainCanvas mc;
	ScreenGame sg;
	int day;

	@Before
	public void startDay() throws Exception
	{
		X.mainCanvas = null;
		Robolectric.buildActivity(InlogicMidletActivity.class).setup();
		mc = MainCanvas.getInstance();
		choose(MainCanvas.SCREEN_SOUNDS, 1);
		choose(MainCanvas.SCREEN_LANGUAGES, 0);
		waitFor(() -> MainCanvas.activeScreenType == MainCanvas.SCREEN_MENU_EQUIP);
		day = Levels.currentLevel;
		Rectangle play = ((ScreenMainMenu_Equip) MainCanvas.screens[MainCanvas.SCREEN_MENU_EQUIP]).menuItems[2];
		waitFor(() -> play.animationEnded());
		tap(play.getCenterX(), play.getCenterY());
		waitFor(() -> MainCanvas.activeScreenType == MainCanvas.SCREEN_GAME);
		sg = ScreenGame.getInstance();
		assertEquals(5, sg.mode);
		tap(400, 240);
		assertEquals(0, sg.mode);
	}

	@Test
	public void wonDayAdvancesAndIsSaved()
	{
		int killed = MainCanvas.zombiesKilled;
		while (sg.mode == 0)
		{
			int i = 0;
			while (sg.zombieHp[i] == 0)
			{
				i++;
			}
			if (sg.zombieX[i] / 1000 > MainCanvas.WIDTH - 60)
			{
				sg.update(100);
			}
			else
			{
				tap(sg.zombieX[i] / 1000 + 30, sg.zombieY[i] + 50);
			}
		}
		assertEquals(1, sg.mode);
		assertEquals(day + 1, Levels.currentLevel);
		assertEquals(day + 1, MainCanvas.gameSaves.getInt("Levels.currentLevel", -1));
		assertEquals(killed + sg.zombieHp.length, MainCanvas.zombiesKilled);
		assertEquals(0, MainCanvas.deathsInRow);
	}

	@Test
	public void refusedReviveLosesTheDay()
	{
		int deaths = MainCanvas.deathsInRow;
		reachRevive();
		tap(sg.noButton.getCenterX(), sg.noButton.getCenterY());
		assertEquals(2, sg.mode);
		assertEquals(day, Levels.currentLevel);
		assertEquals(deaths + 1, MainCanvas.deathsInRow);
		assertEquals(deaths + 1, MainCanvas.gameSaves.getInt("deathsInRow", -1));
	}

	@Test
	public void boughtRevivePlaysOn()
	{
		reachRevive();
		// Yes starts the purchase; the unpaid billing stand-in grants nothing.
		tap(sg.yesButton.getCenterX(), sg.yesButton.getCenterY());
		assertEquals(3, sg.mode);
		// A paid purchase is granted through the billing back end's call.
		MainCanvas.consumeIfScreenAvailable(Sku.ITEM_SKU_REVIVE);
		assertEquals(0, sg.mode);
		assertEquals(ScreenGame.START_LIVES, sg.lives);
	}

	private void reachRevive()
	{
		while (sg.mode == 0)
		{
			sg.update(100);
		}
		assertEquals(3, sg.mode);
		while (!sg.panel.animationEnded())
		{
			sg.update(33);
		}
	}

	private void choose(int screen, int button) throws Exception
	{
		waitFor(() -> MainCanvas.activeScreenType == screen);
		Rectangle b = ((ScreenSounds) MainCanvas.screens[screen]).buttons[button];
		waitFor(() -> b.animationEnded());
		tap(b.getCenterX(), b.getCenterY());
	}

	private void tap(int x, int y)
	{
		mc.pointerPressed(x, y, 0);
		mc.pointerReleased(x, y, 0, 1);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while (!done.call())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
