// Stand-in for the J2ME host: MIDP Graphics, drawing on an android.graphics.Canvas.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class Graphics
{
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	// Per MIDP transform 0..7 (0 none, 2 mirror, ...): mirrored first, then rotated clockwise by degrees.
	private static final boolean[] MIRROR = { false, true, true, false, true, false, false, true };
	private static final int[] ROTATION = { 0, 180, 0, 180, 270, 90, 270, 90 };

	private final android.graphics.Canvas canvas;
	private final int base;
	private final Paint shape = new Paint();
	private final Paint image = new Paint();
	private int color;
	private int alpha = 255;
	private int tx, ty;
	// Clip in untranslated coordinates.
	private int clipX, clipY, clipW, clipH;
	// True after enableColorBlending: each setColor then builds the tint filter.
	private boolean tint;
	private ColorFilter filter;

	Graphics(android.graphics.Canvas canvas, int width, int height)
	{
		this.canvas = canvas;
		canvas.setDensity(Bitmap.DENSITY_NONE);
		base = canvas.save();
		setAbsClip(0, 0, width, height);
	}

	public android.graphics.Canvas getCanvas()
	{
		return canvas;
	}

	public void setColor(int rgb)
	{
		color = rgb & 0xFFFFFF;
		alpha = 255;
		if (tint)
		{
			setFilter(new LightingColorFilter(0, color));
		}
	}

	public void setARGB(int a, int r, int g, int b)
	{
		color = (r << 16) | (g << 8) | b;
		alpha = a;
	}

	public void setAlpha(int a)
	{
		alpha = a;
	}

	public int getAlpha()
	{
		return alpha;
	}

	public void setFilterBitmap(boolean filterBitmap)
	{
		image.setFilterBitmap(filterBitmap);
	}

	/** Later image draws are filled with the colour of the next setColor, at the current alpha. */
	public void enableColorBlending()
	{
		tint = true;
	}

	/** Blending whose filter comes from the next setColorWithFilter. */
	public void enableColorBlendingWithoutFilter()
	{
		tint = false;
	}

	public void setColorWithFilter(int rgb, ColorFilter f)
	{
		setColor(rgb);
		setFilter(f);
	}

	public void disableColorBlending()
	{
		tint = false;
		setFilter(null);
	}

	/** The colour filter image draws use now, or null. */
	public ColorFilter getColorFilter()
	{
		return filter;
	}

	private void setFilter(ColorFilter f)
	{
		filter = f;
		image.setColorFilter(f);
	}

	/** Frees the canvas; the image it drew into stays usable. */
	public void releaseData()
	{
		canvas.setBitmap(null);
	}

	public void translate(int x, int y)
	{
		tx += x;
		ty += y;
		apply();
	}

	public int getTranslateX()
	{
		return tx;
	}

	public int getTranslateY()
	{
		return ty;
	}

	public void setClip(int x, int y, int w, int h)
	{
		setAbsClip(x + tx, y + ty, w, h);
	}

	public void clipRect(int x, int y, int w, int h)
	{
		int x1 = Math.max(clipX, x + tx);
		int y1 = Math.max(clipY, y + ty);
		int x2 = Math.min(clipX + clipW, x + tx + w);
		int y2 = Math.min(clipY + clipH, y + ty + h);
		setAbsClip(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
	}

	public int getClipX()
	{
		return clipX - tx;
	}

	public int getClipY()
	{
		return clipY - ty;
	}

	public int getClipWidth()
	{
		return clipW;
	}

	public int getClipHeight()
	{
		return clipH;
	}

	private void setAbsClip(int x, int y, int w, int h)
	{
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
		apply();
	}

	// Clip and translation live on the Canvas itself, so drawing on getCanvas() honours them.
	private void apply()
	{
		canvas.restoreToCount(base);
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipW, clipY + clipH);
		canvas.translate(tx, ty);
	}

	private Paint shape(Paint.Style style)
	{
		shape.setStyle(style);
		shape.setColor((alpha << 24) | color);
		return shape;
	}

	private Paint image()
	{
		image.setAlpha(alpha);
		return image;
	}

	public void fillRect(int x, int y, int w, int h)
	{
		canvas.drawRect(x, y, x + w, y + h, shape(Paint.Style.FILL));
	}

	public void drawRect(int x, int y, int w, int h)
	{
		canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, shape(Paint.Style.STROKE));
	}

	/*
	 * Anchors as the screens use them, not as MIDP defines them: x is the left edge, RIGHT puts
	 * it on the right edge, HCENTER or BASELINE on the centre; y is the top edge, BOTTOM or VCENTER
	 * put it on the vertical centre. SpecialOffer stacks BOTTOM images at y-h, y and y+h in an
	 * image 3h tall, and centres tableImg with BASELINE|BOTTOM where its hit rectangles sit at
	 * WIDTH2-w/2, HEIGHT2-h/2; the shop's stars use BASELINE|VCENTER at centreX-w, centreX, centreX+w.
	 */
	private static int anchorX(int x, int w, int anchor)
	{
		if ((anchor & RIGHT) != 0)
		{
			return x - w;
		}
		return (anchor & (HCENTER | BASELINE)) != 0 ? x - w / 2 : x;
	}

	private static int anchorY(int y, int h, int anchor)
	{
		return (anchor & (BOTTOM | VCENTER)) != 0 ? y - h / 2 : y;
	}

	public void drawImage(Image img, int x, int y, int anchor)
	{
		Bitmap b = img.getBitmap();
		// Any anchor is accepted here, BASELINE included, where MIDP's drawImage throws
		// IllegalArgumentException for BASELINE or an illegal combination.
		canvas.drawBitmap(b, anchorX(x, b.getWidth(), anchor), anchorY(y, b.getHeight(), anchor), image());
	}

	/** Maps the source region through the transform; the result's top-left lands on (0,0). */
	private static Matrix transform(int sx, int sy, int sw, int sh, int transform, RectF bounds)
	{
		Matrix m = new Matrix();
		m.setTranslate(-sx, -sy);
		m.postScale(MIRROR[transform] ? -1 : 1, 1);
		m.postRotate(ROTATION[transform]);
		bounds.set(sx, sy, sx + sw, sy + sh);
		m.mapRect(bounds);
		m.postTranslate(-bounds.left, -bounds.top);
		return m;
	}

	/** A region larger than the image draws only the part the image has. */
	public void drawRegion(Image img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor)
	{
		RectF bounds = new RectF();
		// MIDP throws IllegalArgumentException for a region reaching past the image or a transform
		// outside 0..7; this stub clips the first and fails on the second with
		// ArrayIndexOutOfBoundsException from the table lookup.
		Matrix m = transform(sx, sy, sw, sh, transform, bounds);
		int w = Math.round(bounds.width());
		int h = Math.round(bounds.height());
		x = anchorX(x, w, anchor);
		y = anchorY(y, h, anchor);
		m.postTranslate(x, y);
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
		canvas.drawBitmap(img.getBitmap(), m, image());
		canvas.restore();
	}

	/** (x,y) is the top-left of the image as if undrawn; it turns and scales about its own centre. */
	public void drawImageRotated(Image img, int x, int y, float angleDeg, float scale)
	{
		Bitmap b = img.getBitmap();
		float cx = x + b.getWidth() / 2f;
		float cy = y + b.getHeight() / 2f;
		canvas.save();
		canvas.rotate(angleDeg, cx, cy);
		canvas.scale(scale, scale, cx, cy);
		canvas.drawBitmap(b, x, y, image());
		canvas.restore();
	}

	public void drawImageRotated(Image img, int x, int y, float angleDeg)
	{
		drawImageRotated(img, x, y, angleDeg, 1f);
	}
}
