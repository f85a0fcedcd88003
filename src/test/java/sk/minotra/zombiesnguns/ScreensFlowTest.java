/*
 * Each test begins at startUp, a new app whose start-up questions are answered so that the menu
 * shows. Tests then move through screens with GameDriver taps and check the state left in statics
 * on MainCanvas, Levels and the shop controller.
 */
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
		// Answer 1 to the sound question leaves sound off, both in the manager and in the saved
		// sounds flag.
		assertFalse(MainCanvas.soundManager.IsSoundOn());
		assertFalse(MainCanvas.soundPrefs.getBoolean("sounds", true));
		// A key is compared between the Slovak asset and the game's active table, which shows the
		// chosen language was loaded.
		TextTable sk = new TextTable(InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().open("texts/sk.txt"));
		assertEquals(sk.getHashedString("LOADING"), Resources.resTexts[0].getHashedString("LOADING"));
		assertNotNull(X.mainCanvas.shopController);
		assertNotNull(X.mainCanvas.achivsController);
	}

	@Test
	public void equipPanelOpensEachShop()
	{
		GameDriver.skipShopTutorial();
		// Shop types 0 to 2; after each one, back must return to the menu.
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
		ScreenEquip se = game.equip();
		assertTrue(se.backgroundRect.animationEnded());
		Levels.currentLevel = 5;
		X.mainCanvas.shopController.coins = 1234;
		// Restarting takes two confirmations: mode 3 after the restart button, mode 4 after the
		// first yes.
		game.tapRight(se.restartButton);
		assertEquals(3, se.mode);
		game.tapRight(se.windowButtons[0]);
		assertEquals(4, se.mode);
		game.tapRight(se.windowButtons[0]);
		ScreenMainMenu_Equip menu = GameDriver.menu();
		// After the restart the menu holds a different ScreenEquip, so the test waits for the
		// replacement.
		assertTrue(game.waitFor(() -> menu.getScreenEquip() != se, 10000));
		assertEquals(0, Levels.currentLevel);
		assertEquals(0, X.mainCanvas.shopController.coins);
		assertEquals(0, MainCanvas.gameSaves.getInt("Levels.currentLevel", -1));
		// The level reached before the restart, 5, is kept in restartedFromLevel.
		assertEquals(5, MainCanvas.restartedFromLevel);
	}

	@Test
	public void weaponsShopPaysTheClaimOfTheDaysAfterATypeSevenAndATypeTwentyFiveDay() throws Exception
	{
		// Paired by index: level 20 must pay 10000 and level 26 must pay 2500.
		int[] levels = { 20, 26 };
		int[] rewards = { 10000, 2500 };
		for (int i = 0; i < levels.length; i++)
		{
			// From day 10 the shop may hold back a special offer, which ignores back: start anew.
			if (i > 0)
			{
				startUp();
			}
			Levels.currentLevel = levels[i];
			int coins = X.mainCanvas.shopController.coins;
			assertTrue(game.openShop(ScreenShop.SHOP_WEAPONS));
			Rectangle claim = (Rectangle) GameDriver.shopField("claimButton");
			assertTrue(game.waitFor(claim::animationEnded, 5000));
			game.tap(claim);
			assertEquals(coins + rewards[i], X.mainCanvas.shopController.coins);
		}
	}

	@Test
	public void topTierLineFitsTheShopsInfoWindowInBothLanguages() throws Exception
	{
		// With weapon 0 at its top tier, the info window shows the maxed line in place of a price.
		X.mainCanvas.shopController.upgradeWeaponToMax(0);
		GameDriver.skipShopTutorial();
		assertTrue(game.openShop(ScreenShop.SHOP_WEAPONS));
		game.tapRight(((Rectangle[]) GameDriver.shopField("shopItems"))[0]);
		assertEquals(Resources.text("MAXED_WEAPON_TXT"), new String((char[]) GameDriver.shopField("priceTextChar")));
		int width = (Integer) GameDriver.shopField("infoWindowW");
		for (String language : new String[] { "en", "sk" })
		{
			TextTable texts = new TextTable(InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().open("texts/" + language + ".txt"));
			// Each language's maxed line, measured in the big font, must fit within the window
			// width.
			assertTrue(language, X.mainCanvas.mainFontBig.stringWidth(texts.getHashedString("MAXED_WEAPON_TXT").toCharArray()) <= width);
		}
	}
}
