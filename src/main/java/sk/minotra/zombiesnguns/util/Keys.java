/*
 * Static key state shared by the whole game. keyPressed and keyReleased keep the set of held key
 * codes, and isActionGeneratedByKey maps codes from phone keypads, Android DPAD and digit keys to
 * the five game actions. The soft keys have their own tests because touch buttons send their own
 * codes.
 */
package sk.minotra.zombiesnguns.util;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Key state and key-to-action mapping. Actions: 1 up, 2 down, 3 left, 4 right, 5 fire. The touch
 * handlers send 12 for fire, 18 for the left soft key and -7 for the right soft key.
 */
public class Keys
{
	public static Canvas canvas = null;

	// Per action: phone key code, Android DPAD code, Android keypad digit (12 is the digit 5),
	// and for fire also Android ENTER.
	private static final int[][] ACTION_KEYS = { {}, { -1, 19, 9 }, { -2, 20, 15 }, { -3, 21, 11 },
			{ -4, 22, 13 }, { -5, 23, 12, 66 } };

	private static final Vector<Integer> pressedKeys = new Vector<Integer>();

	public static void keyPressed(int keyCode)
	{
		// The check keeps each code in the vector at most once, however often it is pressed.
		if (!pressedKeys.contains(keyCode))
		{
			pressedKeys.addElement(keyCode);
		}
	}

	public static void keyReleased(int keyCode)
	{
		// Releasing a code that is not held does nothing.
		pressedKeys.removeElement(Integer.valueOf(keyCode));
	}

	public static void resetAllPressedKeysAndActions()
	{
		pressedKeys.removeAllElements();
	}

	public static boolean isKeyPressed(int keyCode)
	{
		return pressedKeys.contains(keyCode);
	}

	public static boolean isActionGeneratedByKey(int action, int keyCode)
	{
		// Row 0 is empty and out-of-range actions match nothing; for example, keyCode 66 matches
		// only action 5.
		if (action < 1 || action >= ACTION_KEYS.length)
		{
			return false;
		}
		for (int code : ACTION_KEYS[action])
		{
			if (code == keyCode)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Left soft key: 18 from touch, -6 from a phone keypad.
	 */
	public static boolean isFKLeft(int keyCode)
	{
		return keyCode == 18 || keyCode == -6;
	}

	/**
	 * Right soft key: -7 from touch or a phone keypad, 4 is Android BACK.
	 */
	public static boolean isFKRight(int keyCode)
	{
		return keyCode == -7 || keyCode == 4;
	}
}
