// Stand-in for the J2ME host: MIDP Sprite, the frames of one image drawn through Graphics.
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	public static final int TRANS_NONE = 0;
	public static final int TRANS_MIRROR = 2;

	private final Image image;
	private final int frameW, frameH, columns, frames;
	private int frame, x, y;

	/** Frames are cut left to right, then top to bottom. */
	public Sprite(Image image, int frameWidth, int frameHeight)
	{
		this.image = image;
		frameW = frameWidth;
		frameH = frameHeight;
		columns = image.getWidth() / frameWidth;
		frames = columns * (image.getHeight() / frameHeight);
	}

	public void setFrame(int f)
	{
		// A frame index outside 0 to frames - 1 is stored unchecked, unlike MIDP, which throws
		// IndexOutOfBoundsException.
		frame = f;
	}

	public int getFrame()
	{
		return frame;
	}

	public void nextFrame()
	{
		frame = (frame + 1) % frames;
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public int getWidth()
	{
		return frameW;
	}

	public int getHeight()
	{
		return frameH;
	}

	/** The current frame with its top-left at the position. */
	public void paint(Graphics g)
	{
		g.drawRegion(image, (frame % columns) * frameW, (frame / columns) * frameH, frameW, frameH, TRANS_NONE, x, y, 0);
	}
}
