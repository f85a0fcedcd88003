/*
 * Static caches of images, sprites, bitmap fonts and one text table, each indexed by resource
 * number. The load methods create an entry only while its slot is empty and record the sizes; the
 * free methods null the slots so that the collector can reclaim them. Asset paths come from
 * graphicsDisplayDir plus "img_<n>.png" or "spr_<n>.png", and a missing asset becomes an unchecked
 * RuntimeException.
 */
package sk.minotra.zombiesnguns;

import inlogic.android.app.InlogicMidletActivity;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.zombiesnguns.graphics.GFont;

/** The game's image, sprite, font and text tables, loaded from the app's assets. */
public class Resources
{
	/**
	 * Indices must stay below 460; the width and height arrays keep their values after freeImage.
	 */
	public static Image[] resImgs = new Image[460];
	public static int[] resImgsW = new int[460];
	public static int[] resImgsH = new int[460];

	public static Sprite[] resSprs = new Sprite[24];
	public static int[] resSprsW = new int[24];
	public static int[] resSprsH = new int[24];

	/** Frames per sprite file, laid side by side. */
	private static final int[] SPRITE_FRAMES = { 7, 7, 2, 1, 9, 9, 1, 1, 1, 2, 1, 1, 2, 9, 1, 1, 1, 3, 9, 1, 4, 9, 9, 9 };

	public static GFont[] resGFonts = new GFont[9];

	public static TextTable[] resTexts = new TextTable[1];

	/** The chosen language's text for the key; "" where the texts are not loaded or lack it. */
	public static String text(String key)
	{
		// Keys that are missing give the empty string rather than null.
		return text(key, "");
	}

	public static String text(String key, String fallback)
	{
		// The fallback covers both a text table that is not loaded and a key it lacks.
		String s = resTexts[0] == null ? null : resTexts[0].getHashedString(key);
		return s == null ? fallback : s;
	}

	public static String graphicsDisplayDir = "gfx/800x480/";

	/** Only the 800x480 set ships; the screen scales it to other sizes. */
	public static void initGraphicsDirs(int width, int height)
	{
		graphicsDisplayDir = "gfx/800x480/";
	}

	public static Image createImage(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (IOException e)
		{
			// The checked IOException is wrapped, so callers need not handle it and it propagates
			// unchecked.
			throw new RuntimeException("missing image " + path, e);
		}
	}

	public static void recycleBitmap(Image img)
	{
		if (img != null && img.getBitmap() != null)
		{
			img.getBitmap().recycle();
		}
	}

	public static void loadImage(int idx)
	{
		// Loading only into an empty slot keeps one Image per index, so repeated load calls from
		// screens cost nothing.
		if (resImgs[idx] == null)
		{
			resImgs[idx] = createImage(graphicsDisplayDir + "img_" + idx + ".png");
			resImgsW[idx] = resImgs[idx].getWidth();
			resImgsH[idx] = resImgs[idx].getHeight();
		}
	}

	public static void loadImages(int[] idx)
	{
		for (int i = 0; i < idx.length; i++)
		{
			loadImage(idx[i]);
		}
	}

	public static void freeImage(int idx)
	{
		// Not recycled: a screen may still hold the Image (selector, offers); the collector frees it.
		if (idx >= 0)
		{
			resImgs[idx] = null;
		}
	}

	public static void freeImages(int[] idx)
	{
		for (int i = 0; i < idx.length; i++)
		{
			freeImage(idx[i]);
		}
	}

	public static void loadSprite(int idx)
	{
		if (resSprs[idx] == null)
		{
			Image img = createImage(graphicsDisplayDir + "spr_" + idx + ".png");
			// Frames are laid out horizontally, so the frame height is the whole image height.
			resSprsW[idx] = img.getWidth() / SPRITE_FRAMES[idx];
			resSprsH[idx] = img.getHeight();
			resSprs[idx] = new Sprite(img, resSprsW[idx], resSprsH[idx]);
		}
	}

	public static void loadSprites(int[] idx)
	{
		for (int i = 0; i < idx.length; i++)
		{
			loadSprite(idx[i]);
		}
	}

	public static void freeSprite(int idx)
	{
		// Unlike freeImage, there is no negative-index guard here.
		resSprs[idx] = null;
	}

	public static void freeSprites(int[] idx)
	{
		for (int i = 0; i < idx.length; i++)
		{
			freeSprite(idx[i]);
		}
	}

	public static void loadGFont(int idx)
	{
		if (resGFonts[idx] == null)
		{
			// A font is built from its index alone and, like the images, only into an empty slot.
			resGFonts[idx] = new GFont(idx);
		}
	}

	public static void loadGFonts(int[] idx)
	{
		for (int i = 0; i < idx.length; i++)
		{
			loadGFont(idx[i]);
		}
	}

	public static void freeGFonts(int[] idx)
	{
		for (int i = 0; i < idx.length; i++)
		{
			resGFonts[idx[i]] = null;
		}
	}

	/** Loads texts/<lang>.txt ("en" or "sk") into resTexts[0]. */
	public static void loadTexts(String lang)
	{
		try
		{
			// Read from the Android assets through the default activity; the table replaces any
			// table loaded before.
			resTexts[0] = new TextTable(InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().open("texts/" + lang + ".txt"));
		}
		catch (IOException e)
		{
			throw new RuntimeException("missing texts " + lang, e);
		}
	}
}
