/*
 * Paints an image at its fixed position plus the list's offset, and skips it when its rows miss
 * the visible area.
 */
package sk.minotra.zombiesnguns.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.zombiesnguns.util.Rectangle;

/** An image placed at (x, y) with its top-left corner, in a scrolling list. */
public class DrawableImage extends Drawable
{
	private Image img;
	private final int x;
	private final int y;
	private final int h;

	public DrawableImage(Image img, int x, int anchor, int y)
	{
		this.img = img;
		this.x = x;
		this.y = y;
		// The height is read here, so img must not be null now, and getHeight stays valid after
		// releaseData.
		h = img.getHeight();
	}

	public void paintWithOffset(Graphics g, int dx, int dy, Rectangle area)
	{
		int top = y + dy;
		// Only vertical overlap is tested. For area.y 100 and height 200, an image with h 50 is
		// drawn at top 60 (it ends at 110) but not at top 300.
		if (img != null && top < area.y + area.height && top + h > area.y)
		{
			g.drawImage(img, x + dx, top, Graphics.TOP | Graphics.LEFT);
		}
	}

	public int getHeight()
	{
		return h;
	}

	public int getBottom()
	{
		return y + h;
	}

	/** Drops the image (not recycled: the paint thread may still be drawing it). */
	public void releaseData()
	{
		img = null;
	}
}
