/*
 * Tests the rules of ShopController and AchievementsController on their own, plus two tests that
 * drive the running game to the achievements screen. Every test first runs freshModel, which stops
 * any loop, drops the canvas, resets the level and rebinds the static save store. As a result,
 * statics left by another test do not reach the controllers built here.
 */
package sk.minotra.zombiesnguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import sk.minotra.zombiesnguns.util.ObscuredSharedPreferences;

/** The shop's and the achievements' rules, and the achievements screen. */
@RunWith(GameTestRunner.class)
public class ModelRulesTest
{
	/**
	 * Built anew after freshModel has set level 0; the lock checks in weaponIsLockedUntilItsDay
	 * assume that level.
	 */
	ShopController sc;

	@Before
	public void freshModel()
	{
		// Stops a loop an earlier test may have left running, so it cannot change the statics
		// reset below.
		GameDriver.stopLoop();
		X.mainCanvas = null;
		Application app = RuntimeEnvironment.getApplication();
		// Controllers save through this static store, and the tests read values back from it with
		// getInt.
		MainCanvas.gameSaves = new ObscuredSharedPreferences(app, app.getSharedPreferences("game_saves", 0));
		Levels.currentLevel = 0;
		sc = new ShopController();
	}

	@Test
	public void weaponUpgradePaysTheTierAndStopsWithoutCoinsOrAtTheTop()
	{
		// Slot 0 starts unlocked at its first tier. With no coins the upgrade fails and the slot
		// keeps the same object.
		ShopItem palica = sc.currentWeapons[0];
		assertFalse(sc.upgradeWeapon(palica, false));
		assertSame(palica, sc.currentWeapons[0]);

		// Coins are set to the first tier's price plus 10. A successful upgrade leaves exactly 10
		// and puts the item's nextUpgrade, level 1, into the slot.
		sc.coins = ShopController.weaponsPrices[0][0] + 10;
		assertTrue(sc.upgradeWeapon(palica, false));
		assertEquals(10, sc.coins);
		assertSame(palica.nextUpgrade, sc.currentWeapons[0]);
		assertEquals(1, sc.getLevelOfItem(sc.currentWeapons[0]));

		// Two more upgrades from level 1 reach the top tier. A further upgrade then fails and
		// leaves the coins as they were.
		sc.coins = 100000;
		assertTrue(sc.upgradeWeapon(sc.currentWeapons[0], false));
		assertTrue(sc.upgradeWeapon(sc.currentWeapons[0], false));
		assertSame(sc.getMaxUpgradeForWeapon(0), sc.currentWeapons[0]);
		int coins = sc.coins;
		assertFalse(sc.upgradeWeapon(sc.currentWeapons[0], false));
		assertEquals(coins, sc.coins);
	}

	@Test
	public void consumableTakesItsSectionAndIsRestoredWithoutPaying()
	{
		// Price minus one is refused; price plus five is accepted and leaves 5 coins.
		ShopItem medikit = sc.getConsumableItemFromType(ShopItemTypes.SIT_MEDIKIT_2);
		sc.coins = medikit.price - 1;
		assertFalse(sc.buyConsumable(medikit, false, false));
		sc.coins = medikit.price + 5;
		assertTrue(sc.buyConsumable(medikit, false, false));
		assertEquals(5, sc.coins);
		assertTrue(medikit.purchased);
		assertSame(medikit, sc.purchasedConsumablesItems[sc.getSectionIndexOfConsumableItem(medikit)]);

		ShopItem companion = sc.getCompanionItemFromType(ShopItemTypes.SIT_COMPANION_3);
		// Passing true restores the companion without charging, so the coins stay at 5. The
		// medikit keeps its own slot, which shows that the two items sit in different sections.
		assertTrue(sc.buyConsumable(companion, true, false));
		assertEquals(5, sc.coins);
		assertSame(companion, sc.purchasedConsumablesItems[sc.getSectionIndexOfConsumableItem(companion)]);
		assertSame(medikit, sc.purchasedConsumablesItems[sc.getSectionIndexOfConsumableItem(medikit)]);
	}

	@Test
	public void weaponIsLockedUntilItsDay()
	{
		sc.coins = 100000;
		// At level 0, weapon 0 is open and weapons 2 and 3 are locked. A locked weapon cannot be
		// upgraded even with 100000 coins.
		assertFalse(sc.currentWeapons[0].locked);
		assertTrue(sc.currentWeapons[2].locked);
		assertTrue(sc.currentWeapons[3].locked);
		assertFalse(sc.upgradeWeapon(sc.currentWeapons[3], false));

		// Lock states change only when refreshLocks is called after the level is set. By level 2
		// weapon 2 is open and weapon 3 still locked; by level 4 weapon 3 opens and takes an
		// upgrade.
		Levels.currentLevel = 2;
		sc.refreshLocks();
		assertFalse(sc.currentWeapons[2].locked);
		assertTrue(sc.currentWeapons[3].locked);

		Levels.currentLevel = 4;
		sc.refreshLocks();
		assertFalse(sc.currentWeapons[3].locked);
		assertTrue(sc.upgradeWeapon(sc.currentWeapons[3], false));
	}

	@Test
	public void rankCompletesWithItsAchievementsAndAdvancesWhenClaimed()
	{
		AchievementsController ac = new AchievementsController();
		// Visiting the shop alone does not complete rank 0, and claiming then pays 0.
		ac.checkRequirements(AchievementTypes.AT_VISIT_SHOP, 1, sc);
		assertFalse(ac.isRankCompleted());
		assertEquals(0, ac.claimRankReward(sc));
		sc.coins = 1000;
		// The upgrade comes before AT_UPGRADE_ANYTHING is reported. With both achievements the
		// rank is complete, and a newly built controller sees that too, so the progress was saved.
		sc.upgradeWeapon(sc.currentWeapons[0], false);
		ac.checkRequirements(AchievementTypes.AT_UPGRADE_ANYTHING, 1, sc);
		assertTrue(ac.isRankCompleted());
		assertTrue(new AchievementsController().isRankCompleted());

		int coins = sc.coins;
		// Claiming pays RANK_REWARDS[0] into the shop's coins and saves rank 1, whose achievements
		// are not yet done.
		int reward = ac.claimRankReward(sc);
		assertEquals(AchievementsController.RANK_REWARDS[0], reward);
		assertEquals(coins + reward, sc.coins);
		AchievementsController.loadAchievementCurrentRank();
		assertEquals(1, AchievementsController.loadedCurrentRank);
		assertFalse(ac.isRankCompleted());
	}

	@Test
	public void progressRestartClearsTheAchievements()
	{
		AchievementsController ac = new AchievementsController();
		ac.checkRequirements(AchievementTypes.AT_VISIT_SHOP, 1, sc);
		// After resetAchivs, a newly built controller reads rank 0 and zero progress.
		ac.resetAchivs();
		AchievementsController fresh = new AchievementsController();
		assertEquals(0, fresh.currentRank);
		assertEquals(0, fresh.progress[0]);
	}

	@Test
	public void claimButtonPaysACompletedRank()
	{
		GameDriver game = GameDriver.start();
		assertTrue(game.toMenu());
		MainCanvas mc = X.mainCanvas;
		// Inside the running game, checkRequirements is given null for the shop, unlike the
		// controller-only tests above.
		mc.achivsController.checkRequirements(AchievementTypes.AT_VISIT_SHOP, 1, null);
		mc.shopController.coins = 1000;
		mc.shopController.upgradeWeapon(mc.shopController.currentWeapons[0], false);
		mc.achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ANYTHING, 1, null);
		int coins = mc.shopController.coins;
		ScreenAchievements sa = openAchievements(game);

		// printed collects what the tap prints, so the analytics line can be checked.
		String hits = GameDriver.printed(() -> game.tap(sa.claimButton));
		// The first claim reaches analytics as an event without a value.
		assertTrue(hits.contains("event: category=rank_first_claim action=plays"));
		assertEquals(coins + AchievementsController.RANK_REWARDS[0], mc.shopController.coins);
		// The claim also saves the new coin total.
		assertEquals(mc.shopController.coins, MainCanvas.gameSaves.getInt("shopController.coins", -1));
		assertEquals(1, mc.achivsController.currentRank);
		assertTrue(MainCanvas.levelStartsUntilFirstClaimDone);
	}

	@Test
	public void sheriffNotificationStartPaysItsCoinsOnce()
	{
		// A start as from the sheriff_coins notification, with start-up answers 1 and 0, opens
		// achievements directly after paying and saving 500 coins.
		GameDriver game = GameDriver.start("sheriff_coins");
		game.answerStartUp(1, 0);
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_ACHIEVEMENTS));
		assertEquals(500, X.mainCanvas.shopController.coins);
		assertEquals(500, MainCanvas.gameSaves.getInt("shopController.coins", -1));

		// Back to the menu and in again through its achievements button: nothing more is paid.
		ScreenAchievements sa = (ScreenAchievements) MainCanvas.screens[MainCanvas.SCREEN_ACHIEVEMENTS];
		// The soft key is tapped only after the claim button's slide-in has ended.
		assertTrue(game.waitFor(sa.claimButton::animationEnded, 10000));
		game.tapRight(sa.menuSoftKeyItems[0]);
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_MENU_EQUIP));
		openAchievements(game);
		// Reopening through the menu leaves the coins at 500, so the notification reward is paid
		// just once.
		assertEquals(500, X.mainCanvas.shopController.coins);
	}

	/** A tap on the menu's achievements button, once it has slid in; the achievements once they have. */
	private static ScreenAchievements openAchievements(GameDriver game)
	{
		ScreenMainMenu_Equip menu = GameDriver.menu();
		// menuItems[0] is tapped only after the menu's slide-in ends.
		assertTrue(game.waitFor(() -> !menu.startingAnimation, 10000));
		game.tap(menu.menuItems[0]);
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_ACHIEVEMENTS));
		ScreenAchievements sa = (ScreenAchievements) MainCanvas.screens[MainCanvas.SCREEN_ACHIEVEMENTS];
		assertTrue(game.waitFor(sa.claimButton::animationEnded, 10000));
		return sa;
	}
}
