// Stand-in for the J2ME host: MIDP Image, wrapping an Android Bitmap.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import inlogic.android.app.InlogicMidletActivity;

import java.io.IOException;
import java.io.InputStream;

public class Image
{
	// Config of new mutable images; ARGB_8888 starts fully transparent.
	private static Bitmap.Config imageConfig = Bitmap.Config.ARGB_8888;

	private final Bitmap bitmap;

	private Image(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public static Bitmap.Config getImageConfig()
	{
		return imageConfig;
	}

	public static void setImageConfig(Bitmap.Config config)
	{
		imageConfig = config;
	}

	/** A PNG from the app's assets; a leading "/" is dropped. */
	public static Image createImage(String path) throws IOException
	{
		InputStream in = InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
		try
		{
			return createImage(in);
		}
		finally
		{
			in.close();
		}
	}

	public static Image createImage(InputStream in) throws IOException
	{
		Bitmap b = BitmapFactory.decodeStream(in);
		if (b == null)
		{
			throw new IOException("not an image");
		}
		return new Image(b);
	}

	public static Image createImage(int w, int h)
	{
		return new Image(Bitmap.createBitmap(w, h, imageConfig));
	}

	public static Image createImage(Bitmap bmp)
	{
		return new Image(bmp);
	}

	/** The region (x,y,w,h) of src, transformed as Sprite.TRANS_* says. */
	public static Image createImage(Image src, int x, int y, int w, int h, int transform)
	{
		RectF bounds = new RectF();
		Matrix m = Graphics.transform(x, y, w, h, transform, bounds);
		Bitmap b = Bitmap.createBitmap(Math.round(bounds.width()), Math.round(bounds.height()), Bitmap.Config.ARGB_8888);
		android.graphics.Canvas c = new android.graphics.Canvas(b);
		c.setDensity(Bitmap.DENSITY_NONE);
		c.drawBitmap(src.bitmap, m, null);
		return new Image(b);
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public int getWidth()
	{
		return bitmap.getWidth();
	}

	public int getHeight()
	{
		return bitmap.getHeight();
	}

	/** A Graphics drawing into this image, with a fresh state and the whole image as clip. */
	public Graphics getGraphics()
	{
		return new Graphics(new android.graphics.Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
	}
}
