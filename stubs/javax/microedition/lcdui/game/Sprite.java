// Stand-in for the J2ME host: MIDP Sprite, the frames of one image drawn through Graphics.
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	public static final int TRANS_NONE = 0;
	public static final int TRANS_MIRROR_ROT180 = 1;
	public static final int TRANS_MIRROR = 2;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_MIRROR_ROT270 = 4;
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_MIRROR_ROT90 = 7;

	private final Image image;
	private final int frameW, frameH, columns, frames;
	private int frame, x, y, transform;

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

	public void prevFrame()
	{
		frame = (frame + frames - 1) % frames;
	}

	public int getFrameSequenceLength()
	{
		return frames;
	}

	public int getRawFrameCount()
	{
		return frames;
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	// Transforms 4..7 turn the frame by 90 or 270 degrees, which swaps its sides.
	public int getWidth()
	{
		return (transform & 4) != 0 ? frameH : frameW;
	}

	public int getHeight()
	{
		return (transform & 4) != 0 ? frameW : frameH;
	}

	public void setTransform(int transform)
	{
		this.transform = transform;
	}

	/** The current frame, transformed, with its top-left at the position. */
	public void paint(Graphics g)
	{
		g.drawRegion(image, (frame % columns) * frameW, (frame / columns) * frameH, frameW, frameH, transform, x, y, 0);
	}
}
