/*
 * Shows the logo screen; update ticks a Timer, and its firing in fireTimer opens the sound
 * question.
 */
package sk.minotra.zombiesnguns;

import javax.microedition.lcdui.Graphics;

import sk.minotra.zombiesnguns.screen.IScreen;

/**
 * First screen: the logo (image 410) on white for LOGO_TIME ms, then the sound question.
 */
public class ScreenLogos implements IScreen, TimerDelegate
{
	static final int LOGO_TIME = 2000;

	MainCanvas mc;
	Timer logoTimer = null;

	public ScreenLogos(MainCanvas mainCanvas)
	{
		mc = mainCanvas;
	}

	public void beforeShow(int from, int wL, int hL, int wR, int hR)
	{
		Resources.loadImage(410);
		// Started once here; nothing on this screen restarts it.
		logoTimer = new Timer(LOGO_TIME, this, 0);
		logoTimer.start();
	}

	public void afterHide()
	{
		Resources.freeImage(410);
	}

	public void update(long lastFrameLength)
	{
		logoTimer.update();
	}

	public void fireTimer(int tag)
	{
		mc.setActiveScreen(MainCanvas.SCREEN_SOUNDS, null);
	}

	public void paint(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
		// The logo is drawn centred on the screen, and only once it is loaded.
		if (Resources.resImgs[410] != null)
		{
			g.drawImage(Resources.resImgs[410], MainCanvas.WIDTH2 - (Resources.resImgsW[410] >> 1), MainCanvas.HEIGHT2 - (Resources.resImgsH[410] >> 1), 0);
		}
	}
}
