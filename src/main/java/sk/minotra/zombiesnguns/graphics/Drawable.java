/*
 * Base type for items that a scrolling list stacks using getHeight, paints with its scroll offset
 * and frees through releaseData.
 */
package sk.minotra.zombiesnguns.graphics;

import javax.microedition.lcdui.Graphics;

import sk.minotra.zombiesnguns.util.Rectangle;

/** An element of a scrolling list. */
public abstract class Drawable
{
	/** Draws the element moved by (dx, dy); elements outside area are skipped. */
	public abstract void paintWithOffset(Graphics g, int dx, int dy, Rectangle area);

	public abstract int getHeight();

	public abstract void releaseData();
}
