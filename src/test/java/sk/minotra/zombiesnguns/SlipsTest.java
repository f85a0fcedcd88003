/*
 * Three scenarios through the running game. startInShop brings a new start to the weapons shop
 * with its tutorial skipped. The consume test switches IabHelper's paid and consume-failure flags
 * within the test.
 */
package sk.minotra.zombiesnguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;

import sk.minotra.zombiesnguns.util.Rectangle;
import sk.minotra.zombiesnguns.util.billing.IabHelper;

/** A selection carried between shop types, a failed consume in the shop, and a quit with ads shown. */
@RunWith(GameTestRunner.class)
public class SlipsTest
{
	@Test
	public void companionsShopOpensAfterWeaponSixWasChosen() throws Exception
	{
		GameDriver game = startInShop();
		// Choosing weapon 6 sets the static selectedItem to 6, which is still set when the
		// companions shop opens afterwards.
		Rectangle weapon = ((Rectangle[]) GameDriver.shopField("shopItems"))[6];
		game.waitFor(weapon::animationEnded, 20000);
		game.tapRight(weapon);
		assertEquals(6, ScreenShop.selectedItem);
		game.back();
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_MENU_EQUIP));
		assertTrue(game.openShop(ScreenShop.SHOP_COMPANIONS));
	}

	@Test
	public void failedConsumeInTheShopReleasesItsSelector() throws Exception
	{
		GameDriver game = startInShop();
		// With the pack paid and consumption set to fail, buyVirtualGood still returns true.
		IabHelper.setTestPaid("coins.premium.1", true);
		IabHelper.setTestConsumeFails(true);
		assertTrue(X.mainCanvas.buyVirtualGood("coins.premium.1"));
		// The store's answer releases the selector; the shop's selector is pressed again before the
		// consumption fails.
		new Handler(Looper.getMainLooper()).post(MainCanvas.selector::push);
		game.run(300);
		// The failure flag is reset before the assertion, so it is off even when the assertion
		// fails.
		IabHelper.setTestConsumeFails(false);
		assertFalse((Boolean) GameDriver.field(MainCanvas.selector, "pushed"));
	}

	@Test
	public void quittingWithAdsRaisesNothing() throws Exception
	{
		GameDriver game = GameDriver.start();
		assertTrue(game.toMenu());
		View ad = game.activity.findViewById(150679);
		assertTrue(ad instanceof AdView);
		ViewGroup adLayout = (ViewGroup) ad.getParent();
		assertNotNull(adLayout.getParent());
		AdMob interstitial = X.mainCanvas.adMobFull;
		// The game's own thread quits, as the menu's quit prompt does; the UI thread then runs what it posted.
		FutureTask<Void> quit = new FutureTask<>(X::quitApp, null);
		new Thread(quit).start();
		quit.get();
		game.run(300);
		// After the UI thread has run the posted work, the ad layout is detached and the activity
		// is finishing.
		assertNull(adLayout.getParent());
		assertTrue(game.activity.isFinishing());
		// The interstitial has no view of its own to destroy.
		interstitial.destroy();
	}

	/** The weapons shop on day 1, its one-time tutorial texts read. */
	private static GameDriver startInShop()
	{
		GameDriver game = GameDriver.start();
		assertTrue(game.toMenu());
		GameDriver.skipShopTutorial();
		assertTrue(game.openShop(ScreenShop.SHOP_WEAPONS));
		return game;
	}
}
