/*
 * Wraps one shared java.util.Random, seeded once at class load, for the game's random integers.
 */
package sk.minotra.zombiesnguns;

import java.util.Random;

/**
 * Random numbers for the game.
 */
public class Common
{
	private static final Random random = new Random();

	/**
	 * A number in [0, max); 0 when max is not positive.
	 */
	public static int getRandomUInt(int max)
	{
		// The guard keeps nextInt from throwing on zero or negative bounds.
		return max > 0 ? random.nextInt(max) : 0;
	}

	/**
	 * A number in [min, max].
	 */
	public static int getRandomUIntInRange(int min, int max)
	{
		// Both ends are included: min 3, max 5 calls nextInt(3) and gives 3..5; max below min
		// gives min.
		return min + getRandomUInt(max - min + 1);
	}
}
