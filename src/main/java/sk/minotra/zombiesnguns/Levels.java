/*
 * Maps day numbers to level types and to the newest starting weapon, and holds the current day,
 * the day/night flag and the queue of prepared next days shared with the loading screen.
 */
package sk.minotra.zombiesnguns;

import java.util.Arrays;

/**
 * The days. currentLevel counts from 0; the generated arrays hold the next prepared days
 * (-1 / false = none).
 */
public class Levels
{
	public static int currentLevel = 0;
	/** 0 on a day level, 1 on a night level (picks the game music). */
	public static int isNight = 0;
	/**
	 * Both arrays are sized by ScreenLoading's count of prepared days, and resetGeneratedLevels
	 * empties them.
	 */
	public static int[] generatedLevels = new int[ScreenLoading.AMOUNT_OF_NEXT_GENERATED_LEVELS];
	public static boolean[] generatedLevelsUnderground = new boolean[ScreenLoading.AMOUNT_OF_NEXT_GENERATED_LEVELS];

	/**
	 * Type of each designed day; after 30 days the days 10..29 repeat. A type 7 day (the boss) and
	 * a type 25 day make the next shop visit pay a claim.
	 */
	private static final int[] LEVEL_TYPES = { 0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15,
			16, 17, 18, 19, 7, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 };

	/** First day each weapon is carried into a level; sekera (-1) is bought from day 2 by rule. */
	private static final int[] WEAPON_FIRST_LEVEL = { 0, 1, -1, 3, 5, 8, 12, 16, 20 };

	/**
	 * Marks every prepared-day slot as empty: -1 for the level and false for underground.
	 */
	public static void resetGeneratedLevels()
	{
		Arrays.fill(generatedLevels, -1);
		Arrays.fill(generatedLevelsUnderground, false);
	}

	public static int getLevelType(int level)
	{
		if (level < LEVEL_TYPES.length)
		{
			return LEVEL_TYPES[level];
		}
		// Past the table the index cycles over entries 10..29: day 30 gives index 10 (type 11),
		// day 49 gives index 29 and day 50 gives index 10 again.
		return LEVEL_TYPES[10 + (level - LEVEL_TYPES.length) % (LEVEL_TYPES.length - 10)];
	}

	/** The newest weapon (0..8) the level starts with; it can be bought after that level. */
	public static int getStartingWeaponTypeForLevel(int level)
	{
		// Starts from weapon 0, whose first day is 0, so every level has at least that weapon.
		int weapon = 0;
		for (int w = 0; w < WEAPON_FIRST_LEVEL.length; w++)
		{
			// Keeps the weapon with the latest first day that is not after the level and skips
			// negative entries; with >= a later index wins a tie. For level 4, weapons 0, 1 and 3
			// qualify and 3 is returned.
			if (WEAPON_FIRST_LEVEL[w] >= 0 && WEAPON_FIRST_LEVEL[w] <= level
					&& WEAPON_FIRST_LEVEL[w] >= WEAPON_FIRST_LEVEL[weapon])
			{
				weapon = w;
			}
		}
		return weapon;
	}
}
