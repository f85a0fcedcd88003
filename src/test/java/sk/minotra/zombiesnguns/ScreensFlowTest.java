package sk.minotra.zombiesnguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import inlogic.android.app.InlogicMidletActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import sk.minotra.zombiesnguns.util.Rectangle;

/** Start-up screens and the menu's equip panel, driven by touches as a player would. */
@RunWith(GameTestRunner.class)
public class ScreensFlowTest
{
	MainCanvas mc;

	/** Logos, then "no" to sound and the second language (Slovak), then the menu. */
	@Before
	public void startUp() throws Exception
	{
		X.mainCanvas = null;
		MainCanvas.activeScreenType = -1;
		// A new player on day 1, so the menu opens no day-dependent window.
		Levels.currentLevel = 0;
		ScreenMainMenu_Equip.mode = ScreenMainMenu_Equip.MODE_MAIN_MENU;
		InlogicMidletActivity.bundleStringExtra = null;
		Robolectric.buildActivity(InlogicMidletActivity.class).setup();
		mc = MainCanvas.getInstance();
		choose(MainCanvas.SCREEN_SOUNDS, 1);
		choose(MainCanvas.SCREEN_LANGUAGES, 1);
		waitFor(() -> MainCanvas.activeScreenType == MainCanvas.SCREEN_MENU_EQUIP);
	}

	@Test
	public void startUpReachesMenuWithChosenSoundAndLanguage() throws Exception
	{
		assertFalse(MainCanvas.soundManager.IsSoundOn());
		assertFalse(MainCanvas.soundPrefs.getBoolean("sounds", true));
		TextTable sk = new TextTable(InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().open("texts/sk.txt"));
		assertEquals(sk.getHashedString("LOADING"), Resources.resTexts[0].getHashedString("LOADING"));
		assertNotNull(mc.shopController);
		assertNotNull(mc.achivsController);
	}

	@Test
	public void equipPanelOpensEachShop() throws Exception
	{
		// The shop's once-only tutorial texts of day 1 count as read, so its back key works at once.
		for (int n = 0; n < 10; n++)
		{
			MainCanvas.readedInfos.add("SHOP_0_" + n);
		}
		for (int type = 0; type < 3; type++)
		{
			tapRight(equip().shopButtons[type]);
			waitFor(() -> MainCanvas.activeScreenType == MainCanvas.SCREEN_SHOP);
			assertEquals(type, ScreenShop.SHOP_TYPE);
			mc.keyPressed(-7);
			mc.keyReleased(-7);
			waitFor(() -> MainCanvas.activeScreenType == MainCanvas.SCREEN_MENU_EQUIP);
		}
	}

	@Test
	public void equipPanelRestartsProgressAfterTwoConfirmations() throws Exception
	{
		ScreenEquip se = equip();
		Levels.currentLevel = 5;
		mc.shopController.coins = 1234;
		tapRight(se.restartButton);
		assertEquals(3, se.mode);
		tapRight(se.windowButtons[0]);
		assertEquals(4, se.mode);
		tapRight(se.windowButtons[0]);
		ScreenMainMenu_Equip menu = (ScreenMainMenu_Equip) MainCanvas.screens[MainCanvas.SCREEN_MENU_EQUIP];
		waitFor(() -> menu.getScreenEquip() != se);
		assertEquals(0, Levels.currentLevel);
		assertEquals(0, mc.shopController.coins);
		assertEquals(0, MainCanvas.gameSaves.getInt("Levels.currentLevel", -1));
		assertEquals(5, MainCanvas.restartedFromLevel);
	}

	/** Waits for the screen and its buttons, then taps the given one. */
	private void choose(int screen, int button) throws Exception
	{
		waitFor(() -> MainCanvas.activeScreenType == screen);
		Rectangle b = ((ScreenSounds) MainCanvas.screens[screen]).buttons[button];
		waitFor(() -> b.animationEnded());
		tap(b.getCenterX(), b.getCenterY());
	}

	/** The menu's equip panel once it has slid in. */
	private ScreenEquip equip() throws Exception
	{
		ScreenMainMenu_Equip menu = (ScreenMainMenu_Equip) MainCanvas.screens[MainCanvas.SCREEN_MENU_EQUIP];
		waitFor(() -> menu.getScreenEquip() != null && menu.getScreenEquip().backgroundRect.animationEnded());
		return menu.getScreenEquip();
	}

	private void tapRight(Rectangle r)
	{
		tap(r.getCenterX() + MainCanvas.DIVIDER_VALID_X, r.getCenterY());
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
