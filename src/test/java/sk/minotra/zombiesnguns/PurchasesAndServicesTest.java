/*
 * Drives the real game through coin packs, special offers, the Facebook share and the rate prompt.
 * IabHelper, FacebookSdk and AccessToken are switched by test flags for these flows. resetStandIns
 * puts every flag back after each test, so a paid SKU, a forced cancel or a token does not carry
 * into the next one. Most tests go through startAtMenu, which opens the menu on a chosen day.
 */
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

import sk.minotra.zombiesnguns.inapp.Sku;
import sk.minotra.zombiesnguns.util.Rectangle;
import sk.minotra.zombiesnguns.util.billing.IabHelper;

/** The store, analytics, Facebook and rate prompt, through the running game and the stand-ins in stubs/. */
@RunWith(GameTestRunner.class)
public class PurchasesAndServicesTest
{
	/**
	 * Both fields are set by startAtMenu and replaced on each call.
	 */
	GameDriver game;
	MainCanvas mc;

	@After
	public void resetStandIns()
	{
		// Every SKU that any test marks as paid is unmarked here.
		IabHelper.setTestPaid("coins.premium.1", false);
		IabHelper.setTestPaid("feature.special_offer.kolt", false);
		IabHelper.setTestPaid(Sku.ITEM_SKU_SPECIAL_OFFER_ALL_WEAPONS, false);
		FacebookSdk.testCancel = false;
		AccessToken.setCurrentAccessToken(null);
	}

	@Test
	public void coinPackAddsItsCoinsOnlyWhenPaidAndReachesAnalytics()
	{
		// The whole flow runs inside printed, so the analytics lines can be checked afterwards.
		String log = GameDriver.printed(() ->
		{
			startAtMenu(0);
			int coins = mc.shopController.coins;
			game.tap(GameDriver.menu().menuSoftKeyItems[1]);
			assertTrue(game.waitForScreen(MainCanvas.SCREEN_PREMIUM));
			ScreenPremium premium = (ScreenPremium) MainCanvas.screens[MainCanvas.SCREEN_PREMIUM];
			// The wait needs mode 0 and the first package button's slide-in finished. Element 0 of
			// rectangles holds the SKU and element 1 its button.
			assertTrue(game.waitFor(() -> premium.mode == 0 && premium.rectangleLen > 0
					&& ((Rectangle) premium.rectangles.elementAt(1)).animationEnded(), 10000));
			assertEquals("coins.premium.1", premium.rectangles.elementAt(0));
			Rectangle pack = (Rectangle) premium.rectangles.elementAt(1);
			// The first tap selects the package, the next ones buy it.
			game.tapRight(pack);
			// While unpaid, the buying tap adds nothing and leaves the purchasing flag cleared.
			game.tapRight(pack);
			assertEquals(coins, mc.shopController.coins);
			assertFalse(MainCanvas.purchasing);

			IabHelper.setTestPaid("coins.premium.1", true);
			// Once paid, one tap adds the pack's 20000 coins and saves them.
			game.tapRight(pack);
			assertEquals(coins + 20000, mc.shopController.coins);
			assertEquals(coins + 20000, MainCanvas.gameSaves.getInt("shopController.coins", -1));
		});
		// On day 1 (level 0) each purchase is logged four times: as first and general, both by
		// package and by day.
		for (String hit : new String[] { "screen: MainMenu", "screen: Coins",
				"event: category=purchase_first action=coin_package_1 label=day_1 value=1",
				"event: category=purchase action=coin_package_1 label=day_1 value=1",
				"event: category=level_purchase_first action=day_1 label=coin_package_1 value=1",
				"event: category=level_purchase action=day_1 label=coin_package_1 value=1" })
		{
			assertTrue(hit, log.contains(hit));
		}
	}

	@Test
	public void coinsShopWaitsForTheStoreAndThenShowsItsQueuedText() throws Exception
	{
		startAtMenu(0);
		// As if the store had not answered yet.
		assertTrue(game.waitFor(mc.getPurchaseHandler()::isInventoryFilled, 5000));
		mc.getPurchaseHandler().setInventoryFilled(false);
		mc.getPurchaseHandler().setInventoryTriedToFill(false);
		ScreenPremium.forcedText = "Welcome!";
		game.tap(GameDriver.menu().menuSoftKeyItems[1]);
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_PREMIUM));
		ScreenPremium premium = (ScreenPremium) MainCanvas.screens[MainCanvas.SCREEN_PREMIUM];
		// Without an inventory, the coins shop opens in mode 2.
		assertEquals(2, premium.mode);
		// Up, down and fire while no package is there yet.
		for (int key : new int[] { 19, 20, 23 })
		{
			premium.keyPressed(key);
			premium.keyReleased(key);
		}
		// The fire key must not leave the selector pushed while no package exists.
		assertFalse((Boolean) GameDriver.field(MainCanvas.selector, "pushed"));

		// The store's answer, as GooglePurchaseHandler hands it on.
		mc.getPurchaseHandler().setInventoryFilled(true);
		premium.inventoryWasFilled();
		// The screen takes the queued mode in its own update, and modeToSet returns to -1 once
		// mode 1 is applied.
		assertTrue(game.waitFor(() -> premium.modeToSet == -1, 5000));
		assertEquals(1, premium.mode);
	}

	@Test
	public void paidSpecialOfferUpgradesItsWeaponToTheTopTier()
	{
		startAtMenu(9);
		IabHelper.setTestPaid("feature.special_offer.kolt", true);
		// The offer as the shop makes it for the kolt (weapon 3).
		MainCanvas.specialOffer = new SpecialOffer(10, SpecialOffer.TYPE_WEAPON, 3);
		// With the SKU already paid, tapping yes finishes at once and raises weapon 3 to its top
		// tier.
		game.tap(MainCanvas.specialOffer.yesButton);
		assertSame(mc.shopController.getMaxUpgradeForWeapon(3), mc.shopController.currentWeapons[3]);
	}

	@Test
	public void paidAllWeaponsOfferKeepsItsTopTiersUnlockedAcrossStarts()
	{
		startAtMenu(9);
		IabHelper.setTestPaid(Sku.ITEM_SKU_SPECIAL_OFFER_ALL_WEAPONS, true);
		MainCanvas.specialOffer = new SpecialOffer(10, SpecialOffer.TYPE_ALL_WEAPONS, 999);
		game.tap(MainCanvas.specialOffer.yesButton);
		// Two starts in a row, each ending with a save, show that the top tiers and unlocks come
		// back from the saves on every start.
		for (int start = 0; start < 2; start++)
		{
			game = GameDriver.start();
			assertTrue(game.toMenu());
			ShopController sc = X.mainCanvas.shopController;
			for (int w = 0; w < 9; w++)
			{
				assertSame(sc.getMaxUpgradeForWeapon(w), sc.currentWeapons[w]);
				assertFalse(sc.currentWeapons[w].locked);
			}
			X.mainCanvas.saveGame();
		}
	}

	@Test
	public void facebookShareGivesItsCoinsOnceAndACancelNone()
	{
		startAtMenu(0);
		ScreenMainMenu_Equip menu = GameDriver.menu();
		int coins = mc.shopController.coins;

		// A cancelled share leaves the menu in main mode, pays nothing and records no post.
		FacebookSdk.testCancel = true;
		share(menu);
		assertEquals(ScreenMainMenu_Equip.MODE_MAIN_MENU, ScreenMainMenu_Equip.mode);
		assertEquals(coins, mc.shopController.coins);
		assertFalse(MainCanvas.fbWasPosted());

		FacebookSdk.testCancel = false;
		share(menu);
		assertEquals(ScreenMainMenu_Equip.MODE_FB_SUCCESS, ScreenMainMenu_Equip.mode);
		// A completed share pays 4000 coins and records the post.
		assertEquals(coins + 4000, mc.shopController.coins);
		assertTrue(MainCanvas.fbWasPosted());
	}

	@Test
	public void ratePromptAppearsFromLevelSeven()
	{
		startAtMenu(6);
		// Level 6 shows no rate dialog; the next start on level 7 shows one.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The next launch, on day 7.
		startAtMenu(7);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(prompt);
		assertTrue(prompt.isShowing());
	}

	/** Starts the app; the player's answers to the start-up questions open the menu on the given day. */
	void startAtMenu(int level)
	{
		game = GameDriver.start();
		mc = X.mainCanvas;
		// The level is set once the sound screen is up and before toMenu, so the menu opens on
		// that day.
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_SOUNDS));
		Levels.currentLevel = level;
		assertTrue(game.toMenu());
	}

	/** The menu's Facebook button, then the OK box of the window it opens. */
	void share(ScreenMainMenu_Equip menu)
	{
		// menuItems[3] is the Facebook button, and its tap switches the static menu mode to
		// MODE_FB.
		game.tap(menu.menuItems[3]);
		assertEquals(ScreenMainMenu_Equip.MODE_FB, ScreenMainMenu_Equip.mode);
		game.tap(menu.textualOkButton);
	}
}
