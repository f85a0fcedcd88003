/*
 * Draws resizable frames from a Sprite whose frames are equal-sized pieces. The rectangle is cut
 * into up to three rows and three columns, and each cell is clipped and filled by repeating its
 * piece. The public variants differ only in which frame rows feed the top, middle and bottom
 * bands. The caller's clip is saved at the start and restored before each cell and at the end.
 */
package sk.minotra.zombiesnguns.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.zombiesnguns.util.Rectangle;

/**
 * Frames a rectangle with the pieces of a skin sprite. A 9-piece skin has frames
 * 0..8 = top-left, top, top-right, left, centre, right, bottom-left, bottom, bottom-right;
 * a 3-piece skin has frames 0..2 = left, middle, right. Corners are drawn once, edges and
 * centre tiled.
 */
public class Rendering2D
{
	public static void paintImageFromSkin3HV(Graphics g, Sprite skin, Rectangle r)
	{
		paintBands(g, skin, r, 0, 3, 6);
	}

	public static void paintImageFromSkin3HVNoTop(Graphics g, Sprite skin, Rectangle r)
	{
		paintBands(g, skin, r, -1, 3, 6);
	}

	public static void paintImageFromSkin3HVNoBottom(Graphics g, Sprite skin, Rectangle r)
	{
		paintBands(g, skin, r, 0, 3, -1);
	}

	public static void paintImageFromSkin3H(Graphics g, Sprite skin, Rectangle r)
	{
		// Frames 0..2 fill the whole height, with no top or bottom band.
		paintBands(g, skin, r, -1, 0, -1);
	}

	/** Each band is a row of three pieces starting at the given frame; -1 leaves the band out. */
	private static void paintBands(Graphics g, Sprite skin, Rectangle r, int top, int middle, int bottom)
	{
		if (skin == null || r == null || r.width <= 0 || r.height <= 0)
		{
			return;
		}
		int fw = skin.getWidth();
		int fh = skin.getHeight();
		// The top band is at most one frame high and at most half the rectangle, and the bottom
		// band takes what remains up to one frame. With frame height 16 and height 20 the result
		// is top 10, bottom 10 and middle 0, so the middle band is skipped.
		int th = top < 0 ? 0 : Math.min(fh, r.height / 2);
		int bh = bottom < 0 ? 0 : Math.min(fh, r.height - th);
		// The side columns are split the same way across the width.
		int lw = Math.min(fw, r.width / 2);
		int rw = Math.min(fw, r.width - lw);
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		int[] rowY = { r.y, r.y + th, r.y + r.height - bh };
		int[] rowH = { th, r.height - th - bh, bh };
		int[] rowFrame = { top, middle, bottom };
		int[] colX = { r.x, r.x + lw, r.x + r.width - rw };
		int[] colW = { lw, r.width - lw - rw, rw };
		for (int row = 0; row < 3; row++)
		{
			for (int col = 0; col < 3; col++)
			{
				if (rowFrame[row] < 0 || rowH[row] <= 0 || colW[col] <= 0)
				{
					continue;
				}
				// Restoring the saved clip before clipRect keeps one cell's clip from narrowing
				// the next.
				g.setClip(cx, cy, cw, ch);
				g.clipRect(colX[col], rowY[row], colW[col], rowH[row]);
				skin.setFrame(rowFrame[row] + col);
				// Right and bottom pieces keep their outer edge on the rectangle's edge.
				int startX = col == 2 ? r.x + r.width - fw : colX[col];
				int startY = row == 2 ? r.y + r.height - fh : rowY[row];
				// Tiles repeat by whole frame sizes to the band's end, and the clip trims the last
				// one.
				for (int y = startY; y < rowY[row] + rowH[row]; y += fh)
				{
					for (int x = startX; x < colX[col] + colW[col]; x += fw)
					{
						skin.setPosition(x, y);
						skin.paint(g);
					}
				}
			}
		}
		g.setClip(cx, cy, cw, ch);
	}
}
