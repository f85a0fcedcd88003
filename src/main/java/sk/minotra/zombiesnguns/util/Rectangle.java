/*
 * Keeps a rectangle's live position (x, y) apart from its idle position, which the constructors
 * set to the starting corner. The slide methods move the live position toward a stored target one
 * tick at a time. The draw methods place images and sprites from Resources relative to that live
 * position, so a rectangle drawn each frame follows its animation. Only one axis animates at a
 * time, chosen when the move starts.
 */
package sk.minotra.zombiesnguns.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.zombiesnguns.Resources;

/**
 * A screen element: a rectangle with an idle (home) position that it can slide to and from
 * outside the screen, one axis at a time. The owner calls updateAnimations() once a tick and polls
 * animationEnded(). Each move starts at vel px per tick and speeds up by acc px per tick, and
 * stops exactly on its target. Every move into or out of the screen runs between the idle
 * position and one canvas width or height away from it, so the elements of a screen leave and
 * arrive together.
 */
public class Rectangle
{
	/**
	 * Zero until the owner sets it; while zero, every slide into or out of the screen starts and
	 * ends at the idle position and finishes on the first update.
	 */
	public static int CANVAS_WIDTH = 0;
	public static int CANVAS_HEIGHT = 0;
	/**
	 * Starting speed and per-tick speed increase shared by all slide methods; animateHorizontalTo
	 * takes its own pair.
	 */
	public static int defaultAnimVel = 4;
	public static int defaultAnimAcc = 5;

	public int x;
	public int y;
	public int width;
	public int height;
	public int idlePositionX;
	public int idlePositionY;

	/**
	 * State of the one running move: axis, target coordinate, current step and its growth. start()
	 * sets all of them together.
	 */
	private boolean animating = false;
	private boolean horizontal;
	private int target;
	private int speed;
	private int acc;

	public Rectangle(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		idlePositionX = x;
		idlePositionY = y;
	}

	public Rectangle(Rectangle src, int dx, int dy)
	{
		this(src.x + dx, src.y + dy, src.width, src.height);
	}

	public Rectangle(Rectangle src)
	{
		this(src, 0, 0);
	}

	public int getCenterX()
	{
		return x + width / 2;
	}

	public int getCenterY()
	{
		return y + height / 2;
	}

	public int getRight()
	{
		return x + width;
	}

	public int getBottom()
	{
		return y + height;
	}

	/**
	 * Sets the position the animations from outside the screen end at; x and y stay.
	 */
	public void setIdlePosition(int x, int y)
	{
		idlePositionX = x;
		idlePositionY = y;
	}

	public int getIdlePositionX()
	{
		return idlePositionX;
	}

	public int getIdlePositionY()
	{
		return idlePositionY;
	}

	public boolean contains(int px, int py)
	{
		// Half-open test: the right and bottom edges belong to the next rectangle, so a point at x
		// + width is outside.
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/*
	 * ---------- Animations ----------
	 */

	public void animateFromLeftOutScreen()
	{
		// Jumps one canvas width left of the idle spot first, so the move starts off screen
		// whatever x was.
		x = idlePositionX - CANVAS_WIDTH;
		start(true, idlePositionX, defaultAnimVel, defaultAnimAcc);
	}

	public void animateFromRightOutScreen()
	{
		x = idlePositionX + CANVAS_WIDTH;
		start(true, idlePositionX, defaultAnimVel, defaultAnimAcc);
	}

	public void animateFromDownOutScreen()
	{
		y = idlePositionY + CANVAS_HEIGHT;
		start(false, idlePositionY, defaultAnimVel, defaultAnimAcc);
	}

	public void animateFromUpOutScreen()
	{
		y = idlePositionY - CANVAS_HEIGHT;
		start(false, idlePositionY, defaultAnimVel, defaultAnimAcc);
	}

	public void animateToLeftOutScreen()
	{
		// No jump here: the move leaves from the current position, which need not be the idle one.
		start(true, idlePositionX - CANVAS_WIDTH, defaultAnimVel, defaultAnimAcc);
	}

	public void animateToRightOutScreen()
	{
		start(true, idlePositionX + CANVAS_WIDTH, defaultAnimVel, defaultAnimAcc);
	}

	public void animateToDownOutScreen()
	{
		start(false, idlePositionY + CANVAS_HEIGHT, defaultAnimVel, defaultAnimAcc);
	}

	public void animateToUpOutScreen()
	{
		start(false, idlePositionY - CANVAS_HEIGHT, defaultAnimVel, defaultAnimAcc);
	}

	public void animateHorizontalTo(int targetX, int vel, int acc)
	{
		start(true, targetX, vel, acc);
	}

	/**
	 * The target is fixed here, so later changes of the idle position do not move it. A new
	 * animation replaces a running one.
	 */
	private void start(boolean horizontal, int target, int vel, int acc)
	{
		this.horizontal = horizontal;
		this.target = target;
		this.speed = vel;
		this.acc = acc;
		animating = true;
	}

	public void updateAnimations()
	{
		if (!animating)
		{
			return;
		}
		// Worked example with the defaults, idle x 100 and canvas width 800: x starts at -700 and
		// the steps are 4, 9, 14 px and so on. 17 of them cover 748 px, and the 18th update finds
		// 52 px left, at most the speed 89, so it snaps to 100 and ends.
		int pos = horizontal ? x : y;
		// Snapping when the gap is no bigger than the step keeps the move from overshooting and
		// then swinging back with an ever larger step.
		if (Math.abs(target - pos) <= speed)
		{
			pos = target;
			animating = false;
		}
		else
		{
			pos += target > pos ? speed : -speed;
			speed += acc;
		}
		if (horizontal)
		{
			x = pos;
		}
		else
		{
			y = pos;
		}
	}

	public boolean animationEnded()
	{
		return !animating;
	}

	/*
	 * ---------- Drawing at the current position ----------
	 */

	private static void draw(Graphics g, Image img, int left, int top)
	{
		g.drawImage(img, left, top, Graphics.TOP | Graphics.LEFT);
	}

	public void drawImageInCenter(Graphics g, int imgIdx)
	{
		drawImageInCenterWithOffset(g, imgIdx, 0, 0);
	}

	public void drawImageInCenter(Graphics g, Image img)
	{
		// Integer halving: with odd sizes the image sits up to one pixel off the true centre.
		draw(g, img, getCenterX() - img.getWidth() / 2, getCenterY() - img.getHeight() / 2);
	}

	public void drawImageInCenterWithOffset(Graphics g, int imgIdx, int dx, int dy)
	{
		draw(g, Resources.resImgs[imgIdx], getCenterX() - Resources.resImgsW[imgIdx] / 2 + dx,
				getCenterY() - Resources.resImgsH[imgIdx] / 2 + dy);
	}

	/**
	 * Draws overlay image overlayIdx inside the bottom-right corner of where image baseImgIdx
	 * sits when centred in this rectangle.
	 */
	public void drawImageInImageBR(Graphics g, int overlayIdx, int baseImgIdx)
	{
		// Recomputes the centred base image's left and top the way drawImageInCenter does, then
		// adds its width and height to get its right and bottom edges.
		int right = getCenterX() - Resources.resImgsW[baseImgIdx] / 2 + Resources.resImgsW[baseImgIdx];
		int bottom = getCenterY() - Resources.resImgsH[baseImgIdx] / 2 + Resources.resImgsH[baseImgIdx];
		draw(g, Resources.resImgs[overlayIdx], right - Resources.resImgsW[overlayIdx],
				bottom - Resources.resImgsH[overlayIdx]);
	}

	/**
	 * Left edge on x, centred vertically.
	 */
	public void drawImageInML(Graphics g, int imgIdx)
	{
		draw(g, Resources.resImgs[imgIdx], x, getCenterY() - Resources.resImgsH[imgIdx] / 2);
	}

	/**
	 * Top-left corner at (x + dx, y + dy).
	 */
	public void drawImageWithOffset(Graphics g, int imgIdx, int dx, int dy)
	{
		draw(g, Resources.resImgs[imgIdx], x + dx, y + dy);
	}

	/**
	 * Bottom-right corner at (getRight() + dx, getBottom() + dy).
	 */
	public void drawImageInRBWithOffset(Graphics g, int imgIdx, int dx, int dy)
	{
		drawImageInBRWithOffset(g, Resources.resImgs[imgIdx], dx, dy);
	}

	public void drawImageInBRWithOffset(Graphics g, Image img, int dx, int dy)
	{
		draw(g, img, getRight() + dx - img.getWidth(), getBottom() + dy - img.getHeight());
	}

	/**
	 * Frame frame of sprite sprIdx centred in the rectangle.
	 */
	public void drawSpriteInCenter(Graphics g, int sprIdx, int frame)
	{
		// The sprite is shared through Resources, so this changes its frame and position for every
		// other user; callers that draw it elsewhere must set both again.
		Sprite s = Resources.resSprs[sprIdx];
		s.setFrame(frame);
		s.setPosition(getCenterX() - s.getWidth() / 2, getCenterY() - s.getHeight() / 2);
		s.paint(g);
	}

	public void drawSpriteInTL(Graphics g, int sprIdx, int frame)
	{
		Sprite s = Resources.resSprs[sprIdx];
		s.setFrame(frame);
		s.setPosition(x, y);
		s.paint(g);
	}
}
