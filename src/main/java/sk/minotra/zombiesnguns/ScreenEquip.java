/*
 * Lays out and paints the right part of the main menu: a panel with three shop buttons, the
 * current weapons and the bought items, a restart button with its two-step confirmation window,
 * and the exit key. beforeShow loads the graphics, builds every rectangle and text from the
 * ShopController and starts the entry animations; touches set pushed on press and act on release.
 * Opening a shop or a progress restart runs the exit animation first, and update finishes the
 * action once backgroundRect's animation ends. ScreenMainMenu_Equip, set through setParent, owns
 * the translation and the keys; this screen only turns the exit key touch into key -7.
 */
package sk.minotra.zombiesnguns;

import static sk.minotra.zombiesnguns.Resources.text;

import javax.microedition.lcdui.Graphics;

import sk.minotra.zombiesandguns.R;
import sk.minotra.zombiesnguns.fx.SoundManager;
import sk.minotra.zombiesnguns.graphics.Rendering2D;
import sk.minotra.zombiesnguns.screen.IScreen;
import sk.minotra.zombiesnguns.text.PreparedText;
import sk.minotra.zombiesnguns.util.Keys;
import sk.minotra.zombiesnguns.util.Rectangle;

/**
 * Right part of the main menu, in right-part coordinates (ScreenMainMenu_Equip translates paint
 * and touches). Three shop buttons (weapons, consumables, companions) over a panel that lists the
 * current weapons and what was bought for the next day, a restart-progress button with its
 * two-step confirmation window (modes 3 and 4) and the exit key, which sends the right soft key
 * to the menu.
 */
public class ScreenEquip implements IScreen
{
	/**
	 * Modes 1 and 2 are not used here; only 3 and 4 show the confirmation window.
	 */
	static final int MODE_NORMAL = 0;
	static final int MODE_RESET_ASK = 3;
	static final int MODE_RESET_SURE = 4;
	/**
	 * One icon per shop button; the button index is the shop type handed to ScreenShop.
	 */
	static final int[] SHOP_ICONS = { 412, 413, 414 };
	static final String[] SHOP_TITLES = { "TITLE_ARMORY", "TITLE_SUPPORT", "TITLE_SALOON" };
	/** pushed values beside the shop buttons 0..2. */
	static final int PUSHED_RESTART = 3, PUSHED_YES = 5, PUSHED_NO = 6;

	/** The menu ignores its own keys while this is 3 or 4. */
	public int mode = MODE_NORMAL;
	/** The panel; the menu's walking shadow stands on its bottom edge. */
	public Rectangle backgroundRect = null;
	/** Set by MainCanvas.startRestartingProgress: the end of the exit animation runs the restart. */
	boolean changingEndAnimation = false;
	/** The shop to open once the exit animation has ended, or -1. */
	int shopToOpen = -1;
	/** Set once the exit animation has started. */
	boolean leaving = false;

	MainCanvas mc;
	ScreenMainMenu_Equip parent = null;
	int mainOffset = 0;
	Rectangle[] shopButtons = new Rectangle[3];
	Rectangle restartButton = null;
	Rectangle exitKey = null;
	Rectangle window = null;
	Rectangle windowTextArea = null;
	Rectangle[] windowButtons = new Rectangle[2];
	PreparedText windowText = null;
	PreparedText weaponsText = null;
	char[][] shopTitles = new char[3][];
	char[][] yesNo = new char[2][];
	/**
	 * One entry per purchasedConsumablesItems slot: its image index, or -1 when the slot is empty
	 * or not bought; afterHide frees those that are set.
	 */
	int[] boughtImages = new int[0];
	/**
	 * -1 when nothing is held, 0..2 for a shop button, or one of the PUSHED_ values.
	 */
	int pushed = -1;

	public ScreenEquip(MainCanvas mainCanvas)
	{
		mc = mainCanvas;
	}

	public void setParent(ScreenMainMenu_Equip menu)
	{
		parent = menu;
	}

	public void beforeShow(int from, int wL, int hL, int wR, int hR)
	{
		// Sprite 20 is the title sign the menu slides in and this screen paints.
		Resources.loadSprites(new int[] { 0, 1, 4, 5, 13, 18, 20 });
		Resources.loadImages(new int[] { 412, 413, 414, 415 });
		// With a right height of 480 the unit is 6 and the gap is 12.
		mainOffset = hR / 80;
		int gap = mainOffset * 2;
		int fontH = mc.mainFont.getHeight();

		exitKey = new Rectangle(wR - MainCanvas.GREEN_BUTTON_OFFSET - Resources.resSprsW[0], hR - MainCanvas.GREEN_BUTTON_OFFSET - Resources.resSprsH[0], Resources.resSprsW[0], Resources.resSprsH[0]);
		// The restart button shares the exit key's row at the bottom left.
		restartButton = new Rectangle(MainCanvas.GREEN_BUTTON_OFFSET + gap, exitKey.y, Resources.resSprsW[0], Resources.resSprsH[0]);
		// The panel starts below the title sign and ends above the menu's section divider, which
		// lies just above the soft keys.
		int panelTop = Resources.resSprsH[20] + gap;
		// The height runs from panelTop down to above the section divider line and three gaps over
		// the exit key.
		backgroundRect = new Rectangle(gap, panelTop, wR - gap * 2, exitKey.y - 1 - MainCanvas.SECTION_DIVIDER_W - gap * 3 - panelTop);
		// Three columns with four gaps: a panel width of 776 with gap 12 gives (776 - 48) / 3 =
		// 242.
		int colW = (backgroundRect.width - gap * 4) / 3;
		for (int i = 0; i < 3; i++)
		{
			shopButtons[i] = new Rectangle(backgroundRect.x + gap + i * (colW + gap), backgroundRect.y + gap, colW, MainCanvas.ORANGE_BUTTON_H);
			shopTitles[i] = text(SHOP_TITLES[i]).toCharArray();
		}
		// The yes and no captions use the text keys "5" and "6".
		yesNo[0] = text("5").toCharArray();
		yesNo[1] = text("6").toCharArray();

		// Current weapons, one "NAME level" per line in the chosen language; slot i of
		// currentWeapons is weapon i.
		ShopController sc = mc.shopController;
		String names = "";
		for (int i = 0; i < sc.currentWeapons.length; i++)
		{
			ShopItem w = sc.currentWeapons[i];
			if (w != null && w.purchased && !w.locked)
			{
				// Levels are shown one higher, so level 0 reads "1"; only bought, unlocked weapons
				// are listed.
				names += text("WEAPON_" + i).toUpperCase() + " " + (sc.getLevelOfItem(w) + 1) + "\n";
			}
		}
		weaponsText = new PreparedText(mc.mainFont);
		// trim drops the last line break; each line wraps to one column's width.
		weaponsText.prepareText(names.trim(), colW);
		boughtImages = new int[sc.purchasedConsumablesItems.length];
		for (int i = 0; i < boughtImages.length; i++)
		{
			ShopItem item = sc.purchasedConsumablesItems[i];
			boughtImages[i] = (item != null && item.purchased) ? item.img_unlocked_idx : -1;
			if (boughtImages[i] != -1)
			{
				Resources.loadImage(boughtImages[i]);
			}
		}

		int windowW = wR - gap * 4;
		windowText = new PreparedText(mc.mainFont);
		windowText.prepareText(text("RESTART_SURE"), windowW - gap * 4);
		int buttonH = fontH + mainOffset * 4;
		// The window is sized for the RESTART_SURE text, with one button row and six gaps of
		// padding.
		int windowH = windowText.getTextHeight() + buttonH + gap * 6;
		window = new Rectangle(gap * 2, (hR - windowH) >> 1, windowW, windowH);
		windowTextArea = new Rectangle(window.x + gap * 2, window.y + gap * 2, windowW - gap * 4, windowText.getTextHeight());
		// The yes button ends one gap left of the window centre; no is copied from it and moved
		// ORANGE_BUTTON_W plus two gaps right, which puts it one gap right of the centre.
		windowButtons[0] = new Rectangle(window.getCenterX() - gap - MainCanvas.ORANGE_BUTTON_W, window.getBottom() - gap * 2 - buttonH, MainCanvas.ORANGE_BUTTON_W, buttonH);
		windowButtons[1] = new Rectangle(windowButtons[0], MainCanvas.ORANGE_BUTTON_W + gap * 2, 0);

		// Only these rectangles animate in and out; the window is drawn in place.
		Rectangle[] moving = movingRects();
		for (int i = 0; i < moving.length; i++)
		{
			moving[i].animateFromRightOutScreen();
		}
	}

	Rectangle[] movingRects()
	{
		return new Rectangle[] { backgroundRect, shopButtons[0], shopButtons[1], shopButtons[2], restartButton, exitKey };
	}

	public void afterHide()
	{
		// Of the sprites only the title sign is freed; the bought-item images are freed one by
		// one.
		Resources.freeSprite(20);
		Resources.freeImages(new int[] { 412, 413, 414, 415 });
		for (int i = 0; i < boughtImages.length; i++)
		{
			if (boughtImages[i] != -1)
			{
				Resources.freeImage(boughtImages[i]);
			}
		}
	}

	public void moveRectsToOutRight()
	{
		Rectangle[] moving = movingRects();
		for (int i = 0; i < moving.length; i++)
		{
			moving[i].animateToRightOutScreen();
		}
		// update finishes the action on the next frame the panel's animation has ended, and
		// touches are ignored from now on.
		leaving = true;
	}

	public void closeResetWindow()
	{
		mode = MODE_NORMAL;
		pushed = -1;
		SoundManager.playSfx(R.raw.dialog1);
	}

	/** Leaves with the menu's exit animation; update opens the shop once it has ended. */
	void openShop(int type)
	{
		shopToOpen = type;
		SoundManager.playSfx(R.raw.dialog2);
		// The shared dividers and background divider leave together with both parts of the menu.
		mc.moveDividerOut();
		mc.moveSectionDividerOut();
		MainCanvas.moveBgDividerToY(-MainCanvas.bgDividerH);
		if (parent != null)
		{
			parent.moveRectsToOutLeft();
		}
		moveRectsToOutRight();
	}

	public void update(long lastFrameLength)
	{
		Rectangle[] moving = movingRects();
		for (int i = 0; i < moving.length; i++)
		{
			moving[i].updateAnimations();
		}
		// The panel's animation is taken as the end of the exit for all moving rectangles.
		if (leaving && backgroundRect.animationEnded())
		{
			// A pending restart takes priority over opening a shop.
			if (changingEndAnimation)
			{
				changingEndAnimation = false;
				MainCanvas.getInstance().endAnimationEnded(MainCanvas.SCREEN_EQUIP);
			}
			else if (shopToOpen != -1)
			{
				ScreenShop.SHOP_TYPE = shopToOpen;
				// The shop opens with no item selected.
				ScreenShop.selectedItem = -1;
				shopToOpen = -1;
				mc.setActiveScreen(MainCanvas.SCREEN_SHOP, null);
			}
		}
	}

	public void paint(Graphics g)
	{
		g.setColor(0x47331C);
		g.fillRect(backgroundRect.x, backgroundRect.y, backgroundRect.width, backgroundRect.height);
		g.setColor(MainCanvas.SECTION_DIVIDER_DARK_STRIPE_COLOR);
		g.fillRect(backgroundRect.x, backgroundRect.y, backgroundRect.width, MainCanvas.DIVIDER_LINE_W);
		// Images already placed in each column, which choose the next cell.
		int[] count = new int[3];
		for (int i = 0; i < 3; i++)
		{
			Rectangle b = shopButtons[i];
			Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[pushed == i ? 5 : 18], b);
			g.drawImage(Resources.resImgs[SHOP_ICONS[i]], b.getCenterX() - (Resources.resImgsW[SHOP_ICONS[i]] >> 1), b.y + mainOffset, 0);
			mc.mainFont.drawString(g, shopTitles[i], b.getCenterX(), b.getBottom() - mainOffset - (mc.mainFont.getHeight() >> 1), 96);
		}
		// The list area lies below the shop buttons, is one column wide and runs down to the
		// panel's bottom margin.
		Rectangle list = new Rectangle(shopButtons[0].x, shopButtons[0].getBottom() + mainOffset * 2, shopButtons[0].width, 0);
		list.height = backgroundRect.getBottom() - mainOffset * 2 - list.y;
		weaponsText.drawText(g, list, 0, 20);
		// Bought consumables under the second button, companions under the third, in 2x2 cells,
		// each image cut to its cell.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		for (int i = 0; i < boughtImages.length; i++)
		{
			if (boughtImages[i] == -1 || Resources.resImgs[boughtImages[i]] == null)
			{
				continue;
			}
			// Companions go under the third button and other bought items under the second.
			int col = isCompanion(mc.shopController.purchasedConsumablesItems[i]) ? 2 : 1;
			int cellW = list.width >> 1, cellH = list.height >> 1;
			// count & 1 picks the left or right half and count >> 1 the row: the fourth image in a
			// column (count 3) goes to the right half of the second row.
			Rectangle cell = new Rectangle(shopButtons[col].x + cellW * (count[col] & 1), list.y + cellH * (count[col] >> 1), cellW, cellH);
			count[col]++;
			// clipRect intersects with the current clip, so an image never draws outside its cell
			// or the screen clip.
			g.clipRect(cell.x, cell.y, cell.width, cell.height);
			cell.drawImageInCenter(g, boughtImages[i]);
			g.setClip(cx, cy, cw, ch);
		}
		Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[pushed == PUSHED_RESTART ? 5 : 4], restartButton);
		restartButton.drawImageInCenter(g, 415);
		// The exit key shows its pressed frame straight from the key state, since touches send key
		// -7.
		exitKey.drawSpriteInTL(g, Keys.isKeyPressed(-7) ? 1 : 0, 6);
		mc.paintTabula(g);
		// The confirmation window is drawn over the panel in both of its steps.
		if (mode == MODE_RESET_ASK || mode == MODE_RESET_SURE)
		{
			Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], window);
			windowText.drawText(g, windowTextArea, 0, 96);
			for (int i = 0; i < 2; i++)
			{
				Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[pushed == PUSHED_YES + i ? 5 : 13], windowButtons[i]);
				mc.mainFont.drawString(g, yesNo[i], windowButtons[i].getCenterX(), windowButtons[i].getCenterY(), 96);
			}
		}
		// The right-part offset is taken out while the selector paints, then put back for the
		// caller.
		g.translate(-MainCanvas.DIVIDER_VALID_X, 0);
		MainCanvas.selector.paint(g);
		g.translate(MainCanvas.DIVIDER_VALID_X, 0);
	}

	boolean isCompanion(ShopItem item)
	{
		for (int i = 0; i < mc.shopController.companions.length; i++)
		{
			if (mc.shopController.companions[i] == item)
			{
				return true;
			}
		}
		return false;
	}

	/** The menu never forwards keys to this screen. */
	public void keyPressed(int keyCode)
	{
	}

	public void keyReleased(int keyCode)
	{
	}

	public void pointerPressed(int x, int y, int id)
	{
		// Every press starts with nothing held, so a press outside any button sends nothing on
		// release.
		pushed = -1;
		if (leaving)
		{
			return;
		}
		if (exitKey.contains(x, y))
		{
			// Right soft key: the menu's quit prompt, or closeResetWindow while the window is open.
			mc.keyPressed(-7);
		}
		else if (mode == MODE_RESET_ASK || mode == MODE_RESET_SURE)
		{
			for (int i = 0; i < 2; i++)
			{
				if (windowButtons[i].contains(x, y))
				{
					pushed = PUSHED_YES + i;
				}
			}
		}
		else if (restartButton.contains(x, y))
		{
			pushed = PUSHED_RESTART;
		}
		else
		{
			for (int i = 0; i < 3; i++)
			{
				if (shopButtons[i].contains(x, y))
				{
					pushed = i;
				}
			}
		}
	}

	public void pointerDragged(int x, int y, int id, int count)
	{
	}

	public void pointerReleased(int x, int y, int id, int count)
	{
		MainCanvas.releasedFromTouch = true;
		// While leaving, pushed is cleared so nothing fires, but a held key -7 is still released.
		if (leaving)
		{
			pushed = -1;
		}
		if (Keys.isKeyPressed(-7))
		{
			mc.keyReleased(-7);
		}
		else if (pushed >= 0 && pushed < 3)
		{
			// The button index is the shop type that openShop keeps for update.
			openShop(pushed);
		}
		else if (pushed == PUSHED_RESTART)
		{
			mode = MODE_RESET_ASK;
			// The question text is prepared fresh at each opening, since the second step replaces
			// it.
			windowText.prepareText(text("RESTART_QUESTION"), windowTextArea.width);
			SoundManager.playSfx(R.raw.dialog1);
		}
		else if (pushed == PUSHED_YES && mode == MODE_RESET_ASK)
		{
			mode = MODE_RESET_SURE;
			windowText.prepareText(text("RESTART_SURE"), windowTextArea.width);
			SoundManager.playSfx(R.raw.dialog2);
		}
		else if (pushed == PUSHED_YES)
		{
			mode = MODE_NORMAL;
			// Clearing the mode before startRestartingProgress closes the window for the restart's
			// exit animation.
			mc.startRestartingProgress(0);
		}
		else if (pushed == PUSHED_NO)
		{
			closeResetWindow();
		}
		// Cleared after every release so that a later release cannot repeat the action.
		pushed = -1;
	}

	public void repaint()
	{
	}
}
