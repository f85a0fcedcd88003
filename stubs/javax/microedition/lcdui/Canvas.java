// Stand-in for the J2ME host: MIDP Canvas, painting into a fixed-size frame that an Android view shows.
package javax.microedition.lcdui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.midlet.MIDlet;

public abstract class Canvas
{
	/** The screen: made by the host activity before the MIDlet starts. */
	public static FrameView canvasSurfaceView;

	private final Handler ui = new Handler(Looper.getMainLooper());
	private final AtomicBoolean repaintPending = new AtomicBoolean();
	private final Runnable painter = new Runnable()
	{
		public void run()
		{
			repaintPending.set(false);
			FrameView view = canvasSurfaceView;
			if (view == null || Display.current != Canvas.this)
			{
				return;
			}
			try
			{
				paint(view.graphics);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			view.invalidate();
		}
	};

	protected Canvas()
	{
	}

	protected abstract void paint(Graphics g);

	/** Paints the frame on the UI thread; calls made while one is pending count once. */
	public void repaint()
	{
		if (repaintPending.compareAndSet(false, true))
		{
			ui.post(painter);
		}
	}

	public void setFullScreenMode(final boolean full)
	{
		final Activity a = MIDlet.DEFAULT_ACTIVITY;
		a.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// MIDP's full-screen mode hands the title and ticker area to the canvas; here only
				// the window flag changes and the frame keeps its fixed size.
				if (full)
				{
					a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				else
				{
					a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		});
	}

	protected void keyPressed(int keyCode)
	{
	}

	protected void keyReleased(int keyCode)
	{
	}

	/**
	 * MIDP's pointer callbacks take only x and y; these add an id and a count, so a subclass that
	 * overrides MIDP's signatures is never called.
	 */
	protected void pointerPressed(int x, int y, int id)
	{
	}

	protected void pointerDragged(int x, int y, int id, int pointerCount)
	{
	}

	protected void pointerReleased(int x, int y, int id, int pointerCount)
	{
	}

	/** Host hooks: an activity result (true when handled), a resume, a launch from a notification. */
	public boolean onDefaultActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void onDefaultActivityResume()
	{
	}

	public void onStartActivityFromNotification(String notificationType)
	{
	}

	/** Shows the frame scaled to the view and hands touches and keys to the current canvas. */
	public static class FrameView extends View
	{
		private final Bitmap frame;
		final Graphics graphics;
		private final Paint scaling = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Rect dst = new Rect();

		public FrameView(Context context, int width, int height)
		{
			super(context);
			frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			graphics = new Graphics(new android.graphics.Canvas(frame), width, height);
		}

		/** The one Graphics every paint gets; its state holds between frames. */
		public Graphics getGraphics()
		{
			return graphics;
		}

		/** The frame as last painted. */
		public Bitmap getFrame()
		{
			return frame;
		}

		protected void onDraw(android.graphics.Canvas c)
		{
			dst.set(0, 0, getWidth(), getHeight());
			c.drawBitmap(frame, null, dst, scaling);
		}

		public boolean onTouchEvent(MotionEvent e)
		{
			Canvas target = Display.current;
			if (target == null || getWidth() == 0 || getHeight() == 0)
			{
				return true;
			}
			int count = e.getPointerCount();
			int action = e.getActionMasked();
			if (action == MotionEvent.ACTION_MOVE)
			{
				for (int i = 0; i < count; i++)
				{
					target.pointerDragged(x(e, i), y(e, i), e.getPointerId(i), count);
				}
				return true;
			}
			int i = e.getActionIndex();
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
			{
				target.pointerPressed(x(e, i), y(e, i), e.getPointerId(i));
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
					|| action == MotionEvent.ACTION_CANCEL)
			{
				target.pointerReleased(x(e, i), y(e, i), e.getPointerId(i), count);
			}
			return true;
		}

		private int x(MotionEvent e, int i)
		{
			return (int) (e.getX(i) * frame.getWidth() / getWidth());
		}

		private int y(MotionEvent e, int i)
		{
			return (int) (e.getY(i) * frame.getHeight() / getHeight());
		}

		/** A key press and its release, as the game's own code sends them (-7 is the right soft key). */
		public void pressKey(int keyCode)
		{
			Canvas target = Display.current;
			if (target != null)
			{
				target.keyPressed(keyCode);
				target.keyReleased(keyCode);
			}
		}
	}
}
