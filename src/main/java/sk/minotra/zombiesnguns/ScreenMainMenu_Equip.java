/*
 * Runs the main menu with a built-in equipment panel. The left part holds orange buttons (Play,
 * Achievements, Instructions, plus a Facebook button until a post has succeeded), a coins key and
 * a balance strip. The right part hosts a ScreenEquip, whose drawing and pointer input are shifted
 * by DIVIDER_VALID_X. beforeShow must run first: it builds every rectangle, loads resources and
 * starts timers. update then advances animations and timers each frame and switches screen once an
 * exit animation ends, paint draws according to the static mode, and fireTimer moves the tien
 * image and blinks badges. The Facebook flow runs doFacebookStuff, then postFacebook, then
 * callbacks that pay 4000 coins and rebuild a three-button menu.
 */
package sk.minotra.zombiesnguns;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.tjeannin.apprate.AppRate;

import inlogic.android.app.InlogicMidletActivity;

import java.util.Arrays;
import java.util.Locale;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.zombiesandguns.R;
import sk.minotra.zombiesnguns.fx.SoundManager;
import sk.minotra.zombiesnguns.graphics.Rendering2D;
import sk.minotra.zombiesnguns.inapp.GameConfig;
import sk.minotra.zombiesnguns.screen.IScreen;
import sk.minotra.zombiesnguns.text.PreparedText;
import sk.minotra.zombiesnguns.util.Keys;
import sk.minotra.zombiesnguns.util.Rectangle;
import sk.minotra.zombiesnguns.util.Tools;
import sk.minotra.zombiesnguns.util.tracking.Tracking;

public class ScreenMainMenu_Equip implements IScreen, TimerDelegate {

	/**
	 * Indices into menuItems. Index 3 is the Facebook button, which has no named constant and
	 * exists only while menuItems has four entries.
	 */
	private static final int ITEM_ACHIEVEMENTS = 0;
	private static final int ITEM_INSTRUCTIONS = 1;
	private static final int ITEM_PLAY = 2;
	/**
	 * Window kinds for prepareFbWindow; the error and success kinds drop the reward line, and only
	 * the error kind appends extra text.
	 */
	public static final int FACEBOOK_NORMAL_WINDOW = 0;
	public static final int FACEBOOK_ERROR_WINDOW = 1;
	public static final int FACEBOOK_SUCESS_WINDOW = 2;
	public static final int SKIP_DISABLED = 0;
	public static final int SKIP_SHOW = 1;
	public static final int SKIP_HIDE = 2;

	/**
	 * These mode values and mode itself are static and not final. mode outlives this instance, and
	 * beforeShow never resets it, so whatever mode was last set is still in force when the screen
	 * is shown again.
	 */
	public static int MODE_MAIN_MENU = 0;
	public static int MODE_QUIT = 1;
	public static int MODE_FB = 2;
	public static int MODE_FB_ERROR = 3;
	public static int MODE_FB_SUCCESS = 4;
	public static int mode = MODE_MAIN_MENU;

	/**
	 * Set to -1 when the left soft key (coins) is chosen, so update can tell a soft-key exit from
	 * a button exit.
	 */
	private int selectedMenuItem = ITEM_PLAY;
	/**
	 * A value of 1 together with selectedMenuItem -1 makes update open the premium screen.
	 */
	private int selectedMenuSoftKeyItem = -1;;
	/**
	 * Button index painted with its pushed look; -1 means none.
	 */
	public int pushedMenuItem = -1;
	private int pushedSoftItem = -1;

	/**
	 * Holds three or four entries; every method tests length >= 4 to know whether the Facebook
	 * button is present.
	 */
	Rectangle[] menuItems = new Rectangle[3];
	Rectangle[] menuSoftKeyItems = new Rectangle[2];
	/**
	 * Strip drawn with skin 17 behind the coin balance. It is 160 wide and vertically centred on
	 * the soft-key row.
	 */
	private Rectangle podkladMince = null;
	Rectangle centeredItem = null;
	int menuBackgroundH = 0;
	/**
	 * Set when an exit is chosen; from then on all key and pointer input is ignored. update
	 * switches screen only after changingEndAnimationEnded also becomes true.
	 */
	private boolean changingEndAnimation = false;
	private boolean changingEndAnimationEnded = false;
	Rectangle textArea = null;
	/**
	 * Localized QUIT text drawn in quit mode; textArea is sized from its width.
	 */
	char[] quitCharArr;
	Rectangle[] quitSoftKeyItems = new Rectangle[2];
	private int pushedSoftQuitItem = -1;
	ScreenEquip se = null;
	/**
	 * Rank text, its baseline and the combined width of icon, gap and text, used to centre the
	 * rank line under Achievements.
	 */
	private char[] achievTextCharArr = null;
	private int achievTextCharY = 0;
	private int achievTextWithIconW = 0;
	Image icon;
	int iconH = 0;
	int iconW = 0;
	Timer blinkCounter = null;
	/**
	 * Sizes of the left and right areas as passed to beforeShow; the *2 fields hold half of each.
	 */
	int WIDTH_L = 0;
	int HEIGHT_L = 0;
	int WIDTH2_L = 0;
	int HEIGHT2_L = 0;
	int WIDTH_R = 0;
	int HEIGHT_R = 0;
	int WIDTH2_R = 0;
	int HEIGHT2_R = 0;
	/**
	 * Gap scaled to the right area's height, e.g. HEIGHT_R 800 gives 10.
	 */
	int mainOffset = 0;

	/**
	 * Banner drawn only in quit mode. Its rectangle is already shifted by DIVIDER_VALID_X, so a
	 * release at screen coordinates can be tested directly.
	 */
	Rectangle superDogBanner = null;
	Image superDogImage = null;
	boolean rankCompleted = false;

	static final int TIME_ANIMATION_DELAY = 4000;
	/**
	 * Tags handed to each Timer and dispatched back through fireTimer.
	 */
	static final int TIMER_ANIMATION_DELAY = 1;
	static final int TIMER_STANDING = 4;
	static final int TIMER_CHANGING_SIDE = 5;
	static final int TIMER_WAIT_OUT = 6;
	static final int TIMER_BLINK_COUNTER = 7;
	/**
	 * With angle in 180..354, sin is never positive, so circY runs from 0 down to -25 (at 270) and
	 * lifts the image up to 25 pixels above its base line.
	 */
	static final double RADIUS = 25;
	static final int SIN_ANGLE_INC_SPEED = 6;
	/**
	 * Horizontal step of the tien image in pixels per update call.
	 */
	static final int TIEN_SPEED = 4;
	boolean tienAnimating = false;
	boolean tienMoving = false;
	/**
	 * True while the image waits off screen after wrapping; movement stops until TIMER_WAIT_OUT
	 * fires.
	 */
	boolean tienWaitingOut = false;
	int angle = 180;
	float circX = 0;
	float circY = 0;
	/**
	 * Passed as x to drawImage with anchor 0, so it is the left edge of the drawn image.
	 */
	int tienCenterX = 200;
	/**
	 * Pushes the image 25 pixels below the bottom of se.backgroundRect.
	 */
	int tienBottomYOffset = 25;
	Timer tienAnimationDelay = null;
	Timer tienTimerStanding = null;
	Timer tienTimerChangeSide = null;
	Timer tienTimerWaitingOut = null;
	/**
	 * Picks both the step direction in update and the mirrored drawing in paint.
	 */
	boolean tienMovingToLeft = false;
	/**
	 * The entrance animation flag; after Play's rectangle stops moving, update runs the one-time
	 * rate or Facebook prompt and clears both flags.
	 */
	boolean startingAnimation = false;
	boolean startingAnimationEnded = false;
	// AppRate stuff
	AppRate appRate;
	// Facebook stuff
	boolean fbShown = false;
	/**
	 * The Facebook window's geometry: body, top strip, wrapped text area, OK and cancel rectangles
	 * and face image area, all rebuilt by prepareFbWindow.
	 */
	Rectangle briefingWindow;
	Rectangle briefingWindowTop;
	Rectangle briefingTextArea;
	PreparedText textPT;
	int briefingTextAreaWidth;
	int briefWindowOffset;
	int briefingTextAreaOffset = 4;
	Rectangle textualOkButton;
	boolean okButtonPressed = false;
	char[] okText = "OK".toCharArray();
	char[] sendingText;
	int fbWindowType = 0;
	/**
	 * Cached on first paintBriefingWindow call from sprites 5 and 23.
	 */
	Sprite skinBrown = null;
	Sprite skinBlue = null;
	/**
	 * Blink phase for badge image 174. It is 0 when no blink runs; beforeShow sets 2 when blinking
	 * starts, and TIMER_BLINK_COUNTER alternates 1 and 2. At 2 the badge is drawn at half alpha.
	 */
	int skipCoinsDraw = 0;
	Rectangle faceImageArea;
	Image cancelImg;
	/**
	 * Static and used without a null test in postFacebook, so it must be assigned before the OK
	 * button of the Facebook window is released.
	 */
	public static ShareDialog shareDialog;
	Rectangle noButton;
	/**
	 * True from OK release until a Facebook callback ends. All input handlers return early, and
	 * the window shows SENDING instead of OK, cancel and reward.
	 */
	boolean doingFacebookStuff = false;
	/**
	 * Stops postFacebook from registering a second share callback while a post is pending.
	 */
	boolean postingFb = false;

	char[] topFbWindowText;
	char[] rewardText;
	private char[] coinsTextChar;
	/**
	 * Width of one space, used to inset the coin image from the strip's left edge.
	 */
	private int spaceCharWidth;

	MainCanvas mc;

	/**
	 * mc is replaced by MainCanvas.getInstance() in beforeShow.
	 */
	public ScreenMainMenu_Equip(MainCanvas _canvas) {
		mc = _canvas;
	}

	public void beforeShow(int from, int w_l, int h_l, int w_r, int h_r) {
		MainCanvas.logHeap("[ScreenMainMenu 1]");

		if (InlogicMidletActivity.gaTracker != null) {
			InlogicMidletActivity.gaTracker.setScreenName("MainMenu");
			InlogicMidletActivity.gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

		if (MainCanvas.showTrace) {
			tr("beforeshow");
		}
		WIDTH_L = w_l;
		HEIGHT_L = h_l;
		// Halving by shift, e.g. 481 gives 240.
		WIDTH2_L = w_l >> 1;
		HEIGHT2_L = h_l >> 1;
		WIDTH_R = w_r;
		HEIGHT_R = h_r;
		WIDTH2_R = w_r >> 1;
		HEIGHT2_R = h_r >> 1;
		mc = MainCanvas.getInstance();
		// Read once per show; drives the Achievements badge and the blink timer.
		rankCompleted = mc.achivsController.isRankCompleted();
		mainOffset = HEIGHT_R / 80;

		// The balance gets thousands separators and a trailing space. Because the text is
		// right-aligned to the strip, the space leaves one space width at the strip's right end.
		coinsTextChar = (Tools.addThousandsSeparator("" + mc.shopController.coins) + ' ').toCharArray();
		spaceCharWidth = mc.mainFont.stringWidth(" ".toCharArray());

		// A fresh ScreenEquip is made on every show, from this screen and with it as parent. It is
		// painted and fed input to the right of DIVIDER_VALID_X.
		se = new ScreenEquip(mc);
		se.beforeShow(MainCanvas.SCREEN_MENU_EQUIP, w_l, h_l, w_r, h_r);
		se.setParent(this);

		// Images 173, 174, 214, 276 and 310 to 314 are loaded here; afterHide frees the same list
		// plus 281, which prepareFbWindow loads.
		Resources.loadImages(new int[] { 214, 173, 174, 276, 310, 311, 312, 313, 314 });
		Resources.loadSprites(new int[] { 4, 18, 5, 0, 1, 2, 12, 17, 23 });

		icon = Resources.resImgs[276];
		iconH = icon.getHeight();
		iconW = icon.getWidth();

		// The RANK_ key is the stored rank plus one, e.g. loadedCurrentRank 0 looks up RANK_1. A
		// failure is printed and leaves achievTextCharArr unchanged.
		try {
			AchievementsController.loadAchievementCurrentRank();
			achievTextCharArr = Resources.resTexts[0].getHashedString("RANK_" + (AchievementsController.loadedCurrentRank + 1)).toCharArray();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Icon, then a gap of mainOffset, then the text; the sum centres the pair in paint.
		achievTextWithIconW = iconW + mainOffset + mc.mainFont.stringWidth(achievTextCharArr);

		// until the Facebook post is done, a fourth (Facebook) button is shown
		if (!MainCanvas.fbWasPosted()) {
			// Four-button layout, top to bottom: Play, Achievements, Facebook (index 3),
			// Instructions. Each is built from the rectangle above it with a step of
			// ORANGE_BUTTON_H + ORANGE_BUTTON_OFFSET. achievTextCharY is not set, because this
			// layout draws no rank line.
			menuItems = new Rectangle[4];
			// Play is horizontally centred in the left area, e.g. WIDTH_L 480 and ORANGE_BUTTON_W
			// 300 give x 90, and starts half a button height from the top.
			menuItems[ITEM_PLAY] = new Rectangle((WIDTH_L >> 1) - (MainCanvas.ORANGE_BUTTON_W >> 1), MainCanvas.ORANGE_BUTTON_H >> 1, MainCanvas.ORANGE_BUTTON_W, MainCanvas.ORANGE_BUTTON_H);
			menuItems[ITEM_ACHIEVEMENTS] = new Rectangle(menuItems[ITEM_PLAY], 0, MainCanvas.ORANGE_BUTTON_H + MainCanvas.ORANGE_BUTTON_OFFSET);
			menuItems[3] = new Rectangle(menuItems[ITEM_ACHIEVEMENTS], 0, MainCanvas.ORANGE_BUTTON_H + MainCanvas.ORANGE_BUTTON_OFFSET);
			menuItems[ITEM_INSTRUCTIONS] = new Rectangle(menuItems[3], 0, MainCanvas.ORANGE_BUTTON_H + MainCanvas.ORANGE_BUTTON_OFFSET);

			// Idle positions record the resting places that the later animate calls move each
			// button toward.
			menuItems[ITEM_INSTRUCTIONS].setIdlePosition((WIDTH_L >> 1) - (MainCanvas.ORANGE_BUTTON_W >> 1), menuItems[ITEM_INSTRUCTIONS].y);
			menuItems[ITEM_PLAY].setIdlePosition((WIDTH_L >> 1) - (MainCanvas.ORANGE_BUTTON_W >> 1), menuItems[ITEM_PLAY].y);
			menuItems[ITEM_ACHIEVEMENTS].setIdlePosition((WIDTH_L >> 1) - (MainCanvas.ORANGE_BUTTON_W >> 1), menuItems[ITEM_ACHIEVEMENTS].y);
			menuItems[3].setIdlePosition((WIDTH_L >> 1) - (MainCanvas.ORANGE_BUTTON_W >> 1), menuItems[3].y);
		} else {
			// The three-button layout used once a Facebook post is recorded, stacked with the same
			// step as the four-button one.
			menuItems[ITEM_PLAY] = new Rectangle((WIDTH_L >> 1) - (MainCanvas.ORANGE_BUTTON_W >> 1), MainCanvas.ORANGE_BUTTON_H >> 1, MainCanvas.ORANGE_BUTTON_W, MainCanvas.ORANGE_BUTTON_H);
			menuItems[ITEM_ACHIEVEMENTS] = new Rectangle(menuItems[ITEM_PLAY], 0, MainCanvas.ORANGE_BUTTON_H + MainCanvas.ORANGE_BUTTON_OFFSET);
			menuItems[ITEM_INSTRUCTIONS] = new Rectangle(menuItems[ITEM_ACHIEVEMENTS], 0, MainCanvas.ORANGE_BUTTON_H + MainCanvas.ORANGE_BUTTON_OFFSET);
			// This is the baseline for the rank line: the centre of the slot one step below
			// Instructions. For example, Instructions at y 290 with ORANGE_BUTTON_H 100 and
			// ORANGE_BUTTON_OFFSET 20 gives 290 + 50 + 120 = 460.
			achievTextCharY = menuItems[ITEM_INSTRUCTIONS].y + (MainCanvas.ORANGE_BUTTON_H >> 1) + MainCanvas.ORANGE_BUTTON_H + MainCanvas.ORANGE_BUTTON_OFFSET;

			menuItems[ITEM_INSTRUCTIONS].setIdlePosition((WIDTH_L >> 1) - (MainCanvas.ORANGE_BUTTON_W >> 1), menuItems[ITEM_INSTRUCTIONS].y);
			menuItems[ITEM_PLAY].setIdlePosition((WIDTH_L >> 1) - (MainCanvas.ORANGE_BUTTON_W >> 1), menuItems[ITEM_PLAY].y);
			menuItems[ITEM_ACHIEVEMENTS].setIdlePosition((WIDTH_L >> 1) - (MainCanvas.ORANGE_BUTTON_W >> 1), menuItems[ITEM_ACHIEVEMENTS].y);
		}

		// The title is released from the divider, the background divider goes to y 0, and the
		// title slides on by the height of sprite 20.
		MainCanvas.lockTitleOnDivider = false;

		MainCanvas.moveBgDividerToY(0);
		MainCanvas.moveTitleOn(Resources.resSprsH[20]);

		// Key 0 sits at the bottom right of the full canvas width and key 1 at the bottom left,
		// both sized like sprite 0 and inset by GREEN_BUTTON_OFFSET. Only key 1 is drawn in menu
		// mode.
		menuSoftKeyItems[0] = new Rectangle(MainCanvas.WIDTH - MainCanvas.GREEN_BUTTON_OFFSET - Resources.resSprsW[0], HEIGHT_L - MainCanvas.GREEN_BUTTON_OFFSET - Resources.resSprsH[0], Resources.resSprsW[0], Resources.resSprsH[0]);
		menuSoftKeyItems[0].setIdlePosition(menuSoftKeyItems[0].x, menuSoftKeyItems[0].y);
		menuSoftKeyItems[1] = new Rectangle(MainCanvas.GREEN_BUTTON_OFFSET, HEIGHT_L - MainCanvas.GREEN_BUTTON_OFFSET - Resources.resSprsH[0], Resources.resSprsW[0], Resources.resSprsH[0]);
		menuSoftKeyItems[1].setIdlePosition(menuSoftKeyItems[1].x, menuSoftKeyItems[1].y);
		// The strip starts 72 pixels right of key 1's x, e.g. offset 10 gives x 82. It is
		// vertically centred on key 0's row, so both keys share one line.
		podkladMince = new Rectangle(menuSoftKeyItems[1].getIdlePositionX() + 80 - 8, menuSoftKeyItems[0].getIdlePositionY() + (menuSoftKeyItems[0].height >> 1) - (Resources.resSprsH[17] >> 1), 160, Resources.resSprsH[17]);
		podkladMince.setIdlePosition(podkladMince.x, podkladMince.y);

		podkladMince.animateFromDownOutScreen();

		// The section divider sits its own thickness plus one pixel above the soft-key row;
		// SECTION_DIVIDER_Y exposes that y to MainCanvas.
		MainCanvas.horizontal_divider_rect = new Rectangle(0, menuSoftKeyItems[0].getIdlePositionY() - 1 - MainCanvas.SECTION_DIVIDER_W, MainCanvas.WIDTH, MainCanvas.SECTION_DIVIDER_W);

		MainCanvas.SECTION_DIVIDER_Y = MainCanvas.horizontal_divider_rect.y;

		mc.moveSectionDividerFromOutToMiddle();

		// The buttons slide in from the left; update watches Play's animation to know when the
		// entrance has ended.
		menuItems[ITEM_INSTRUCTIONS].animateFromLeftOutScreen();
		menuItems[ITEM_PLAY].animateFromLeftOutScreen();
		menuItems[ITEM_ACHIEVEMENTS].animateFromLeftOutScreen();

		if (menuItems.length >= 4) {
			menuItems[3].animateFromLeftOutScreen();
		}
		menuSoftKeyItems[1].animateFromDownOutScreen();
		// The selector glides to Play, matching the initial selectedMenuItem.
		MainCanvas.selector.moveOnDDAtoIdlePos(menuItems[ITEM_PLAY]);

		mc.moveDividerBack();

		try {
			quitCharArr = Resources.resTexts[0].getHashedString("QUIT").toCharArray();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Unlike menuSoftKeyItems, the right quit key is placed against WIDTH_L, so both quit keys
		// stay inside the left area.
		quitSoftKeyItems[0] = new Rectangle(WIDTH_L - MainCanvas.GREEN_BUTTON_OFFSET - Resources.resSprsW[0], HEIGHT_L - MainCanvas.GREEN_BUTTON_OFFSET - Resources.resSprsH[0], Resources.resSprsW[0], Resources.resSprsH[0]);
		quitSoftKeyItems[0].setIdlePosition(quitSoftKeyItems[0].x, quitSoftKeyItems[0].y);
		quitSoftKeyItems[1] = new Rectangle(MainCanvas.GREEN_BUTTON_OFFSET, HEIGHT_L - MainCanvas.GREEN_BUTTON_OFFSET - Resources.resSprsH[0], Resources.resSprsW[0], Resources.resSprsH[0]);
		quitSoftKeyItems[1].setIdlePosition(quitSoftKeyItems[1].x, quitSoftKeyItems[1].y);
		// The box is as wide as the QUIT text and four lines tall; paint draws the text two lines
		// above its centre.
		textArea = new Rectangle(WIDTH2_L - (mc.mainFont.stringWidth(quitCharArr) >> 1), HEIGHT2_L - mc.mainFont.getHeight(), mc.mainFont.stringWidth(quitCharArr), mc.mainFont.getHeight() * 4);
		textArea.setIdlePosition(textArea.x, textArea.y);
		if (MainCanvas.showTrace) {
			tr("level: " + Levels.currentLevel);
		}

		// Only the delay timer starts here. fireTimer starts the change-side timer when the delay
		// ends, and the standing and wait-out timers are armed from fireTimer and update.
		tienAnimationDelay = new Timer(TIME_ANIMATION_DELAY, this, TIMER_ANIMATION_DELAY);
		tienTimerStanding = new Timer(Common.getRandomUIntInRange(1000, 3000), this, TIMER_STANDING);
		tienTimerChangeSide = new Timer(Common.getRandomUIntInRange(4000, 10000), this, TIMER_CHANGING_SIDE);
		tienTimerWaitingOut = new Timer(7000, this, TIMER_WAIT_OUT);

		tienAnimationDelay.start();
		// The image starts just beyond the left edge, moving right.
		tienCenterX = -Resources.resImgsW[214];
		tienMoving = true;

		SoundManager.playSfx(R.raw.pruchod_stinu1);

		// Menu music is started only when arriving from the languages or the game screen.
		if (from == MainCanvas.SCREEN_LANGUAGES || from == MainCanvas.SCREEN_GAME) {
			MainCanvas.soundManager.Play(Sounds.SOUND_MENU_MUSIC, -1);
		}

		// Blinking starts in phase 2, so the badge first appears dimmed.
		if (rankCompleted || menuItems.length >= 4 || MainCanvas.sheriffNoti1 || MainCanvas.sheriffNoti2) {
			blinkCounter = new Timer(150, this, TIMER_BLINK_COUNTER);
			blinkCounter.start();
			skipCoinsDraw = 2;
		}

		// The banner is centred in the right area, then offset by DIVIDER_VALID_X, because
		// quit-mode paint draws without translating.
		superDogImage = Resources.createImage(Resources.graphicsDisplayDir + "banner_en.png");
		superDogBanner = new Rectangle(WIDTH2_R - superDogImage.getWidth() / 2 + MainCanvas.DIVIDER_VALID_X, HEIGHT2_R - superDogImage.getHeight() / 2, superDogImage.getWidth(), superDogImage.getHeight());

		startingAnimation = true;

		System.gc();
		MainCanvas.logHeap("[ScreenMainMenu 2]");
	}

	/**
	 * True when the reward minus what slot it has already spent covers the price. For example,
	 * reward 5000, spent 1200 and price 3500 give 3800 >= 3500.
	 */
	private boolean hasMoneyForUpgrade(int reward, int[] moneySpentForBuying, int it, int weapon, int upgradeLevel) {
		return reward - moneySpentForBuying[it] >= ShopController.weaponsPrices[weapon][upgradeLevel];
	}

	/**
	 * Type 2 is buyable from level 2 on. Any other type is buyable when a level below the given
	 * one starts with that weapon type. Level 0 runs no loop and returns false, and the trailing
	 * switch returns canBuy for every type.
	 */
	public boolean canBuyWeapon(int type, int level) {
		boolean canBuy = false;
		for (int i = 0; i < level; i++) {
			if (type == 2) {
				if (level >= 2) {
					canBuy = true;
					break;
				}
			} else if (Levels.getStartingWeaponTypeForLevel(i) == type) {
				canBuy = true;
				break;
			}
		}
		switch (type) {
		default:
			return canBuy;
		}
	}

	/**
	 * Maps a shop item (base or any of its three upgrades) to the weapon index used by
	 * getWeaponName. KOLT is 3, RUMCAJS 4 and PUSKA 5; unknown items give -1.
	 */
	public int getWeaponWeaponsDataType(int weaponType) {
		if (weaponType == ShopItemTypes.SIT_PALICA || weaponType == ShopItemTypes.SIT_PALICA_UP_1 || weaponType == ShopItemTypes.SIT_PALICA_UP_2 || weaponType == ShopItemTypes.SIT_PALICA_UP_3) {
			return 0;
		} else if (weaponType == ShopItemTypes.SIT_KAKTUS || weaponType == ShopItemTypes.SIT_KAKTUS_UP_1 || weaponType == ShopItemTypes.SIT_KAKTUS_UP_2 || weaponType == ShopItemTypes.SIT_KAKTUS_UP_3) {
			return 1;
		} else if (weaponType == ShopItemTypes.SIT_SEKERA || weaponType == ShopItemTypes.SIT_SEKERA_UP_1 || weaponType == ShopItemTypes.SIT_SEKERA_UP_2 || weaponType == ShopItemTypes.SIT_SEKERA_UP_3) {
			return 2;
		} else if (weaponType == ShopItemTypes.SIT_KOLT || weaponType == ShopItemTypes.SIT_KOLT_UP_1 || weaponType == ShopItemTypes.SIT_KOLT_UP_2 || weaponType == ShopItemTypes.SIT_KOLT_UP_3) {
			return 3;
		} else if (weaponType == ShopItemTypes.SIT_PUSKA || weaponType == ShopItemTypes.SIT_PUSKA_UP_1 || weaponType == ShopItemTypes.SIT_PUSKA_UP_2 || weaponType == ShopItemTypes.SIT_PUSKA_UP_3) {
			return 5;
		} else if (weaponType == ShopItemTypes.SIT_RUMCAJS || weaponType == ShopItemTypes.SIT_RUMCAJS_UP_1 || weaponType == ShopItemTypes.SIT_RUMCAJS_UP_2 || weaponType == ShopItemTypes.SIT_RUMCAJS_UP_3) {
			return 4;
		} else if (weaponType == ShopItemTypes.SIT_ROTACNAK || weaponType == ShopItemTypes.SIT_ROTACNAK_UP_1 || weaponType == ShopItemTypes.SIT_ROTACNAK_UP_2 || weaponType == ShopItemTypes.SIT_ROTACNAK_UP_3) {
			return 6;
		} else if (weaponType == ShopItemTypes.SIT_DVOJ_PISTOL || weaponType == ShopItemTypes.SIT_DVOJ_PISTOL_UP_1 || weaponType == ShopItemTypes.SIT_DVOJ_PISTOL_UP_2 || weaponType == ShopItemTypes.SIT_DVOJ_PISTOL_UP_3) {
			return 7;
		} else if (weaponType == ShopItemTypes.SIT_MOLOTOV || weaponType == ShopItemTypes.SIT_MOLOTOV_UP_1 || weaponType == ShopItemTypes.SIT_MOLOTOV_UP_2 || weaponType == ShopItemTypes.SIT_MOLOTOV_UP_3) {
			return 8;
		}
		return -1;
	}

	/**
	 * Returns the text key for weapon indices 0 to 8 and null for anything else.
	 */
	public static String getWeaponName(int type) {
		String name = null;

		switch (type) {
		case 0:
			name = "PALICA";
			break;

		case 1:
			name = "KAKTUS";
			break;

		case 2:
			name = "SEKERA";
			break;

		case 3:
			name = "KOLT";
			break;

		case 4:
			name = "RUMCAJS";
			break;

		case 5:
			name = "PUSKA";
			break;

		case 6:
			name = "ROTACNAK";
			break;

		case 7:
			name = "DVOJPISTOL";
			break;

		case 8:
			name = "MOLOTOV";
			break;
		}

		return name;
	}

	/**
	 * For example, (3, 2) gives "KOLT 2"; an unknown type yields "null 2" through string
	 * concatenation.
	 */
	public static String getWeaponNameWithLevel(int type, int level) {
		return "" + getWeaponName(type) + ' ' + level;
	}

	/**
	 * Must be called after coins change elsewhere, since paint only draws the cached characters.
	 */
	public void reloadCoinsAmount() {
		coinsTextChar = (Tools.addThousandsSeparator("" + mc.shopController.coins) + ' ').toCharArray();
	}

	/**
	 * The child ScreenEquip is hidden first, then dropped; the next beforeShow creates a new one.
	 */
	public void afterHide() {
		if (se != null) {
			se.afterHide();
		}

		se = null;
		briefingWindow = null;
		cancelImg = null;
		appRate = null;
		Resources.freeSprites(new int[] { 4, 18, 5, 0, 1, 2, 12, 17, 23 });
		Resources.freeImages(new int[] { 281, 173, 174, 214, 276, 310, 311, 312, 313, 314 });
	}

	public ScreenEquip getScreenEquip() {
		return se;
	}

	public void setScreenEquip(ScreenEquip se) {
		this.se = se;
	}

	/**
	 * Called after a screen switch from update. It does not touch mode or the entrance flags.
	 */
	public void resetFields() {
		changingEndAnimation = false;
		changingEndAnimationEnded = false;
		selectedMenuItem = ITEM_PLAY;
		selectedMenuSoftKeyItem = -1;
		pushedMenuItem = -1;
	}

	/**
	 * Tien timers and movement run only after TIMER_ANIMATION_DELAY has fired and image 214 is
	 * loaded; the delay and blink timers are ticked in every mode.
	 */
	public void update(long lastRunLenght) {
		if (tienAnimating && Resources.resImgs[214] != null) {
			if (tienTimerStanding != null) {
				tienTimerStanding.update();
			}
			if (tienTimerChangeSide != null) {
				tienTimerChangeSide.update();
			}
			if (tienTimerWaitingOut != null) {
				tienTimerWaitingOut.update();
			}

			// the shadow bobs along a half circle while crossing the screen
			if (tienMoving && !tienWaitingOut) {
				// angle runs 186, 192 and so on up to 354, then drops back to 180, so only the
				// lower half of the circle is used.
				angle += SIN_ANGLE_INC_SPEED;
				if (angle >= 360) {
					angle = 180;
				}
				circY = (float) (java.lang.Math.sin(Math.toRadians(angle)) * RADIUS);
				circX = (float) (java.lang.Math.cos(Math.toRadians(angle)) * RADIUS);
				if (!tienMovingToLeft) {
					tienCenterX += TIEN_SPEED;
				} else {
					tienCenterX -= TIEN_SPEED;
				}

				// On leaving either side the image jumps to just beyond the opposite side and
				// pauses for the wait-out timer. For example, with image width 100 and WIDTH 800,
				// x 904 wraps to -100, and x -104 wraps to 900.
				if (tienCenterX < -Resources.resImgsW[214]) {
					tienCenterX = MainCanvas.WIDTH + Resources.resImgsW[214];
					tienMovingToLeft = true;
					tienTimerWaitingOut.reset(7000, this, TIMER_WAIT_OUT);
					tienTimerWaitingOut.start();
					tienWaitingOut = true;
				}
				if (tienCenterX > MainCanvas.WIDTH + Resources.resImgsW[214]) {
					tienCenterX = -Resources.resImgsW[214];
					tienMovingToLeft = false;
					tienTimerWaitingOut.reset(7000, this, TIMER_WAIT_OUT);
					tienTimerWaitingOut.start();
					tienWaitingOut = true;
				}
			}
		}

		// Ticked only while rank is completed or the Facebook button shows. If only a sheriff flag
		// started the timer, the phase stays at 2.
		if ((rankCompleted || menuItems.length >= 4) && blinkCounter != null) {
			blinkCounter.update();
		}

		if (tienAnimationDelay != null) {
			tienAnimationDelay.update();
		}

		if (mode == MODE_MAIN_MENU) {
			MainCanvas.selector.update();

			if (se != null) {
				se.update(lastRunLenght);
			}

			// Both flags are needed: the choice is made on key release, but the switch waits until
			// Play's exit animation has finished. The return also skips the animation updates
			// below.
			if (changingEndAnimation && changingEndAnimationEnded) {
				if (selectedMenuItem == ITEM_PLAY)
					mc.setActiveScreen(MainCanvas.SCREEN_LOADING, null);
				else if (selectedMenuItem == ITEM_INSTRUCTIONS) {
					mc.setActiveScreen(MainCanvas.SCREEN_INSTRUCTIONS, null);
					MainCanvas.selector.moveOnDDAto(WIDTH_L + WIDTH2_L, HEIGHT2_L);
				} else if (selectedMenuItem == ITEM_ACHIEVEMENTS) {
					mc.setActiveScreen(MainCanvas.SCREEN_ACHIEVEMENTS, null);
				} else if (selectedMenuItem == -1 && selectedMenuSoftKeyItem != -1) {
					if (selectedMenuSoftKeyItem == 1)
						mc.setActiveScreen(MainCanvas.SCREEN_PREMIUM, null);
				}

				resetFields();

				return;
			}

			// Runs once per entrance. From level 7 an AppRate prompt is set up with localized
			// texts, falling back to built-in English when the message key is missing or empty; it
			// needs 20 launches and 5 days. At level 3 the Facebook window opens unless it was
			// already shown or a post was recorded.
			if (startingAnimation && startingAnimationEnded) {
				AlertDialog.Builder builder;
				if (Levels.currentLevel >= 7) {
					try {
						if (Resources.resTexts[0].getHashedString("APPRATE_MESSAGE") == null || Resources.resTexts[0].getHashedString("APPRATE_MESSAGE").equals("")) {
							throw new Throwable();
						}
						builder = new AlertDialog.Builder(InlogicMidletActivity.DEFAULT_ACTIVITY).setMessage(Resources.resTexts[0].getHashedString("APPRATE_MESSAGE")).setPositiveButton(Resources.resTexts[0].getHashedString("APPRATE_POS_BUTTON"), null).setNegativeButton(Resources.resTexts[0].getHashedString("APPRATE_NEG_BUTTON"), null).setNeutralButton(Resources.resTexts[0].getHashedString("APPRATE_NEU_BUTTON"), null);
					} catch (Throwable th) {
						builder = new AlertDialog.Builder(InlogicMidletActivity.DEFAULT_ACTIVITY).setMessage("If you enjoy Zombies and Guns, please take a moment to rate it. Thanks for your support!").setPositiveButton("Yeaaah! :)", null).setNegativeButton("No :'(", null).setNeutralButton("Maybe later?", null);
					}

					appRate = new AppRate(InlogicMidletActivity.DEFAULT_ACTIVITY);
					appRate.setShowIfAppHasCrashed(false);
					appRate.setCustomDialog(builder);
					appRate.setMinLaunchesUntilPrompt(20);
					appRate.setMinDaysUntilPrompt(5);
					// Android dialogs must be created on the UI thread, so the AppRate start is
					// posted there.
					InlogicMidletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
						public void run() {
							if (appRate.wasForced()) {
								appRate.init();
							} else {
								appRate.initNow();
							}
						}
					});
				} else if (Levels.currentLevel == 3 && (!fbShown && !MainCanvas.fbWasPosted() && !MainCanvas.fbShowed)) {
					fbShown = true;
					prepareFbWindow(FACEBOOK_NORMAL_WINDOW, null);
					mode = MODE_FB;
					MainCanvas.fbShowed = true;
				}

				startingAnimation = false;
				startingAnimationEnded = false;
			}

			// Play's rectangle stands for all buttons: its animation ending marks both the
			// entrance and the exit as finished.
			if (changingEndAnimation && menuItems[ITEM_PLAY] != null) {
				if (menuItems[ITEM_PLAY].animationEnded()) {
					changingEndAnimationEnded = true;
				}
			}
			if (startingAnimation && menuItems[ITEM_PLAY] != null) {
				if (menuItems[ITEM_PLAY].animationEnded()) {
					startingAnimationEnded = true;
				}
			}

			if (menuItems != null)
				for (int i = 0; i < menuItems.length; i++) {
					menuItems[i].updateAnimations();
				}
			for (int i = 0; i < menuSoftKeyItems.length; i++) {
				menuSoftKeyItems[i].updateAnimations();
			}
			podkladMince.updateAnimations();
			MainCanvas.horizontal_divider_rect.updateAnimations();
		} else if (mode != MODE_QUIT) {
			if (mode == MODE_FB || mode == MODE_FB_ERROR || mode == MODE_FB_SUCCESS) {
				MainCanvas.selector.update();
			}
		}
		repaint();
	}

	/**
	 * The menu and Facebook modes share the whole menu drawing; the Facebook modes add fade,
	 * window and selector on top. Quit mode draws its own text, keys and banner.
	 */
	public void paint(Graphics g) {
		try {
			Tools.setFullClip(g);
			if (mode == MODE_MAIN_MENU || mode == MODE_FB || mode == MODE_FB_ERROR || mode == MODE_FB_SUCCESS) {

				// ---------- menu items ----------
				for (int i = 0; i < menuItems.length; i++) {
					if (menuItems[i] == null) {
						continue;
					}

					// Skins by button: Play uses sprite 18, or 5 when pushed; Achievements uses 4,
					// or 5; Instructions always uses 5; the Facebook button always uses 23.
					switch (i) {
					case ITEM_PLAY:
						if (i == pushedMenuItem) {
							Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], menuItems[i]);
						} else {
							Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[18], menuItems[i]);
						}
						break;

					case ITEM_ACHIEVEMENTS:
						if (i == pushedMenuItem) {
							Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], menuItems[i]);
						} else {
							Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[4], menuItems[i]);
						}
						break;

					case ITEM_INSTRUCTIONS:
						if (i == pushedMenuItem) {
							Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], menuItems[i]);
						} else {
							Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], menuItems[i]);
						}
						break;

					case 3:
						if (i == pushedMenuItem) {
							Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[23], menuItems[i]);
						} else {
							Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[23], menuItems[i]);
						}
						break;
					}
				}

				if (menuItems[ITEM_PLAY] != null) {
					if (pushedMenuItem == ITEM_PLAY) {
						menuItems[ITEM_PLAY].drawSpriteInCenter(g, 12, Sprite.TRANS_NONE);
					} else {
						menuItems[ITEM_PLAY].drawSpriteInCenter(g, 2, Sprite.TRANS_NONE);
					}
				}

				if (menuItems[ITEM_INSTRUCTIONS] != null) {
					if (pushedMenuItem == ITEM_INSTRUCTIONS) {
						menuItems[ITEM_INSTRUCTIONS].drawSpriteInCenter(g, 12, 1);
					} else {
						menuItems[ITEM_INSTRUCTIONS].drawSpriteInCenter(g, 2, 1);
					}
				}

				if (menuItems[ITEM_ACHIEVEMENTS] != null) {
					menuItems[ITEM_ACHIEVEMENTS].drawImageInCenter(g, 310);
				}

				// The Facebook button gets icon 314 and, from level 3, badge image 174 inset 6
				// pixels from its bottom right corner, dimmed on blink phase 2.
				if (menuItems.length >= 4 && menuItems[3] != null) {
					menuItems[3].drawImageInCenter(g, 314);

					if (Levels.currentLevel >= 3) {
						if (skipCoinsDraw != 2) {
							menuItems[3].drawImageInRBWithOffset(g, 174, -6, -6);
						} else {
							g.setAlpha(127);
							menuItems[3].drawImageInRBWithOffset(g, 174, -6, -6);
							g.setAlpha(255);
						}
					}
				}

				if ((rankCompleted || MainCanvas.sheriffNoti1 || MainCanvas.sheriffNoti2)) {
					if (menuItems[ITEM_ACHIEVEMENTS] != null) {
						if (skipCoinsDraw != 2) {
							menuItems[ITEM_ACHIEVEMENTS].drawImageInRBWithOffset(g, 174, -6, -6);
						} else {
							g.setAlpha(127);
							menuItems[ITEM_ACHIEVEMENTS].drawImageInRBWithOffset(g, 174, -6, -6);
							g.setAlpha(255);
						}
					}
				}

				// Only the three-button layout draws the rank line. The text is right-aligned and
				// the icon left-aligned so the pair is centred on Achievements; for example,
				// centre 240 and width 200 put the icon at 140 and the text's end at 340.
				if (menuItems.length < 4 && menuItems[ITEM_ACHIEVEMENTS] != null) {
					mc.mainFont.drawString(g, achievTextCharArr, menuItems[ITEM_ACHIEVEMENTS].getCenterX() + achievTextWithIconW / 2, achievTextCharY, Graphics.RIGHT | Graphics.BOTTOM);

					g.drawImage(icon, menuItems[ITEM_ACHIEVEMENTS].getCenterX() - achievTextWithIconW / 2, achievTextCharY, Graphics.LEFT | Graphics.BOTTOM);
				}

				// ---------- /menu items ----------

				/*
				 * ---------- Draw horizontal divider on the bottom of the screen ----------
				 */
				mc.paintHorizonstalSectionDivider(g);
				/*
				 * ---------- /Draw horizontal divider on the bottom of the screen ----------
				 */

				/*
				 * ---------- Draw button with coins ----------
				 */
				if (pushedSoftItem == 1) {
					// The pushed coins key is image 173; otherwise MainCanvas draws the key with
					// its flare.
					menuSoftKeyItems[1].drawImageInML(g, 173);
				} else {
					MainCanvas.drawCoinsButtonWithFlare(g, menuSoftKeyItems[1], false);
				}

				Rendering2D.paintImageFromSkin3H(g, Resources.resSprs[17], podkladMince);

				// The balance is right-aligned on the strip and the coin image sits one space
				// width in from its left edge, both centred vertically.
				mc.mainFont.drawString(g, coinsTextChar, podkladMince.getRight(), podkladMince.getCenterY(), Graphics.RIGHT | Graphics.BOTTOM);
				g.drawImage(Resources.resImgs[174], podkladMince.x + spaceCharWidth, podkladMince.getCenterY() - (Resources.resImgsH[174] >> 1), 0);
				/*
				 * ---------- /Draw button with coins ----------
				 */
				g.translate(MainCanvas.DIVIDER_VALID_X, 0);
				// The translate around this call lets se paint in its own coordinates from
				// DIVIDER_VALID_X; undoing it right after keeps the tien image and overlays in
				// screen coordinates.
				if (se != null) {
					se.paint(g);
				}
				g.translate(-MainCanvas.DIVIDER_VALID_X, 0);

				// The Facebook overlay is drawn after se so it covers both areas.
				if (mode == MODE_FB || mode == MODE_FB_ERROR || mode == MODE_FB_SUCCESS) {
					MainCanvas.paintFade(g);
					paintBriefingWindow(g);
					MainCanvas.selector.paint(g);
				}
			} else if (mode == MODE_QUIT) {
				// Each quit key uses sprite 1 when pushed and sprite 0 otherwise; the right key
				// shows frame 2 and the left key frame 3.
				mc.mainFont.drawString(g, quitCharArr, textArea.getCenterX(), textArea.getCenterY() - mc.mainFont.getHeight() * 2, Graphics.BASELINE | Graphics.TOP);
				if (pushedSoftQuitItem == 0) {
					Resources.resSprs[1].setFrame(2);
					Resources.resSprs[1].setPosition(quitSoftKeyItems[0].x, quitSoftKeyItems[0].y);
					Resources.resSprs[1].paint(g);
				} else {
					Resources.resSprs[0].setFrame(2);
					Resources.resSprs[0].setPosition(quitSoftKeyItems[0].x, quitSoftKeyItems[0].y);
					Resources.resSprs[0].paint(g);
				}
				if (pushedSoftQuitItem == 1) {
					Resources.resSprs[1].setFrame(3);
					Resources.resSprs[1].setPosition(quitSoftKeyItems[1].x, quitSoftKeyItems[1].y);
					Resources.resSprs[1].paint(g);
				} else {
					Resources.resSprs[0].setFrame(3);
					Resources.resSprs[0].setPosition(quitSoftKeyItems[1].x, quitSoftKeyItems[1].y);
					Resources.resSprs[0].paint(g);
				}
				if (superDogBanner != null && superDogImage != null) {
					superDogBanner.drawImageInCenter(g, superDogImage);
				}
			}

			Tools.setFullClip(g);
			// The tien image is skipped in the Facebook modes and needs se, because its base line
			// is the bottom of se.backgroundRect. When moving left it is mirrored through
			// drawRegion.
			if (Resources.resImgs[214] != null && se != null && (mode != MODE_FB && mode != MODE_FB_ERROR && mode != MODE_FB_SUCCESS)) {
				if (!tienMovingToLeft) {
					if (se != null && se.backgroundRect != null) {
						g.drawImage(Resources.resImgs[214], tienCenterX, (se.backgroundRect.getBottom() - Resources.resImgsH[214]) + tienBottomYOffset + (int) circY, 0);
					}
				} else {
					if (se != null && se.backgroundRect != null) {
						g.drawRegion(Resources.resImgs[214], 0, 0, Resources.resImgsW[214], Resources.resImgsH[214], Sprite.TRANS_MIRROR, tienCenterX, (se.backgroundRect.getBottom() - Resources.resImgsH[214]) + tienBottomYOffset + (int) circY, 0);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public void repaint() {
	}

	/**
	 * Geometry is built twice. A first pass uses a base height to size the text area; the second
	 * pass uses the wrapped text height to set the final window and place the buttons. English
	 * defaults stay if a text lookup throws.
	 */
	public final void prepareFbWindow(int type, String additionalText) {
		fbWindowType = type;
		// For example, WIDTH 800 gives a margin of 16 and a window width of 768.
		briefWindowOffset = MainCanvas.WIDTH / 50;
		int briefWindowW = MainCanvas.WIDTH - briefWindowOffset * 2;
		// The base body height scales with the screen, e.g. HEIGHT 1280 gives 545.
		int briefWindowH = MainCanvas.HEIGHT * 500 / 1173;
		final int topPartBriefWindowH = 78;
		briefingWindow = new Rectangle(briefWindowOffset, MainCanvas.HEIGHT2 - briefWindowH / 2 + topPartBriefWindowH, briefWindowW, briefWindowH + topPartBriefWindowH);
		briefingWindowTop = new Rectangle(briefingWindow);
		briefingWindowTop.y = MainCanvas.HEIGHT2 - briefWindowH / 2;
		briefingWindowTop.height = topPartBriefWindowH;
		String text = "";
		topFbWindowText = "FACEBOOK FRIENDLY".toCharArray();
		rewardText = "REWARD 4000 ".toCharArray();
		try {
			if (type == FACEBOOK_NORMAL_WINDOW) {
				text = Resources.resTexts[0].getHashedString("FB_INFO");
			} else if (type == FACEBOOK_ERROR_WINDOW) {
				if (additionalText != null) {
					text = Resources.resTexts[0].getHashedString("FB_ERROR") + ": " + additionalText;
				} else {
					text = Resources.resTexts[0].getHashedString("FB_ERROR");
				}
			} else if (type == FACEBOOK_SUCESS_WINDOW) {
				text = Resources.resTexts[0].getHashedString("FB_SUCESS");
			}
			sendingText = Resources.resTexts[0].getHashedString("SENDING").toCharArray();
			topFbWindowText = Resources.resTexts[0].getHashedString("FB_TOP").toCharArray();
			rewardText = (Resources.resTexts[0].getHashedString("FB_REWARD") + " 4000 ").toCharArray();
		} catch (Throwable th) {
		}

		// Only the normal window offers the 4000-coin reward line.
		if (type == FACEBOOK_ERROR_WINDOW || type == FACEBOOK_SUCESS_WINDOW) {
			rewardText = null;
		}

		// The text takes the right two thirds of the window; the remaining left part becomes
		// faceImageArea.
		briefingTextAreaWidth = briefingWindow.width * 2 / 3;
		briefingTextArea = new Rectangle(briefingWindow.width - briefingTextAreaWidth - briefingTextAreaOffset, briefingWindow.y, briefingTextAreaWidth, briefingWindow.height);
		briefingTextArea.setIdlePosition(briefingTextArea.x, briefingTextArea.y);

		textPT = new PreparedText(mc.mainFont);
		textPT.prepareText(text, briefingTextArea.width);

		int textH = textPT.getTextHeight();
		int mainOffsetTextual = MainCanvas.HEIGHT / 80;
		int errorButtonW = mc.mainFont.charsWidth(okText, 0, okText.length) + mainOffsetTextual * 12;
		int buttonH = mc.mainFont.getHeight() + mainOffsetTextual * 4;
		int buttonHWithOffset = buttonH + 20;
		// For example, text height 300 with font height 40 and HEIGHT 800 gives mainOffsetTextual
		// 10, buttonH 80 and windowH 24 + 300 + 100 = 424. That is above the minimum of 340, so
		// 424 stays.
		int windowH = briefingTextAreaOffset * 6 + textH + buttonHWithOffset;

		if (windowH < MainCanvas.HEIGHT * 500 / 1173) {
			windowH = MainCanvas.HEIGHT * 500 / 1173;
		}

		briefingWindowTop.height = topPartBriefWindowH;
		briefingWindow.height = windowH + topPartBriefWindowH;
		// The body is centred, then moved down 39 (half of the 78-pixel top strip), so the whole
		// span from the strip's top to the body's bottom is centred on HEIGHT2.
		briefingWindow.y = MainCanvas.HEIGHT2 - (briefingWindow.height >> 1) + 39;
		briefingWindowTop.y = briefingWindow.y - topPartBriefWindowH;

		faceImageArea = new Rectangle(briefingWindow.x, briefingWindow.y, briefingWindow.width - briefingTextArea.width, briefingWindow.height);
		faceImageArea.setIdlePosition(faceImageArea.x, faceImageArea.y);

		// The text area starts 20 below the body's top and ends above the button row.
		briefingTextArea = new Rectangle(briefingWindow.width - briefingTextAreaWidth - briefingTextAreaOffset, briefingWindow.y + 20, briefingTextAreaWidth, windowH - buttonHWithOffset);
		briefingTextArea.setIdlePosition(briefingTextArea.x, briefingTextArea.y);

		okButtonPressed = false;

		// The OK button sits 20 pixels in from the body's bottom right corner, and its width is
		// the OK text plus twelve offsets.
		textualOkButton = new Rectangle(briefingWindow.getIdlePositionX() + briefingWindow.width - errorButtonW - 20, briefingWindow.y + briefingWindow.height - 20 - buttonH, errorButtonW, buttonH);
		textualOkButton.setIdlePosition(textualOkButton.x, textualOkButton.y);

		MainCanvas.selector.unPush();
		MainCanvas.selector.moveOnDDAtoIdlePos(textualOkButton);

		cancelImg = Resources.createImage(Resources.graphicsDisplayDir + "zrusit.png");
		// The cancel hit box is twice the image size in each direction and sits near the right of
		// the top strip; the image is drawn at its centre.
		noButton = new Rectangle(textualOkButton.getRight() - cancelImg.getWidth() * 2 + cancelImg.getWidth() / 2, briefingWindowTop.getCenterY() + 12 - cancelImg.getHeight() - cancelImg.getHeight() / 2, cancelImg.getWidth() * 2, cancelImg.getHeight() * 2);

		// The face image drawn in faceImageArea; afterHide frees it.
		Resources.loadImage(281);
	}

	private final void paintBriefingWindow(Graphics g) {
		if (skinBrown == null) {
			skinBrown = Resources.resSprs[5];
			skinBlue = Resources.resSprs[23];
		}

		// The body skin omits its top and the strip skin omits its bottom, so the two join into
		// one frame.
		Rendering2D.paintImageFromSkin3HVNoTop(g, skinBrown, briefingWindow);
		Rendering2D.paintImageFromSkin3HVNoBottom(g, skinBlue, briefingWindowTop);

		// ---------- textual ok button ----------
		if (textualOkButton != null && !doingFacebookStuff) {
			if (okButtonPressed) {
				Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], textualOkButton);
			} else {
				Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[13], textualOkButton);
			}
		}
		// ---------- /textual ok button ----------

		if (!doingFacebookStuff) {
			if (textualOkButton != null) {
				mc.mainFont.drawString(g, okText, textualOkButton.getCenterX(), textualOkButton.getCenterY(), Graphics.BASELINE | Graphics.BOTTOM);
			}
		} else {
			// While a Facebook call is pending, SENDING replaces OK, and the cancel image and
			// reward line are hidden.
			if (sendingText != null) {
				mc.mainFont.drawString(g, sendingText, textualOkButton.getCenterX(), textualOkButton.getCenterY(), Graphics.BASELINE | Graphics.BOTTOM);
			}
		}
		try {
			textPT.drawText(g, briefingTextArea, 0, Graphics.BASELINE | Graphics.BOTTOM);
		} catch (Exception e) {
		}
		int faceImg = 281;

		if (faceImageArea != null) {
			faceImageArea.drawImageInCenter(g, faceImg);
		}
		if (!doingFacebookStuff) {
			noButton.drawImageInCenter(g, cancelImg);
		}

		if (!doingFacebookStuff && rewardText != null) {
			// The reward text ends left of the coin image, which ends mainOffset*2 left of the OK
			// button.
			mc.mainFontBig.drawString(g, rewardText, textualOkButton.x - Resources.resImgsW[174] - mainOffset * 2, textualOkButton.getCenterY(), Graphics.RIGHT | Graphics.BOTTOM);
			g.drawImage(Resources.resImgs[174], textualOkButton.x - mainOffset * 2, textualOkButton.getCenterY(), Graphics.RIGHT | Graphics.BOTTOM);
		}

		briefingWindowTop.drawImageInBRWithOffset(g, Resources.resImgs[314], -670, 0);
		mc.mainFontBig.drawString(g, topFbWindowText, briefingWindowTop.getCenterX(), briefingWindowTop.getCenterY(), Graphics.BASELINE | Graphics.BOTTOM);
	}

	/**
	 * Presses only mark pushed visuals; every action happens in keyReleased.
	 */
	public void keyPressed(int keycode) {
		if (changingEndAnimation || doingFacebookStuff) {
			return;
		}
		if (mode == MODE_MAIN_MENU) {
			if (Keys.isActionGeneratedByKey(5, keycode)) {
				MainCanvas.selector.push();
				pushedMenuItem = selectedMenuItem;
			}
			if (Keys.isFKLeft(keycode)) {
				pushedSoftItem = 1;
			}
		} else if (mode == MODE_QUIT) {
			if (Keys.isFKLeft(keycode)) {
				pushedSoftQuitItem = 1;
			}

			if (Keys.isFKRight(keycode)) {
				pushedSoftQuitItem = 0;
			}
		}
	}

	/**
	 * Slides every menu part off screen for an exit; moveRectsFromOutLeft reverses it.
	 */
	public void moveRectsToOutLeft() {
		menuItems[ITEM_INSTRUCTIONS].animateToLeftOutScreen();
		menuItems[ITEM_PLAY].animateToLeftOutScreen();
		menuItems[ITEM_ACHIEVEMENTS].animateToLeftOutScreen();
		if (menuItems.length >= 4) {
			menuItems[3].animateToLeftOutScreen();
		}
		menuSoftKeyItems[1].animateToDownOutScreen();

		MainCanvas.moveTitleOut();

		podkladMince.animateToDownOutScreen();
	}

	public void moveRectsFromOutLeft() {
		menuItems[ITEM_INSTRUCTIONS].animateFromLeftOutScreen();
		menuItems[ITEM_PLAY].animateFromLeftOutScreen();
		menuItems[ITEM_ACHIEVEMENTS].animateFromLeftOutScreen();
		if (menuItems.length >= 4) {
			menuItems[3].animateFromLeftOutScreen();
		}
		menuSoftKeyItems[1].animateFromDownOutScreen();
		MainCanvas.selector.moveOnDDAtoIdlePos(menuItems[ITEM_PLAY]);

		MainCanvas.moveTitleOn(0);
		podkladMince.animateFromDownOutScreen();
	}

	/**
	 * Release performs the action. The action key opens the Facebook window for index 3 and
	 * otherwise starts the exit animation. The right soft key enters quit mode with an ad. The
	 * left soft key starts the coins exit toward the premium screen.
	 */
	public void keyReleased(int keycode) {
		if (changingEndAnimation || doingFacebookStuff) {
			return;
		}
		// Menu keys are ignored while se shows a reset window; the right soft key then reaches
		// se.closeResetWindow in a later branch.
		if (mode == MODE_MAIN_MENU && se != null && se.mode != ScreenEquip.MODE_RESET_ASK && se.mode != ScreenEquip.MODE_RESET_SURE) {
			if (Keys.isActionGeneratedByKey(5, keycode)) {
				if (selectedMenuItem != 3) {
					changingEndAnimation = true;
					MainCanvas.selector.unPush();
				}
				if (selectedMenuItem == ITEM_INSTRUCTIONS) {
					mc.moveSectionDividerOut();
					mc.moveDividerOut();
				} else if (selectedMenuItem == ITEM_PLAY) {
					mc.moveDividerOut();
					mc.moveSectionDividerOut();
				} else if (selectedMenuItem == ITEM_ACHIEVEMENTS) {
					mc.moveDividerOut();

					mc.moveSectionDividerOut();
				} else if (selectedMenuItem == 3) {
					prepareFbWindow(FACEBOOK_NORMAL_WINDOW, null);
					mode = MODE_FB;
				}

				if (selectedMenuItem != 3) {
					MainCanvas.moveBgDividerToY(-MainCanvas.bgDividerH);
					moveRectsToOutLeft();

					if (se != null) {
						se.moveRectsToOutRight();
					}
				}
				SoundManager.playSfx(R.raw.dialog2);
			}

			if (Keys.isFKRight(keycode)) {
				MainCanvas.getInstance().showAdMob((int) Tools.dpToPixels(WIDTH_L + 20), 0);
				mode = MODE_QUIT;
				SoundManager.playSfx(R.raw.dialog1);
			}

			if (Keys.isFKLeft(keycode)) {
				SoundManager.playSfx(R.raw.coins_select);
				changingEndAnimation = true;
				MainCanvas.selector.unPush();
				selectedMenuItem = -1;
				selectedMenuSoftKeyItem = 1;

				mc.moveDividerOut();

				moveRectsToOutLeft();

				if (se != null) {
					se.moveRectsToOutRight();
				}
			}
		} else if (mode == MODE_QUIT) {
			// In quit mode the right key returns to the menu and hides the ad, while the left key
			// ends the app.
			if (Keys.isFKRight(keycode)) {
				MainCanvas.getInstance().hideAdMob();
				mode = MODE_MAIN_MENU;
				SoundManager.playSfx(R.raw.dialog1);
			}

			if (Keys.isFKLeft(keycode)) {
				SoundManager.playSfx(R.raw.dialog2);
				X.quitApp();
			}
		} else if (mode != MODE_FB && mode != MODE_FB_ERROR && mode != MODE_FB_SUCCESS) {
			// This is reached in MODE_MAIN_MENU while se shows a reset window, because the first branch
			// excludes that case.
			if (se != null && (se.mode == ScreenEquip.MODE_RESET_ASK || se.mode == ScreenEquip.MODE_RESET_SURE) && Keys.isFKRight(keycode)) {
				se.closeResetWindow();
			}
		} else if (Keys.isFKRight(keycode)) {
			// The right soft key closes any Facebook window, but only the normal one records a
			// cancel event.
			if (mode == MODE_FB) {
				Tracking.trackFacebookWindowEvent("cancelled");
				mode = MODE_MAIN_MENU;
			} else {
				mode = MODE_MAIN_MENU;
			}
		}

		// Pushed soft-key visuals are cleared after every release, handled or not.
		pushedSoftQuitItem = -1;
		pushedSoftItem = -1;
	}

	/**
	 * Touches on buttons set the selection and then replay key presses through the canvas (18 for
	 * the coins key, 12 for buttons, -7 and 18 for the quit keys), so touch and keys share one
	 * release path. The coins key is tested first.
	 */
	public void pointerPressed(int x, int y, int id) {
		if (changingEndAnimation || doingFacebookStuff) {
			return;
		}
		MainCanvas.pressedFromTouch = true;

		// In the Facebook modes the whole screen belongs to the window, so nothing is passed to
		// se.
		if ((mode != MODE_FB && mode != MODE_FB_ERROR && mode != MODE_FB_SUCCESS) && x > MainCanvas.DIVIDER_VALID_X) {
			if (se != null) {
				se.pointerPressed(x - MainCanvas.DIVIDER_VALID_X, y, id);
			}
			pushedMenuItem = -1;
			return;
		}

		if (mode == MODE_MAIN_MENU) {
			if (menuSoftKeyItems[1].contains(x, y)) {
				pushedSoftItem = 1;
				mc.keyPressed(18);
			}

			else if (menuItems[ITEM_PLAY].contains(x, y)) {
				selectedMenuItem = ITEM_PLAY;
				pushedMenuItem = ITEM_PLAY;
				mc.keyPressed(12);

			} else if (menuItems[ITEM_INSTRUCTIONS].contains(x, y)) {
				selectedMenuItem = ITEM_INSTRUCTIONS;
				pushedMenuItem = ITEM_INSTRUCTIONS;
				mc.keyPressed(12);

			} else if (menuItems[ITEM_ACHIEVEMENTS].contains(x, y)) {
				selectedMenuItem = ITEM_ACHIEVEMENTS;
				pushedMenuItem = ITEM_ACHIEVEMENTS;
				mc.keyPressed(12);
			} else if (menuItems.length >= 4 && menuItems[3].contains(x, y)) {
				selectedMenuItem = 3;
				pushedMenuItem = 3;
				mc.keyPressed(12);
			}
		} else if (mode == MODE_QUIT) {
			if (quitSoftKeyItems[0].contains(x, y)) {
				pushedSoftQuitItem = 0;
				mc.keyPressed(-7);
			} else if (quitSoftKeyItems[1].contains(x, y)) {
				pushedSoftQuitItem = 1;
				mc.keyPressed(18);
			}
		}
	}

	public void pointerDragged(int x, int y, int id, int pointerSize) {
		if (changingEndAnimation || doingFacebookStuff) {
			return;
		}

		// Drags go only to se, shifted into its coordinates.
		if (x > MainCanvas.DIVIDER_VALID_X && se != null) {
			se.pointerDragged(x - MainCanvas.DIVIDER_VALID_X, y, id, pointerSize);
		}
	}

	public void pointerReleased(int x, int y, int id, int pointerSize) {
		if (changingEndAnimation || doingFacebookStuff) {
			return;
		}
		selectedMenuSoftKeyItem = -1;
		tr("ScreenMainMenu_Equip pointerReleased: " + x + ", " + y);
		MainCanvas.releasedFromTouch = true;

		// if ok button is active instead of standard softkeys
		if (mode == MODE_FB || mode == MODE_FB_ERROR || mode == MODE_FB_SUCCESS) {
			if (mode == MODE_FB) {
				if (noButton.contains(x, y)) {
					Tracking.trackFacebookWindowEvent("cancelled");
					mode = MODE_MAIN_MENU;
				} else if (textualOkButton.contains(x, y)) {
					Tracking.trackLevelFacebookEvent();
					Tracking.trackFacebookWindowEvent("confirmed");
					doFacebookStuff();
				}
			} else {
				mode = MODE_MAIN_MENU;
			}
		} else if (x > MainCanvas.DIVIDER_VALID_X) {
			if (mode == MODE_QUIT) {
				// A tap on the banner in quit mode opens its store page through an Android
				// ACTION_VIEW intent.
				if (superDogBanner.contains(x, y)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.superdog"));
					InlogicMidletActivity.DEFAULT_ACTIVITY.startActivity(browserIntent);
				}
			} else {
				if (se != null) {
					se.pointerReleased(x - MainCanvas.DIVIDER_VALID_X, y, id, pointerSize);
				}
			}
			pushedMenuItem = -1;
		} else if (Keys.isKeyPressed(-7)) {
			mc.keyReleased(-7);
		} else if (Keys.isKeyPressed(18)) {
			mc.keyReleased(18);
		} else if (Keys.isKeyPressed(12)) {
			mc.keyReleased(12);
		}
	}

	void tr(String st) {
	}

	public void fireTimer(int tag) {
		switch (tag) {
		// The first delay ends. tienMoving is already true from beforeShow, so the image starts
		// crossing at once.
		case TIMER_ANIMATION_DELAY:
			tienAnimating = true;
			tienTimerChangeSide.start();
			break;

		// Ends a pause started by TIMER_CHANGING_SIDE.
		case TIMER_STANDING:
			tienMoving = true;
			SoundManager.playSfx(R.raw.pruchod_stinu1);
			break;

		case TIMER_CHANGING_SIDE:
			// Even odds: either pause 500 to 2000 and reverse direction, or rearm for 2000 to
			// 6000. In the reversing branch the change-side timer stays stopped until the next
			// wait-out restarts it.
			if (Common.getRandomUInt(2) == 0) {
				tienTimerStanding.reset(Common.getRandomUIntInRange(500, 2000), this, TIMER_STANDING);
				tienTimerStanding.start();

				tienMovingToLeft = !tienMovingToLeft;
				tienMoving = false;
			} else {
				tienTimerChangeSide.reset(Common.getRandomUIntInRange(2000, 6000), this, TIMER_CHANGING_SIDE);
				tienTimerChangeSide.start();
			}
			break;

		// After the off-screen pause the image resumes, and the change-side timer is armed again.
		case TIMER_WAIT_OUT:
			tienMoving = true;
			SoundManager.playSfx(R.raw.pruchod_stinu1);

			tienWaitingOut = false;
			tienTimerChangeSide.reset(Common.getRandomUIntInRange(2000, 6000), this, TIMER_CHANGING_SIDE);
			tienTimerChangeSide.start();
			break;

		case TIMER_BLINK_COUNTER:
			blinkCounter.reset(150, this, TIMER_BLINK_COUNTER);
			blinkCounter.start();
			// Phase 0 is left as is, so only a blink started at 2 alternates.
			if (skipCoinsDraw == 1) {
				skipCoinsDraw = 2;
			} else if (skipCoinsDraw == 2) {
				skipCoinsDraw = 1;
			}
			break;
		}
	}

	/**
	 * The Facebook SDK holds a current access token only after a login.
	 */
	public boolean isLoggedIn() {
		return AccessToken.getCurrentAccessToken() != null;
	}

	/**
	 * Input is locked first. With a token the post goes out directly; otherwise a login callback
	 * is registered on the shared callbackManager and publish permission is requested. Results
	 * arrive later through that manager.
	 */
	private void doFacebookStuff() {
		System.out.println("doFacebookStuff");
		doingFacebookStuff = true;
		if (isLoggedIn()) {
			System.out.println("doFacebookStuff 1");
			postFacebook();
		} else {
			System.out.println("doFacebookStuff 2");
			LoginManager.getInstance().registerCallback(MainCanvas.callbackManager, new FacebookCallback<LoginResult>() {
				public void onSuccess(LoginResult loginResult) {
					postFacebook();
				}

				@Override
				public void onCancel() {
					Tracking.trackFacebookWindowEvent("cancelled");
					mode = MODE_MAIN_MENU;
					doingFacebookStuff = false;
				}

				@Override
				public void onError(FacebookException exception) {
					String reason = exception.getLocalizedMessage();
					doingFacebookStuff = false;
					if (MainCanvas.showTrace) {
						System.out.println("OnLoginListener onFail: " + reason);
					}
					Tracking.trackFacebookLoginEvent("failed");
					// The error text is upper-cased before it goes into the error window.
					reason = reason.toUpperCase(Locale.US);
					prepareFbWindow(FACEBOOK_ERROR_WINDOW, reason);
					mode = MODE_FB_ERROR;
				}
			});

			LoginManager.getInstance().logInWithPublishPermissions(InlogicMidletActivity.DEFAULT_ACTIVITY, Arrays.asList("publish_actions"));
		}
	}

	private void postFacebook() {
		// Guards against a second share flow while one is pending.
		if (!postingFb) {
			postingFb = true;
			System.out.println("postFacebook");

			shareDialog.registerCallback(MainCanvas.callbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					// A successful share records the post, pays 4000 coins and saves, refreshes
					// the balance, removes the Facebook button and shows the success window.
					Tracking.trackFacebookPublishEvent("completed");
					MainCanvas.saveFbState();
					MainCanvas.addOnlyMoneyAndSave(4000);

					coinsTextChar = (Tools.addThousandsSeparator("" + mc.shopController.coins) + ' ').toCharArray();
					changeButtonsAfterFb();

					doingFacebookStuff = false;
					prepareFbWindow(FACEBOOK_SUCESS_WINDOW, null);
					mode = MODE_FB_SUCCESS;
					postingFb = false;
				}

				@Override
				public void onCancel() {
					mode = MODE_MAIN_MENU;
					postingFb = false;
					doingFacebookStuff = false;
				}

				@Override
				public void onError(FacebookException error) {
					String reason = error.getLocalizedMessage();
					doingFacebookStuff = false;
					if (MainCanvas.showTrace) {
						System.out.println("OnPublishListener onError: " + reason);
					}
					Tracking.trackFacebookPublishEvent("failed");
					reason = reason.toUpperCase(Locale.US);
					prepareFbWindow(FACEBOOK_ERROR_WINDOW, reason);
					mode = MODE_FB_ERROR;
					postingFb = false;
				}
			});

			// The link shared is the third entry of GameConfig.getFacebookStuff().
			String[] stuff = GameConfig.getFacebookStuff();
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(stuff[2])).build();

				shareDialog.show(content);
			} else {
				String reason = "FACEBOOK APP NOT PRESENT!";
				doingFacebookStuff = false;
				reason = reason.toUpperCase(Locale.US);
				prepareFbWindow(FACEBOOK_ERROR_WINDOW, reason);
				mode = MODE_FB_ERROR;
			}
		}
	}

	/**
	 * Rebuilds the three-button layout and the rank baseline as beforeShow does after a post, but
	 * sets the rectangles in place without sliding them in.
	 */
	private void changeButtonsAfterFb() {
		menuItems = new Rectangle[3];
		menuItems[ITEM_PLAY] = new Rectangle((WIDTH_L >> 1) - (MainCanvas.ORANGE_BUTTON_W >> 1), MainCanvas.ORANGE_BUTTON_H >> 1, MainCanvas.ORANGE_BUTTON_W, MainCanvas.ORANGE_BUTTON_H);
		menuItems[ITEM_ACHIEVEMENTS] = new Rectangle(menuItems[ITEM_PLAY], 0, MainCanvas.ORANGE_BUTTON_H + MainCanvas.ORANGE_BUTTON_OFFSET);
		menuItems[ITEM_INSTRUCTIONS] = new Rectangle(menuItems[ITEM_ACHIEVEMENTS], 0, MainCanvas.ORANGE_BUTTON_H + MainCanvas.ORANGE_BUTTON_OFFSET);
		achievTextCharY = menuItems[ITEM_INSTRUCTIONS].y + (MainCanvas.ORANGE_BUTTON_H >> 1) + MainCanvas.ORANGE_BUTTON_H + MainCanvas.ORANGE_BUTTON_OFFSET;

		menuItems[ITEM_INSTRUCTIONS].setIdlePosition((WIDTH_L >> 1) - (MainCanvas.ORANGE_BUTTON_W >> 1), menuItems[ITEM_INSTRUCTIONS].y);
		menuItems[ITEM_PLAY].setIdlePosition((WIDTH_L >> 1) - (MainCanvas.ORANGE_BUTTON_W >> 1), menuItems[ITEM_PLAY].y);
		menuItems[ITEM_ACHIEVEMENTS].setIdlePosition((WIDTH_L >> 1) - (MainCanvas.ORANGE_BUTTON_W >> 1), menuItems[ITEM_ACHIEVEMENTS].y);
	}
}
