/*
 * Moves a pointer image toward targets over several update calls. Each moveOnDDAto variant turns a
 * target into the image's top-left position, and the base one splits the distance into equal float
 * steps. update applies one step per call and lands exactly on the target with the last one. push
 * changes only the drawn offset, not x and y.
 */
package sk.minotra.zombiesnguns;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.zombiesnguns.util.Rectangle;

/**
 * The pointer that shows the selected item. Its image's top-left corner is at (x, y). A move runs
 * along a straight line in steps of at most STEP px, one per update(). When pushed it is drawn
 * PUSH_SHIFT px up and left, pressing towards its point.
 */
public class Selector
{
	private static final int STEP = 40;
	private static final int PUSH_SHIFT = 4;
	// The point a rectangle is pointed at lies this far in from its bottom-right corner.
	private static final int OFFSET_X = 20;
	private static final int OFFSET_Y = 10;

	public int x = 0;
	public int y = 0;

	private final Image img;
	private boolean pushed = false;
	private float fx;
	private float fy;
	private float stepX;
	private float stepY;
	private int stepsLeft = 0;
	private int targetX;
	private int targetY;

	public Selector(Image img)
	{
		this.img = img;
	}

	public void moveOnDDAto(int tx, int ty)
	{
		targetX = tx;
		targetY = ty;
		// Step count is the longer axis distance / STEP + 1. From (0,0) to (100,30) that gives 3
		// steps of 33.3 and 10, reaching (33,10), (67,20) and (100,30); a move of zero distance
		// still takes one step.
		stepsLeft = Math.max(Math.abs(tx - x), Math.abs(ty - y)) / STEP + 1;
		// Starts from the current x and y, so a new target given mid-move begins where the pointer
		// stands.
		fx = x;
		fy = y;
		stepX = (float) (tx - x) / stepsLeft;
		stepY = (float) (ty - y) / stepsLeft;
	}

	public void moveOnDDAto(Rectangle r)
	{
		// Aims at the point OFFSET_X and OFFSET_Y in from r's bottom-right corner.
		moveOnDDAto(r.getRight() - OFFSET_X, r.getBottom() - OFFSET_Y);
	}

	/**
	 * Points at r where it rests, even while it is still animating.
	 */
	public void moveOnDDAtoIdlePos(Rectangle r)
	{
		// Uses r's idle position, so the pointer heads where r will come to rest.
		moveOnDDAto(r.getIdlePositionX() + r.width - OFFSET_X, r.getIdlePositionY() + r.height - OFFSET_Y);
	}

	/**
	 * Points at the bottom-right corner of image imgIdx centred in r.
	 */
	public void moveOnDDAtoBRinRectCenteredImage(Rectangle r, int imgIdx)
	{
		int w = Resources.resImgsW[imgIdx];
		int h = Resources.resImgsH[imgIdx];
		// The centred image's left edge is getCenterX() - w / 2, so adding w gives its right edge
		// before the offset is taken off.
		moveOnDDAto(r.getCenterX() - w / 2 + w - OFFSET_X, r.getCenterY() - h / 2 + h - OFFSET_Y);
	}

	public void push()
	{
		pushed = true;
	}

	public void unPush()
	{
		pushed = false;
	}

	public void update()
	{
		// With no steps left the pointer stays put.
		if (stepsLeft <= 0)
		{
			return;
		}
		stepsLeft--;
		if (stepsLeft == 0)
		{
			// The last step sets the exact target, so float rounding cannot leave the pointer a
			// pixel off.
			x = targetX;
			y = targetY;
		}
		else
		{
			fx += stepX;
			fy += stepY;
			x = Math.round(fx);
			y = Math.round(fy);
		}
	}

	public void paint(Graphics g)
	{
		int shift = pushed ? PUSH_SHIFT : 0;
		g.drawImage(img, x - shift, y - shift, Graphics.TOP | Graphics.LEFT);
	}
}
