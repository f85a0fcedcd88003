/*
 * Shows the current achievement rank on the right part and its info window, claim button and coins
 * key on the left part, over the menu's shared dividers. beforeShow loads the graphics, pays any
 * pending sheriff-notification coins, lays out every rectangle, builds the texts and then starts
 * the entry animations. Keys and touches lead to claim, which pays the rank reward and refreshes
 * the texts, or to leave, which runs the exit animations; update switches screens once they end.
 * paint draws the right part translated by DIVIDER_VALID_X and the left part in screen
 * coordinates.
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
import sk.minotra.zombiesnguns.util.Tools;
import sk.minotra.zombiesnguns.util.tracking.Tracking;

/**
 * The current rank and its achievements (right part), the rank reward with its claim button
 * (left part), the coins key to SCREEN_PREMIUM and back to the menu. Images 400 (done) and 401
 * (not done) mark the achievements.
 */
public class ScreenAchievements implements IScreen
{
	/** Coins the sheriff notifications promise (sheriff_coins, sheriff_coins_2). */
	static final int SHERIFF_COINS_1 = 500, SHERIFF_COINS_2 = 5000;

	MainCanvas mc;
	/**
	 * Sizes of the left and right parts, given by beforeShow; the layout uses the right height for
	 * spacing.
	 */
	int WIDTH_L, HEIGHT_L, WIDTH_R, HEIGHT_R;
	/**
	 * A spacing unit of 1/80 of the right height, e.g. 6 for a 480-pixel height.
	 */
	int mainOffset;

	Rectangle titleBackground, itemsBackground, infoWindow, infoWindowTextArea, claimButton, podkladMince;
	Rectangle[] menuSoftKeyItems = new Rectangle[2];
	/**
	 * One row per achievement of the rank shown when beforeShow ran; a claim does not rebuild
	 * them.
	 */
	Rectangle[] rows = new Rectangle[0];
	char[] titleChar, claimChar, coinsTextChar;
	char[][] namesChar, progressChar;
	PreparedText infoText;
	/**
	 * 0 while the right soft key is held and 1 for the left one; it picks the pressed frame of the
	 * back key.
	 */
	int pushedSoftItem = -1;
	boolean claimPushed = false;
	boolean endingAnimation = false;
	/**
	 * The screen that update opens when the exit animation ends.
	 */
	int screenToGo = -1;

	public ScreenAchievements(MainCanvas mc)
	{
		this.mc = mc;
	}

	@Override
	public void beforeShow(int fromScreen, int leftW, int leftH, int rightW, int rightH)
	{
		WIDTH_L = leftW;
		HEIGHT_L = leftH;
		WIDTH_R = rightW;
		HEIGHT_R = rightH;
		mainOffset = HEIGHT_R / 80;
		endingAnimation = false;
		screenToGo = -1;
		pushedSoftItem = -1;

		// Image 174 is the coin icon beside the amount, and 400 and 401 are the done and not-done
		// row icons.
		Resources.loadImages(new int[] { 174, 311, 312, 313, 400, 401 });
		Resources.loadSprites(new int[] { 0, 1, 5, 13, 17, 21, 22 });

		if (MainCanvas.horizontal_divider_rect == null)
		{
			// Started from a sheriff notification: the menu, which places the section divider above
			// the soft keys, was not shown yet.
			MainCanvas.SECTION_DIVIDER_Y = HEIGHT_L - MainCanvas.GREEN_BUTTON_OFFSET - Resources.resSprsH[0] - 1
					- MainCanvas.SECTION_DIVIDER_W;
			MainCanvas.horizontal_divider_rect = new Rectangle(0, MainCanvas.SECTION_DIVIDER_Y, MainCanvas.WIDTH,
					MainCanvas.SECTION_DIVIDER_W);
		}
		// The shared background divider, title and dividers are moved into this screen's layout
		// before any of its own rectangles are built.
		MainCanvas.moveBgDividerToY(-MainCanvas.bgDividerH);
		MainCanvas.lockTitleOnDivider = false;
		MainCanvas.moveTitleOut();
		mc.moveSectionDividerToEnd();
		mc.moveDividerToCenter();

		// Paid before refreshTexts so that its reward line can be put in front of the info text.
		String sheriffText = payNotificationCoins();

		int fontH = mc.mainFont.getHeight();
		// The title is 1000/1426 of the right width, e.g. 561 pixels for a width of 800.
		int titleW = WIDTH_R * 1000 / 1426;
		titleBackground = new Rectangle((WIDTH_R - titleW) >> 1, 0, titleW, fontH + mainOffset * 4);
		int itemsY = titleBackground.getBottom() + mainOffset + MainCanvas.DIVIDER_LINE_W;
		// The items panel starts at the title's bottom edge and runs down to the section divider.
		itemsBackground = new Rectangle(0, itemsY - mainOffset - MainCanvas.DIVIDER_LINE_W, WIDTH_R,
				MainCanvas.SECTION_DIVIDER_Y - itemsY + mainOffset + MainCanvas.DIVIDER_LINE_W);

		// A row is at least one font line plus four spacing units and grows to fit icon 400 with a
		// unit above and below: font 30 and unit 6 give 54, and a 60-pixel icon raises it to 72.
		int rowH = fontH + mainOffset * 4;
		if (Resources.resImgsH[400] + mainOffset * 2 > rowH)
		{
			rowH = Resources.resImgsH[400] + mainOffset * 2;
		}
		rows = new Rectangle[mc.achivsController.getAchievements().length];
		for (int i = 0; i < rows.length; i++)
		{
			// Rows stack below the title with two spacing units between them.
			rows[i] = new Rectangle(mainOffset * 2, itemsY + mainOffset + i * (rowH + mainOffset * 2),
					WIDTH_R - mainOffset * 4, rowH);
		}

		// The back key sits at the bottom right in right-part coordinates; the coins key below
		// sits at the bottom left of the left part.
		menuSoftKeyItems[0] = new Rectangle(WIDTH_R - MainCanvas.GREEN_BUTTON_OFFSET - Resources.resSprsW[0],
				HEIGHT_R - MainCanvas.GREEN_BUTTON_OFFSET - Resources.resSprsH[0], Resources.resSprsW[0],
				Resources.resSprsH[0]);
		menuSoftKeyItems[1] = new Rectangle(MainCanvas.GREEN_BUTTON_OFFSET, HEIGHT_L - MainCanvas.GREEN_BUTTON_OFFSET
				- Resources.resSprsH[0], Resources.resSprsW[0], Resources.resSprsH[0]);
		// The coin strip is 160 wide, starts 72 pixels right of the coins key and is centred on
		// it; idle positions are used because the animations move the rectangles.
		podkladMince = new Rectangle(menuSoftKeyItems[1].getIdlePositionX() + 80 - 8, menuSoftKeyItems[1].getIdlePositionY()
				+ (menuSoftKeyItems[1].height >> 1) - (Resources.resSprsH[17] >> 1), 160, Resources.resSprsH[17]);

		// The info window spans three divider parts of the left side, minus the margins.
		int infoW = MainCanvas.DIVIDER_ONE_PART * 3 - mainOffset * 2;
		infoWindow = new Rectangle(mainOffset, mainOffset * 2, infoW, MainCanvas.SECTION_DIVIDER_Y - mainOffset * 3);
		// The text area leaves room at the bottom for the claim button row.
		infoWindowTextArea = new Rectangle(infoWindow.x + mainOffset, infoWindow.y + mainOffset, infoW - mainOffset * 2,
				infoWindow.height - rowH - mainOffset * 3);
		claimChar = text("CLAIM", "CLAIM").toCharArray();
		// The claim button fits its text with four spacing units on each side and is centred in
		// the info window above its bottom margin.
		int claimW = mc.mainFont.stringWidth(claimChar) + mainOffset * 8;
		claimButton = new Rectangle(infoWindow.getCenterX() - (claimW >> 1), infoWindow.getBottom() - mainOffset - rowH,
				claimW, rowH);
		infoText = new PreparedText(mc.mainFont);

		refreshTexts(sheriffText);

		// Every rect is placed first: an animation moves it off-screen at once.
		titleBackground.animateFromUpOutScreen();
		itemsBackground.animateFromRightOutScreen();
		for (Rectangle r : rows)
		{
			r.animateFromRightOutScreen();
		}
		menuSoftKeyItems[0].animateFromRightOutScreen();
		menuSoftKeyItems[1].animateFromDownOutScreen();
		podkladMince.animateFromDownOutScreen();
		infoWindow.animateFromLeftOutScreen();
		infoWindowTextArea.animateFromLeftOutScreen();
		claimButton.animateFromLeftOutScreen();
	}

	/** Pays the coins of the sheriff notification the game was started from, once. */
	String payNotificationCoins()
	{
		// The second notification takes priority; both flags are cleared first, so a notification
		// pays only once.
		int coins = MainCanvas.sheriffNoti2 ? SHERIFF_COINS_2 : MainCanvas.sheriffNoti1 ? SHERIFF_COINS_1 : 0;
		MainCanvas.sheriffNoti1 = false;
		MainCanvas.sheriffNoti2 = false;
		if (coins == 0)
		{
			return null;
		}
		MainCanvas.addOnlyMoneyAndSave(coins);
		return text("SHERIFF_REWARD", "SHERIFF'S REWARD:") + " " + coins;
	}

	/** Rank title, achievement rows, info text and coins from the controller. */
	void refreshTexts(String extraInfo)
	{
		AchievementsController ac = mc.achivsController;
		int[][] achivs = ac.getAchievements();
		// Without a RANK_<n> text, the title shows "RANK n".
		titleChar = text("RANK_" + (ac.currentRank + 1), "RANK " + (ac.currentRank + 1)).toCharArray();
		namesChar = new char[achivs.length][];
		progressChar = new char[achivs.length][];
		for (int i = 0; i < achivs.length; i++)
		{
			namesChar[i] = text("ACHIV_" + (ac.currentRank + 1) + "_" + (i + 1), "").toCharArray();
			// Shows progress against target, such as "2/3".
			progressChar[i] = (ac.progress[i] + "/" + achivs[i][1]).toCharArray();
		}
		String info;
		if (achivs.length == 0)
		{
			// Every rank claimed: the rank has no entries and no reward is shown.
			info = text("ALL_RANKS_DONE", "");
		}
		else
		{
			// The reward index is safe here because the rank still has entries.
			info = text(ac.isRankCompleted() ? "RANK_COMPLETED" : "RANK_INFO", "") + " "
					+ Tools.addThousandsSeparator("" + AchievementsController.RANK_REWARDS[ac.currentRank]);
		}
		if (extraInfo != null)
		{
			info = extraInfo + "\n" + info;
		}
		infoText.prepareText(info, infoWindowTextArea.width);
		// The selector works in right-part coordinates: on the claim button while it shows, else on back.
		MainCanvas.selector.moveOnDDAtoIdlePos(ac.isRankCompleted() ? new Rectangle(claimButton.getIdlePositionX()
				- MainCanvas.DIVIDER_VALID_X, claimButton.getIdlePositionY(), claimButton.width, claimButton.height)
				: menuSoftKeyItems[0]);
		// The amount gets a trailing space because paint aligns it to the right end of the coin
		// strip.
		coinsTextChar = (Tools.addThousandsSeparator("" + mc.shopController.coins) + " ").toCharArray();
	}

	/** Pays the completed rank's reward and moves to the next rank. */
	void claim()
	{
		// Returns 0 and changes nothing unless the whole rank is done.
		int reward = mc.achivsController.claimRankReward(mc.shopController);
		if (reward == 0)
		{
			return;
		}
		// The first claim is tracked once, with the count of level starts it took.
		if (!MainCanvas.levelStartsUntilFirstClaimDone)
		{
			Tracking.trackRankFirstClaimed(MainCanvas.levelStartsUntilFirstClaim);
			MainCanvas.levelStartsUntilFirstClaimDone = true;
		}
		// Saved after the reward and the new rank are in place, then the texts are rebuilt for the
		// new rank.
		mc.saveGame();
		SoundManager.playSfx(R.raw.coins_select);
		refreshTexts(null);
	}

	private void leave(int screen)
	{
		// Repeated presses during the exit animation do not restart it or change the target
		// screen.
		if (endingAnimation)
		{
			return;
		}
		screenToGo = screen;
		endingAnimation = true;
		titleBackground.animateToUpOutScreen();
		itemsBackground.animateToRightOutScreen();
		for (Rectangle r : rows)
		{
			r.animateToRightOutScreen();
		}
		menuSoftKeyItems[0].animateToRightOutScreen();
		menuSoftKeyItems[1].animateToDownOutScreen();
		podkladMince.animateToDownOutScreen();
		infoWindow.animateToLeftOutScreen();
		infoWindowTextArea.animateToLeftOutScreen();
		claimButton.animateToLeftOutScreen();
		// The shared dividers leave together with this screen's rectangles.
		mc.moveSectionDividerOut();
		mc.moveDividerOut();
	}

	@Override
	public void afterHide()
	{
		// Image 174 is not freed here.
		Resources.freeImages(new int[] { 311, 312, 313, 400, 401 });
		Resources.freeSprites(new int[] { 0, 1, 5, 13, 17, 21, 22 });
	}

	@Override
	public void update(long lastFrameMs)
	{
		// The shared horizontal divider is animated by this screen while it is active.
		MainCanvas.horizontal_divider_rect.updateAnimations();
		titleBackground.updateAnimations();
		itemsBackground.updateAnimations();
		for (Rectangle r : rows)
		{
			r.updateAnimations();
		}
		menuSoftKeyItems[0].updateAnimations();
		menuSoftKeyItems[1].updateAnimations();
		podkladMince.updateAnimations();
		infoWindow.updateAnimations();
		infoWindowTextArea.updateAnimations();
		claimButton.updateAnimations();
		// The back key's animation marks the end of the exit; returning skips the selector after
		// the screen has changed.
		if (endingAnimation && menuSoftKeyItems[0].animationEnded())
		{
			endingAnimation = false;
			mc.setActiveScreen(screenToGo, null);
			return;
		}
		MainCanvas.selector.update();
		repaint();
	}

	@Override
	public void paint(Graphics g)
	{
		// Everything until the matching translate is drawn in right-part coordinates.
		g.translate(MainCanvas.DIVIDER_VALID_X, 0);
		g.setColor(0x47331C);
		g.fillRect(itemsBackground.x, itemsBackground.y, itemsBackground.width, itemsBackground.height);
		int[][] achivs = mc.achivsController.getAchievements();
		// Both bounds are needed: after the last claim the rank has no entries while the rows
		// built earlier remain.
		for (int i = 0; i < rows.length && i < achivs.length; i++)
		{
			Rectangle r = rows[i];
			// Done is worked out from the live progress, so a claim or a report shows at once.
			boolean done = mc.achivsController.progress[i] >= achivs[i][1];
			Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[done ? 21 : 22], r);
			int icon = done ? 400 : 401;
			g.drawImage(Resources.resImgs[icon], r.x + mainOffset * 2, r.getCenterY() - (Resources.resImgsH[icon] >> 1), 0);
			mc.mainFont.drawString(g, namesChar[i], r.x + mainOffset * 4 + Resources.resImgsW[icon], r.getCenterY(), 36);
			mc.mainFont.drawString(g, progressChar[i], r.getRight() - mainOffset * 4, r.getCenterY(), 40);
		}
		Rendering2D.paintImageFromSkin3HVNoTop(g, Resources.resSprs[5], titleBackground);
		mc.mainFont.drawString(g, titleChar, titleBackground.getCenterX(), titleBackground.getCenterY(), 96);
		menuSoftKeyItems[0].drawSpriteInTL(g, pushedSoftItem == 0 ? 1 : 0, 6);
		g.translate(-MainCanvas.DIVIDER_VALID_X, 0);

		// The clip is reset before the left part is drawn.
		Tools.setFullClip(g);
		Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], infoWindow);
		infoText.drawText(g, infoWindowTextArea, 0, 20);
		// The claim button is drawn only while the rank is complete; the touch and key handlers
		// check the same condition.
		if (mc.achivsController.isRankCompleted())
		{
			Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[claimPushed ? 5 : 13], claimButton);
			mc.mainFont.drawString(g, claimChar, claimButton.getCenterX(), claimButton.getCenterY(), 96);
		}
		mc.paintHorizonstalSectionDivider(g);
		mc.paintDivider(g);

		MainCanvas.drawCoinsButtonWithFlare(g, menuSoftKeyItems[1], false);
		Rendering2D.paintImageFromSkin3H(g, Resources.resSprs[17], podkladMince);
		mc.paintMoneyFlare(g, podkladMince, coinsTextChar);
		mc.mainFont.drawString(g, coinsTextChar, podkladMince.getRight(), podkladMince.getCenterY(), 40);
		mc.resetBlink(g);
		// The coin icon sits one space width inside the strip, left of the right-aligned amount.
		g.drawImage(Resources.resImgs[174], podkladMince.x + mc.mainFont.stringWidth(" ".toCharArray()),
				podkladMince.getCenterY() - (Resources.resImgsH[174] >> 1), 0);

		// The selector is painted in right-part coordinates like its target.
		g.translate(MainCanvas.DIVIDER_VALID_X, 0);
		MainCanvas.selector.paint(g);
		g.translate(-MainCanvas.DIVIDER_VALID_X, 0);
	}

	@Override
	public void repaint()
	{
	}

	@Override
	public void keyPressed(int keyCode)
	{
		// Presses only set the pressed looks; the actions run on release.
		if (Keys.isFKRight(keyCode))
		{
			pushedSoftItem = 0;
		}
		else if (Keys.isFKLeft(keyCode))
		{
			pushedSoftItem = 1;
		}
		else if (Keys.isActionGeneratedByKey(5, keyCode) && mc.achivsController.isRankCompleted())
		{
			claimPushed = true;
		}
	}

	@Override
	public void keyReleased(int keyCode)
	{
		if (Keys.isFKRight(keyCode))
		{
			SoundManager.playSfx(R.raw.dialog1);
			leave(MainCanvas.SCREEN_MENU_EQUIP);
		}
		else if (Keys.isFKLeft(keyCode))
		{
			SoundManager.playSfx(R.raw.coins_select);
			leave(MainCanvas.SCREEN_PREMIUM);
		}
		else if (Keys.isActionGeneratedByKey(5, keyCode) && !endingAnimation)
		{
			claim();
		}
		// Any release clears both pressed looks.
		pushedSoftItem = -1;
		claimPushed = false;
	}

	@Override
	public void pointerPressed(int x, int y, int pointerId)
	{
		MainCanvas.pressedFromTouch = true;
		// The back key lives in right-part coordinates, so the touch x is shifted; the coins key
		// and claim button are in screen coordinates.
		if (menuSoftKeyItems[0].contains(x - MainCanvas.DIVIDER_VALID_X, y))
		{
			// Touches become key codes passed to mc (-7 back, 18 coins, 12 claim); pointerReleased
			// sends the matching release.
			mc.keyPressed(-7);
		}
		else if (menuSoftKeyItems[1].contains(x, y))
		{
			mc.keyPressed(18);
		}
		else if (claimButton.contains(x, y) && mc.achivsController.isRankCompleted())
		{
			mc.keyPressed(12);
		}
	}

	@Override
	public void pointerDragged(int x, int y, int pointerId, int numberOfPointers)
	{
	}

	@Override
	public void pointerReleased(int x, int y, int pointerId, int numberOfPointers)
	{
		MainCanvas.releasedFromTouch = true;
		// Releases whichever of the three codes is held, checked in this order.
		if (Keys.isKeyPressed(-7))
		{
			mc.keyReleased(-7);
		}
		else if (Keys.isKeyPressed(18))
		{
			mc.keyReleased(18);
		}
		else if (Keys.isKeyPressed(12))
		{
			mc.keyReleased(12);
		}
	}
}
