// Stand-in for the J2ME host: MIDP Display, naming the canvas the host's view paints and feeds.
package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

public class Display
{
	private static final Display display = new Display();

	// The canvas that paints the frame and gets the input; there is one screen.
	static volatile Canvas current;

	public static Display getDisplay(MIDlet midlet)
	{
		// Midlet ignored; MIDP gives each MIDlet its own.
		return display;
	}

	public void setCurrent(Canvas canvas)
	{
		current = canvas;
	}

	public Canvas getCurrent()
	{
		return current;
	}
}
