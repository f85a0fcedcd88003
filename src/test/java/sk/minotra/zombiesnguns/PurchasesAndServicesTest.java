package sk.minotra.zombiesnguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import inlogic.android.app.InlogicMidletActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import sk.minotra.zombiesnguns.util.Rectangle;
import sk.minotra.zombiesnguns.util.billing.IabHelper;

/** The store, Facebook and rate-prompt jobs, through the running game and the stand-ins in stubs/. */
@RunWith(GameTestRunner.class)
public class PurchasesAndServicesTest
{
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
	public void coinPackAddsItsCoinsOnlyWhenPaid() throws Exception
	{
		startAtMenu(0);
		int coins = mc.shopController.coins;
		assertTrue(mc.buyVirtualGood("coins.premium.1"));
		settle();
		assertEquals(coins, mc.shopController.coins);
		assertFalse(MainCanvas.purchasing);

		IabHelper.setTestPaid("coins.premium.1", true);
		assertTrue(mc.buyVirtualGood("coins.premium.1"));
		settle();
		assertEquals(coins + 20000, mc.shopController.coins);
		assertEquals(coins + 20000, MainCanvas.gameSaves.getInt("shopController.coins", -1));
	}

	@Test
	public void paidSpecialOfferUpgradesItsWeaponToTheTopTier() throws Exception
	{
		startAtMenu(9);
		IabHelper.setTestPaid("feature.special_offer.kolt", true);
		MainCanvas.specialOffer = new SpecialOffer(10, SpecialOffer.TYPE_WEAPON, 3);
		Rectangle yes = MainCanvas.specialOffer.yesButton;
		mc.pointerPressed(yes.getCenterX(), yes.getCenterY(), 0);
		mc.pointerReleased(yes.getCenterX(), yes.getCenterY(), 0, 1);
		settle();
		assertSame(mc.shopController.getMaxUpgradeForWeapon(3), mc.shopController.currentWeapons[3]);
	}

	@Test
	public void facebookShareGivesItsCoinsOnceAndACancelNone() throws Exception
	{
		startAtMenu(0);
		ScreenMainMenu_Equip menu = (ScreenMainMenu_Equip) MainCanvas.screens[MainCanvas.SCREEN_MENU_EQUIP];
		int coins = mc.shopController.coins;

		FacebookSdk.testCancel = true;
		pressFacebookOk(menu);
		assertEquals(ScreenMainMenu_Equip.MODE_MAIN_MENU, ScreenMainMenu_Equip.mode);
		assertEquals(coins, mc.shopController.coins);
		assertFalse(MainCanvas.fbWasPosted());

		FacebookSdk.testCancel = false;
		pressFacebookOk(menu);
		assertEquals(ScreenMainMenu_Equip.MODE_FB_SUCCESS, ScreenMainMenu_Equip.mode);
		assertEquals(coins + 4000, mc.shopController.coins);
		assertTrue(MainCanvas.fbWasPosted());
	}

	@Test
	public void ratePromptAppearsFromLevelSeven() throws Exception
	{
		startAtMenu(6);
		waitForMenuEntry();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Levels.currentLevel = 7;
		mc.setActiveScreen(MainCanvas.SCREEN_MENU_EQUIP, null);
		waitForMenuEntry();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(prompt);
		assertTrue(prompt.isShowing());
	}

	/** Starts the app, then the player's language choice opens the menu at the given level. */
	void startAtMenu(int level) throws Exception
	{
		X.mainCanvas = null; // a fresh game, as each test has fresh preferences
		Robolectric.buildActivity(InlogicMidletActivity.class).setup();
		mc = X.mainCanvas;
		waitFor(() -> MainCanvas.activeScreenType == MainCanvas.SCREEN_LOGOS);
		Levels.currentLevel = level;
		ScreenMainMenu_Equip.mode = ScreenMainMenu_Equip.MODE_MAIN_MENU;
		new ScreenLanguages(mc).choose(0);
		settle();
	}

	/** The Facebook window as the menu opens it, and a touch on its OK box. */
	void pressFacebookOk(ScreenMainMenu_Equip menu)
	{
		menu.prepareFbWindow(ScreenMainMenu_Equip.FACEBOOK_NORMAL_WINDOW, null);
		ScreenMainMenu_Equip.mode = ScreenMainMenu_Equip.MODE_FB;
		mc.pointerReleased(menu.textualOkButton.getCenterX(), menu.textualOkButton.getCenterY(), 0, 1);
		settle();
	}

	/** The game loop ends the menu's entry animation, then runs what follows it once. */
	void waitForMenuEntry() throws Exception
	{
		final ScreenMainMenu_Equip menu = (ScreenMainMenu_Equip) MainCanvas.screens[MainCanvas.SCREEN_MENU_EQUIP];
		waitFor(() -> !menu.startingAnimation);
	}

	static void waitFor(BooleanSupplier done) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			settle();
			Thread.sleep(20);
		}
		settle();
	}

	static void settle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
