/*
 * Runs on the way into a day: beforeShow rolls the window of generated days forward and saves it.
 * On its second update it asks MainCanvas for the game screen. A later update, after
 * setGameIsLoaded, calls showGameScreen.
 */
package sk.minotra.zombiesnguns;

import javax.microedition.lcdui.Graphics;

import sk.minotra.zombiesnguns.screen.IScreen;

/**
 * Shown between the menu and the day's game. It prepares the next days, counts the day start,
 * then has MainCanvas build the game behind it and, once setGameIsLoaded() reports it built,
 * shows the game.
 */
public class ScreenLoading implements IScreen
{
	/**
	 * Number of upcoming days kept in the Levels arrays.
	 */
	public static final int AMOUNT_OF_NEXT_GENERATED_LEVELS = 10;
	/** One generated day in this many is underground. */
	static final int UNDERGROUND_CHANCE = 4;

	MainCanvas mc;
	int ticks = 0;
	boolean gameLoaded = false;
	char[] loadingText;

	public ScreenLoading(MainCanvas mainCanvas)
	{
		mc = mainCanvas;
	}

	/**
	 * Slot i of Levels.generatedLevels holds the day currentLevel + i and whether it is
	 * underground. Days already generated move down to their new slot; missing ones are made.
	 */
	static void prepareNextDays()
	{
		int[] days = Levels.generatedLevels;
		boolean[] underground = Levels.generatedLevelsUnderground;
		int shift = 0;
		// shift is the slot already holding the current day; it becomes 10 when none does, and
		// then every slot is remade.
		while (shift < AMOUNT_OF_NEXT_GENERATED_LEVELS && days[shift] != Levels.currentLevel)
		{
			shift++;
		}
		for (int i = 0; i < AMOUNT_OF_NEXT_GENERATED_LEVELS; i++)
		{
			// Example: current day 5, slots holding days 3..12, gives shift 2. Slots 0..7 take
			// days 5..12 with their flags; slots 8 and 9 keep 11 and 12, fail the check below, and
			// are made as 13 and 14.
			if (i + shift < AMOUNT_OF_NEXT_GENERATED_LEVELS)
			{
				days[i] = days[i + shift];
				underground[i] = underground[i + shift];
			}
			if (days[i] != Levels.currentLevel + i)
			{
				days[i] = Levels.currentLevel + i;
				// A new day is underground when the random value is 0.
				underground[i] = Common.getRandomUInt(UNDERGROUND_CHANCE) == 0;
			}
		}
	}

	public void beforeShow(int from, int wL, int hL, int wR, int hR)
	{
		Resources.loadImage(411);
		loadingText = Resources.text("LOADING").toCharArray();
		// Reset so that a later showing runs the whole sequence again.
		ticks = 0;
		gameLoaded = false;
		prepareNextDays();
		mc.saveGenLevels();
		// Day starts are counted until the first rank reward is claimed.
		if (!MainCanvas.levelStartsUntilFirstClaimDone)
		{
			MainCanvas.levelStartsUntilFirstClaim++;
			mc.saveAnalyticsStuff();
		}
	}

	public void setGameIsLoaded()
	{
		gameLoaded = true;
	}

	public void afterHide()
	{
		Resources.freeImage(411);
	}

	public void update(long lastFrameLength)
	{
		// The first ticks let the loading screen show before the game is built.
		ticks++;
		if (gameLoaded)
		{
			// Cleared so that showGameScreen runs once per load.
			gameLoaded = false;
			mc.showGameScreen();
		}
		else if (ticks == 2)
		{
			mc.setActiveScreen(MainCanvas.SCREEN_GAME, null);
		}
	}

	public void paint(Graphics g)
	{
		// The picture is skipped when image 411 is not loaded; the text is drawn anyway.
		if (Resources.resImgs[411] != null)
		{
			g.drawImage(Resources.resImgs[411], MainCanvas.WIDTH2 - (Resources.resImgsW[411] >> 1), MainCanvas.HEIGHT2 - Resources.resImgsH[411], 0);
		}
		mc.mainFont.drawString(g, loadingText, MainCanvas.WIDTH2, MainCanvas.HEIGHT2 + mc.mainFont.getHeight(), 96);
	}
}
