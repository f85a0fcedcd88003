/*
 * Lays out a question window above the screen centre with two equal buttons below it and slides
 * them in. A soft key release slides everything out, and update calls choose with the chosen
 * button once the first button's animation ends. Subclasses replace only texts() and choose(), so
 * layout, input and exit are shared. Touches on the buttons become presses of codes 18 and -7
 * through MainCanvas, and pointerReleased sends the matching release.
 */
package sk.minotra.zombiesnguns;

import javax.microedition.lcdui.Graphics;

import sk.minotra.zombiesandguns.R;
import sk.minotra.zombiesnguns.fx.SoundManager;
import sk.minotra.zombiesnguns.graphics.Rendering2D;
import sk.minotra.zombiesnguns.screen.IScreen;
import sk.minotra.zombiesnguns.text.PreparedText;
import sk.minotra.zombiesnguns.util.Keys;
import sk.minotra.zombiesnguns.util.Rectangle;

/**
 * Asks whether to play with sound: a question window and two buttons, the first one also on the
 * left soft key and the second on the right one. ScreenLanguages asks its question the same way.
 */
public class ScreenSounds implements IScreen
{
	MainCanvas mc;
	int mainOffset = 0;
	Rectangle window = null;
	Rectangle[] buttons = new Rectangle[2];
	char[][] labels = new char[2][];
	PreparedText question = null;
	/**
	 * Button drawn pushed: 0, 1 or -1 for none. Set by keyPressed, cleared by every release.
	 */
	int pushed = -1;
	/** The chosen button while the screen animates out, else -1. */
	int leaving = -1;

	public ScreenSounds(MainCanvas mainCanvas)
	{
		mc = mainCanvas;
	}

	/** The question and the labels of the two buttons. */
	String[] texts()
	{
		return new String[] { Resources.text("SOUND_QUESTION"), Resources.text("5"), Resources.text("6") };
	}

	/** Button 0 plays with sound, button 1 without; the setting is saved. */
	void choose(int button)
	{
		// The setting is applied and saved before the language question opens.
		MainCanvas.soundManager.SetSoundOn(button == 0);
		mc.saveSounds();
		mc.setActiveScreen(MainCanvas.SCREEN_LANGUAGES, null);
	}

	public void beforeShow(int from, int wL, int hL, int wR, int hR)
	{
		// No language is chosen before this screen, so it asks in English.
		if (Resources.resTexts[0] == null)
		{
			Resources.loadTexts("en");
		}
		Resources.loadSprites(new int[] { 5, 18 });
		String[] t = texts();
		mainOffset = MainCanvas.HEIGHT / 80;
		int w = MainCanvas.WIDTH >> 1;
		question = new PreparedText(mc.mainFont);
		question.prepareText(t[0], w - mainOffset * 8);
		// The window is the text height plus eight units tall; its y of HEIGHT2 - h puts its
		// bottom at the screen centre.
		int h = question.getTextHeight() + mainOffset * 8;
		window = new Rectangle(MainCanvas.WIDTH2 - (w >> 1), MainCanvas.HEIGHT2 - h, w, h);
		// Both buttons share one width: at least ORANGE_BUTTON_W, widened when a label plus eight
		// units needs more.
		int bw = MainCanvas.ORANGE_BUTTON_W;
		for (int i = 0; i < 2; i++)
		{
			labels[i] = t[i + 1].toCharArray();
			bw = Math.max(bw, mc.mainFont.stringWidth(labels[i]) + mainOffset * 8);
		}
		// Button 0 ends two units left of centre, and button 1 starts bw plus four units further
		// right, two units right of centre. With a 10 px unit and bw 200, they start at WIDTH2 -
		// 220 and WIDTH2 + 20.
		buttons[0] = new Rectangle(MainCanvas.WIDTH2 - mainOffset * 2 - bw, window.getBottom() + mainOffset * 4, bw, MainCanvas.ORANGE_BUTTON_H);
		buttons[1] = new Rectangle(buttons[0], bw + mainOffset * 4, 0);
		window.animateFromLeftOutScreen();
		for (int i = 0; i < 2; i++)
		{
			buttons[i].animateFromRightOutScreen();
		}
	}

	public void afterHide()
	{
		Resources.freeSprites(new int[] { 5, 18 });
	}

	public void update(long lastFrameLength)
	{
		window.updateAnimations();
		buttons[0].updateAnimations();
		buttons[1].updateAnimations();
		// Only the first button's animation is awaited; choose is the subclass version when one
		// overrides it, and the sound plays after it.
		if (leaving != -1 && buttons[0].animationEnded())
		{
			int button = leaving;
			leaving = -1;
			choose(button);
			SoundManager.playSfx(R.raw.dialog2);
		}
	}

	public void paint(Graphics g)
	{
		Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], window);
		question.drawText(g, window, 0, 96);
		for (int i = 0; i < 2; i++)
		{
			// A pushed button is drawn with the window's sprite 5 instead of sprite 18.
			Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[pushed == i ? 5 : 18], buttons[i]);
			mc.mainFont.drawString(g, labels[i], buttons[i].getCenterX(), buttons[i].getCenterY(), 96);
		}
	}

	public void keyPressed(int keyCode)
	{
		if (Keys.isFKLeft(keyCode))
		{
			pushed = 0;
		}
		else if (Keys.isFKRight(keyCode))
		{
			pushed = 1;
		}
	}

	public void keyReleased(int keyCode)
	{
		// Only the first soft key release acts; later ones are ignored while the screen is
		// leaving.
		if (leaving == -1 && (Keys.isFKLeft(keyCode) || Keys.isFKRight(keyCode)))
		{
			window.animateToLeftOutScreen();
			buttons[0].animateToRightOutScreen();
			buttons[1].animateToRightOutScreen();
			// Set after the animations start, since update runs on the game thread.
			leaving = Keys.isFKLeft(keyCode) ? 0 : 1;
		}
		pushed = -1;
	}

	public void pointerPressed(int x, int y, int id)
	{
		MainCanvas.pressedFromTouch = true;
		if (buttons[0].contains(x, y))
		{
			mc.keyPressed(18);
		}
		else if (buttons[1].contains(x, y))
		{
			mc.keyPressed(-7);
		}
	}

	public void pointerDragged(int x, int y, int id, int count)
	{
	}

	public void pointerReleased(int x, int y, int id, int count)
	{
		MainCanvas.releasedFromTouch = true;
		if (Keys.isKeyPressed(18))
		{
			mc.keyReleased(18);
		}
		else if (Keys.isKeyPressed(-7))
		{
			mc.keyReleased(-7);
		}
	}

	public void repaint()
	{
	}
}
