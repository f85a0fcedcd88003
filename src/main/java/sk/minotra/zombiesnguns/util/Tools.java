/*
 * Static helpers that format number and price text, reset the Graphics clip and convert dp to
 * pixels with the running activity's display metrics, plus two Vector wrappers.
 */
package sk.minotra.zombiesnguns.util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import android.util.TypedValue;
import inlogic.android.app.InlogicMidletActivity;
import sk.minotra.zombiesnguns.MainCanvas;

/**
 * Small helpers for texts, clipping and vectors.
 */
public class Tools
{
	/**
	 * Groups a whole number in threes with spaces ("12500" gives "12 500"); other text comes back
	 * unchanged.
	 */
	public static String addThousandsSeparator(String number)
	{
		if (number == null || !number.matches("-?\\d+"))
		{
			return number;
		}
		StringBuilder sb = new StringBuilder(number);
		int start = number.startsWith("-") ? 1 : 0;
		// Inserts from the right so earlier positions stay valid. For "-12500", start is 1 and a
		// space goes in at 3, giving "-12 500"; then i is 0 and the loop stops. "123" gets no
		// space.
		for (int i = sb.length() - 3; i > start; i -= 3)
		{
			sb.insert(i, ' ');
		}
		return sb.toString();
	}

	/**
	 * The number in a store price, e.g. "1,99" from "€1,99".
	 */
	public static String getPriceFromString(String price)
	{
		String s = price.replaceAll("[^0-9.,]", "");
		// Strips separators left at either end, so "1,99." gives "1,99". A text without digits
		// gives an empty string.
		return s.replaceAll("^[.,]+|[.,]+$", "");
	}

	/**
	 * Sets the clip to the whole canvas, wherever the origin is translated.
	 */
	public static void setFullClip(Graphics g)
	{
		// Negating the translation puts the clip's corner at the canvas origin.
		g.setClip(-g.getTranslateX(), -g.getTranslateY(), MainCanvas.WIDTH, MainCanvas.HEIGHT);
	}

	public static float dpToPixels(int dp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				InlogicMidletActivity.DEFAULT_ACTIVITY.getResources().getDisplayMetrics());
	}

	public static boolean vectorContainsString(Vector<String> vector, String s)
	{
		return vector.contains(s);
	}

	public static void releaseVectorContent(Vector<?> vector)
	{
		vector.removeAllElements();
	}
}
