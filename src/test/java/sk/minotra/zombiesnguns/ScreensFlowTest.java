package sk.minotra.zombiesnguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import inlogic.android.app.InlogicMidletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import sk.minotra.zombiesnguns.util.Rectangle;

/** Start-up screens and the menu's equip panel, driven by touches as a player would. */
@RunWith(GameTestRunner.class)
public class ScreensFlowTest
{
	GameDriver game;

	/** A new player: logos, then "no" to sound and the second language (Slovak), then the menu. */
	@Before
	public void startUp()
	{
		game = GameDriver.start();
		game.answerStartUp(1, 1);
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_MENU_EQUIP));
	}

	@Test
	public void startUpReachesMenuWithChosenSoundAndLanguage() throws Exception
	{
		assertFalse(MainCanvas.soundManager.IsSoundOn());
		assertFalse(MainCanvas.soundPrefs.getBoolean("sounds", true));
		TextTable sk = new TextTable(InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().open("texts/sk.txt"));
		assertEquals(sk.getHashedString("LOADING"), Resources.resTexts[0].getHashedString("LOADING"));
		assertNotNull(X.mainCanvas.shopController);
		assertNotNull(X.mainCanvas.achivsController);
	}

	@Test
	public void equipPanelOpensEachShop()
	{
		// The shop's once-only tutorial texts of day 1 count as read, so its back key works at once.
		for (int n = 0; n < 10; n++)
		{
			MainCanvas.readedInfos.add("SHOP_0_" + n);
		}
		for (int type = 0; type < 3; type++)
		{
			assertTrue(game.openShop(type));
			game.back();
			assertTrue(game.waitForScreen(MainCanvas.SCREEN_MENU_EQUIP));
		}
	}

	@Test
	public void equipPanelRestartsProgressAfterTwoConfirmations()
	{
		ScreenEquip se = equip();
		Levels.currentLevel = 5;
		X.mainCanvas.shopController.coins = 1234;
		tapRight(se.restartButton);
		assertEquals(3, se.mode);
		tapRight(se.windowButtons[0]);
		assertEquals(4, se.mode);
		tapRight(se.windowButtons[0]);
		ScreenMainMenu_Equip menu = (ScreenMainMenu_Equip) MainCanvas.screens[MainCanvas.SCREEN_MENU_EQUIP];
		assertTrue(game.waitFor(() -> menu.getScreenEquip() != se, 10000));
		assertEquals(0, Levels.currentLevel);
		assertEquals(0, X.mainCanvas.shopController.coins);
		assertEquals(0, MainCanvas.gameSaves.getInt("Levels.currentLevel", -1));
		assertEquals(5, MainCanvas.restartedFromLevel);
	}

	/** The menu's equip panel once it has slid in. */
	private ScreenEquip equip()
	{
		ScreenMainMenu_Equip menu = (ScreenMainMenu_Equip) MainCanvas.screens[MainCanvas.SCREEN_MENU_EQUIP];
		assertTrue(game.waitFor(() -> menu.getScreenEquip() != null
				&& menu.getScreenEquip().backgroundRect.animationEnded(), 10000));
		return menu.getScreenEquip();
	}

	/** A tap on a rectangle of the equip panel, which lies right of the menu's divider. */
	private void tapRight(Rectangle r)
	{
		game.tap(r.getCenterX() + MainCanvas.DIVIDER_VALID_X, r.getCenterY());
	}
}
