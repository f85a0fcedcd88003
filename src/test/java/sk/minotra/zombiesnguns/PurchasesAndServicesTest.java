package sk.minotra.zombiesnguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import sk.minotra.zombiesnguns.util.Rectangle;
import sk.minotra.zombiesnguns.util.billing.IabHelper;

/** The store, Facebook and rate-prompt jobs, through the running game and the stand-ins in stubs/. */
@RunWith(GameTestRunner.class)
public class PurchasesAndServicesTest
{
	GameDriver game;
	MainCanvas mc;

	@After
	public void resetStandIns()
	{
		IabHelper.setTestPaid("coins.premium.1", false);
		IabHelper.setTestPaid("feature.special_offer.kolt", false);
		FacebookSdk.testCancel = false;
		AccessToken.setCurrentAccessToken(null);
	}

	@Test
	public void coinPackAddsItsCoinsOnlyWhenPaid()
	{
		startAtMenu(0);
		int coins = mc.shopController.coins;
		ScreenMainMenu_Equip menu = (ScreenMainMenu_Equip) MainCanvas.screens[MainCanvas.SCREEN_MENU_EQUIP];
		waitForMenuEntry();
		game.tap(menu.menuSoftKeyItems[1]);
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_PREMIUM));
		ScreenPremium premium = (ScreenPremium) MainCanvas.screens[MainCanvas.SCREEN_PREMIUM];
		assertTrue(game.waitFor(() -> premium.mode == 0 && premium.rectangleLen > 0
				&& ((Rectangle) premium.rectangles.elementAt(1)).animationEnded(), 10000));
		assertEquals("coins.premium.1", premium.rectangles.elementAt(0));
		Rectangle pack = (Rectangle) premium.rectangles.elementAt(1);
		// The first tap selects the package, the next ones buy it.
		game.tap(pack.getCenterX() + MainCanvas.DIVIDER_VALID_X, pack.getCenterY());
		game.tap(pack.getCenterX() + MainCanvas.DIVIDER_VALID_X, pack.getCenterY());
		assertEquals(coins, mc.shopController.coins);
		assertFalse(MainCanvas.purchasing);

		IabHelper.setTestPaid("coins.premium.1", true);
		game.tap(pack.getCenterX() + MainCanvas.DIVIDER_VALID_X, pack.getCenterY());
		assertEquals(coins + 20000, mc.shopController.coins);
		assertEquals(coins + 20000, MainCanvas.gameSaves.getInt("shopController.coins", -1));
	}

	@Test
	public void paidSpecialOfferUpgradesItsWeaponToTheTopTier()
	{
		startAtMenu(9);
		IabHelper.setTestPaid("feature.special_offer.kolt", true);
		// The offer as the shop makes it for the kolt (weapon 3).
		MainCanvas.specialOffer = new SpecialOffer(10, SpecialOffer.TYPE_WEAPON, 3);
		game.tap(MainCanvas.specialOffer.yesButton);
		assertSame(mc.shopController.getMaxUpgradeForWeapon(3), mc.shopController.currentWeapons[3]);
	}

	@Test
	public void facebookShareGivesItsCoinsOnceAndACancelNone()
	{
		startAtMenu(0);
		ScreenMainMenu_Equip menu = (ScreenMainMenu_Equip) MainCanvas.screens[MainCanvas.SCREEN_MENU_EQUIP];
		waitForMenuEntry();
		int coins = mc.shopController.coins;

		FacebookSdk.testCancel = true;
		share(menu);
		assertEquals(ScreenMainMenu_Equip.MODE_MAIN_MENU, ScreenMainMenu_Equip.mode);
		assertEquals(coins, mc.shopController.coins);
		assertFalse(MainCanvas.fbWasPosted());

		FacebookSdk.testCancel = false;
		share(menu);
		assertEquals(ScreenMainMenu_Equip.MODE_FB_SUCCESS, ScreenMainMenu_Equip.mode);
		assertEquals(coins + 4000, mc.shopController.coins);
		assertTrue(MainCanvas.fbWasPosted());
	}

	@Test
	public void ratePromptAppearsFromLevelSeven()
	{
		startAtMenu(6);
		waitForMenuEntry();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The next launch, on day 7.
		startAtMenu(7);
		waitForMenuEntry();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(prompt);
		assertTrue(prompt.isShowing());
	}

	/** Starts the app; the player's answers to the start-up questions open the menu on the given day. */
	void startAtMenu(int level)
	{
		game = GameDriver.start();
		mc = X.mainCanvas;
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_SOUNDS));
		Levels.currentLevel = level;
		game.answerStartUp(1, 0);
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_MENU_EQUIP));
	}

	/** The menu's Facebook button, then the OK box of the window it opens. */
	void share(ScreenMainMenu_Equip menu)
	{
		game.tap(menu.menuItems[3]);
		assertEquals(ScreenMainMenu_Equip.MODE_FB, ScreenMainMenu_Equip.mode);
		game.tap(menu.textualOkButton);
	}

	/** The game loop ends the menu's entry animation, then runs what follows it once. */
	void waitForMenuEntry()
	{
		ScreenMainMenu_Equip menu = (ScreenMainMenu_Equip) MainCanvas.screens[MainCanvas.SCREEN_MENU_EQUIP];
		assertTrue(game.waitFor(() -> !menu.startingAnimation, 10000));
		game.run(100);
	}
}
