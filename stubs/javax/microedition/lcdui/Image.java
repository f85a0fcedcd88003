// Stand-in for the J2ME host: MIDP Image, wrapping an Android Bitmap.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
		// Read from assets, where MIDP reads a JAR resource.
		InputStream in = InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
		try
		{
			Bitmap b = BitmapFactory.decodeStream(in);
			if (b == null)
			{
				throw new IOException("not an image");
			}
			return new Image(b);
		}
		finally
		{
			in.close();
		}
	}

	public static Image createImage(int w, int h)
	{
		// New images start transparent; MIDP fills them white.
		return new Image(Bitmap.createBitmap(w, h, imageConfig));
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
