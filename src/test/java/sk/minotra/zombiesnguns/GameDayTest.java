/*
 * Each test starts a fresh game, enters the day through the menu and taps once to leave the
 * waiting mode 5 for play mode 0. The tests then win by tapping zombies or lose by letting them
 * through. They check the day number, kill count and death streak both in memory and in saves.
 */
package sk.minotra.zombiesnguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import sk.minotra.zombiesnguns.inapp.Sku;
import sk.minotra.zombiesnguns.util.billing.IabHelper;

/** A day of the game, reached through the start-up screens and the menu's Play button. */
@RunWith(GameTestRunner.class)
public class GameDayTest
{
	GameDriver game;
	ScreenGame sg;
	int day;

	@Before
	public void startDay()
	{
		game = GameDriver.start();
		assertTrue(game.toMenu());
		day = Levels.currentLevel;
		game.tap(GameDriver.menu().menuItems[2]);
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_GAME));
		assertTrue(game.waitFor(() -> (sg = ScreenGame.getInstance()) != null && sg.mode == 5, 10000));
		game.tap(400, 240);
		assertEquals(0, sg.mode);
	}

	@Test
	public void wonDayAdvancesAndIsSaved()
	{
		int killed = MainCanvas.zombiesKilled;
		assertTrue(game.waitFor(() -> {
			// Aims at the first zombie with hp above 0, falling back to the last one; zombieX is
			// divided by 1000 while zombieY is used unscaled.
			int i = 0;
			while (i < sg.zombieHp.length - 1 && sg.zombieHp[i] <= 0)
			{
				i++;
			}
			game.tap(sg.zombieX[i] / 1000 + 30, sg.zombieY[i] + 50);
			return sg.mode != 0;
		}, 60000));
		assertEquals(1, sg.mode);
		assertEquals(day + 1, Levels.currentLevel);
		assertEquals(day + 1, MainCanvas.gameSaves.getInt("Levels.currentLevel", -1));
		// A won day counts every zombie of the day as killed.
		assertEquals(killed + sg.zombieHp.length, MainCanvas.zombiesKilled);
		assertEquals(0, MainCanvas.deathsInRow);
	}

	@Test
	public void refusedReviveLosesTheDay()
	{
		int deaths = MainCanvas.deathsInRow;
		reachRevive();
		game.tap(sg.noButton);
		assertEquals(2, sg.mode);
		assertEquals(day, Levels.currentLevel);
		assertEquals(deaths + 1, MainCanvas.deathsInRow);
		assertEquals(deaths + 1, MainCanvas.gameSaves.getInt("deathsInRow", -1));
	}

	@Test
	public void boughtRevivePlaysOn()
	{
		reachRevive();
		IabHelper.setTestPaid(Sku.ITEM_SKU_REVIVE, true);
		game.tap(sg.yesButton);
		assertTrue(game.waitFor(() -> sg.mode == 0, 10000));
		assertEquals(ScreenGame.START_LIVES, sg.lives);
	}

	/** No zombie is hit, so they reach the player and take the last life. */
	private void reachRevive()
	{
		// Mode 3 with the panel slid in is the revive question; its buttons are tapped only after
		// that.
		assertTrue(game.waitFor(() -> sg.mode == 3 && sg.panel.animationEnded(), 60000));
	}
}
