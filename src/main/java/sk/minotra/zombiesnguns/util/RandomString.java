/*
 * Fills one reused char buffer with symbols picked uniformly by a shared static generator, then
 * copies it into a new String on each nextString() call.
 */
package sk.minotra.zombiesnguns.util;

import java.util.Random;

import sk.minotra.zombiesnguns.MainCanvas;

/**
 * Random strings of a fixed length drawn from MainCanvas.symbols (0-9, a-z).
 */
public class RandomString
{
	private static final Random random = new Random();
	private final char[] buf;

	public RandomString(int length)
	{
		buf = new char[length];
	}

	public String nextString()
	{
		for (int i = 0; i < buf.length; i++)
		{
			buf[i] = MainCanvas.symbols[random.nextInt(MainCanvas.symbols.length)];
		}
		return new String(buf);
	}
}
