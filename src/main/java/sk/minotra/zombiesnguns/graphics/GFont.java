/*
 * Wraps an Android Paint set up once per font index, with a size and a colour from the tables, and
 * draws char arrays straight onto the Canvas behind an lcdui Graphics. Measuring and drawing both
 * split text at '\n', so stringWidth and drawString agree on line widths. The line height is
 * descent minus ascent from the font metrics.
 */
package sk.minotra.zombiesnguns.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.lcdui.Graphics;

/**
 * One of the game's nine fonts: a TrueType copy from assets/fonts drawn with its own size and colour.
 * Anchors: 64 centres x, 8 puts x at the right edge, else x is the left; 32 centres y, 2 puts y at the
 * bottom, else y is the top. A text with line breaks is drawn as a block of lines, each placed by x.
 */
public class GFont
{
	// Per index: size px and colour.
	private static final int[] SIZES = { 20, 24, 24, 20, 18, 28, 18, 32, 24 };
	/**
	 * These are RGB with no alpha; drawString adds full opacity and then takes the alpha from
	 * Graphics.
	 */
	private static final int[] COLORS = { 0xFFFFFF, 0x202020, 0x808080, 0xFFFFFF, 0x40FF40, 0xFFD820, 0xF0E0C0, 0xFF3020, 0xFF3020 };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int color;
	private final int ascent;
	private final int height;

	public GFont(int idx)
	{
		// Every index loads the same font file, and only size and colour differ; idx must be 0..8.
		paint.setTypeface(Typeface.createFromAsset(InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets(), "fonts/ariblk.ttf"));
		paint.setTextSize(SIZES[idx]);
		color = COLORS[idx];
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Stored positive: the distance from a line's top to its baseline.
		ascent = -fm.ascent;
		height = fm.descent - fm.ascent;
	}

	public int getHeight()
	{
		return height;
	}

	public int charsWidth(char[] text, int offset, int length)
	{
		// Rounded up so the measured width is never smaller than the drawn text.
		return text == null ? 0 : (int) Math.ceil(paint.measureText(text, offset, length));
	}

	/** The width of the widest line. */
	public int stringWidth(char[] text)
	{
		int w = 0;
		// i runs one past the end so that the last line is measured too; for "AB\nC", "AB" is
		// measured at i = 2 and "C" at i = 4.
		for (int start = 0, i = 0; text != null && i <= text.length; i++)
		{
			if (i == text.length || text[i] == '\n')
			{
				w = Math.max(w, charsWidth(text, start, i - start));
				start = i + 1;
			}
		}
		return w;
	}

	public void drawString(Graphics g, char[] text, int x, int y, int anchor)
	{
		if (text == null)
		{
			return;
		}
		int lines = 1;
		for (int i = 0; i < text.length; i++)
		{
			lines += text[i] == '\n' ? 1 : 0;
		}
		if ((anchor & 32) != 0)
		{
			// The block moves up by half its height; for example, 3 lines of height 28 move up 84
			// >> 1 = 42.
			y -= lines * height >> 1;
		}
		else if ((anchor & 2) != 0)
		{
			y -= lines * height;
		}
		paint.setColor(0xFF000000 | color);
		// Copying the alpha and colour filter from Graphics lets fades applied to it reach text as
		// well.
		paint.setAlpha(g.getAlpha());
		paint.setColorFilter(g.getColorFilter());
		Canvas c = g.getCanvas();
		for (int start = 0, i = 0; i <= text.length; i++)
		{
			if (i == text.length || text[i] == '\n')
			{
				int w = charsWidth(text, start, i - start);
				// Each line is placed on its own, so a centred block is centred line by line.
				int left = (anchor & 64) != 0 ? x - (w >> 1) : (anchor & Graphics.RIGHT) != 0 ? x - w : x;
				// drawText expects a baseline, hence y + ascent.
				c.drawText(text, start, i - start, left, y + ascent, paint);
				y += height;
				start = i + 1;
			}
		}
	}
}
