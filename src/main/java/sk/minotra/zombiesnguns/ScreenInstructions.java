/*
 * Shows the instructions as pages in a sliding window with a back button. beforeShow collects the
 * pages from the text table and lays out both rectangles. Key releases turn pages or start the
 * exit, and update opens the equip menu once the window has slid out. Touches reach keyReleased as
 * key presses through MainCanvas, so a page turns on the release.
 */
package sk.minotra.zombiesnguns;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import sk.minotra.zombiesandguns.R;
import sk.minotra.zombiesnguns.fx.SoundManager;
import sk.minotra.zombiesnguns.graphics.Rendering2D;
import sk.minotra.zombiesnguns.screen.IScreen;
import sk.minotra.zombiesnguns.text.PreparedText;
import sk.minotra.zombiesnguns.util.Keys;
import sk.minotra.zombiesnguns.util.Rectangle;

/**
 * The instructions, one page (text key INSTRUCTIONS_<n>, n from 1) at a time. A touch on the
 * window or the fire key turns the page; after the last page, or on the back key, it returns to
 * the menu.
 */
public class ScreenInstructions implements IScreen
{
	MainCanvas mc;
	/**
	 * Layout unit of HEIGHT / 80: 10 px on an 800 px high screen.
	 */
	int mainOffset = 0;
	Rectangle window = null;
	Rectangle backKey = null;
	/**
	 * Kept across showings; beforeShow then looks only for keys after the pages already found, so
	 * none are added twice.
	 */
	Vector<String> pages = new Vector<String>();
	int page = 0;
	char[] pageNumber;
	PreparedText pageText = null;
	boolean leaving = false;

	public ScreenInstructions(MainCanvas mainCanvas)
	{
		mc = mainCanvas;
	}

	public void beforeShow(int from, int wL, int hL, int wR, int hR)
	{
		Resources.loadSprites(new int[] { 0, 1, 5 });
		mainOffset = MainCanvas.HEIGHT / 80;
		String s;
		// The first missing key ends the list, so a gap in the numbering hides every later page.
		while ((s = Resources.resTexts[0].getHashedString("INSTRUCTIONS_" + (pages.size() + 1))) != null)
		{
			pages.addElement(s);
		}
		// The back button is sized as sprite 0 and placed GREEN_BUTTON_OFFSET from the
		// bottom-right corner.
		backKey = new Rectangle(MainCanvas.WIDTH - MainCanvas.GREEN_BUTTON_OFFSET - Resources.resSprsW[0], MainCanvas.HEIGHT - MainCanvas.GREEN_BUTTON_OFFSET - Resources.resSprsH[0], Resources.resSprsW[0], Resources.resSprsH[0]);
		// The window has a four-unit margin and ends four units above the back button.
		window = new Rectangle(mainOffset * 4, mainOffset * 4, MainCanvas.WIDTH - mainOffset * 8, backKey.y - mainOffset * 8);
		pageText = new PreparedText(mc.mainFont);
		showPage(0);
		window.animateFromLeftOutScreen();
		backKey.animateFromRightOutScreen();
	}

	void showPage(int n)
	{
		page = n;
		// Text wraps eight units narrower than the window; a page past the end shows empty text.
		pageText.prepareText(page < pages.size() ? pages.elementAt(page) : "", window.width - mainOffset * 8);
		// With no pages it still reads 1/1; the second of three pages reads 2/3.
		pageNumber = ((page + 1) + "/" + Math.max(1, pages.size())).toCharArray();
	}

	public void afterHide()
	{
		Resources.freeSprites(new int[] { 0, 1, 5 });
	}

	public void update(long lastFrameLength)
	{
		window.updateAnimations();
		backKey.updateAnimations();
		// Moves the shared selector on, though this screen does not draw it.
		MainCanvas.selector.update();
		if (leaving && window.animationEnded())
		{
			leaving = false;
			mc.setActiveScreen(MainCanvas.SCREEN_MENU_EQUIP, null);
		}
	}

	public void paint(Graphics g)
	{
		Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], window);
		pageText.drawText(g, window, 0, 96);
		mc.mainFont.drawString(g, pageNumber, window.getCenterX(), window.getBottom() - mainOffset * 2 - (mc.mainFont.getHeight() >> 1), 96);
		// Frame 1 of the back sprite is shown while key -7 is held.
		backKey.drawSpriteInTL(g, Keys.isKeyPressed(-7) ? 1 : 0, 6);
	}

	void leave()
	{
		SoundManager.playSfx(R.raw.dialog2);
		// The window leaves to the left and the back button to the right; leaving blocks further
		// keys until update switches screens.
		window.animateToLeftOutScreen();
		backKey.animateToRightOutScreen();
		leaving = true;
	}

	public void keyPressed(int keyCode)
	{
	}

	public void keyReleased(int keyCode)
	{
		if (leaving)
		{
			return;
		}
		// Fire on the last page leaves like back; with no pages the first fire leaves.
		if (Keys.isFKRight(keyCode) || (Keys.isActionGeneratedByKey(5, keyCode) && page + 1 >= pages.size()))
		{
			leave();
		}
		else if (Keys.isActionGeneratedByKey(5, keyCode))
		{
			showPage(page + 1);
		}
	}

	public void pointerPressed(int x, int y, int id)
	{
		MainCanvas.pressedFromTouch = true;
		if (backKey.contains(x, y))
		{
			mc.keyPressed(-7);
		}
		else if (window.contains(x, y))
		{
			mc.keyPressed(12);
		}
	}

	public void pointerDragged(int x, int y, int id, int count)
	{
	}

	public void pointerReleased(int x, int y, int id, int count)
	{
		MainCanvas.releasedFromTouch = true;
		if (Keys.isKeyPressed(-7))
		{
			mc.keyReleased(-7);
		}
		else if (Keys.isKeyPressed(12))
		{
			mc.keyReleased(12);
		}
	}

	public void repaint()
	{
	}
}
