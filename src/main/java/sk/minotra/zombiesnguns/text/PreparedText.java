/*
 * Breaks the text into lines once in prepareText and keeps them as char arrays, so each paint only
 * hands lines to GFont.drawString. Widths are measured with the same font that draws.
 * getTextHeight gives the block height for sizing or scrolling by offset.
 */
package sk.minotra.zombiesnguns.text;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import sk.minotra.zombiesnguns.graphics.GFont;
import sk.minotra.zombiesnguns.util.Rectangle;

/** A text broken into lines no wider than a given width, drawn line by line with one font. */
public class PreparedText
{
	private final GFont font;
	private char[][] lines = new char[0][];

	public PreparedText(GFont font)
	{
		this.font = font;
	}

	/** Wraps at spaces and at line breaks; a word wider than maxWidth is cut. */
	public void prepareText(String text, int maxWidth)
	{
		Vector<String> out = new Vector<String>();
		// The limit -1 keeps empty paragraphs, so blank lines and a trailing '\n' give empty
		// lines; null text gives one empty line.
		String[] paragraphs = (text == null ? "" : text).split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++)
		{
			String line = "";
			// Repeated spaces give empty words, and these keep extra spaces in the line; for
			// example, "a  b" stays "a  b".
			String[] words = paragraphs[p].split(" ");
			for (int i = 0; i < words.length; i++)
			{
				String word = words[i];
				String next = line.length() == 0 ? word : line + " " + word;
				if (width(next) <= maxWidth)
				{
					line = next;
					continue;
				}
				// The line so far is emitted before the word that overflows it.
				if (line.length() > 0)
				{
					out.addElement(line);
				}
				// n shrinks from length - 1 but never below 1, so each cut piece is the longest
				// prefix that fits, and it keeps at least one character even when that character
				// alone is too wide.
				while (word.length() > 1 && width(word) > maxWidth)
				{
					int n = word.length() - 1;
					while (n > 1 && width(word.substring(0, n)) > maxWidth)
					{
						n--;
					}
					out.addElement(word.substring(0, n));
					word = word.substring(n);
				}
				// What is left of the word, which fits or is a single character, starts the new
				// line.
				line = word;
			}
			out.addElement(line);
		}
		char[][] prepared = new char[out.size()][];
		for (int i = 0; i < prepared.length; i++)
		{
			prepared[i] = out.elementAt(i).toCharArray();
		}
		// drawTextWithLineH copies the reference once at its start, so replacing the array never
		// mixes old and new lines within one paint.
		lines = prepared;
	}

	private int width(String s)
	{
		return font.stringWidth(s.toCharArray());
	}

	public int getTextHeight()
	{
		return getTextHeight(font.getHeight());
	}

	public int getTextHeight(int lineHeight)
	{
		return lines.length * lineHeight;
	}

	public void drawText(Graphics g, Rectangle area, int offset, int anchor)
	{
		drawTextWithLineH(g, area, offset, font.getHeight(), anchor);
	}

	/**
	 * Anchor 96 (or any with bit 64) centres each line in the area and the block vertically;
	 * otherwise lines start at area.x and the block at area.y. offset scrolls the block up by px.
	 */
	public void drawTextWithLineH(Graphics g, Rectangle area, int offset, int lineHeight, int anchor)
	{
		char[][] l = lines;
		boolean centre = (anchor & 64) != 0;
		// When centred, the block's middle sits on the area's centre; 3 lines of 20 centred at y
		// 100 start at 70. offset is subtracted in both modes.
		int y = (centre ? area.getCenterY() - l.length * lineHeight / 2 : area.y) - offset;
		for (int i = 0; i < l.length; i++, y += lineHeight)
		{
			if (centre)
			{
				font.drawString(g, l[i], area.getCenterX(), y, 80); // GFont: 64 centres x, 16 top
			}
			else
			{
				// 20 sets none of GFont's bits 64, 8, 32 or 2, so x is the left edge and y the
				// top.
				font.drawString(g, l[i], area.x, y, 20);
			}
		}
	}
}
