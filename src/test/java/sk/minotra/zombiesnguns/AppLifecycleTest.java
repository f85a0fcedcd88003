/*
 * Drives the real launcher activity under Robolectric through GameDriver, then checks what
 * survives stopping, cold starts and quitting. That covers the notification alarms and their
 * running count kept in "noti_saves", saved purchases and progress, the sound and pause state of a
 * day, and finishing the activity. Each test restarts the game with GameDriver.start(), which
 * resets the statics a fresh process would have, so only what is saved in shared preferences
 * carries over.
 */
package sk.minotra.zombiesnguns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import sk.minotra.zombiesnguns.util.NotificationReceiver;
import sk.minotra.zombiesnguns.util.ObscuredSharedPreferences;
import sk.minotra.zombiesnguns.util.Rectangle;

/** What Android and the player do to the running app: stop, resume, quit, notifications, cold starts. */
@RunWith(GameTestRunner.class)
public class AppLifecycleTest
{
	/**
	 * Prefix of each notification's tag and of the intent extra that names its type.
	 */
	static final String TYPE = NotificationReceiver.NOTIFICATION_PREFIX_TYPE;

	@Test
	public void stopSchedulesNotificationsThatPostInTurnAndOpenTheGame() throws Exception
	{
		GameDriver game = GameDriver.start();
		game.waitForScreen(MainCanvas.SCREEN_SOUNDS);
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ObscuredSharedPreferences counts = new ObscuredSharedPreferences(app, app.getSharedPreferences("noti_saves", 0));
		// Stopping the activity is what schedules the first reminder.
		game.controller.pause().stop();
		String[] types = { "sheriff_coins", "boss", "sheriff_coins_2" };
		int[] hours = { 24, 48, 120 };
		Notification n = null;
		for (int i = 0; i < 3; i++)
		{
			assertEquals(1, alarms.getScheduledAlarms().size());
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			// Each alarm must fire 24, 48 and then 120 hours after now, within one minute.
			assertEquals(hours[i] * 3600000L, alarm.triggerAtTime - System.currentTimeMillis(), 60000);
			alarms.fireAlarm(alarm);
			// Idling the main looper lets the broadcast receiver run and post the notification.
			shadowOf(Looper.getMainLooper()).idle();
			// The i-th notification is looked up by its tag and by id i.
			n = shown.getNotification(TYPE + "." + types[i], i);
			String[] data = NotificationReceiver.notificationData[i];
			assertEquals(data[NotificationReceiver.IDX_CONTENT_TITLE], n.extras.getString(Notification.EXTRA_TITLE));
			assertEquals(data[NotificationReceiver.IDX_CONTENT_TEXT], n.extras.getString(Notification.EXTRA_TEXT));
			assertEquals(data[NotificationReceiver.IDX_TICKER], n.tickerText);
			assertEquals(sk.minotra.zombiesandguns.R.drawable.small_app_icon, n.getSmallIcon().getResId());
			assertNotNull(n.getLargeIcon());
			assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
			// The saved count tracks how many have been shown, and no new alarm is set until the
			// shown one is dismissed.
			assertEquals(i + 1, counts.getInt("notificationNumber", 0));
			assertTrue(alarms.getScheduledAlarms().isEmpty());
			// Sending the delete intent acts as the player swiping the notification away, which
			// schedules the next one.
			n.deleteIntent.send();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Three shown: a dismissal schedules no more.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// An alarm after the third starts the turn again from the first, and its dismissal schedules the second.
		app.sendBroadcast(new Intent("sk.minotra.zombiesandguns.START_GAME_NOTIFICATION"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, counts.getInt("notificationNumber", 0));
		shown.getNotification(TYPE + "." + types[0], 0).deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// After the restart, the dismissal sets the second reminder, 48 hours out.
		assertEquals(48 * 3600000L, alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 60000);

		// The first notification's open intent carries its type. Launching with it as the extra
		// and answering the start-up screens leads to the achievements screen.
		String type = shadowOf(shown.getNotification(TYPE + ".sheriff_coins", 0).contentIntent).getSavedIntent()
				.getStringExtra(TYPE);
		game = GameDriver.start(type);
		game.answerStartUp(1, 0);
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_ACHIEVEMENTS));
	}

	@Test
	public void purchasesComeBackAfterAColdStartAndARestartClearsAllButPremium() throws Exception
	{
		GameDriver game = GameDriver.start();
		assertTrue(game.toMenu());
		MainCanvas mc = MainCanvas.getInstance();
		ShopController sc = mc.shopController;
		// Adds money through both paths so the purchases below are affordable.
		mc.addOnlyMoneyAndSave(20000);
		sc.addMoney(300, true, false);
		// Bought as a player buys: the club's next tier with UPGRADE, then the first supply.
		GameDriver.skipShopTutorial();
		assertTrue(game.openShop(ScreenShop.SHOP_WEAPONS));
		game.tapRight(((Rectangle[]) GameDriver.shopField("shopItems"))[0]);
		game.tap((Rectangle) GameDriver.shopField("upgradeButton"));
		assertEquals(1, sc.getIndexOfWeaponItem(sc.currentWeapons[0]));
		// The first back leaves the upgrade view, the second the shop.
		game.back();
		game.back();
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_MENU_EQUIP));
		assertTrue(game.openShop(ScreenShop.SHOP_CONSUMABLES));
		ShopItem supply = ((ShopItem[]) GameDriver.shopField("shopCurrentItems"))[0];
		game.tapRight(((Rectangle[]) GameDriver.shopField("shopItems"))[0]);
		game.tapRight(((Rectangle[]) GameDriver.shopField("shopItems"))[0]);
		assertTrue(supply.purchased);
		game.back();
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_MENU_EQUIP));
		game.tap(GameDriver.menu().menuItems[2]);
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_GAME));
		// Snapshot of the generated days, coins, score and club tier 1, compared after the cold
		// start.
		int[] days = Levels.generatedLevels.clone();
		int[] kept = { sc.coins, sc.score, 1 };
		MainCanvas.premiumItemBought();

		game = GameDriver.start();
		// The sound-off answer given through toMenu() was saved and is read back before any
		// start-up screen is answered.
		assertFalse(MainCanvas.soundManager.IsSoundOn());
		assertArrayEquals(days, Levels.generatedLevels);
		assertTrue(game.toMenu());
		mc = MainCanvas.getInstance();
		sc = mc.shopController;
		assertArrayEquals(kept, new int[] { sc.coins, sc.score, sc.getIndexOfWeaponItem(sc.currentWeapons[0]) });
		// The equip panel names the weapon in the chosen language.
		assertEquals("CLUB 2", new String(((char[][]) GameDriver.field(game.equip().weaponsText, "lines"))[0]));
		ShopItem restored = sc.getConsumableItemFromType(supply.type);
		assertEquals(restored, sc.purchasedConsumablesItems[sc.getSectionIndexOfConsumableItem(restored)]);

		// Restarting progress zeroes the score at once. Coins, day, weapon tier and consumables
		// are checked after another cold start, while the premium flag stays saved.
		mc.restartProgress(0);
		assertEquals(0, mc.shopController.score);
		assertTrue(GameDriver.start().toMenu());
		sc = MainCanvas.getInstance().shopController;
		assertEquals(0, sc.coins);
		assertEquals(0, Levels.currentLevel);
		assertEquals(0, sc.getIndexOfWeaponItem(sc.currentWeapons[0]));
		assertNull(sc.purchasedConsumablesItems[sc.getSectionIndexOfConsumableItem(restored)]);
		assertTrue(MainCanvas.gameSaves.getBoolean("premiumBought", false));
	}

	@Test
	public void pauseMutesAndPausesTheDayResumeRestoresAndQuitEndsTheActivity()
	{
		GameDriver game = GameDriver.start();
		assertTrue(game.toMenu(0));
		game.tap(GameDriver.menu().menuItems[2]);
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_GAME));
		ScreenGame sg = ScreenGame.getInstance();
		// The tap starts the day in mode 0, and pausing mutes and sets mode 8. After resume the
		// sound comes back but the mode stays 8, so the day waits for the player.
		game.tap(400, 240);
		assertEquals(0, sg.mode);
		game.controller.pause();
		assertFalse(MainCanvas.soundManager.IsSoundOn());
		assertEquals(8, sg.mode);
		game.controller.resume();
		game.run(200);
		assertTrue(MainCanvas.soundManager.IsSoundOn());
		assertFalse(MainCanvas.getInstance().isInterrupted());
		assertEquals(8, sg.mode);

		GameDriver quit = GameDriver.start();
		assertTrue(quit.toMenu(0));
		quit.back();
		// Back from the main menu opens the quit question; its second soft key confirms, and the
		// activity must finish within five seconds.
		assertEquals(ScreenMainMenu_Equip.MODE_QUIT, ScreenMainMenu_Equip.mode);
		quit.tap(GameDriver.menu().quitSoftKeyItems[1]);
		assertTrue(quit.waitFor(() -> quit.activity.isFinishing(), 5000));
	}
}
