/*
 * Runs one shop screen (weapons, consumables or companions, chosen by the static SHOP_TYPE)
 * through its lifecycle. beforeShow loads images and lays out every rectangle, update advances
 * their slide animations and timers each frame, paint draws according to the current mode, and
 * afterHide frees the images again. Pointer handlers hit-test the rectangles and pass key codes to
 * the canvas's keyPressed and keyReleased, while keyReleased holds the buy, upgrade, dismiss and
 * exit logic. The mode field switches between normal browsing, an upgrade ladder for the selected
 * weapon, a modal error dialog, a queue of info texts and a one-time coin reward claim. Timers
 * call back into fireTimer with tags 1 to 4 for the vendor eyes, the unlock sound, the special
 * offer and the post-purchase glow.
 */
package sk.minotra.zombiesnguns;

import android.annotation.SuppressLint;

import com.google.android.gms.analytics.HitBuilders;

import inlogic.android.app.InlogicMidletActivity;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.zombiesandguns.R;
import sk.minotra.zombiesnguns.fx.SoundManager;
import sk.minotra.zombiesnguns.graphics.Drawable;
import sk.minotra.zombiesnguns.graphics.DrawableImage;
import sk.minotra.zombiesnguns.graphics.GFont;
import sk.minotra.zombiesnguns.graphics.Rendering2D;
import sk.minotra.zombiesnguns.screen.IScreen;
import sk.minotra.zombiesnguns.text.PreparedText;
import sk.minotra.zombiesnguns.util.Keys;
import sk.minotra.zombiesnguns.util.Rectangle;
import sk.minotra.zombiesnguns.util.Tools;

@SuppressLint("UseValueOf")
public class ScreenShop implements IScreen, TimerDelegate
{
	private static final int ITEM_BACK = 0;
	private static final int ITEM_BUY_COINS = 1;
	/**
	 * Values for selectedAction. update acts on them only after the exit slide-out has finished.
	 */
	private static final int ACTION_BACK = 0;
	private static final int ACTION_BUY_COINS = 1;
	private static final int ACTION_UPGRADE = 2;
	/**
	 * Values of mode. paint and every input handler branch on this number to decide what is drawn
	 * and what a key or touch does.
	 */
	private static final int MODE_NORMAL = 0;
	private static final int MODE_UPGRADE = 1;
	private static final int MODE_TRANSITION = 2;
	private static final int MODE_ERROR = 3;
	private static final int MODE_TEXTUAL = 4;
	private static final int MODE_CLAIMING = 5;
	/**
	 * Error codes passed to popUpError. The number is appended to "ERROR_" to look up the message,
	 * and only ERROR_NOT_ENOUGHT_MONEY gets Yes/No buttons; every other code gets a single OK
	 * button.
	 */
	public static final int ERROR_NOT_ENOUGHT_MONEY = 0;
	public static final int ERROR_ALREADY_PURCHASED = 1;
	public static final int ERROR_LOCKED = 2;
	public static final int ERROR_NOT_AVAILABLE = 3;
	public static final int ERROR_ALREADY_MAX_LEVEL = 4;
	public static final int ERROR_ALREADY_HIRED = 5;
	/**
	 * Static, so the choice survives leaving and re-entering the shop, even across shop types. -1
	 * makes beforeShow pick the first item the player can afford, and an index too large for the
	 * current shop is reset to 0.
	 */
	public static int selectedItem = -1;
	public static final int SHOP_WEAPONS = 0;
	public static final int SHOP_CONSUMABLES = 1;
	public static final int SHOP_COMPANIONS = 2;
	/**
	 * Set before the screen is shown; beforeShow, paint and the input handlers all read it to
	 * choose items, grid layout, texts and vendor sounds.
	 */
	public static int SHOP_TYPE = SHOP_WEAPONS;
	int mode;
	long modeDelay;
	String errorString;
	/**
	 * Queue of info texts for the text window. Element 0 is the one on screen, and nextStartTexts
	 * removes it to show the next one.
	 */
	private Vector textualData = new Vector(0, 1);
	private PreparedText textPT = null;
	/**
	 * 0 while the back soft key is held, 1 while the coins key is held, -1 otherwise. paint draws
	 * the pressed look from it and keyReleased resets it.
	 */
	private int pushedSoftItem = -1;
	/**
	 * Which error-dialog button a touch went down on (0 Yes, 1 No, 2 OK). pointerReleased turns it
	 * into errorButtonSelected before releasing the key.
	 */
	private int pushedTextWindowItem = -1;
	private int selectedAction = -1;
	/**
	 * Extra text that initTextualData appends once at the end of the queue and then clears.
	 */
	public static String forcedText = null;
	/**
	 * Index 0 is the back key at the bottom right of the right canvas, index 1 the coins key at
	 * the bottom left of the left canvas.
	 */
	Rectangle[] menuSoftKeyItems = new Rectangle[2];
	/**
	 * Set when the screen starts leaving. Once the back key's slide-out has ended,
	 * changingEndAnimationEnded is set as well and update runs selectedAction instead of
	 * animating.
	 */
	private boolean changingEndAnimation = false;
	private boolean changingEndAnimationEnded = false;
	private int infoWindowX = 0;
	private int infoWindowY = 0;
	private int infoWindowH = 0;
	private int infoWindowW = 0;
	private Rectangle infoWindow = null;
	private boolean textualButtonPushed = false;
	private Rectangle textualWindow = null;
	private Rectangle textualWindowText = null;
	private Rectangle textualOkButton = null;
	private boolean upgradeButtonPressed = false;
	private Rectangle upgradeButton = null;
	private int upgradeButtonW = 0;
	private int upgradeButtonH = 0;
	int arrowsOffset;
	/**
	 * Base spacing unit, HEIGHT_R / 80. Every margin and button padding on the screen is a
	 * multiple of it; for example, a 480-pixel-high right canvas gives 6.
	 */
	private int mainOffset = 0;
	private Rectangle errorYesButton;
	private Rectangle errorNoButton;
	private Rectangle errorOkButton;
	private Rectangle errorWindow;
	private Rectangle infoWindowTextArea = null;
	private PreparedText infoWindowText;
	private char[] coinsTextChar;
	private char[] upgradeButtonText;
	private char[] buyUpgradeButtonText;
	private char[] hireButtonText;
	private char[] purchasedButtonText;
	private char[] hiredButtonText;
	/**
	 * shopCurrentItems holds the controller's own array, not a copy, so availability changes made
	 * here (for example in setOthersConsumables) are seen by the shop controller too.
	 */
	private int shopItemsCount = 0;
	/**
	 * One rectangle per item, used both to draw the item image and to hit-test touches; the order
	 * of indexes matches shopCurrentItems.
	 */
	private Rectangle[] shopItems;
	private ShopItem[] shopCurrentItems;
	private Rectangle podkladArea;
	/**
	 * Text shown in the upgrade ladder: labels and numbers for the current level and for the next
	 * one.
	 */
	private char[][] statsNumbersCurrentTexts;
	private char[][] statsNumbersUpgradeTexts;
	private char[][] statsLabelsCurrentTexts;
	private char[][] statsLabelsUpgradeTexts;
	private Rectangle vendorImageArea = null;
	private Rectangle upgradeVendorImageArea;
	/**
	 * One rectangle per row of the upgrade ladder, rebuilt by setModeUpgrade; row 0 also receives
	 * the post-purchase glow.
	 */
	private Rectangle[] upgradeWindowWeapons;
	/**
	 * Background strip behind the coin balance, placed next to the coins soft key.
	 */
	private Rectangle podkladMince = null;
	/**
	 * Area above the upgrade button that holds the price and the coin icon. It is re-centred by
	 * recalculateCoins whenever the price changes.
	 */
	private Rectangle priceWithCoins;
	private char[] priceTextChar;
	private char[] yesText;
	private char[] noText;
	private char[] okText;
	private char[] claimButtonText;
	public GFont plusStatsFont = null;
	private Rectangle errorWindowTextArea;
	private PreparedText errorText;
	/**
	 * Selected error-dialog button for key input: 0 Yes, 1 No. Keys wrap it between the two.
	 */
	private int errorButtonSelected = 0;
	private int imgVendorIdx = 0;
	/**
	 * Bound passed to Common.getRandomUInt; an offer is created when the draw returns 0.
	 */
	public static final int CHANCE_TO_WEAPONS_SPECIAL_OFFER = 6;
	public static final int SELECTOR_OFFSET_X = -20;
	public static final int SELECTOR_OFFSET_Y = 0;
	Rectangle shopTitleBackground = null;
	Rectangle shopItemsBackground = null;
	int numOfPatternImages = 0;
	Rectangle vendorBackground = null;
	char[] shopTitle;
	private int spaceCharWidth;
	/**
	 * Sizes of the left and right canvas passed to beforeShow, with the "2" variants holding their
	 * halves.
	 */
	int WIDTH_L = 0;
	int HEIGHT_L = 0;
	int WIDTH2_L = 0;
	int HEIGHT2_L = 0;
	int WIDTH_R = 0;
	int HEIGHT_R = 0;
	int WIDTH2_R = 0;
	int HEIGHT2_R = 0;
	MainCanvas mc = null;
	/**
	 * odleskTimer cycles every 3000 ms for the vendor eyes, soundDelayTimer delays the unlock
	 * sound, and afterPurchaseTimer times the glow after a purchase. Each calls fireTimer with its
	 * own tag.
	 */
	Timer odleskTimer = null;
	Timer soundDelayTimer = null;
	Timer afterPurchaseTimer = null;
	boolean odleskIsPlaying = true;
	/**
	 * Width of the widest item image, used as the common cell width in the weapons grid and in the
	 * upgrade rows.
	 */
	private int maxWidthOfItem = 0;
	int itemsAreaY = 0;
	/**
	 * Extra vertical offset for every item image. It is non-zero only for consumables.
	 */
	int itemsOffset = 0;
	int upgradeArrowX = 0;
	int upgradeArrowY = 0;
	int upgradeLevelStarsX = 0;
	/**
	 * Position of the vendor's eyes image relative to the vendor image. It is set per shop, and
	 * only for 800x480 and 640x360 screens; other sizes keep the previous values.
	 */
	int vendorEyesOffsetX = 0;
	int vendorEyesOffsetY = 0;
	int vendorEyesIdx = 0;
	private int[] itemsWidth;
	/**
	 * Phases of the unlock animation for a newly unlocked weapon. WAITING shows the locked image,
	 * MOVING bobs the unlocked image while the lock icon fades out, and BLANK means finished.
	 */
	final int ANIM_PHASE_WAITING = 0;
	final int ANIM_PHASE_TRANSITION = 1;
	final int ANIM_PHASE_MOVING = 2;
	final int ANIM_PHASE_BLANK = 3;
	final int ANIM_LENGTH = 40;
	final float ANIM_MOVE_SPEED = 1.7f;
	final int ANIM_MOVE_STEPS = 4;
	final int ANIM_FADING_STEPS = 20;
	final int ANIM_WAITING_STEPS = 20;
	private boolean animateUnlocking = false;
	/**
	 * Parallel per-animation state: entry k of each vector belongs to the k-th weapon in
	 * animateWeaponIdx. paintModeNormal walks them with a counter that advances only when it meets
	 * a queued weapon.
	 */
	Vector<Integer> animateWeaponIdx = new Vector<Integer>();
	Vector<Integer> animateWeaponDefaultY = new Vector<Integer>();
	Vector<Float> animOffset = new Vector<Float>();
	Vector<Boolean> animationUp = new Vector<Boolean>();
	Vector<Integer> animationPhase = new Vector<Integer>();
	Vector<Integer> animationWaitingCounter = new Vector<Integer>();
	Vector<Integer> animationTransitionCounter = new Vector<Integer>();
	/**
	 * Frame counter for the lock-icon fade during the MOVING phase; alpha is 255 * (1 - steps /
	 * 9). It is shared by all moving weapons.
	 */
	int transitionSteps = 0;
	/**
	 * Ramp for the post-purchase glow. It rises by 1 per painted frame in the first half of
	 * afterPurchaseTimer and falls in the second half, and alpha is three times it, clamped to
	 * 0..0x88.
	 */
	int transitionStepsForAfterPurchase2 = 0;
	Timer specialOfferTimer = null;
	/**
	 * Widest stats label or sample number. It reserves the column on the right of each upgrade row
	 * where the stats are drawn.
	 */
	int biggestStatWordW = 0;
	private boolean claimButtonPressed = false;
	private Rectangle claimButton = null;
	char[] plusText = "+".toCharArray();
	private int claimButtonW = 0;
	/**
	 * Coins granted by the claim button, set in beforeShow from the level and zeroed once claimed.
	 */
	private int reward = 0;
	private char[] rewardText = "".toCharArray();
	/**
	 * Height of one upgrade row, chosen so that two rows plus one separator fill the items area.
	 */
	int upgradeAreaH = 0;
	int weaponAreaW = 0;
	int upgradedWeaponWithStarsW = 0;
	int mainRowH = 0;
	/**
	 * A special offer is due but waits until the text or claim window is dismissed, when
	 * keyReleased starts its timer.
	 */
	boolean specialOfferIsGoingToShow = false;
	/**
	 * Mode that was active when the error dialog opened. paint redraws that mode behind the
	 * dialog.
	 */
	private int lastModeBeforeError = -1;
	public static boolean forceSpecialOffer = false;
	public static boolean forceSpecialOfferFromNoti = false;
	/**
	 * Lets the vendor greeting play once per showing, when the vendor image finishes sliding in.
	 */
	boolean vendorSfxPlay = true;
	/**
	 * Cleared while texts and rectangles are rebuilt and set again afterwards. paint skips text
	 * drawing while it is false.
	 */
	boolean canDraw = false;
	/**
	 * Rotation of the flares in an all-weapons offer, advanced by 3 for each weapon drawn in each
	 * frame.
	 */
	float flareAngle2 = 0.0f;
	public static boolean showClaim = false;
	/**
	 * Scroll state of the upgrade ladder. ptYOffset lies in 0..maxOffsetY, startY is the last
	 * pointer y and scrollerOffset is where the scroll thumb is drawn.
	 */
	int ptYOffset = 0;
	int deltaY = 0;
	int startY = 0;
	int scrollerOffset = 0;
	Vector<Drawable> upgradeImages = null;
	int wholeH = 0;
	int maxOffsetY = 0;
	/**
	 * True when the selected consumable or companion is already bought or unavailable. The upgrade
	 * button then moves left to make room for a badge.
	 */
	boolean purchased = false;
	boolean buttonWithOffset = false;
	/**
	 * -1 for no offer, 0..8 for a single weapon, 999 for all weapons. It chooses where the
	 * post-purchase glow is drawn.
	 */
	int specialOfferWeaponIdx = -1;
	/**
	 * Image indexes of the nine current weapons, recorded when an offer is created so that
	 * reloadWeaponsImages(true) can free them after the purchase.
	 */
	Vector<Integer> weaponsImagesIndexesToFree = new Vector<Integer>();
	
	/**
	 * Static per-weapon flag set when a weapon's unlock animation is queued, so each weapon
	 * animates only once while the flags are kept.
	 */
	public static boolean[] seenUnlockedWeapons = new boolean[9];
	public ScreenShop(MainCanvas _canvas)
	{
		mc = _canvas;
	}
	
	/**
	 * Rebuilds the whole screen for the shop named by SHOP_TYPE. update, paint and the input
	 * handlers use the rectangles, texts and timers created here, so this must run first.
	 */
	public void beforeShow(int fromScreen, int canvasLW, int canvasLH,
			int canvasRW, int canvasRH)
	{
		// Blocks text drawing while the fields below are rebuilt; it is set back at the end of the
		// method.
		canDraw = false;
		WIDTH_L = canvasLW;
		HEIGHT_L = canvasLH;
		// Halves are taken with a shift, e.g. 800 >> 1 = 400.
		WIDTH2_L = canvasLW >> 1;
		HEIGHT2_L = canvasLH >> 1;
		
		WIDTH_R = canvasRW;
		HEIGHT_R = canvasRH;
		WIDTH2_R = canvasRW >> 1;
		HEIGHT2_R = canvasRH >> 1;
		
		// Starting mode; the claim and text checks below may change it.
		mode = MODE_NORMAL;
		int[] itemsImagesIndexes = null;
		switch (SHOP_TYPE)
		{
			case SHOP_WEAPONS:
			{
				// Reports the screen view to analytics only when a tracker exists.
				if (InlogicMidletActivity.gaTracker != null) {
				    // Set screen name.
					InlogicMidletActivity.gaTracker.setScreenName("Shop_weapons");
				    // Send a screen view.
					InlogicMidletActivity.gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
				}
				
				vendorEyesIdx = 209;
				
				if ((MainCanvas.WIDTH == 800) && (MainCanvas.HEIGHT == 480)) {
					vendorEyesOffsetX = 66;
					vendorEyesOffsetY = 35;
				} else if ((MainCanvas.WIDTH == 640) && (MainCanvas.HEIGHT == 360)) {
					vendorEyesOffsetX = 46;
					vendorEyesOffsetY = 24;
				}
				
				// The weapons shop always has nine slots. Locked or unavailable weapons also need
				// their locked image, which the grid draws in place of the normal one.
				shopItemsCount = 9;
				itemsImagesIndexes = new int[9];
				for (int itemIndex = 0; itemIndex < shopItemsCount; ++itemIndex)
				{
					itemsImagesIndexes[itemIndex] = mc.shopController.currentWeapons[itemIndex].img_unlocked_idx;
					if ((mc.shopController.currentWeapons[itemIndex].locked) || (!mc.shopController.currentWeapons[itemIndex].available))
					{
						Resources.loadImage(mc.shopController.currentWeapons[itemIndex].img_locked_idx);
					}
				}
				shopCurrentItems = mc.shopController.currentWeapons;
				imgVendorIdx = 167;
				break;
			}
			case SHOP_CONSUMABLES:
			{
				if (InlogicMidletActivity.gaTracker != null) {
				    InlogicMidletActivity.gaTracker.setScreenName("Shop_consumables");
				    InlogicMidletActivity.gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
				}				
				
				vendorEyesIdx = 210;
				
				if ((MainCanvas.WIDTH == 800) && (MainCanvas.HEIGHT == 480)) {
					vendorEyesOffsetX = 50;
					vendorEyesOffsetY = 54;
				} else if ((MainCanvas.WIDTH == 640) && (MainCanvas.HEIGHT == 360)) {
					vendorEyesOffsetX = 35;
					vendorEyesOffsetY = 38;
				}
				
				// Consumables and companions take their count from the controller arrays. The grid
				// layout below expects 16 consumables and 5 companions.
				shopItemsCount = mc.shopController.consumables.length;
				itemsImagesIndexes = new int[shopItemsCount];
				for (int itemIndex = 0; itemIndex < shopItemsCount; ++itemIndex)
				{
					itemsImagesIndexes[itemIndex] = mc.shopController.consumables[itemIndex].img_unlocked_idx;
				}
				shopCurrentItems = mc.shopController.consumables;
				imgVendorIdx = 197;
				break;
			}
			case SHOP_COMPANIONS:
			{
				if (InlogicMidletActivity.gaTracker != null) {
				    InlogicMidletActivity.gaTracker.setScreenName("Shop_companions");
				    InlogicMidletActivity.gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
				}
				
				vendorEyesIdx = 208;
				
				if ((MainCanvas.WIDTH == 800) && (MainCanvas.HEIGHT == 480)) {
					vendorEyesOffsetX = 59;
					vendorEyesOffsetY = 42;
				} else if ((MainCanvas.WIDTH == 640) && (MainCanvas.HEIGHT == 360)) {
					vendorEyesOffsetX = 41;
					vendorEyesOffsetY = 30;
				}				
				
				shopItemsCount = mc.shopController.companions.length;
				itemsImagesIndexes = new int[shopItemsCount];
				for (int itemIndex = 0; itemIndex < shopItemsCount; ++itemIndex)
				{
					itemsImagesIndexes[itemIndex] = mc.shopController.companions[itemIndex].img_unlocked_idx;
				}
				shopCurrentItems = mc.shopController.companions;
				imgVendorIdx = 106;
				break;
			}
		}
		shopItems = new Rectangle[shopItemsCount];
		itemsWidth = new int[shopItemsCount];
		int maxW = 0;
		// Loads each item image and keeps its width; the widest becomes maxWidthOfItem and sets
		// the cell width.
		for (int itemIndex = 0; itemIndex < shopItemsCount; ++itemIndex)
		{
			Resources.loadImage(itemsImagesIndexes[itemIndex]);
			if (Resources.resImgsW[itemsImagesIndexes[itemIndex]] > maxW)
			{
				maxW = Resources.resImgsW[itemsImagesIndexes[itemIndex]];
				maxWidthOfItem = maxW;
			}
			itemsWidth[itemIndex] = Resources.resImgsW[itemsImagesIndexes[itemIndex]];
		}
		// afterHide frees this same list, so the two lists must stay in step when images are added
		// or removed.
		Resources.loadImages(new int[] { 158, 173, 175, imgVendorIdx, 174, 19, 107, 116, 168, 206, 207, 95, vendorEyesIdx,
				292, 215, 311, 312, 313, 316 });
		Resources.loadSprites(new int[] { 0, 1, 5, 4, 13, 17 });
		Resources.loadGFont(4);
		// The eyes timer runs continuously, and fireTimer restarts it. soundDelayTimer is only
		// created here and is started when the first unlock animation begins to move.
		odleskTimer = new Timer(3000, this, 1);
		odleskTimer.start();
		soundDelayTimer = new Timer(86, this, 2);
		plusStatsFont = Resources.resGFonts[4];
		
		
		// Back key at the bottom right of the right canvas, inset by GREEN_BUTTON_OFFSET. Its idle
		// position is where slide animations end.
		menuSoftKeyItems[0] = new Rectangle(WIDTH_R - MainCanvas.GREEN_BUTTON_OFFSET
				- Resources.resSprsW[0], HEIGHT_R - MainCanvas.GREEN_BUTTON_OFFSET
				- Resources.resSprsH[0], Resources.resSprsW[0],
				Resources.resSprsH[0]);
		
		menuSoftKeyItems[0].setIdlePosition(menuSoftKeyItems[0].x, menuSoftKeyItems[0].y);
		
		mainOffset = HEIGHT_R / 80;
		infoWindowX = mainOffset;
		// The info window spans three DIVIDER_ONE_PART widths minus margins. Its default height is
		// 50/109 of the left canvas height, e.g. 480 * 50 / 109 = 220 minus 12 gives 208, and its
		// bottom sits one mainOffset above SECTION_DIVIDER_Y.
		infoWindowW = MainCanvas.DIVIDER_ONE_PART * 3 - mainOffset * 2;
		infoWindowH = HEIGHT_L * 50 / 109 - mainOffset * 2;
		infoWindowY = MainCanvas.SECTION_DIVIDER_Y - mainOffset - infoWindowH;
		try
		{
			upgradeButtonText = Resources.resTexts[0].getHashedString("UPGRADE_TXT").toCharArray();
			buyUpgradeButtonText = Resources.resTexts[0].getHashedString("BUY_TXT").toCharArray();
			hireButtonText = Resources.resTexts[0].getHashedString("HIRE_TXT").toCharArray();
			purchasedButtonText = Resources.resTexts[0].getHashedString("PURCHASED").toCharArray();
			hiredButtonText = Resources.resTexts[0].getHashedString("HIRED").toCharArray();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		// Consumables show the buy label and companions the hire label; weapons keep the upgrade
		// label.
		if (SHOP_TYPE == SHOP_CONSUMABLES)
		{
			upgradeButtonText = buyUpgradeButtonText;
		}
		else if (SHOP_TYPE == SHOP_COMPANIONS)
		{
			upgradeButtonText = hireButtonText;
		}
		// Buttons are text width plus four mainOffsets of padding. The x expression is
		// (infoWindowW - upgradeButtonW) / 2, because the shift binds after the subtraction.
		upgradeButtonW = mc.mainFont.stringWidth(upgradeButtonText) + mainOffset * 4;
		upgradeButtonH = mc.mainFont.getHeight() + mainOffset * 4;
		upgradeButton = new Rectangle(infoWindowX + (infoWindowW - upgradeButtonW >> 1),
				infoWindowY + infoWindowH - upgradeButtonH - mainOffset, upgradeButtonW, upgradeButtonH);
		upgradeButton.setIdlePosition(upgradeButton.x, upgradeButton.y);
		
		infoWindow = new Rectangle(infoWindowX, infoWindowY, infoWindowW, infoWindowH);
		infoWindow.setIdlePosition(infoWindow.x, infoWindow.y);
		infoWindowTextArea = new Rectangle(infoWindowX + mainOffset, infoWindowY + mainOffset, infoWindowW - mainOffset * 2, (infoWindowH
				- upgradeButtonH - mainOffset * 4 - mc.mainFont.getHeight()));
		infoWindowTextArea.setIdlePosition(infoWindowTextArea.x, infoWindowTextArea.y);
		// With no remembered choice, the first item whose base price the balance covers becomes
		// selected.
		if (selectedItem == -1)
		{
			for (int itemIndex = 0; itemIndex < shopCurrentItems.length; ++itemIndex)
			{
				if (mc.shopController.coins >= shopCurrentItems[itemIndex].price)
				{
					selectedItem = itemIndex;
					break;
				}
			}
		}
		
		// A selection carried over from a shop with more items can be out of range here, e.g.
		// index 12 from consumables in the five-slot companion shop, so it falls back to 0.
		if ((selectedItem == -1) || (selectedItem >= shopCurrentItems.length))
		{
			selectedItem = 0;
		}
		refreshButtonText();
		
		infoWindowText = new PreparedText(mc.mainFont);
		infoWindowText.prepareText(shopCurrentItems[selectedItem].details, infoWindowTextArea.width);
		textPT = new PreparedText(mc.mainFont);
		MainCanvas.moveBgDividerToY(0);
		// Computed as ((vendor width / 2) - arrow width) >> 1; for example, a 200-pixel vendor and
		// a 40-pixel arrow give (100 - 40) >> 1 = 30.
		arrowsOffset = (Resources.resImgsW[imgVendorIdx] / 2 - Resources.resImgsW[158] >> 1);
		int weaponRectW = WIDTH_R - (arrowsOffset * 4 + Resources.resImgsW[158] * 2);
		int podkladX = (arrowsOffset * 2 + Resources.resImgsW[158]);
		podkladArea = new Rectangle(podkladX, 40, weaponRectW, 400);
		podkladArea.setIdlePosition(podkladArea.x, podkladArea.y);
		try
		{
			switch (SHOP_TYPE)
			{
				case SHOP_WEAPONS:
					shopTitle = Resources.resTexts[0].getHashedString("TITLE_ARMORY").toCharArray();
					break;
				case SHOP_CONSUMABLES:
					shopTitle = Resources.resTexts[0].getHashedString("TITLE_SUPPORT").toCharArray();
					break;
				case SHOP_COMPANIONS:
					shopTitle = Resources.resTexts[0].getHashedString("TITLE_SALOON").toCharArray();
					break;
			}
		}
		catch (Throwable e)
		{
		}
		// Title strip width is WIDTH_R * 1000 / 1426, e.g. 800 gives 561, centred at the top of
		// the right canvas.
		int shopTitleBackgroundW = (WIDTH_R * 1000) / 1426;
		shopTitleBackground = new Rectangle(WIDTH2_R - (shopTitleBackgroundW >> 1), 0, shopTitleBackgroundW, mc.mainFont.getHeight()
				+ mainOffset * 4);
		shopTitleBackground.setIdlePosition(shopTitleBackground.x, shopTitleBackground.y);
		itemsAreaY = shopTitleBackground.getBottom() + mainOffset;
		
		// Half of the items area left after one separator image and its padding, so two rows and
		// one separator fill it exactly.
		upgradeAreaH = ((MainCanvas.SECTION_DIVIDER_Y - itemsAreaY - Resources.resImgsH[95] - mainOffset * 4) / 2);
		shopItemsBackground = new Rectangle(0, itemsAreaY, WIDTH_R, (MainCanvas.SECTION_DIVIDER_Y - itemsAreaY));
		shopItemsBackground.setIdlePosition(shopItemsBackground.x, shopItemsBackground.y);
		
		// Number of background tiles needed to cover the items area, plus one for the partial last
		// tile; a 300-pixel area with 128-pixel tiles needs 3.
		numOfPatternImages = (shopItemsBackground.height / Resources.resImgs[215].getHeight()) + 1;
		
		
		mainRowH = (MainCanvas.SECTION_DIVIDER_Y - mainOffset - itemsAreaY) / 3;
		switch (SHOP_TYPE)
		{
			case SHOP_WEAPONS:
			{
				// 3x3 weapons grid. The middle column is centred on the canvas and the side
				// columns are centred in the leftover borders; for example, WIDTH_R 800 and item
				// width 200 give column centres 150, 400 and 650.
				int sideBorderColumnW = (WIDTH_R - maxWidthOfItem) >> 1;
				int midColumnCenterX = WIDTH2_R;
				int leftColumnCenterX = sideBorderColumnW >> 1;
				int rightColumngCenterX = WIDTH_R - leftColumnCenterX;
				
				System.out.println("MainCanvas.SECTION_DIVIDER_Y: " + MainCanvas.SECTION_DIVIDER_Y);
				
				int rowH = (MainCanvas.SECTION_DIVIDER_Y - mainOffset - itemsAreaY) / 3;
				int rowH2 = rowH >> 1;
				int topRowCenterY = itemsAreaY + rowH2;
				int midRowCenterY = itemsAreaY + rowH + rowH2;
				int botRowCenterY = itemsAreaY + (rowH << 1) + rowH2;
				
				// Indexes go by column, not by row: the left column holds 0, 1, 2 from top to
				// bottom, the middle column 4, 5, 6, and the right column 3, 7, 8.
				shopItems[0] = new Rectangle(leftColumnCenterX - (maxWidthOfItem >> 1), topRowCenterY - rowH2, maxWidthOfItem, rowH);
				shopItems[4] = new Rectangle(midColumnCenterX - (maxWidthOfItem >> 1), topRowCenterY - rowH2, maxWidthOfItem, rowH);
				shopItems[3] = new Rectangle(rightColumngCenterX - (maxWidthOfItem >> 1), topRowCenterY - rowH2, maxWidthOfItem, rowH);
				
				shopItems[1] = new Rectangle(leftColumnCenterX - (maxWidthOfItem >> 1), midRowCenterY - rowH2, maxWidthOfItem, rowH);
				shopItems[5] = new Rectangle(midColumnCenterX - (maxWidthOfItem >> 1), midRowCenterY - rowH2, maxWidthOfItem, rowH);
				shopItems[7] = new Rectangle(rightColumngCenterX - (maxWidthOfItem >> 1), midRowCenterY - rowH2, maxWidthOfItem, rowH);
				
				shopItems[2] = new Rectangle(leftColumnCenterX - (maxWidthOfItem >> 1), botRowCenterY - rowH2, maxWidthOfItem, rowH);
				shopItems[6] = new Rectangle(midColumnCenterX - (maxWidthOfItem >> 1), botRowCenterY - rowH2, maxWidthOfItem, rowH);
				shopItems[8] = new Rectangle(rightColumngCenterX - (maxWidthOfItem >> 1), botRowCenterY - rowH2, maxWidthOfItem, rowH);
				
				// Idle positions are stored so that the slide-in and slide-out animations know
				// where each cell rests.
				for (int itemIndex = 0; itemIndex < shopItemsCount; ++itemIndex)
				{
					shopItems[itemIndex].setIdlePosition(shopItems[itemIndex].x, shopItems[itemIndex].y);
				}
				itemsOffset = 0;
				break;
			}
			
			// 4x4 consumables grid filled row by row, since idx = x + y * 4, so index % 4 == 0 is
			// always the first column. It fills exactly 16 cells.
			case SHOP_CONSUMABLES:
				int rowW = (WIDTH_R);
				int colW = rowW / 4;
				int rowH = (MainCanvas.SECTION_DIVIDER_Y - itemsAreaY) / 4;
				for (int x = 0; x < 4; ++x)
				{
					for (int y = 0; y < 4; ++y)
					{
						int idx = x + y * 4;
						shopItems[idx] = new Rectangle(x * colW, itemsAreaY + y * rowH, colW, rowH);
						shopItems[idx].setIdlePosition(shopItems[idx].x, shopItems[idx].y);
					}
				}
				// Vertical offset for consumable images: the height of image 182 scaled by 8/49,
				// e.g. 98 gives 16.
				itemsOffset = (Resources.resImgsH[182] * 8 / (49)) ;
				break;
			
			// Companions use three cells of a third of the width across the first row and two
			// cells of half the width across the second, so exactly five items are expected.
			case SHOP_COMPANIONS:
			{
				int areaH = MainCanvas.SECTION_DIVIDER_Y - itemsAreaY;
				int oneThird = WIDTH_R / 3;
				int firstSmallX = oneThird / 2;
				int secondSmallX = oneThird / 2 + oneThird;
				int thirdSmallX = oneThird / 2 + oneThird * 2;
				int firstY = areaH / 4;
				int secondY = firstY * 3;
				
				int oneRowH = Resources.resImgsH[176];
				int oneFourth = WIDTH_R / 4;
				int oneHalf = WIDTH2_R;
				int firstBigX = oneFourth;
				int secondBigX = oneFourth * 3;
				
				shopItems[0] = new Rectangle(firstSmallX - (oneThird / 2), firstY, oneThird, oneRowH);
				shopItems[1] = new Rectangle(secondSmallX - (oneThird / 2), firstY, oneThird, oneRowH);
				shopItems[2] = new Rectangle(thirdSmallX - (oneThird / 2), firstY, oneThird, oneRowH);
				
				shopItems[3] = new Rectangle(firstBigX - (oneHalf / 2), secondY, oneHalf, oneRowH);
				shopItems[4] = new Rectangle(secondBigX - (oneHalf / 2), secondY, oneHalf, oneRowH);
				
				for (int itemIndex = 0; itemIndex < shopItemsCount; ++itemIndex)
				{
					shopItems[itemIndex].setIdlePosition(shopItems[itemIndex].x, shopItems[itemIndex].y);
				}
				itemsOffset = 0;
				break;
			}
		}
		
		// Looks up how far the vendor background reaches above the bottom of the vendor image for
		// each known height of that image; any other height leaves 0.
		int vendorBottomOffset = 0;
		if (imgVendorIdx == 167)
		{
			switch (Resources.resImgsH[imgVendorIdx])
			{
				case 181:
				{
					vendorBottomOffset = 13;
					break;
				}
				case 85:
				{
					vendorBottomOffset = 4;
					break;
				}
				case 125:
				{
					vendorBottomOffset = 9;
					break;
				}
				case 183:
				{
					vendorBottomOffset = 10;
					break;
				}
			}
		}
		else if (imgVendorIdx == 106)
		{
			switch (Resources.resImgsH[imgVendorIdx])
			{
				case 190:
				{
					vendorBottomOffset = 15;
					break;
				}
				case 192:
				{
					vendorBottomOffset = 13;
					break;
				}
				case 128:
				{
					vendorBottomOffset = 8;
					break;
				}
				case 90:
				{
					vendorBottomOffset = 5;
					break;
				}
			}
		}
		else if (imgVendorIdx == 197)
		{
			switch (Resources.resImgsH[imgVendorIdx])
			{
				case 98:
				{
					vendorBottomOffset = 12;
					break;
				}				
				case 139:
				{
					vendorBottomOffset = 17;
					break;
				}
				case 208:
				{
					vendorBottomOffset = 28;
					break;
				}
				case 209:
				{
					vendorBottomOffset = 26;
					break;
				}				
			}
		}
		// The vendor is centred on the left canvas, and its background starts vendorBottomOffset
		// above the image bottom so that the two overlap.
		vendorImageArea = new Rectangle(WIDTH2_L - (Resources.resImgsW[imgVendorIdx] >> 1), mainOffset * 2, Resources.resImgsW[imgVendorIdx],
				Resources.resImgsH[imgVendorIdx]);
		vendorImageArea.setIdlePosition(vendorImageArea.x, vendorImageArea.y);
		vendorBackground = new Rectangle(0, vendorImageArea.getBottom() - vendorBottomOffset, MainCanvas.DIVIDER_ONE_PART * 3,
				MainCanvas.SECTION_DIVIDER_Y - (vendorImageArea.getBottom() - vendorBottomOffset));
		vendorBackground.setIdlePosition(vendorBackground.x, vendorBackground.y);
		upgradeVendorImageArea = new Rectangle(0, 0, Resources.resImgsW[imgVendorIdx], Resources.resImgsH[imgVendorIdx]);
		upgradeVendorImageArea.setIdlePosition(upgradeVendorImageArea.x, upgradeVendorImageArea.y);
		// Coins key at the bottom left of the left canvas.
		menuSoftKeyItems[1] = new Rectangle(MainCanvas.GREEN_BUTTON_OFFSET, HEIGHT_L - MainCanvas.GREEN_BUTTON_OFFSET
				- Resources.resSprsH[0], Resources.resSprsW[0],
				Resources.resSprsH[0]);
		menuSoftKeyItems[1].setIdlePosition(menuSoftKeyItems[1].x, menuSoftKeyItems[1].y);
		
		menuSoftKeyItems[1].animateFromDownOutScreen();
		// The balance strip is 160 wide, starts a fixed distance right of the coins key's idle x
		// and is centred vertically on the key.
		int minceX = menuSoftKeyItems[1].getIdlePositionX() + 80 - 8;
		int minceY = menuSoftKeyItems[1].getIdlePositionY() + (menuSoftKeyItems[1].height >> 1) - (Resources.resSprsH[17] >> 1);
		int minceH = Resources.resSprsH[17];
		podkladMince = new Rectangle(minceX, minceY, 160, minceH);
		podkladMince.setIdlePosition(podkladMince.x, podkladMince.y);
		podkladMince.animateFromDownOutScreen();
		// Balance formatted with thousands separators plus a trailing space; paint right-aligns
		// this text and places the coin icon one space width in from the strip's left edge.
		coinsTextChar = (Tools.addThousandsSeparator(new StringBuilder().append(mc.shopController.coins).toString()) + " ").toCharArray();
		priceTextChar = getPriceFromItem(shopCurrentItems[selectedItem]);
		int priceWithCoinsW = 0;
		
		
		// Width of the price box. Weapons show their next upgrade price, or the maxed text with
		// the INFO label once nothing is left to upgrade. A price of -1 leaves the width 0.
		if (SHOP_TYPE == SHOP_WEAPONS)
		{
			if (shopCurrentItems[selectedItem].nextUpgrade != null)
			{
				if (shopCurrentItems[selectedItem].nextUpgrade.price != -1)
				{
					priceWithCoinsW = mc.mainFontBig.stringWidth(
							(" " + shopCurrentItems[selectedItem].nextUpgrade.price).toCharArray()) + Resources.resImgsW[174];
				}
			}
			else
			{
				try
				{
					upgradeButtonText = Resources.resTexts[0].getHashedString("INFO").toCharArray();
					priceTextChar = Resources.resTexts[0].getHashedString("MAXED_WEAPON_TXT").toCharArray();
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
				upgradeButtonW = mc.mainFont.stringWidth(upgradeButtonText) + mainOffset * 4;
				priceWithCoinsW = mc.mainFontBig.stringWidth(priceTextChar);
			}
		}
		else
		{
			if (shopCurrentItems[selectedItem].price != -1)
			{
				priceWithCoinsW = mc.mainFontBig.stringWidth(
						(" " + shopCurrentItems[selectedItem].price).toCharArray()) + Resources.resImgsW[174];
			}
		}
		
		priceWithCoins = new Rectangle(upgradeButton.getIdlePositionX() + (upgradeButton.width >> 1) - (priceWithCoinsW >> 1), upgradeButton.getIdlePositionY() - Resources.resImgsH[174] - mainOffset,
				priceWithCoinsW, Resources.resImgsH[174]);
		priceWithCoins.setIdlePosition(priceWithCoins.x, priceWithCoins.y);
		// Width of one space, used by paint to place the coin icon inside the balance strip.
		spaceCharWidth = mc.mainFont.stringWidth(" ".toCharArray());
		int maxStatWordW = 0;
		// Stats labels and numbers for the weapon ladder. An ammo value of -1 is shown as 0.
		if (SHOP_TYPE == SHOP_WEAPONS)
		{
			int ammoStat = shopCurrentItems[selectedItem].getStat(2);
			if (ammoStat == -1)
			{
				ammoStat = 0;
			}
			char[][] tmpStatsInfo = null;
			try
			{
				statsLabelsCurrentTexts = new char[][] { Resources.resTexts[0].getHashedString("DAMAGE").toCharArray(),
						Resources.resTexts[0].getHashedString("SHOP_CATEGORY_1").toCharArray() };
				statsLabelsUpgradeTexts = new char[][] { Resources.resTexts[0].getHashedString("DAMAGE").toCharArray(),
						Resources.resTexts[0].getHashedString("SHOP_CATEGORY_1").toCharArray() };
				
				statsNumbersCurrentTexts = new char[][] { (shopCurrentItems[selectedItem].getStat(0) + " - " + shopCurrentItems[selectedItem]
						.getStat(1)).toCharArray(), ("" + ammoStat).toCharArray() };
				// Sample numbers that reserve the stats column for the widest expected value, so
				// the column does not change width between weapons.
				tmpStatsInfo = new char[][] { ("999 - 999").toCharArray(), ("999").toCharArray() };
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			
			int currentW = 0;
			for (int counter = 0; counter < tmpStatsInfo.length; ++counter)
			{
				currentW = plusStatsFont.stringWidth(tmpStatsInfo[counter]);
				if (currentW >= maxStatWordW)
				{
					maxStatWordW = currentW;
				}
			}
			for (int counter = 0; counter < statsLabelsCurrentTexts.length; ++counter)
			{
				currentW = mc.mainFontBig.stringWidth(statsLabelsCurrentTexts[counter]);
				if (currentW >= maxStatWordW)
				{
					maxStatWordW = currentW;
				}
			}
			biggestStatWordW = maxStatWordW;
			if (shopCurrentItems[selectedItem].nextUpgrade != null)
			{
				try
				{
					statsLabelsUpgradeTexts = new char[][] { Resources.resTexts[0].getHashedString("DAMAGE").toCharArray(),
							Resources.resTexts[0].getHashedString("SHOP_CATEGORY_1").toCharArray() };
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
				statsNumbersUpgradeTexts = new char[][] {
						(shopCurrentItems[selectedItem].nextUpgrade.getStat(0) + " - " + shopCurrentItems[selectedItem].nextUpgrade
								.getStat(1)).toCharArray(),
						("" + (shopCurrentItems[selectedItem].nextUpgrade.getStat(2) == -1 ? "0" : shopCurrentItems[selectedItem].nextUpgrade
								.getStat(2))).toCharArray() };
			}
			else
			{
				statsNumbersUpgradeTexts = new char[][] { "".toCharArray(), "".toCharArray() };
				statsLabelsUpgradeTexts = new char[][] { "".toCharArray(), "".toCharArray() };
			}
		}
		
		// The upgrade row unit is the item width, padding and one star width; upgradeLevelStarsX
		// centres that unit in the space left of the stats column.
		upgradedWeaponWithStarsW = maxWidthOfItem + mainOffset * 2 + Resources.resImgsW[206];
		weaponAreaW = WIDTH_R - (mainOffset * 4 + maxStatWordW);
		upgradeLevelStarsX = (weaponAreaW / 2) - upgradedWeaponWithStarsW / 2;
		
		// ERROR WINDOW
		int errorWindowW = WIDTH_R - mainOffset * 4;
		// Gives the error dialog a first geometry; prepareError replaces the text and rebuilds
		// every rectangle before the dialog is shown.
		errorString = "INSUFFICIENT MONEY. DO YOU WANT TO BUY MORE CREDITS IN THE STORE?";
		errorText = new PreparedText(mc.mainFont);
		errorText.prepareText(errorString, errorWindowW - mainOffset * 4);
		int errorTextHeight = errorText.getTextHeight();
		// Dialog height is the wrapped text, one button height and six mainOffsets of padding.
		int errorWindowH = mainOffset * 6 + errorTextHeight + upgradeButtonH;
		int errorWindowX = MainCanvas.WIDTH2 - (errorWindowW >> 1);
		int errorWindowY = MainCanvas.HEIGHT2 - (errorWindowH >> 1);
		errorWindow = new Rectangle(errorWindowX, errorWindowY, errorWindowW, errorWindowH);
		errorWindow.setIdlePosition(errorWindow.x, errorWindow.y);
		errorWindowTextArea = new Rectangle(errorWindow.getIdlePositionX() + mainOffset * 2, errorWindow.y + mainOffset * 2, errorWindow.width
				- mainOffset * 4, errorTextHeight);
		errorWindowTextArea.setIdlePosition(errorWindowTextArea.x, errorWindowTextArea.y);
		try
		{
			yesText = Resources.resTexts[0].getHashedString(5).toCharArray();
			noText = Resources.resTexts[0].getHashedString(6).toCharArray();
			okText = ("OK").toCharArray();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		// Yes and No share the width of the wider label plus padding.
		int errorButtonW = 0;
		if (mc.mainFont.stringWidth(yesText) > mc.mainFont.stringWidth(noText))
		{
			errorButtonW = mc.mainFont.charsWidth(yesText, 0, yesText.length) + mainOffset * 4;
		}
		else
		{
			errorButtonW = mc.mainFont.charsWidth(noText, 0, noText.length) + mainOffset * 4;
		}
		// Yes sits just left of the dialog's centre line, No is built from it with an x shift of
		// one button width plus 2 * mainOffset, and OK is centred on the same baseline.
		errorYesButton = new Rectangle(errorWindow.getCenterX() - errorButtonW - mainOffset, errorWindow.getBottom() - upgradeButtonH
				- mainOffset * 2, errorButtonW, upgradeButtonH);
		errorYesButton.setIdlePosition(errorYesButton.x, errorYesButton.y);
		errorNoButton = new Rectangle(errorYesButton, mainOffset * 2 + errorButtonW, 0);
		errorNoButton.setIdlePosition(errorNoButton.x, errorNoButton.y);
		errorOkButton = new Rectangle(errorWindow.getCenterX() - (errorButtonW >> 1), errorYesButton.y, errorButtonW, upgradeButtonH);
		errorOkButton.setIdlePosition(errorOkButton.x, errorOkButton.y);
		// The claim window appears only on a claim level whose "claimedRewardInDay" flag for this
		// level is not yet in the save.
		if (isLevelForClaim() && (!MainCanvas.getGameSaveValue("claimedRewardInDay" + Levels.currentLevel, false)))
		{
			mode = MODE_CLAIMING;
			try
			{
				claimButtonText = Resources.resTexts[0].getHashedString("CLAIM").toCharArray();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			claimButtonW = mc.mainFont.stringWidth(claimButtonText) + mainOffset * 4;
			claimButton = new Rectangle(infoWindowX + (infoWindowW - claimButtonW >> 1), infoWindowY + infoWindowH - upgradeButtonH
					- mainOffset, claimButtonW, upgradeButtonH);
			claimButton.setIdlePosition(claimButton.x, claimButton.y);
			if (claimButton != null)
			{
				claimButton.animateFromLeftOutScreen();
			}
			// Reward by level: 2 gives 1500, 14 gives 3000 and 29 gives 10000; any other claim
			// level is rewarded according to the type of the previous level.
			switch (Levels.currentLevel)
			{
				case 2:
					reward = 1500;
					break;
				case 14:
					reward = 3000;
					break;
				case 29:
					reward = 10000;
					break;
				default:
					if (Levels.getLevelType(Levels.currentLevel - 1) == 7)
					{
						reward = 10000;
					}
					else if (Levels.getLevelType(Levels.currentLevel - 1) == 25)
					{
						reward = 2500;
					}
					break;
			}
			// The leading space separates the amount from the "+" sign and the coin icon drawn to
			// its left.
			rewardText = (" " + reward).toCharArray();
		}
		
		// An empty text queue goes straight to normal browsing, even on a claim level, because the
		// claim is shown inside the text window. Otherwise texts are shown first unless the level
		// is a claim level, which stays in MODE_CLAIMING.
		initTextualData(Levels.currentLevel);
		if (textualData.size() == 0)
		{
			mode = MODE_NORMAL;
			MainCanvas.selector.moveOnDDAtoBRinRectCenteredImage(shopItems[selectedItem], shopCurrentItems[selectedItem].img_unlocked_idx);
		}
		else
		{
			if (!isLevelForClaim())
			{
				mode = MODE_TEXTUAL;
			}
		}
		// Reapplies the group rule for everything already bought, so items sharing a group with a
		// purchase show as unavailable.
		int len = shopCurrentItems.length;
		for (int cnt = 0; cnt < len; ++cnt)
		{
			if (shopCurrentItems[cnt].purchased)
			{
				setOthersConsumables(shopCurrentItems[cnt]);
			}
		}
		
		mc.achivsController.checkRequirements(AchievementTypes.AT_VISIT_SHOP, 1, null);
		
		// Menu music replaces the game music only when the shop is entered from the game and sound
		// is on.
		if ((fromScreen == MainCanvas.SCREEN_GAME) && (MainCanvas.soundManager.IsSoundOn()))
		{
			MainCanvas.soundManager.Stop();
			MainCanvas.soundManager.Play(Sounds.SOUND_MENU_MUSIC, -1);
		}
		
		moveRectsIn();
		
		// HANDLE ACHIVS
		MainCanvas.getInstance().achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ONE_TIME, 0, null);
		MainCanvas.getInstance().achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ONE_TO_MAX, 0, null);
		MainCanvas.getInstance().achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ALL_WEAPONS_ONE_TIME, 0, null);
		MainCanvas.getInstance().achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ALL_WEAPONS_TWO_TIMES, 0, null);
		MainCanvas.getInstance().achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ALL_WEAPONS_THREE_TIMES, 0, null);
		
		// Queues an unlock animation for each unlocked, available weapon whose seen flag is not
		// set. The flag is set at once, so the animation plays once per weapon. Weapons are
		// scanned from 0 to 8, which keeps the parallel vectors in the grid order that
		// paintModeNormal expects.
		animateUnlocking = false;
		if (SHOP_TYPE == SHOP_WEAPONS)
		{
			for (int i = 0; i < 9; ++i)
			{
				if (!mc.shopController.currentWeapons[i].locked && mc.shopController.currentWeapons[i].available)
				{
					if(!seenUnlockedWeapons[i])
					{
						animateWeaponIdx.add(new Integer(i));
						animateWeaponDefaultY.add(new Integer(shopItems[i].y));
						
						animateUnlocking = true;
						seenUnlockedWeapons[i] = true;
						
						animOffset.add(new Float(0.0f));
						animationUp.add(new Boolean(false));
						animationPhase.add(new Integer(ANIM_PHASE_WAITING));
						animationWaitingCounter.add(new Integer(0));
						animationTransitionCounter.add(new Integer(0));
						Resources.loadImage(mc.shopController.currentWeapons[i].img_locked_idx);
					}
				}
			}
		}
		transitionSteps = 0;
		if (animateUnlocking)
		{
			for (Integer weaponIdx : animateWeaponIdx)
			{
				System.out.println("UNLOCKING: " + weaponIdx.intValue());
			}
		}
		
		// The special offer fires through a 1.5 s timer, and only when no text or claim window is
		// open. Otherwise keyReleased starts the timer after that window is dismissed.
		specialOfferIsGoingToShow = false;
		specialOfferIsGoingToShow = specialOfferIsGoingToOffer();
		if ((specialOfferIsGoingToShow) && (mode != ScreenShop.MODE_TEXTUAL) && (mode != ScreenShop.MODE_CLAIMING))
		{
			specialOfferTimer = new Timer(1500, this, 3);
			specialOfferTimer.start();
		}
		
		
		vendorSfxPlay = true;
		// Grows the info window if the selected item's details need more than the default height.
		recalcInfoWindowSize(true);
		canDraw = true;
	}
	
	/**
	 * Only the weapons shop from level 9 onward can make an offer. Three deaths in a row before
	 * levels 11, 14, 22 or 29 force it: for example, current level 10 with three deaths returns
	 * true. Otherwise a forced flag or a random draw decides.
	 */
	public boolean specialOfferIsGoingToOffer()
	{
		boolean createSpecialOffer = false;
		
		if ((SHOP_TYPE == SHOP_WEAPONS) && (Levels.currentLevel >= 9))
		{
			if (MainCanvas.deathsInRow == 3) 
			{
				switch(Levels.currentLevel + 1)
				{
					case 11:
					case 14:
					case 22:
					case 29:
					{
						return true;
					}
				}
			}
			if ((forceSpecialOffer) || (forceSpecialOfferFromNoti))
			{
				createSpecialOffer = true;
			}
			else if (Common.getRandomUInt(CHANCE_TO_WEAPONS_SPECIAL_OFFER) == 0)
			{
				createSpecialOffer = true;
			}
		}
		return createSpecialOffer;
	}
	
	/**
	 * Level 0 is excluded first, so currentLevel - 1 is never negative when the previous level's
	 * type is read. Levels 2, 14 and 29 always qualify.
	 */
	public boolean isLevelForClaim()
	{
		return ((Levels.currentLevel != 0) && ((Levels.getLevelType(Levels.currentLevel - 1) == 7)
				|| (Levels.getLevelType(Levels.currentLevel - 1) == 25) || (Levels.currentLevel == 14)
				|| (Levels.currentLevel == 29) || (Levels.currentLevel == 2)));
	}
	
	/**
	 * Height is the larger of the default and the text height plus one button, one font line and
	 * four mainOffsets. The bottom stays anchored above SECTION_DIVIDER_Y, so extra height grows
	 * the window upward. New rectangles are created, so any running slide on the old ones is
	 * dropped.
	 */
	public void recalcInfoWindowSize(boolean animateFromLeft)
	{
		int textH = infoWindowText.getTextHeight();
		
		int newInfoWindowH = (mainOffset * 4 + textH + upgradeButtonH + mc.mainFont.getHeight());
		infoWindowH = HEIGHT_L * 50 / 109 - mainOffset * 2;
		if (newInfoWindowH > infoWindowH)
			infoWindowH = newInfoWindowH;
		
		infoWindowY = MainCanvas.SECTION_DIVIDER_Y - mainOffset - infoWindowH;
		infoWindow = new Rectangle(infoWindowX, infoWindowY, infoWindowW, infoWindowH);
		infoWindow.setIdlePosition(infoWindow.x, infoWindow.y);
		if (animateFromLeft)
		{
			infoWindow.animateFromLeftOutScreen();
		}
		infoWindowTextArea = new Rectangle(infoWindowX + mainOffset, infoWindowY + mainOffset, infoWindowW - mainOffset * 2,
				(infoWindowH - upgradeButtonH - mainOffset * 4 - mc.mainFont.getHeight()));
		infoWindowTextArea.setIdlePosition(infoWindowTextArea.x, infoWindowTextArea.y);
		if (animateFromLeft)
		{
			infoWindowTextArea.animateFromLeftOutScreen();
		}
		
	}
	
	/**
	 * Starts the slide-in of every rectangle from the edge on its own side. It must follow the
	 * layout in beforeShow because it animates toward the idle positions stored there.
	 */
	public void moveRectsIn()
	{
		infoWindow.animateFromLeftOutScreen();
		upgradeButton.animateFromLeftOutScreen();
		
		infoWindowTextArea.animateFromLeftOutScreen();
		menuSoftKeyItems[0].animateFromRightOutScreen();
		podkladArea.animateFromRightOutScreen();
		for (int itemIndex = 0; itemIndex < shopItemsCount; ++itemIndex)
		{
			shopItems[itemIndex].animateFromRightOutScreen();
		}
		vendorImageArea.animateFromLeftOutScreen();
		vendorBackground.animateFromLeftOutScreen();
		priceWithCoins.animateFromLeftOutScreen();
		menuSoftKeyItems[1].animateFromDownOutScreen();
		podkladMince.animateFromDownOutScreen();
		shopTitleBackground.animateFromUpOutScreen();
		shopItemsBackground.animateFromRightOutScreen();
		
		mc.moveSectionDividerToEnd();
		mc.moveDividerToCenter();
		MainCanvas.selector.unPush();
	}
	
	/**
	 * Mirror of moveRectsIn: each rectangle slides out toward the edge it came from. update waits
	 * for the back key's slide-out to end before switching screens.
	 */
	public void moveRectsOut()
	{
		shopTitleBackground.animateToUpOutScreen();
		infoWindow.animateToLeftOutScreen();
		upgradeButton.animateToLeftOutScreen();
		
		infoWindowTextArea.animateToLeftOutScreen();
		menuSoftKeyItems[0].animateToRightOutScreen();
		podkladArea.animateToRightOutScreen();
		for (int itemIndex = 0; itemIndex < shopItemsCount; ++itemIndex)
		{
			shopItems[itemIndex].animateToRightOutScreen();
		}
		vendorImageArea.animateToLeftOutScreen();
		vendorBackground.animateToLeftOutScreen();
		priceWithCoins.animateToLeftOutScreen();
		menuSoftKeyItems[1].animateToDownOutScreen();
		podkladMince.animateToDownOutScreen();
		shopItemsBackground.animateToRightOutScreen();
		mc.moveDividerOut();
		mc.moveSectionDividerOut();
		// A farewell line plays when the draw is above 0; consumables and companions pick one of
		// two clips with a second draw.
		if(Common.getRandomUInt(3) > 0)
		{
			switch (SHOP_TYPE)
			{
				case SHOP_WEAPONS:
				{
					SoundManager.playSfx(R.raw.zbraniar_bye);
				}
				break;
				
				case SHOP_CONSUMABLES:
				{
					int which = Common.getRandomUInt(2) + 1;
					switch (which)
					{
						case 1:
						{
							SoundManager.playSfx(R.raw.lekarka_bye_1);
						}
						break;
						case 2:
						{
							SoundManager.playSfx(R.raw.lekarka_bye_2);
	
						}
						break;
					}			
				}
				break;
				
				case SHOP_COMPANIONS:
				{
					int which = Common.getRandomUInt(2) + 1;
					switch (which)
					{
						case 1:
						{
							SoundManager.playSfx(com.pmads.R.id.main_content);
						}
						break;
						case 2:
						{
							SoundManager.playSfx(com.pmads.R.id.textView);
	
						}
						break;
					}			
				}
				break;
			}
		}
	}
	
	/**
	 * The price string follows the upgrade chain. An item with an upgrade shows the next level's
	 * price, a final level reached by upgrading shows "0", and a plain item shows its own price. A
	 * price of -1 in either case returns null.
	 */
	public char[] getPriceFromItem(ShopItem item)
	{
		char[] retVal = null;
		if (item.hasUpgrade)
		{
			if (item.nextUpgrade.price != -1)
			{
				retVal = Tools.addThousandsSeparator(new StringBuilder().append(item.nextUpgrade.price).toString()).toCharArray();
			}
		}
		else if (item.prevUpgrade != null)
		{
			retVal = "0".toCharArray();
		}
		else if (item.price != -1)
		{
			retVal = Tools.addThousandsSeparator(new StringBuilder().append(item.price).toString()).toCharArray();
		}
		return retVal;
	}
	
	/**
	 * Fills the text queue for a level. Some levels show their texts only in one shop: 2, 3, 12,
	 * 14, 24 and 29 in weapons, 4 in consumables and 7 in companions, while 22 shows none. Any
	 * other level shows its texts in all shops.
	 */
	public void initTextualData(int level)
	{
		textualData.removeAllElements();
		boolean skipText = false;
		switch (level)
		{
			case 2:
			{
				if (SHOP_TYPE != SHOP_WEAPONS)
				{
					skipText = true;
				}
				break;
			}
			case 14:
			case 29:
			{
				if (SHOP_TYPE != SHOP_WEAPONS)
				{
					skipText = true;
				}
				break;
			}
			case 22:
			{
				skipText = true;
				break;
			}			
			case 3:
			{
				if (SHOP_TYPE != SHOP_WEAPONS)
				{
					skipText = true;
				}
				break;
			}			
			case 12:
			{
				if (SHOP_TYPE != SHOP_WEAPONS)
				{
					skipText = true;
				}
				break;
			}
			case 24:
			{
				if (SHOP_TYPE != SHOP_WEAPONS)
				{
					skipText = true;
				}
				break;
			}			
			case 4:
			{
				if (SHOP_TYPE != SHOP_CONSUMABLES)
				{
					skipText = true;
				}
				break;
			}
			case 7:
			{
				if (SHOP_TYPE != SHOP_COMPANIONS)
				{
					skipText = true;
				}
				break;
			}
		}
		if (!skipText)
		{
			// Reads keys SHOP_<level>_0, _1 and so on until a lookup returns null. counter has
			// already been incremented when a key is checked, hence counter - 1. Keys listed in
			// MainCanvas.readedInfos are skipped and new ones are added to it, so each text
			// appears only once.
			int counter = 0;
			String str = null; 
			try
			{
				str = Resources.resTexts[0].getHashedString("SHOP_" + level + "_" + counter++);
				while (str != null)
				{
					if(!Tools.vectorContainsString(MainCanvas.readedInfos, "SHOP_" + level + "_" + (counter-1)))
					{
						textualData.addElement(str);
						MainCanvas.readedInfos.add("SHOP_" + level + "_" + (counter-1));
					}
					str = Resources.resTexts[0].getHashedString("SHOP_" + level + "_" + counter++);
				}
			}
			catch (Throwable e)
			{
			}
		}
		if (forcedText != null)
		{
			textualData.addElement(forcedText);
			forcedText = null;
		}
		try
		{
			// With an empty queue, elementAt(0) throws, the catch absorbs it and no text window is
			// built; the selector is only moved when texts exist.
			prepareTexts(textualData.size() == 0 ? false : true);
		}
		catch (java.lang.Exception ex)
		{
		}
	}
	
	/**
	 * Builds the text window for element 0 of the queue. A text that fits keeps the default window
	 * size with the text at the top; a longer one gets a window sized to the text and anchored
	 * above the section divider.
	 */
	public void prepareTexts(boolean moveSelector)
	{
		canDraw = false;
		textPT.prepareText((String) textualData.elementAt(0), infoWindowW - mainOffset * 2);
		int textH = textPT.getTextHeight();
		int windowH = mainOffset * 6 + textH + upgradeButtonH;
		infoWindowH = HEIGHT_L * 50 / 109 - mainOffset * 2;
		infoWindowY = MainCanvas.SECTION_DIVIDER_Y - mainOffset - infoWindowH;
		
		// On an unclaimed claim level the window grows upward by the coin icon height to make room
		// for the reward line.
		if (isLevelForClaim() && (!MainCanvas.getGameSaveValue("claimedRewardInDay" + Levels.currentLevel, false)))
		{
			infoWindowH += Resources.resImgsH[174];
			infoWindowY -= Resources.resImgsH[174];
		}
		
		if (windowH <= infoWindowH)
		{
			textualWindowText = new Rectangle(infoWindowX + mainOffset, infoWindowY + mainOffset,
					infoWindowW - mainOffset * 2, textH);
		}
		else
		{
			textualWindowText = new Rectangle(infoWindowX + mainOffset, MainCanvas.SECTION_DIVIDER_Y - mainOffset * 5 - textH
					- upgradeButtonH, infoWindowW - mainOffset * 2, textH);
		}
		textualWindowText.setIdlePosition(textualWindowText.x, textualWindowText.y);
		if (windowH <= infoWindowH)
		{
			textualWindow = new Rectangle(infoWindowX, infoWindowY, infoWindowW, infoWindowH);
		}
		else
		{
			textualWindow = new Rectangle(infoWindowX, MainCanvas.SECTION_DIVIDER_Y - windowH - mainOffset, infoWindowW, windowH);
		}
		textualWindow.setIdlePosition(textualWindow.x, textualWindow.y);
		int okButtonW = mc.mainFont.charsWidth(okText, 0, okText.length) + mainOffset * 4;
		textualOkButton = new Rectangle(textualWindow.getIdlePositionX() + (textualWindow.width >> 1) - (okButtonW >> 1),
				textualWindow.getIdlePositionY() + textualWindow.height - upgradeButtonH - mainOffset * 2, okButtonW, upgradeButtonH);
		// The selector is painted under a translate of +DIVIDER_VALID_X, so it is given a copy
		// shifted left by the same amount to land on the OK button.
		Rectangle tmpRect = new Rectangle(textualOkButton, -MainCanvas.DIVIDER_VALID_X, 0);
		tmpRect.setIdlePosition(tmpRect.x, tmpRect.y);
		if (!isLevelForClaim() && (moveSelector))
		{
			MainCanvas.selector.moveOnDDAtoIdlePos(tmpRect);
		}
		
		textualOkButton.setIdlePosition(textualOkButton.x, textualOkButton.y);
		textualWindowText.animateFromLeftOutScreen();
		textualWindow.animateFromLeftOutScreen();
		textualOkButton.animateFromLeftOutScreen();
		textualButtonPushed = false;
		canDraw = true;
		// After the slide starts, the claim window grows by one more icon height, and the selector
		// goes to the claim button, shifted left by three DIVIDER_ONE_PART widths.
		if (isLevelForClaim() && (!MainCanvas.getGameSaveValue("claimedRewardInDay" + Levels.currentLevel, false)))
		{
			textualWindow.height += Resources.resImgsH[174];
			textualWindow.y -= Resources.resImgsH[174];
			textualWindow.setIdlePosition(textualWindow.x, textualWindow.y);
			Rectangle tmpClaimRect = new Rectangle(claimButton.getIdlePositionX() - MainCanvas.DIVIDER_ONE_PART * 3,
					claimButton.getIdlePositionY(), claimButton.width, claimButton.height);
			tmpClaimRect.setIdlePosition(tmpClaimRect.x, tmpClaimRect.y);
			MainCanvas.selector.moveOnDDAtoIdlePos(tmpClaimRect);
		}
	}
	
	/**
	 * Advances the queue while more than one text remains. On the last text it returns false
	 * without removing it, and the caller switches back to normal mode.
	 */
	public boolean nextStartTexts()
	{
		boolean retVal = true;
		if (textualData.size() > 1)
		{
			textualData.removeElementAt(0);
			try
			{
				prepareTexts(false);
			}
			catch (java.lang.Exception ex)
			{
			}
		}
		else
		{
			retVal = false;
		}
		return retVal;
	}
	
	/**
	 * The dialog is built before the mode is recorded, so paint never sees MODE_ERROR with a stale
	 * layout. Selection starts on Yes.
	 */
	public void popUpError(int errorType)
	{
		prepareError(errorType);
		lastModeBeforeError = mode;
		mode = MODE_ERROR;
		pushedTextWindowItem = -1;
		errorButtonSelected = 0;
		SoundManager.playSfx(R.raw.coins_back);
	}
	
	/**
	 * Looks up text ERROR_<type> and rebuilds the dialog centred on the whole canvas. Afterwards
	 * only the buttons that exist for this error are non-null, and paint and input use that to
	 * tell the Yes/No layout from the OK layout.
	 */
	public void prepareError(int errorType)
	{
		canDraw = false;
		try
		{
			errorString = Resources.resTexts[0].getHashedString("ERROR_" + errorType);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		int errorWindowW = WIDTH_R - mainOffset * 4;
		errorText.prepareText(errorString, errorWindowW - mainOffset * 4);
		int errorTextHeight = errorText.getTextHeight();
		int errorWindowH = mainOffset * 6 + errorTextHeight + upgradeButtonH;
		errorWindow = new Rectangle(MainCanvas.WIDTH2 - (errorWindowW >> 1), MainCanvas.HEIGHT2 - (errorWindowH >> 1), errorWindowW,
				errorWindowH);
		errorWindow.setIdlePosition(errorWindow.x, errorWindow.y);
		errorWindowTextArea = new Rectangle(errorWindow.getIdlePositionX() + mainOffset * 2, errorWindow.y + mainOffset * 2,
				errorWindow.width - mainOffset * 4, errorTextHeight);
		errorWindowTextArea.setIdlePosition(errorWindowTextArea.x, errorWindowTextArea.y);
		
		int errorButtonW = mc.mainFont.charsWidth(yesText, 0, yesText.length) + mainOffset * 4;
		errorYesButton = new Rectangle(errorWindow.getCenterX() - errorButtonW - mainOffset, errorWindow.getBottom() - upgradeButtonH
				- mainOffset * 2, errorButtonW, upgradeButtonH);
		errorYesButton.setIdlePosition(errorYesButton.x, errorYesButton.y);
		errorNoButton = new Rectangle(errorYesButton, mainOffset * 2 + errorButtonW, 0);
		errorNoButton.setIdlePosition(errorNoButton.x, errorNoButton.y);
		errorOkButton = new Rectangle(errorWindow.getCenterX() - (errorButtonW >> 1), errorYesButton.y, errorButtonW, upgradeButtonH);
		errorOkButton.setIdlePosition(errorOkButton.x, errorOkButton.y);
		if (errorType != ERROR_NOT_ENOUGHT_MONEY)
		{
			errorNoButton = null;
			errorYesButton = null;
		}
		else
		{
			errorOkButton = null;
		}
		canDraw = true;
	}
	
	/**
	 * Integer percentage that truncates, e.g. 15 percent of 250 is 3750 / 100 = 37.
	 */
	int getPercentageOf(int percent, int value)
	{
		return (value * percent) / 100;
	}
	
	public void repaint()
	{
	}
	
	/**
	 * Frees the shared image list loaded in beforeShow and every image index of each item that is
	 * not -1.
	 */
	public void afterHide()
	{
		Resources.freeImages(new int[] { 158, 173, 175, imgVendorIdx, 174, 19, 107, 116, 168, 206, 207, 95, vendorEyesIdx,
				292, 215, 311, 312, 313, 316 });
		for (int counter = 0; counter < shopCurrentItems.length; ++counter)
		{
			if (shopCurrentItems[counter].img_unlocked_idx != -1)
			{
				Resources.freeImage(shopCurrentItems[counter].img_unlocked_idx);
			}
			if (shopCurrentItems[counter].img_locked_idx != -1)
			{
				Resources.freeImage(shopCurrentItems[counter].img_locked_idx);
			}
			if (shopCurrentItems[counter].img_locked_icon_idx != -1)
			{
				Resources.freeImage(shopCurrentItems[counter].img_locked_icon_idx);
			}
			if (shopCurrentItems[counter].img_unlocked_icon_idx != -1)
			{
				Resources.freeImage(shopCurrentItems[counter].img_unlocked_icon_idx);
			}
		}
	}
	
	public void resetFields()
	{
		changingEndAnimation = false;
		changingEndAnimationEnded = false;
		selectedAction = -1;
	}
	
	/**
	 * Until the exit animation has finished, each frame advances every rectangle animation and
	 * every timer. When it has finished, the stored action runs once and resetFields lets the next
	 * frame animate again.
	 */
	public void update(long lastRunLenght)
	{
		MainCanvas.selector.update();
		if ((!changingEndAnimation) || (!changingEndAnimationEnded))
		{
			// The flag is checked before this frame's animation step, so the exit action runs at
			// the earliest on the frame after the back key comes to rest.
			if ((changingEndAnimation) && (menuSoftKeyItems[0].animationEnded()))
			{
				changingEndAnimationEnded = true;
			}
			
			for (int counter = 0; counter < menuSoftKeyItems.length; ++counter)
			{
				menuSoftKeyItems[counter].updateAnimations();
			}
			
			// The vendor greeting waits for the vendor image to stop sliding, plays when the draw
			// is above 0, and is then disabled for this showing whether or not it played.
			if ((vendorImageArea.animationEnded()) && (vendorSfxPlay))
			{
				if(Common.getRandomUInt(3) > 0)
				{
					switch (SHOP_TYPE)
					{
						case SHOP_WEAPONS:
						{
							SoundManager.playSfx(R.raw.zbraniar_hello);
						}
						break;
						
						case SHOP_CONSUMABLES:
						{
							int which = Common.getRandomUInt(2) + 1;
							switch (which)
							{
								case 1:
								{
									SoundManager.playSfx(R.raw.lekarka_hello_1);
								}
								break;
								case 2:
								{
									SoundManager.playSfx(R.raw.lekarka_hello_2);
	
								}
								break;
							}
						}
						break;
						
						case SHOP_COMPANIONS:
						{
							SoundManager.playSfx(R.raw.barman_hello);			
						}
						break;
					}
				}
				vendorSfxPlay = false;
			}
			if (claimButton != null)
			claimButton.updateAnimations();
			podkladArea.updateAnimations();
			MainCanvas.horizontal_divider_rect.updateAnimations();
			infoWindow.updateAnimations();
			shopTitleBackground.updateAnimations();
			shopItemsBackground.updateAnimations();
			upgradeButton.updateAnimations();
			podkladMince.updateAnimations();
			infoWindowTextArea.updateAnimations();
			if (textualWindowText != null)
				textualWindowText.updateAnimations();
			vendorImageArea.updateAnimations();
			vendorBackground.updateAnimations();
			if (textualOkButton != null)
				textualOkButton.updateAnimations();
			if (textualWindow != null)
				textualWindow.updateAnimations();
			if (soundDelayTimer != null)
			{
				soundDelayTimer.update();
			}
			priceWithCoins.updateAnimations();
			errorWindow.updateAnimations();
			if (errorNoButton != null)
			{
				errorNoButton.updateAnimations();
			}
			if (errorYesButton != null)
			{
				errorYesButton.updateAnimations();
			}
			if (errorOkButton != null)
			{
				errorOkButton.updateAnimations();
			}
			
			errorWindowTextArea.updateAnimations();
			
			for (int counter = 0; counter < shopItemsCount; ++counter)
			{
				shopItems[counter].updateAnimations();
			}
			if (odleskTimer != null)
			{
				odleskTimer.update();
			}
			if (afterPurchaseTimer != null)
			{
				afterPurchaseTimer.update();
			}
			mc.updateMoneyFlareGlow();
			if (specialOfferTimer != null)
			{
				specialOfferTimer.update();
			}
			
			repaint();
		}
		else
		{
			if (selectedAction == ACTION_BACK)
			{
				mc.setActiveScreen(MainCanvas.SCREEN_MENU_EQUIP, null);
			}
			else if (selectedAction == ACTION_UPGRADE)
			{
				// Deferred upgrade action: enters the ladder and moves the selector onto the
				// upgrade button, using a copy shifted for the translated selector painting.
				setModeUpgrade();
				
				Rectangle tmpRect = new Rectangle(upgradeButton, -MainCanvas.DIVIDER_VALID_X, 0);
				tmpRect.setIdlePosition(tmpRect.x, tmpRect.y);
				MainCanvas.selector.moveOnDDAtoIdlePos(tmpRect);
			}
			else if (selectedAction == ACTION_BUY_COINS)
			{
				mc.setActiveScreen(MainCanvas.SCREEN_PREMIUM, null);
			}
			resetFields();
		}
	}
	
	/**
	 * Draws by mode. Any exception is printed and dropped so that one bad frame does not escape
	 * the screen.
	 */
	public void paint(Graphics g)
	{
		try
		{
		if ((!changingEndAnimation) || (!changingEndAnimationEnded))
			mc.paintHorizonstalSectionDivider(g);
		if (mode == MODE_NORMAL)
		{
			paintModeNormal(g);
			paintVendorPart(g);
		}
		else if (mode == MODE_UPGRADE)
		{
			paintModeUpgrade(g);
			paintVendorPart(g);
		}
		// The error dialog redraws the mode it interrupted. In the weapons shop that can be the
		// upgrade ladder; other shops always redraw normal mode. The vendor part and the dialog
		// are drawn on top.
		if (mode == MODE_ERROR)
		{
			if (SHOP_TYPE == SHOP_WEAPONS)
			{
				if (lastModeBeforeError == MODE_UPGRADE)
				{
					paintModeUpgrade(g);
				}
				else if (lastModeBeforeError == MODE_NORMAL)
				{
					paintModeNormal(g);
				}
			}
			else
			{
				paintModeNormal(g);
			}
			
			paintVendorPart(g);
			paintModeError(g);
		}
		else if (mode == MODE_TEXTUAL)
		{
			paintModeNormal(g);
			paintVendorPart(g);
			if (textualWindow != null)
			{
				Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], textualWindow);
			}
			if (textualOkButton != null)
			{
				if (!textualButtonPushed)
				{
					Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[13], textualOkButton);
				}
				else
				{
					Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], textualOkButton);
				}
			}
			if ((textPT != null) && (canDraw))
				textPT.drawText(g, textualWindowText, 0, 96);
			if ((canDraw))mc.mainFont.drawString(g, okText, textualOkButton.getCenterX(), textualOkButton.getCenterY(), 96);
		}
		else if (mode == MODE_CLAIMING)
		{
			paintModeNormal(g);
			paintVendorPart(g);
			if (textualWindow != null)
			{
				Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], textualWindow);
			}
			if ((textPT != null) && (canDraw))
				textPT.drawText(g, textualWindowText, 0, 96);
			if (claimButton != null)
			{
				if (!claimButtonPressed)
				{
					Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[13], claimButton);
				}
				else
				{
					Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], claimButton);
				}
				
				// The reward line is centred on the info window as icon plus amount, with the "+"
				// drawn one icon width left of the icon.
				int coinsX = infoWindow.getCenterX() - mc.mainFont.stringWidth(rewardText)/2 + Resources.resImgsW[174]/2;
				int coinsY = claimButton.y - mainOffset * 2 - mc.mainFontBig.getHeight() / 2;
				mc.mainFont.drawString(g, claimButtonText, claimButton.getCenterX(), claimButton.getCenterY(), 96);

			 	mc.mainFontBig.drawString(g, rewardText,
			 			infoWindow.getCenterX() + Resources.resImgsW[174]/2,
								claimButton.y - mainOffset * 2, 66);
			 	g.drawImage(Resources.resImgs[174], coinsX, coinsY, 40);
			 	mc.mainFont.drawString(g, plusText, coinsX - Resources.resImgsW[174], coinsY, 40);
			}
		}
		
		if (pushedSoftItem == 1)
			menuSoftKeyItems[1].drawImageInML(g, 173);
		else
		{
			// The coins key is flagged when the balance is below the selected price: the next
			// upgrade price for weapons, the item's own price elsewhere.
			boolean showFlare = false;
			
			if (SHOP_TYPE == SHOP_WEAPONS)
			{
				if (shopCurrentItems[selectedItem].nextUpgrade != null)
				{
					if (mc.shopController.coins < shopCurrentItems[selectedItem].nextUpgrade.price)
					{
						showFlare = true;
					}
				}
			}
			else
			{
				if (mc.shopController.coins < shopCurrentItems[selectedItem].price)
				{
					showFlare = true;
				}
			}
			MainCanvas.drawCoinsButtonWithFlare(g, menuSoftKeyItems[1], showFlare);
		}
		
		Rendering2D.paintImageFromSkin3H(g, Resources.resSprs[17], podkladMince);
		mc.paintMoneyFlare(g, podkladMince, coinsTextChar);
		mc.mainFont.drawString(g, coinsTextChar, podkladMince.getRight(), podkladMince.getCenterY(), 40);
		mc.resetBlink(g);
		// The coin icon sits one space width in from the strip's left edge; the balance text is
		// right-aligned against the strip's right edge.
		g.drawImage(Resources.resImgs[174], (podkladMince.x + spaceCharWidth),
				(podkladMince.getCenterY() - (Resources.resImgsH[174] >> 1)), 0);
	// The selector is hidden under the error dialog and while a special offer is shown. It is
	// drawn in right-canvas coordinates.
	if (mode != MODE_ERROR)
		{
		 g.translate(MainCanvas.DIVIDER_VALID_X,0);
		if (MainCanvas.specialOffer == null)
		{
			MainCanvas.selector.paint(g);
		}
		g.translate(-MainCanvas.DIVIDER_VALID_X,0);
		}
		}
		catch(Exception e)
		{
			System.out.println("ScreenShop paint exception: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Draws the left side: vendor background with a dark top stripe, the vendor, and, outside the
	 * text and claim modes, the info window, action button, details and price.
	 */
	private void paintVendorPart(Graphics g)
	{
		g.setColor(4666140);
		g.fillRect(vendorBackground.x, vendorBackground.y, vendorBackground.width, vendorBackground.height);
		g.setColor(MainCanvas.SECTION_DIVIDER_DARK_STRIPE_COLOR);
		g.fillRect(vendorBackground.x, vendorBackground.y, vendorBackground.width, MainCanvas.DIVIDER_LINE_W);
		vendorImageArea.drawImageInCenter(g, imgVendorIdx);
		// The eyes image shows only between 1300 and 1500 ms of each 3000 ms cycle, i.e. 200 ms in
		// every three seconds.
		if(odleskTimer.elapsedTime > 1300 && odleskTimer.elapsedTime < 1500)
		{
			g.drawImage(Resources.resImgs[vendorEyesIdx], vendorImageArea.x + vendorEyesOffsetX, vendorImageArea.y + vendorEyesOffsetY, 0);				
		}
		if ((mode != MODE_TEXTUAL) && (mode != MODE_CLAIMING))
		{
			Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], infoWindow);
			if (!upgradeButtonPressed)
			{
				Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[13], upgradeButton);
			}
			else
			{
				Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], upgradeButton);
			}
			if ((infoWindowText != null) && (infoWindowTextArea != null) && (canDraw))
			{
				infoWindowText.drawText(g, infoWindowTextArea, 0, 20);
			}
			if ((canDraw))mc.mainFont.drawString(g, upgradeButtonText, upgradeButton.getCenterX(), upgradeButton.getCenterY(), 96);
			// A bought or unavailable consumable or companion gets one of two badge images to the
			// right of the button, depending on availability.
			if ((canDraw) && (purchased))
			{
					if (shopCurrentItems[selectedItem].available)
					{
						upgradeButton.drawImageWithOffset(g, 107, upgradeButton.width, (upgradeButton.height - Resources.resImgsH[107]) / 2);
					}
					else
					{
						upgradeButton.drawImageWithOffset(g, 116, upgradeButton.width, (upgradeButton.height - Resources.resImgsH[116]) / 2);
					}
			}
			// A next upgrade price of -1 shows the text alone, centred. Any other non-zero next
			// price shows icon and price, except a plain item with price -1. With no next level or
			// a zero price, weapons centre the maxed text and other shops show icon and price
			// unless the price is -1.
			if ((shopCurrentItems[selectedItem]).nextUpgrade != null && (shopCurrentItems[selectedItem]).nextUpgrade.price == -1)
			{
				if ((canDraw))mc.mainFontBig.drawString(g, priceTextChar, priceWithCoins.getCenterX(), priceWithCoins.getCenterY(), 96);
			}
			else if ((shopCurrentItems[selectedItem]).nextUpgrade != null && (shopCurrentItems[selectedItem]).nextUpgrade.price != 0)
			{
				if (!shopCurrentItems[selectedItem].hasUpgrade && !shopCurrentItems[selectedItem].isUpgrade)
				{
					if (shopCurrentItems[selectedItem].price == -1)
					{
						if ((canDraw))
						{
							mc.mainFontBig.drawString(g, priceTextChar, priceWithCoins.getCenterX(), priceWithCoins.getCenterY(), 96);
						}
					}
					
					else
					{
						if ((canDraw))
							mc.mainFontBig.drawString(g, priceTextChar, priceWithCoins.getRight(), priceWithCoins.getCenterY(), 40);
						g.drawImage(Resources.resImgs[174], priceWithCoins.x, priceWithCoins.getCenterY()
								- (Resources.resImgsH[174] >> 1), 0);
					}
				}
				else
				{
					if ((canDraw))
						mc.mainFontBig.drawString(g, priceTextChar, priceWithCoins.getRight(), priceWithCoins.getCenterY(), 40);
					g.drawImage(Resources.resImgs[174], priceWithCoins.x, priceWithCoins.getCenterY()
							- (Resources.resImgsH[174] >> 1), 0);
				}
			}
			else
			{
				if (SHOP_TYPE == SHOP_WEAPONS)
				{
					if ((canDraw))
						mc.mainFontBig.drawString(g, priceTextChar, priceWithCoins.getCenterX(), priceWithCoins.getCenterY(), 96);
				}
				else
				{
					if (shopCurrentItems[selectedItem].price == -1)
					{
						if ((canDraw))
							mc.mainFontBig.drawString(g, priceTextChar, priceWithCoins.getCenterX(), priceWithCoins.getCenterY(), 96);
					}
					else
					{
						if ((canDraw))
							mc.mainFontBig.drawString(g, priceTextChar, priceWithCoins.getRight(), priceWithCoins.getCenterY(), 40);
						g.drawImage(Resources.resImgs[174], priceWithCoins.x, priceWithCoins.getCenterY()
								- (Resources.resImgsH[174] >> 1), 0);
					}
				}
			}
		}
		 mc.paintDivider(g);
	}
	
	/**
	 * Dims the screen, then draws the dialog. Each button that exists is drawn with the pressed
	 * skin while a touch is down on it.
	 */
	private void paintModeError(Graphics g)
	{
	    MainCanvas.paintFade(g);
		Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], errorWindow);
		if (errorYesButton != null)
		{
			if (pushedTextWindowItem == 0)
			{
				Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], errorYesButton);
			}
			else
			{
				Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[13], errorYesButton);
			}
		}
		if (errorNoButton != null)
		{
			if (pushedTextWindowItem == 1)
			{
				Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], errorNoButton);
			}
			else
			{
				Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[13], errorNoButton);
			}
		}
		if (errorOkButton != null)
		{
			if (pushedTextWindowItem == 2)
			{
				Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], errorOkButton);
			}
			else
			{
				Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[13], errorOkButton);
			}
		}
		
		if ((canDraw))
			errorText.drawText(g, errorWindowTextArea, 0, 20);
		if ((errorYesButton != null) && (canDraw))
			mc.mainFont.drawString(g, yesText, errorYesButton.getCenterX(), errorYesButton.getCenterY(), 96);
		if ((errorNoButton != null) && (canDraw))
			mc.mainFont.drawString(g, noText, errorNoButton.getCenterX(), errorNoButton.getCenterY(), 96);
		if ((errorOkButton != null) && (canDraw))
			mc.mainFont.drawString(g, okText, errorOkButton.getCenterX(), errorOkButton.getCenterY(), 96);
	}
	
	/**
	 * Everything here is drawn in right-canvas coordinates through a translate of DIVIDER_VALID_X,
	 * which is undone at the end.
	 */
	private void paintModeNormal(Graphics g)
	{
		g.translate(MainCanvas.DIVIDER_VALID_X, 0);
		
		g.setColor(4666140);
		
		
		g.fillRect(shopItemsBackground.x, shopItemsBackground.y, shopItemsBackground.width, shopItemsBackground.height);
		g.setColor(MainCanvas.SECTION_DIVIDER_DARK_STRIPE_COLOR);
		g.fillRect(shopItemsBackground.x, shopItemsBackground.y, shopItemsBackground.width, MainCanvas.DIVIDER_LINE_W);
		// The background tiles are clipped inside the area so they do not cover its top and bottom
		// stripes.
		g.setClip(shopItemsBackground.x, shopItemsBackground.y + MainCanvas.DIVIDER_LINE_W, shopItemsBackground.width, shopItemsBackground.height - (MainCanvas.DIVIDER_LINE_W<<1));
		for(int i = 0; i < numOfPatternImages; ++i)
		{
			g.drawImage(Resources.resImgs[215], shopItemsBackground.x, shopItemsBackground.y + Resources.resImgs[215].getHeight() * i, 0);
		}
		Tools.setFullClip(g);
		int counter = 0;
		
		
		if (SHOP_TYPE == SHOP_WEAPONS)
		{
			int color = 1156438900;
			int maxAlpha = 0x88;
			// Post-purchase glow. The translate is undone around the flare calls, which take
			// untranslated coordinates. The offer value chooses one weapon or all nine.
			if (afterPurchaseTimer != null)
			{
				if (afterPurchaseTimer.elapsedTime >= afterPurchaseTimer.duration / 2)
				{
					transitionStepsForAfterPurchase2--;
				}
				else
				{
					transitionStepsForAfterPurchase2++;
				}
				g.enableColorBlending();
				g.setColor(color);
				int alpha = (transitionStepsForAfterPurchase2 * 3);
				if (alpha < 0)
					alpha = 0;
				if (alpha > maxAlpha)
					alpha = maxAlpha;
			 	g.setAlpha(alpha);
			 	g.translate(-MainCanvas.DIVIDER_VALID_X, 0);
			 	// 999 marks an offer covering all weapons
			 	if(specialOfferWeaponIdx == 999)
			 	{
			 		for(int i=0; i < 9; ++i)
			 		{
			 			MainCanvas.drawFlare(g, shopItems[i], 2.0f, flareAngle2+=3.0f);	
			 		}
			 	}
			 	else
			 	{
			 		MainCanvas.drawFlare(g, shopItems[specialOfferWeaponIdx], 2.0f);
			 	}
				g.translate(MainCanvas.DIVIDER_VALID_X, 0);
				g.setColor(0xffffffff);
				g.setAlpha(255);
				g.disableColorBlending();
			}
			g.setColor(0xffffffff);
			g.setAlpha(255);
		}
		// Items are drawn only while canDraw is set. For weapons, a queued unlock animation
		// overrides normal drawing until its phase reaches BLANK.
		for (int itemIndex = 0; itemIndex < shopItemsCount; ++itemIndex)
		{
			if (canDraw)
			{
				boolean animationIsPlaying = false;
				
				if (SHOP_TYPE == SHOP_WEAPONS)
				{
					for (Integer weaponIdx : animateWeaponIdx)
					{
						if ((weaponIdx.intValue() == itemIndex) && (animationPhase.elementAt(counter).intValue() != ANIM_PHASE_BLANK))
						{
							animationIsPlaying = true;
						}
					}
					
					if (!animationIsPlaying)
					{
						if ((!shopCurrentItems[itemIndex].locked) && (shopCurrentItems[itemIndex].available))
						{
							if (Resources.resImgs[shopCurrentItems[itemIndex].img_unlocked_idx] != null)
							{
								shopItems[itemIndex].drawImageInCenterWithOffset(g, shopCurrentItems[itemIndex].img_unlocked_idx, 0, itemsOffset);
							}
						}
						else
						{
							shopItems[itemIndex].drawImageInCenterWithOffset(g, shopCurrentItems[itemIndex].img_locked_idx, 0, itemsOffset);
							shopItems[itemIndex].drawImageInImageBR(g, 292,
									shopCurrentItems[itemIndex].img_unlocked_idx);
						}
					}
					else if (!shopItems[0].animationEnded())
					{
						shopItems[itemIndex].drawImageInCenterWithOffset(g, shopCurrentItems[itemIndex].img_locked_idx, 0, itemsOffset);
						shopItems[itemIndex].drawImageInImageBR(g, 292,
								shopCurrentItems[itemIndex].img_unlocked_idx);
					}
					if ((animationIsPlaying) && (animateUnlocking) && (shopItems[0].animationEnded()) && (mode != MODE_NORMAL))
					{
						shopItems[itemIndex].drawImageInCenterWithOffset(g, shopCurrentItems[itemIndex].img_locked_idx, 0, itemsOffset);
						shopItems[itemIndex].drawImageInImageBR(g, 292,
								shopCurrentItems[itemIndex].img_unlocked_idx);
					}
					
					
					// The unlock animation advances only once the grid has settled and no window
					// or dialog is open; otherwise the locked look is kept, as drawn just above.
					if ((animateUnlocking) && (shopItems[0].animationEnded()) && (mode == MODE_NORMAL))
					{
						for (Integer weaponIdx : animateWeaponIdx)
						{
							if (weaponIdx.intValue() == itemIndex)
							{
								int animPhase = animationPhase.elementAt(counter).intValue();
								
								// MOVING: the offset grows by ANIM_MOVE_SPEED per painted frame
								// until offset / speed reaches 4 (about 6.8 pixels down), then
								// shrinks back. When it drops to 0 or below, the phase becomes
								// BLANK.
								if (animPhase == ANIM_PHASE_MOVING)
								{
									if (animationUp.elementAt(counter).booleanValue())
									{
										animOffset.setElementAt(
												new Float(animOffset.elementAt(counter).floatValue() - ANIM_MOVE_SPEED), counter);
										
										shopItems[itemIndex].drawImageInCenterWithOffset(g, shopCurrentItems[itemIndex].img_unlocked_idx, 0, (int) animOffset.elementAt(counter).floatValue() + itemsOffset);
									}
									else
									{
										animOffset.setElementAt(
												new Float(animOffset.elementAt(counter).floatValue() + ANIM_MOVE_SPEED), counter);
										
										shopItems[itemIndex].drawImageInCenterWithOffset(g, shopCurrentItems[itemIndex].img_unlocked_idx, 0, (int) animOffset.elementAt(counter).floatValue() + itemsOffset);
									}
									if (((animOffset.elementAt(counter).floatValue() / ANIM_MOVE_SPEED) >= ANIM_MOVE_STEPS)
											&& (!animationUp.elementAt(counter).booleanValue()))
									{
										animationUp.setElementAt(new Boolean(true), counter);
									}
									else if (animOffset.elementAt(counter).floatValue() <= 0)
									{
										shopItems[itemIndex].drawImageInCenterWithOffset(g, shopCurrentItems[itemIndex].img_unlocked_idx, 0, itemsOffset);
										animationPhase.set(counter, new Integer(ANIM_PHASE_BLANK));
									}
									
									animationTransitionCounter.set(counter, new Integer(
											animationTransitionCounter.elementAt(counter).intValue() + 1));
									// paint transition
									int alpha = (int) ((255.0f) * (1.0f - (transitionSteps / 9.0f)));
									transitionSteps++;
									
									if (alpha < 0)
										alpha = 0;
									if (alpha > 255)
										alpha = 0;
									g.setAlpha(alpha);
									shopItems[itemIndex].drawImageInImageBR(g, 292,
											shopCurrentItems[itemIndex].img_unlocked_idx);
									g.setAlpha(255);
								}
								else if (animPhase == ANIM_PHASE_WAITING)
								{
									shopItems[itemIndex].drawImageInCenterWithOffset(g, shopCurrentItems[itemIndex].img_locked_idx, 0, itemsOffset);
									
									animationWaitingCounter.set(counter, new Integer(animationWaitingCounter
											.elementAt(counter).intValue() + 1));
									if (animationWaitingCounter.elementAt(counter).intValue() > ANIM_WAITING_STEPS)
									{
										animationPhase.set(counter, new Integer(ANIM_PHASE_MOVING));
										if (counter == 0)
										{
											soundDelayTimer.start();
										}
									}
									shopItems[itemIndex].drawImageInImageBR(g, 292,
											shopCurrentItems[itemIndex].img_unlocked_idx);
								}
								counter++;
							}
						}
					}
					
				}
				else
				{
					shopItems[itemIndex].drawImageInCenterWithOffset(g, shopCurrentItems[itemIndex].img_unlocked_idx, 0, itemsOffset);
				}
				// Three level stars sit under each unlocked weapon, side by side. The first
				// `level` of them use the filled image, so level 2 shows two filled and one empty.
				if ((SHOP_TYPE == SHOP_WEAPONS) && (!shopCurrentItems[itemIndex].locked) && (shopCurrentItems[itemIndex].available) )
				{
					int stars = mc.shopController.getLevelOfItem(shopCurrentItems[itemIndex]);
					for (int starCounter = 0; starCounter < 3; ++starCounter)
					{
						int star = 207;
						if (stars > starCounter)
						{
							star = 206;
						}
						switch (starCounter)
						{
							case 0:
								g.drawImage(Resources.resImgs[star], shopItems[itemIndex].getCenterX() - Resources.resImgsW[206], shopItems[itemIndex].getBottom(),
										66);
								break;
							case 1:
								g.drawImage(Resources.resImgs[star], shopItems[itemIndex].getCenterX(),
										shopItems[itemIndex].getBottom(), 66);
								break;
							case 2:
								g.drawImage(Resources.resImgs[star], shopItems[itemIndex].getCenterX() + Resources.resImgsW[206], shopItems[itemIndex].getBottom(),
										66);
								break;
						}
					}
				}
				// Non-weapon items get a badge for bought and another for locked or unavailable;
				// weapons use the lock marker instead.
				if (shopCurrentItems[itemIndex].purchased)
				{
					if (SHOP_TYPE != SHOP_WEAPONS)
					{
						shopItems[itemIndex].drawImageInImageBR(g, 107, shopCurrentItems[itemIndex].img_unlocked_idx);
					}
				}
				else if ((!shopCurrentItems[itemIndex].available) || (shopCurrentItems[itemIndex].locked))
				{
					if (SHOP_TYPE != SHOP_WEAPONS)
					{
						shopItems[itemIndex].drawImageInImageBR(g, 116, shopCurrentItems[itemIndex].img_unlocked_idx);
					}
					else
					{
						shopItems[itemIndex].drawImageInImageBR(g, 292, shopCurrentItems[itemIndex].img_unlocked_idx);
					}
					
				}
			}
		}
		Rendering2D.paintImageFromSkin3HVNoTop(g, Resources.resSprs[5], shopTitleBackground);
		
		// The clip is reset to the full canvas in translated coordinates so the title text is not
		// cut.
		g.setClip(-MainCanvas.DIVIDER_VALID_X, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
		if ((canDraw))
			mc.mainFont.drawString(g, shopTitle, shopTitleBackground.getCenterX(), shopTitleBackground.getCenterY(), 96);
		if (mode != MODE_TEXTUAL && mode != MODE_CLAIMING)
		{
			if (pushedSoftItem == 0)
				menuSoftKeyItems[0].drawSpriteInTL(g, 1, 6);
			else
				menuSoftKeyItems[0].drawSpriteInTL(g, 0, 6);
		}
		g.translate(-MainCanvas.DIVIDER_VALID_X, 0);
		
	}
	
	/**
	 * Draws the upgrade ladder. The prebuilt row images scroll by ptYOffset inside the items area,
	 * and each level's weapon image is drawn into its row at the same offset.
	 */
	private void paintModeUpgrade(Graphics g)
	{
		g.translate(MainCanvas.DIVIDER_VALID_X, 0);
		
		g.setColor(4666140);
		
		g.setClip(shopItemsBackground.x, shopItemsBackground.y, shopItemsBackground.width, shopItemsBackground.height);
		for(Drawable item : upgradeImages)
		{
			item.paintWithOffset(g, 0, (itemsAreaY - ptYOffset), shopItemsBackground);			
		}
		
		
		Tools.setFullClip(g);
		
		mc.paintHorizonstalSectionDivider(g);
		
		int color = 1156438900;
		int maxAlpha = 0x88;
		if (afterPurchaseTimer != null)
		{
			if (afterPurchaseTimer.elapsedTime >= afterPurchaseTimer.duration / 2)
			{
				transitionStepsForAfterPurchase2--;
			}
			else
			{
				transitionStepsForAfterPurchase2++;
			}
			g.enableColorBlending();
			g.setColor(color);
			int alpha = (transitionStepsForAfterPurchase2 * 3);
			if (alpha < 0)
				alpha = 0;
			if (alpha > maxAlpha)
				alpha = maxAlpha;
			g.setAlpha(alpha);
			g.translate(-MainCanvas.DIVIDER_VALID_X, 0);
			MainCanvas.drawFlare(g, upgradeWindowWeapons[0], 2.0f);
			g.translate(MainCanvas.DIVIDER_VALID_X, 0);
			g.setColor(0xffffffff);
			g.setAlpha(255);
			g.disableColorBlending();
		}
		g.setColor(0xffffffff);
		g.setAlpha(255);
		 								
		
		g.setClip(shopItemsBackground.x, shopItemsBackground.y, shopItemsBackground.width, shopItemsBackground.height);		
		ShopItem weapon = shopCurrentItems[selectedItem];

		int cnt = 0;
		// Walks the upgrade chain from the selected level, one row per level. The final level,
		// which has no next upgrade, gets the last row.
		while ((weapon != null) && (weapon.hasNextUpgrade()))
		{
			upgradeWindowWeapons[cnt].drawImageInCenterWithOffset(g, weapon.img_unlocked_idx, 0, -ptYOffset);
			cnt++;
			weapon = weapon.nextUpgrade;
		}
		
		if ((weapon != null ) && (!weapon.hasNextUpgrade()))
		{
			upgradeWindowWeapons[cnt].drawImageInCenterWithOffset(g, weapon.img_unlocked_idx, 0, -ptYOffset);
		}
		
		// The scroll thumb is drawn only when the ladder is taller than the area; its y comes from
		// pointerDragged.
		if(shouldScroll())
		{
			g.drawImage(Resources.resImgs[316], shopItemsBackground.getRight(), shopItemsBackground.y + scrollerOffset, 24);
		}

		Tools.setFullClip(g);
		
		g.setColor(MainCanvas.SECTION_DIVIDER_DARK_STRIPE_COLOR);
		g.fillRect( shopItemsBackground.getRight() - Resources.resImgsW[316] - MainCanvas.DIVIDER_LINE_W , shopItemsBackground.y, MainCanvas.DIVIDER_LINE_W ,  shopItemsBackground.height);
		g.fillRect( shopItemsBackground.x , shopItemsBackground.y, shopItemsBackground.width - Resources.resImgsW[316] - MainCanvas.DIVIDER_LINE_W ,  MainCanvas.DIVIDER_LINE_W);		
		
		if (pushedSoftItem == 0)
			menuSoftKeyItems[0].drawSpriteInTL(g, 1, 6);
		else
			menuSoftKeyItems[0].drawSpriteInTL(g, 0, 6);
		
		Rendering2D.paintImageFromSkin3HVNoTop(g, Resources.resSprs[5], shopTitleBackground);
		
		g.setClip(-MainCanvas.DIVIDER_VALID_X, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
		if ((canDraw))
			mc.mainFont.drawString(g, shopTitle, shopTitleBackground.getCenterX(), shopTitleBackground.getCenterY(), 96);
		
		g.translate(-MainCanvas.DIVIDER_VALID_X, 0);
	}
	
	/**
	 * The price box is " price" in the big font plus the coin icon. When the button has been
	 * shifted left for a badge, the box moves right by half the badge width so it stays centred
	 * over the button. A price of -1 gives width 0.
	 */
	public void recalculateCoins(int price) {
		int priceWithCoinsW = 0;
		if (price != -1) {
			priceWithCoinsW = mc.mainFontBig.stringWidth(
					(" " + price).toCharArray()) + Resources.resImgsW[174];
		}
		if (buttonWithOffset) {
			priceWithCoins.x = upgradeButton.getIdlePositionX() + (upgradeButton.width >> 1) - (priceWithCoinsW >> 1) + Resources.resImgsW[107] / 2;
		} else {
			priceWithCoins.x = upgradeButton.getIdlePositionX() + (upgradeButton.width >> 1) - (priceWithCoinsW >> 1);
		}
		priceWithCoins.width = priceWithCoinsW;
		priceWithCoins.setIdlePosition(priceWithCoins.x, priceWithCoins.y);
	}
	
	/**
	 * Both -1 and any other non-zero price restore the shop's normal label. A price of 0 marks a
	 * maxed weapon and switches to the INFO label and the maxed text. Lookup failures are thrown
	 * to the caller.
	 */
	public void recalculateUpgradePrice(int price) throws Throwable {
		if (price == -1) {
			upgradeButtonText = Resources.resTexts[0].getHashedString("UPGRADE_TXT").toCharArray();
			buyUpgradeButtonText = Resources.resTexts[0].getHashedString("BUY_TXT").toCharArray();
			hireButtonText = Resources.resTexts[0].getHashedString("HIRE_TXT").toCharArray();
			
			if (SHOP_TYPE == SHOP_CONSUMABLES) {
				upgradeButtonText = buyUpgradeButtonText;
			}
			else if (SHOP_TYPE == SHOP_COMPANIONS) {
				upgradeButtonText = hireButtonText;
			}
			
			upgradeButtonW = mc.mainFont.stringWidth(upgradeButtonText) + mainOffset * 4;
		} else if (price != 0) {
			upgradeButtonText = Resources.resTexts[0].getHashedString("UPGRADE_TXT").toCharArray();
			buyUpgradeButtonText = Resources.resTexts[0].getHashedString("BUY_TXT").toCharArray();
			hireButtonText = Resources.resTexts[0].getHashedString("HIRE_TXT").toCharArray();
			
			if (SHOP_TYPE == SHOP_CONSUMABLES) {
				upgradeButtonText = buyUpgradeButtonText;
			}
			else if (SHOP_TYPE == SHOP_COMPANIONS) {
				upgradeButtonText = hireButtonText;
			}
			
			upgradeButtonW = mc.mainFont.stringWidth(upgradeButtonText) + mainOffset * 4;

		} else {
			upgradeButtonText = Resources.resTexts[0].getHashedString("INFO").toCharArray();
			priceTextChar = Resources.resTexts[0].getHashedString("MAXED_WEAPON_TXT").toCharArray();
			buyUpgradeButtonText = okText;
			upgradeButtonW = mc.mainFont.stringWidth(upgradeButtonText) + mainOffset * 4;
		}
	}
	
	public void onlyReturnedFromPayment()
	{
		MainCanvas.selector.unPush();
	}
	
	/**
	 * Weapons: a null item reloads all nine weapon images, after an all-weapons offer; otherwise
	 * only the selected weapon's neighbours are reloaded. An active offer also starts the glow.
	 * Other shops reapply the group rule and the price.
	 */
	public void playerBoughtItem(ShopItem item)
	{
		if (SHOP_TYPE == SHOP_WEAPONS)
		{
			canDraw = false;
			if (item == null)
			{
				reloadWeaponsImages(true);
			}
			else
			{
				reloadWeaponsImages(false);
			}
			refreshPrice();
			MainCanvas.getInstance().achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ONE_TIME, 0, null);
			MainCanvas.getInstance().achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ONE_TO_MAX, 0, null);
			MainCanvas.getInstance().achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ALL_WEAPONS_ONE_TIME, 0, null);
			MainCanvas.getInstance().achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ALL_WEAPONS_TWO_TIMES, 0, null);
			MainCanvas.getInstance().achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ALL_WEAPONS_THREE_TIMES, 0, null);
			if (specialOfferWeaponIdx != -1)
			{
				startFlareGlow();
			}
			SoundManager.playSfx(R.raw.upgrade_weapon);
			canDraw = true;
		}
		else
		{
			setOthersConsumables(shopCurrentItems[selectedItem]);
			refreshPrice();
		}		
	}
	
	/**
	 * Only records which soft key is down, for the pressed look. The back key is ignored while a
	 * dialog or window is open.
	 */
	public void keyPressed(int keyCode)
	{
		if (!changingEndAnimation)
		{
			canDraw = false;
			if (Keys.isFKLeft(keyCode))
			{
				pushedSoftItem = 1;
			}
			if (Keys.isFKRight(keyCode)) {
				if ((mode == MODE_ERROR) || (mode == MODE_TEXTUAL) || (mode == MODE_CLAIMING)) {
					
				} else {
					pushedSoftItem = 0;
				}
			}

			Keys.isActionGeneratedByKey(5, keyCode);
			canDraw = true;
		}
	}
	
	/**
	 * Main input handler, also reached from touches through the canvas. Right soft key leaves the
	 * shop or closes the ladder, the fire action buys, upgrades or confirms, and the left soft key
	 * opens the coins screen.
	 */
	public void keyReleased(int keyCode)
	{
		if (!changingEndAnimation)
		{
			canDraw = false;
			if (Keys.isFKRight(keyCode))
			{
				if (mode == MODE_NORMAL)
				{
					// Leaving is refused while a special offer timer is pending, so the offer
					// cannot fire after the exit has begun.
					if (specialOfferTimer == null)
					{
						moveRectsOut();
						selectedAction = ACTION_BACK;
						changingEndAnimation = true;
						SoundManager.playSfx(R.raw.dialog1);
					}
				}
				else if (mode == MODE_UPGRADE)
				{
					// Closing the ladder frees the images of every level above the selected one
					// before returning to the grid.
					if((shopCurrentItems[selectedItem].nextUpgrade != null) && (Resources.resImgs[shopCurrentItems[selectedItem].nextUpgrade.img_unlocked_idx] != null))
					{
						Resources.freeImage(shopCurrentItems[selectedItem].nextUpgrade.img_unlocked_idx);
					}
					ShopItem weapon = shopCurrentItems[selectedItem].nextUpgrade;
					
					while ((weapon != null) && (weapon.hasNextUpgrade()))
					{
						if( Resources.resImgs[weapon.img_unlocked_idx] != null)
						{
							Resources.freeImage(weapon.img_unlocked_idx);
						}
						weapon = weapon.nextUpgrade;
					}
					
					if ((weapon != null ) && (!weapon.hasNextUpgrade()))
					{
						Resources.freeImage(weapon.img_unlocked_idx);
					}
					
					mode = MODE_NORMAL;
					MainCanvas.selector.moveOnDDAtoBRinRectCenteredImage(shopItems[selectedItem],
							shopCurrentItems[selectedItem].img_unlocked_idx);
					infoWindowText.prepareText(shopCurrentItems[selectedItem].details, infoWindowTextArea.width);
					recalcInfoWindowSize(false);
					
					resetGraphics();
					
					SoundManager.playSfx(R.raw.dialog2);
				}
			}
			// Actions 4 and 3 do not change the selection in normal mode. In the error dialog they
			// cycle between Yes and No, wrapping 1 to 0 and 0 to 1.
			if (Keys.isActionGeneratedByKey(4, keyCode))
			{
				if (mode == MODE_NORMAL)
				{
					refreshPrice();
					
				}
				else if (mode == MODE_UPGRADE)
				{
					
				}
				else if (mode == MODE_ERROR)
				{
					if (errorYesButton != null)
					{
						errorButtonSelected++;
						if (errorButtonSelected > 1)
						{
							errorButtonSelected = 0;
						}
					}
				}
			}
			else if (Keys.isActionGeneratedByKey(3, keyCode))
			{
				if (mode == MODE_NORMAL)
				{
					refreshPrice();
					
				}
				else if (mode == MODE_UPGRADE)
				{
					
				}
				else if (mode == MODE_ERROR)
				{
					if (errorYesButton != null)
					{
						errorButtonSelected--;
						if (errorButtonSelected < 0)
						{
							errorButtonSelected = 1;
						}
					}
				}
			}
			else if (Keys.isActionGeneratedByKey(5, keyCode))
			{
				if (mode == MODE_NORMAL)
				{
					// Weapons open the upgrade ladder only for unlocked, available weapons; a
					// locked one shows the locked error. A random praise line is put in front of
					// the next level's details.
					if (SHOP_TYPE == SHOP_WEAPONS)
					{
						if (shopCurrentItems[selectedItem].available && !shopCurrentItems[selectedItem].locked)
						{
							SoundManager.playSfx(R.raw.zbraniar_show_upgrade);
							selectedAction = ACTION_UPGRADE;
							
							Rectangle tmpRect = new Rectangle(upgradeButton, -MainCanvas.DIVIDER_VALID_X, 0);
							tmpRect.setIdlePosition(tmpRect.x, tmpRect.y);
							MainCanvas.selector.moveOnDDAtoIdlePos(tmpRect);
							setModeUpgrade();
							if (shopCurrentItems[selectedItem].nextUpgrade != null)
							{
								String prefix = "";
								try
								{
									prefix = Resources.resTexts[0].getHashedString("ZBRANIAR_CHVALA_"+ (Common.getRandomUInt(5) + 1));
									prefix = prefix + " ";
								}
								catch (Throwable e)
								{
									e.printStackTrace();
								}
								infoWindowText.prepareText(prefix + shopCurrentItems[selectedItem].nextUpgrade.details, infoWindowTextArea.width);
								recalcInfoWindowSize(false);								
							}

							if ((shopCurrentItems[selectedItem].nextUpgrade != null) && (Resources.resImgs[shopCurrentItems[selectedItem].nextUpgrade.img_unlocked_idx] == null))
							{
								Resources.loadImage(shopCurrentItems[selectedItem].nextUpgrade.img_unlocked_idx);
							}
						}
						else if (shopCurrentItems[selectedItem].locked)
						{
							popUpError(ERROR_LOCKED);
						}
					}
					else
					{
						if (shopCurrentItems[selectedItem].available && !shopCurrentItems[selectedItem].locked)
						{
							
							if (!shopCurrentItems[selectedItem].purchased)
							{
								// Buying goes through the shop controller. On success a sound is
								// chosen by the item's section, the group rule is applied, and the
								// game is saved before the price refresh. A failed buy with price
								// -1 shows no error.
								if (mc.shopController.buyConsumable(shopCurrentItems[selectedItem], false, false))
								{
									switch(mc.shopController.getSectionIndexOfConsumableItem(shopCurrentItems[selectedItem]))
									{
										case 0:
										case 1:
										case 3:
										{
											SoundManager.playSfx(R.raw.sebrani_munice1);
											break;
										}
										
										case 2:
										{
											SoundManager.playSfx(R.raw.sebrani_mesec1);
											break;
										}
											
										case 4:
										{
											SoundManager.playSfx(R.raw.sebrani_lekarnicky1);
											break;
										}
											
										case 5:
										{
											SoundManager.playSfx(R.raw.sebrani_adrenalin1);
											break;
										}
									}
									setOthersConsumables(shopCurrentItems[selectedItem]);
									mc.saveGame();
									
									refreshPrice();
									
								}
								else if (shopCurrentItems[selectedItem].price != -1)
								{
									popUpError(ERROR_NOT_ENOUGHT_MONEY);
								}
							}
							else
							{
								if (SHOP_TYPE == SHOP_COMPANIONS)
								{
									popUpError(ERROR_ALREADY_HIRED);
								}
								else
								{
									popUpError(ERROR_ALREADY_PURCHASED);
								}
							}
						}
						else if (!shopCurrentItems[selectedItem].available)
						{
							if (SHOP_TYPE == SHOP_COMPANIONS)
							{
								popUpError(ERROR_ALREADY_HIRED);
							}
							else
							{
								popUpError(ERROR_NOT_AVAILABLE);
							}
						}
						else if (shopCurrentItems[selectedItem].locked)
						{
							popUpError(ERROR_LOCKED);
						}
					}
				}
				else if (mode == MODE_UPGRADE)
				{
					// On a successful upgrade the game is saved, achievements are checked, and the
					// ladder is rebuilt for the new level with a glow. A failure shows the
					// max-level error when the final level is reached, the money error otherwise,
					// and nothing when the next price is -1.
					if (mc.shopController.upgradeWeapon(shopCurrentItems[selectedItem], false))
					{
						mc.saveGame();
						// HANDLE ACHIVS
						MainCanvas.getInstance().achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ONE_TIME, 0, null);
						MainCanvas.getInstance().achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ONE_TO_MAX, 0, null);
						MainCanvas.getInstance().achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ANYTHING, 1, null);
						MainCanvas.getInstance().achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ALL_WEAPONS_ONE_TIME, 0, null);
						MainCanvas.getInstance().achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ALL_WEAPONS_TWO_TIMES, 0, null);
						MainCanvas.getInstance().achivsController.checkRequirements(AchievementTypes.AT_UPGRADE_ALL_WEAPONS_THREE_TIMES, 0, null);
						
						SoundManager.playSfx(R.raw.upgrade_weapon);
						reloadWeaponsImages(false);
						refreshPrice();
						setModeUpgrade();
						startFlareGlow();
					}
					else if (shopCurrentItems[selectedItem].nextUpgrade == null || shopCurrentItems[selectedItem].nextUpgrade.price != -1)
					{
						if ((shopCurrentItems[selectedItem].nextUpgrade == null) && (shopCurrentItems[selectedItem].isUpgrade))
						{
							popUpError(ERROR_ALREADY_MAX_LEVEL);
						}
						else
						{
							popUpError(ERROR_NOT_ENOUGHT_MONEY);
						}
					}
				}
				else if (mode == MODE_ERROR)
				{
					if (errorYesButton != null)
					{
						// Yes leads to the coins screen through the normal exit animation. No
						// returns weapons to the ladder and other shops to the grid.
						if (errorButtonSelected == 0)
						{
							SoundManager.playSfx(R.raw.dialog2);
							mode = MODE_NORMAL;
							resetGraphics();
							selectedAction = ACTION_BUY_COINS;
							
							mc.moveDividerOut();
							moveRectsOut();
							changingEndAnimation = true;
							MainCanvas.selector.unPush();
						}
						else if (errorButtonSelected == 1)
						{
							SoundManager.playSfx(R.raw.dialog1);
							
							if (SHOP_TYPE == SHOP_WEAPONS)
							{
								Rectangle tmpRect = new Rectangle(upgradeButton, -MainCanvas.DIVIDER_VALID_X, 0);
								tmpRect.setIdlePosition(tmpRect.x, tmpRect.y);
								MainCanvas.selector.moveOnDDAtoIdlePos(tmpRect);
								setModeUpgrade();
							}
							else
							{
								resetGraphics();
								mode = MODE_NORMAL;
							}
						}
					}
					else
					{
						resetGraphics();
						SoundManager.playSfx(R.raw.dialog2);
						mode = MODE_NORMAL;
						MainCanvas.selector.moveOnDDAtoBRinRectCenteredImage(shopItems[selectedItem],
								shopCurrentItems[selectedItem].img_unlocked_idx);
					}
				}
				else if (mode == MODE_TEXTUAL)
				{
					// Dismissing the last text returns to the grid and starts a special offer that
					// was waiting for the window to close.
					if (!nextStartTexts())
					{
						resetGraphics();
						mode = MODE_NORMAL;
						
						if (specialOfferIsGoingToShow)
						{
							specialOfferTimer = new Timer(1500, this, 3);
							specialOfferTimer.start();
						}
						
						MainCanvas.selector.moveOnDDAtoBRinRectCenteredImage(shopItems[selectedItem],
								shopCurrentItems[selectedItem].img_unlocked_idx);
					}
					SoundManager.playSfx(R.raw.dialog2);
				}
				else if (mode == MODE_CLAIMING)
				{
					// The reward is credited and the claim flag saved before the queue advances,
					// so leaving the shop afterwards cannot claim again.
					MainCanvas.addOnlyMoneyAndSave(reward);
					MainCanvas.saveGameValue("claimedRewardInDay" + Levels.currentLevel, true);
					reward = 0;
					if (!nextStartTexts())
					{
						resetGraphics();
						mode = MODE_NORMAL;
						if (specialOfferIsGoingToShow)
						{
							specialOfferTimer = new Timer(1500, this, 3);
							specialOfferTimer.start();
						}
						MainCanvas.selector.moveOnDDAtoBRinRectCenteredImage(shopItems[selectedItem],
								shopCurrentItems[selectedItem].img_unlocked_idx);
					}
					SoundManager.playSfx(R.raw.coins_select);
					coinsTextChar = (Tools.addThousandsSeparator(new StringBuilder().append(mc.shopController.coins).toString()) + " ")
							.toCharArray();
				}
				MainCanvas.selector.unPush();
			}
			else if (Keys.isFKLeft(keyCode))
			{
				selectedAction = ACTION_BUY_COINS;
				mc.moveDividerOut();
				moveRectsOut();
				changingEndAnimation = true;
				SoundManager.playSfx(R.raw.coins_select);
				MainCanvas.selector.unPush();
			}
			pushedSoftItem = -1;
			canDraw = true;
		}
	}
	
	/**
	 * Levels 0 and 1 produce four and three ladder rows, which overflow the area. Higher levels
	 * produce two or fewer, which fit because two rows and a separator equal the area height.
	 */
	public boolean shouldScroll()
	{
		return mc.shopController.getLevelOfItem(shopCurrentItems[selectedItem]) == 1 || mc.shopController.getLevelOfItem(shopCurrentItems[selectedItem]) == 0;
	}
	
	/**
	 * Rebuilds the ladder for the selected weapon: 4 - level rows, each rendered once into an
	 * offscreen image with background tiles, stripes, stars and stats, with separator strips
	 * between rows. The images from any previous build are released first.
	 */
	private void setModeUpgrade()
	{
		mode = MODE_UPGRADE;
		ptYOffset = 0;
		wholeH = 0;
		maxOffsetY = 0;
		startY = 0;
		deltaY = 0;
		scrollerOffset = 0;
		int starsOffset = mc.shopController.getLevelOfItem(shopCurrentItems[selectedItem]);
		int weaponsToShowNumber =  4 - mc.shopController.getLevelOfItem(shopCurrentItems[selectedItem]);
		System.out.println("weaponsToShowNumber: " + weaponsToShowNumber);
		if(upgradeImages != null)
		{
			for(int i =0; i < upgradeImages.size(); ++i)
			{
				upgradeImages.elementAt(i).releaseData();
			}
			Tools.releaseVectorContent(upgradeImages);
			upgradeImages = null;
		}
		upgradeImages = new Vector<Drawable>();
		upgradeWindowWeapons = new Rectangle[weaponsToShowNumber];
		int scrollerW =  Resources.resImgsW[316];
		int imgW = WIDTH_R - scrollerW -  MainCanvas.DIVIDER_LINE_W;
		int imgH = upgradeAreaH;
		int numOfPatternImagesUpgrade = (upgradeAreaH / Resources.resImgs[215].getHeight()) + 1;
		int yOffset = 0;
		int separatorH = (mainOffset*4) + Resources.resImgsH[95];
		ShopItem currentWeapon = shopCurrentItems[selectedItem];
		for(int i =0; i < weaponsToShowNumber; ++i)
		{
			Image img = Image.createImage(imgW, imgH);
			Graphics g = img.getGraphics();

			g.setColor(4666140);
			g.fillRect(0, 0, imgW, imgH);
		
			g.setClip(0, 0, imgW, imgH);
			for(int p = 0; p < numOfPatternImagesUpgrade; ++p)
			{
				g.drawImage(Resources.resImgs[215], 0, Resources.resImgs[215].getHeight() * p, 0);
			}
			g.setColor(MainCanvas.SECTION_DIVIDER_DARK_STRIPE_COLOR);
			g.fillRect(0, 0, imgW, MainCanvas.DIVIDER_LINE_W);
			g.fillRect(0, imgH - MainCanvas.DIVIDER_LINE_W, imgW, MainCanvas.DIVIDER_LINE_W);			
			
			// Row i shows level + i: for a level-1 weapon, the three rows show one, two and three
			// filled stars.
			starsOffset = starsOffset + 1;
			int starsCurrent = starsOffset - 1;
			for (int counter = 0; counter < 3; ++counter)
			{
				int star = 207;
				if (starsCurrent > counter)
				{
					star = 206;
				}
				switch (counter)
				{
					case 0:
						g.drawImage(Resources.resImgs[star], upgradeLevelStarsX,
								imgH/2 - Resources.resImgsH[206] ,
								36);
						break;
					case 1:
						g.drawImage(Resources.resImgs[star], upgradeLevelStarsX, imgH/2, 36);
						break;
					case 2:
						g.drawImage(Resources.resImgs[star], upgradeLevelStarsX,
								imgH /2 + Resources.resImgsH[206], 36);
						break;
				}
			}
			

			int textsX = imgW - mainOffset * 2 - biggestStatWordW;
			if((currentWeapon.nextUpgrade == null))
			{
				int ammoStat = currentWeapon.getStat(2);
				if(ammoStat == -1)ammoStat =0;
				statsNumbersCurrentTexts = new char[][]{(""+currentWeapon.getStat(0)+" - "+currentWeapon.getStat(1)).toCharArray(),("" + ammoStat).toCharArray()};
			}
			else{
				int ammoStat = currentWeapon.getStat(2);
				if(ammoStat == -1)ammoStat =0;
				statsNumbersCurrentTexts = new char[][]{(""+currentWeapon.getStat(0)+" - "+currentWeapon.getStat(1)).toCharArray(),(""+ammoStat).toCharArray()};
				statsNumbersUpgradeTexts = new char[][]{(""+currentWeapon.nextUpgrade.getStat(0)+" - "+currentWeapon.nextUpgrade.getStat(1)).toCharArray(),(""+(currentWeapon.nextUpgrade.getStat(2) == -1? "0":currentWeapon.nextUpgrade.getStat(2))).toCharArray()};
			}
			// Moves to the next level only if one exists, so rows beyond the end of the chain
			// repeat the final level's stats.
			if(currentWeapon.hasNextUpgrade())
			currentWeapon = currentWeapon.nextUpgrade;
			
			mc.mainFontBig.drawString(g, statsLabelsCurrentTexts[0], textsX, imgH / 2 - mainOffset - plusStatsFont.getHeight() - mc.mainFontBig.getHeight(), 20);
			mc.mainFontBig.drawString(g, statsLabelsCurrentTexts[1], textsX, imgH / 2 + mainOffset, 20);
			
			plusStatsFont.drawString(g, statsNumbersCurrentTexts[0], textsX, imgH / 2 - mainOffset - plusStatsFont.getHeight(), 20);
			plusStatsFont.drawString(g, statsNumbersCurrentTexts[1], textsX, imgH / 2 + mainOffset + mc.mainFontBig.getHeight(), 20);			
		
			Image imgSeparator = Image.createImage(imgW, separatorH );
			Graphics g2 = imgSeparator.getGraphics();
			g2.setColor(2825223);
			g2.fillRect(0, 0, imgW, separatorH );
			// Only the separator before the second row carries the separator image; the others are
			// plain colour.
			if(i == 1)
			{
				g2.drawImage(Resources.resImgs[95], imgW/2, separatorH/2, 96);				
			}
			// Each image is placed at the bottom of the previous one. yOffset keeps the top of the
			// current row so its weapon rectangle lines up with it.
			if(i != 0)
			{
				upgradeImages.add(new DrawableImage(imgSeparator, 0, 0, ((DrawableImage) upgradeImages.lastElement()).getBottom() ));
				yOffset = ((DrawableImage) upgradeImages.lastElement()).getBottom();
				upgradeImages.add(new DrawableImage(img, 0, 0, ((DrawableImage) upgradeImages.lastElement()).getBottom()));
			}
			else 
			{
				upgradeImages.add(new DrawableImage(img, 0, 0, 0));
			}
			upgradeWindowWeapons[i] = new Rectangle(weaponAreaW/2 + upgradedWeaponWithStarsW/2 - maxWidthOfItem, itemsAreaY + imgH/2 - (mainRowH>> 1) + yOffset, maxWidthOfItem + mainOffset * 2 + Resources.resImgsW[206], mainRowH);
			g.releaseData();
			g2.releaseData();
		}
		ShopItem weapon = shopCurrentItems[selectedItem];
		while ((weapon != null) && (weapon.hasNextUpgrade()))
		{
			if (Resources.resImgs[weapon.img_unlocked_idx] == null)
			{
				Resources.loadImage(weapon.img_unlocked_idx);
			}
			weapon = weapon.nextUpgrade;
		}
		
		if ((weapon != null) && (!weapon.hasNextUpgrade()))
		{
			Resources.loadImage(weapon.img_unlocked_idx);
		}		
		
		// The scroll limit is the stacked height minus the visible area; when no scrolling is
		// needed, all scroll state is zeroed.
		wholeH = 0;
		for(Drawable item : upgradeImages)
		{
			wholeH += item.getHeight();			
		}
		
		maxOffsetY = wholeH - shopItemsBackground.height;
		if(!shouldScroll())
		{
			ptYOffset = 0;
			wholeH = 0;
			maxOffsetY = 0;
			startY = 0;
			deltaY = 0;
			scrollerOffset = 0;
		}
	}
	
	/**
	 * Restores full opacity and disables blending on the canvas graphics, and drops the glow timer
	 * so the glow stops drawing.
	 */
	private void resetGraphics()
	{
		Graphics g = Canvas.canvasSurfaceView.getGraphics();
		g.setColor(0xffffffff);
		g.setAlpha(255);
		g.disableColorBlending();
		afterPurchaseTimer = null;		
	}
	/**
	 * Runs the glow for 1000 ms with tag 4, reusing the timer if one exists. The ramp restarts at
	 * 2, so the first frame's alpha is small.
	 */
	private void startFlareGlow()
	{
		if(afterPurchaseTimer == null)
		{
			afterPurchaseTimer = new Timer(1000, this, 4);
			afterPurchaseTimer.start();
		}
		else
		{
			afterPurchaseTimer.reset(1000, this, 4);
			afterPurchaseTimer.start();
		}
		transitionStepsForAfterPurchase2 = 2;
	}
	
	private void setOthersConsumables(ShopItem purchasedItem)
	{
		// Maps the bought item to a group number. Types outside the listed groups keep -1.
		int purchasedGroup = -1;
		if ((purchasedItem.type == ShopItemTypes.SIT_ADRENALIN_1) || (purchasedItem.type == ShopItemTypes.SIT_ADRENALIN_2)
				|| (purchasedItem.type == ShopItemTypes.SIT_ADRENALIN_3) || (purchasedItem.type == ShopItemTypes.SIT_ADRENALIN_4))
		{
			purchasedGroup = 0;
		}
		else if ((purchasedItem.type == ShopItemTypes.SIT_AMMO_1) || (purchasedItem.type == ShopItemTypes.SIT_AMMO_2)
				|| (purchasedItem.type == ShopItemTypes.SIT_AMMO_3) || (purchasedItem.type == ShopItemTypes.SIT_AMMO_4))
		{
			purchasedGroup = 1;
		}
		else if ((purchasedItem.type == ShopItemTypes.SIT_COMPANION_1) || (purchasedItem.type == ShopItemTypes.SIT_COMPANION_2)
				|| (purchasedItem.type == ShopItemTypes.SIT_COMPANION_3))
		{
			purchasedGroup = 2;
		}
		else if ((purchasedItem.type == ShopItemTypes.SIT_DEFENSE_1) || (purchasedItem.type == ShopItemTypes.SIT_DEFENSE_2))
		{
			purchasedGroup = 3;
		}
		else if ((purchasedItem.type == ShopItemTypes.SIT_MEDIKIT_1) || (purchasedItem.type == ShopItemTypes.SIT_MEDIKIT_2)
				|| (purchasedItem.type == ShopItemTypes.SIT_MEDIKIT_3) || (purchasedItem.type == ShopItemTypes.SIT_MEDIKIT_4))
		{
			purchasedGroup = 4;
		}
		else if ((purchasedItem.type == ShopItemTypes.SIT_COINS_1) || (purchasedItem.type == ShopItemTypes.SIT_COINS_2)
				|| (purchasedItem.type == ShopItemTypes.SIT_COINS_3) || (purchasedItem.type == ShopItemTypes.SIT_COINS_4))
		{
			purchasedGroup = 5;
		}
		
		// Items are compared by type, so the bought item and any item sharing its exact type stay
		// available. Types outside the listed groups leave purchasedGroup at -1 and change nothing.
		for (int counter = 0; counter < shopCurrentItems.length; ++counter)
		{
			if (shopCurrentItems[counter].type != purchasedItem.type)
			{
				if (((shopCurrentItems[counter].type == ShopItemTypes.SIT_ADRENALIN_1)
						|| (shopCurrentItems[counter].type == ShopItemTypes.SIT_ADRENALIN_2)
						|| (shopCurrentItems[counter].type == ShopItemTypes.SIT_ADRENALIN_3) || (shopCurrentItems[counter].type == ShopItemTypes.SIT_ADRENALIN_4))
						&& (purchasedGroup == 0))
				{
					shopCurrentItems[counter].available = false;
				}
				else if (((shopCurrentItems[counter].type == ShopItemTypes.SIT_AMMO_1)
						|| (shopCurrentItems[counter].type == ShopItemTypes.SIT_AMMO_2)
						|| (shopCurrentItems[counter].type == ShopItemTypes.SIT_AMMO_3) || (shopCurrentItems[counter].type == ShopItemTypes.SIT_AMMO_4))
						&& (purchasedGroup == 1))
				{
					shopCurrentItems[counter].available = false;
				}
				else if (((shopCurrentItems[counter].type == ShopItemTypes.SIT_COMPANION_1)
						|| (shopCurrentItems[counter].type == ShopItemTypes.SIT_COMPANION_2) || (shopCurrentItems[counter].type == ShopItemTypes.SIT_COMPANION_3))
						&& (purchasedGroup == 2))
				{
					shopCurrentItems[counter].available = false;
				}
				else if (((shopCurrentItems[counter].type == ShopItemTypes.SIT_DEFENSE_1)
						|| (shopCurrentItems[counter].type == ShopItemTypes.SIT_DEFENSE_2)) && (purchasedGroup == 3))
				{
					shopCurrentItems[counter].available = false;
				}
				else if (((shopCurrentItems[counter].type == ShopItemTypes.SIT_MEDIKIT_1)
						|| (shopCurrentItems[counter].type == ShopItemTypes.SIT_MEDIKIT_2)
						|| (shopCurrentItems[counter].type == ShopItemTypes.SIT_MEDIKIT_3) || (shopCurrentItems[counter].type == ShopItemTypes.SIT_MEDIKIT_4))
						&& (purchasedGroup == 4))
				{
					shopCurrentItems[counter].available = false;
				}
				else if (((shopCurrentItems[counter].type == ShopItemTypes.SIT_COINS_1)
						|| (shopCurrentItems[counter].type == ShopItemTypes.SIT_COINS_2)
						|| (shopCurrentItems[counter].type == ShopItemTypes.SIT_COINS_3) || (shopCurrentItems[counter].type == ShopItemTypes.SIT_COINS_4))
						&& (purchasedGroup == 5))
				{
					shopCurrentItems[counter].available = false;
				}
			}
		}
		
	}
	
	/**
	 * With true, frees the nine images recorded when the offer was created and loads the current
	 * weapons' images, so weaponsImagesIndexesToFree must hold nine entries. With false, frees the
	 * previous level's image and preloads the next level's image.
	 */
	private void reloadWeaponsImages(boolean reloadAllUpgrades)
	{
		if (reloadAllUpgrades)
		{
			for (int i = 0; i < 9; ++i)
			{
				Resources.freeImage(weaponsImagesIndexesToFree.elementAt(i).intValue());
			}
			for (int i = 0; i < 9; ++i)
			{
				if (Resources.resImgs[shopCurrentItems[i].img_unlocked_idx] == null)
				{
					Resources.loadImage(shopCurrentItems[i].img_unlocked_idx);
				}
			}
			weaponsImagesIndexesToFree.removeAllElements();
		}
		else
		{
			if ((shopCurrentItems[selectedItem].prevUpgrade != null)
					&& (Resources.resImgs[shopCurrentItems[selectedItem].prevUpgrade.img_unlocked_idx] != null))
			{
				Resources.freeImage(shopCurrentItems[selectedItem].prevUpgrade.img_unlocked_idx);
			}
			if ((shopCurrentItems[selectedItem].nextUpgrade != null)
					&& (Resources.resImgs[shopCurrentItems[selectedItem].nextUpgrade.img_unlocked_idx] == null))
			{
				Resources.loadImage(shopCurrentItems[selectedItem].nextUpgrade.img_unlocked_idx);
			}
		}
	}
	
	/**
	 * Rebuilds price, stats, button label and button geometry for the selected item. A failing
	 * text lookup skips the rest of that block silently, but the balance, the details and the
	 * window size are always refreshed.
	 */
	private void refreshPrice()
	{
		try
		{
			priceTextChar = getPriceFromItem(shopCurrentItems[selectedItem]);
			if(SHOP_TYPE == SHOP_WEAPONS)
			{
				if ((shopCurrentItems[selectedItem].nextUpgrade == null))
				{
					int ammoStat = shopCurrentItems[selectedItem].getStat(2);
					if(ammoStat == -1)ammoStat =0;				
					statsNumbersUpgradeTexts = new char[][] { "".toCharArray(), "".toCharArray() };
					statsLabelsUpgradeTexts = new char[][] { "".toCharArray(), "".toCharArray() };
					statsLabelsCurrentTexts = new char[][] { Resources.resTexts[0].getHashedString("DAMAGE").toCharArray(), Resources.resTexts[0].getHashedString("SHOP_CATEGORY_1").toCharArray() };
					statsNumbersCurrentTexts = new char[][] {(""+shopCurrentItems[selectedItem].getStat(0)+" - "+shopCurrentItems[selectedItem].getStat(1)).toCharArray(),("" + ammoStat).toCharArray()};
				}
				else
				{
					int ammoStat = shopCurrentItems[selectedItem].getStat(2);
					if(ammoStat == -1)ammoStat =0;
					statsLabelsUpgradeTexts = new char[][] { Resources.resTexts[0].getHashedString("DAMAGE").toCharArray(), Resources.resTexts[0].getHashedString("SHOP_CATEGORY_1").toCharArray() };
					statsLabelsCurrentTexts = new char[][] { Resources.resTexts[0].getHashedString("DAMAGE").toCharArray(), Resources.resTexts[0].getHashedString("SHOP_CATEGORY_1").toCharArray() };
					statsNumbersCurrentTexts = new char[][] {(""+shopCurrentItems[selectedItem].getStat(0)+" - "+shopCurrentItems[selectedItem].getStat(1)).toCharArray(),(""+ammoStat).toCharArray()};
					statsNumbersUpgradeTexts = new char[][] {(""+shopCurrentItems[selectedItem].nextUpgrade.getStat(0)+" - "+shopCurrentItems[selectedItem].nextUpgrade.getStat(1)).toCharArray(),(""+(shopCurrentItems[selectedItem].nextUpgrade.getStat(2) == -1? "0":shopCurrentItems[selectedItem].nextUpgrade.getStat(2))).toCharArray()};
				}
				if (shopCurrentItems[selectedItem].nextUpgrade != null)
				{
					recalculateCoins(shopCurrentItems[selectedItem].nextUpgrade.price);
					recalculateUpgradePrice(shopCurrentItems[selectedItem].nextUpgrade.price);
				}
				else
				{
					recalculateCoins(0);
					recalculateUpgradePrice(0);
				}
			}
			else
			{
				recalculateCoins(shopCurrentItems[selectedItem].price);
				recalculateUpgradePrice(shopCurrentItems[selectedItem].price);
			}
			refreshButtonText();
		}
		catch (Throwable e)
		{
		}
		coinsTextChar = (Tools.addThousandsSeparator(new StringBuilder().append(mc.shopController.coins).toString()) + " ").toCharArray();
		infoWindowText.prepareText(shopCurrentItems[selectedItem].details, infoWindowTextArea.width);
		recalcInfoWindowSize(false);
	}
	/**
	 * Consumables show buy or purchased and companions hire or hired; weapons keep their label. A
	 * purchased item moves the button left by half the badge width, e.g. window 300, button 100
	 * and badge 40 give x = infoWindowX + 100 - 20.
	 */
	public void refreshButtonText()
	{
		if (SHOP_TYPE == SHOP_CONSUMABLES)
		{
			if ((!shopCurrentItems[selectedItem].purchased) && (shopCurrentItems[selectedItem].available))
			{
				if ((!shopCurrentItems[selectedItem].purchased) && (shopCurrentItems[selectedItem].available))
				{
					upgradeButtonText = buyUpgradeButtonText;
					purchased = false;
				}
			}
			else
			{
				upgradeButtonText = purchasedButtonText;
				purchased = true;
			}
		}
		else if(SHOP_TYPE == SHOP_COMPANIONS)
		{
			if ((!shopCurrentItems[selectedItem].purchased) && (shopCurrentItems[selectedItem].available))
			{
					upgradeButtonText = hireButtonText;
					purchased = false;
			}
			else
			{
				upgradeButtonText = hiredButtonText;
				purchased = true;
			}			
		}
		
		upgradeButtonW = mc.mainFont.stringWidth(upgradeButtonText) + mainOffset * 4;
		if(purchased)
		{
			upgradeButton.x = infoWindowX + (infoWindowW - upgradeButtonW >> 1) - Resources.resImgsW[107] / 2;
			buttonWithOffset = true;
		}
		else
		{
			upgradeButton.x = infoWindowX + (infoWindowW - upgradeButtonW >> 1);
			buttonWithOffset = false;
		}
		upgradeButton.width = upgradeButtonW;
		upgradeButton.setIdlePosition(upgradeButton.x, upgradeButton.y);
		
	}
	
	/**
	 * Hit-tests the touch and passes a key code to the canvas. Dialogs and windows use their own
	 * buttons. On the right canvas x is made local and, in the ladder, the drag start is recorded.
	 * On the left canvas the touch goes to the coins key or the action button.
	 */
	public void pointerPressed(int x, int y, int ID)
	{
		if (!changingEndAnimation)
		{
			canDraw = false;
			if (mode == MODE_ERROR)
			{
				if ((errorYesButton != null) && (errorYesButton.contains(x, y)))
				{
					pushedTextWindowItem = 0;
					mc.keyPressed(12);
				}
				else if ((errorNoButton != null) && (errorNoButton.contains(x, y)))
				{
					pushedTextWindowItem = 1;
					mc.keyPressed(12);
				}
				else if ((errorOkButton != null) && (errorOkButton.contains(x, y)))
				{
					pushedTextWindowItem = 2;
					mc.keyPressed(12);
				}
			}
			else if (mode == MODE_TEXTUAL)
			{
				if (textualOkButton != null && textualOkButton.contains(x, y))
				{
					textualButtonPushed = true;
					mc.keyPressed(12);
				}
			}
			else if (mode == MODE_CLAIMING)
			{
				if (claimButton != null && claimButton.contains(x, y))
				{
					claimButtonPressed = true;
					mc.keyPressed(12);
				}
			}
			else
			{
				if (x > MainCanvas.DIVIDER_VALID_X)
				{
					x = x - MainCanvas.DIVIDER_VALID_X;
					if ((mode == MODE_NORMAL) || (mode == MODE_UPGRADE))
					{
						if(mode == MODE_UPGRADE)
						{
							startY = y;	
						}
						if (menuSoftKeyItems[0].contains(x, y))
						{
							pushedSoftItem = 0;
							mc.keyPressed(-7);
						}
					}
				}
				else
				{
					if ((mode != MODE_NORMAL) && (mode != MODE_UPGRADE))
					{
						
					}
					else
					{
						if (menuSoftKeyItems[1].contains(x, y))
						{
							pushedSoftItem = 1;
							mc.keyPressed(18);
						}
						else if (upgradeButton.contains(x, y))
						{
							upgradeButtonPressed = true;
							mc.keyPressed(12);
						}
					}
				}
			}
			MainCanvas.pressedFromTouch = true;
			canDraw = true;
		}
	}
	
	/**
	 * Dragging up raises ptYOffset, since deltaY is startY - y, and the result is clamped to
	 * 0..maxOffsetY. The thumb moves proportionally: area 300, thumb 50, offset 100 of 200 gives
	 * 125.
	 */
	public void pointerDragged(int x, int y, int ID, int cnt) 
	{	
		if ((mode == MODE_UPGRADE) && (shouldScroll()))
		{
			deltaY = startY - y;
			ptYOffset += deltaY;
			startY = y;

			if (ptYOffset < 0)
			{
				ptYOffset = 0;
			}
			
			if (ptYOffset > maxOffsetY)
			{
				ptYOffset = maxOffsetY;
			}	
			scrollerOffset = (int)((shopItemsBackground.height - Resources.resImgsH[316])*((float)ptYOffset/maxOffsetY));
		}
		else if (!shouldScroll())
		{
			scrollerOffset = 0;
		}
	}
	
	/**
	 * Completes the press started in pointerPressed by releasing the same key code. Tapping the
	 * already selected item acts as the action button; tapping another one selects it, refreshes
	 * the price, moves the selector and plays a line chosen by shop and position.
	 */
	public void pointerReleased(int x, int y, int ID, int cnt)
	{
		if (!changingEndAnimation)
		{
			canDraw = false;
			MainCanvas.releasedFromTouch = true;
			if (mode == MODE_ERROR)
			{
				if ((errorYesButton != null) && (pushedTextWindowItem == 0))
				{
					errorButtonSelected = 0;
					mc.keyReleased(12);
				}
				else if ((errorNoButton != null) && (pushedTextWindowItem == 1))
				{
					errorButtonSelected = 1;
					mc.keyReleased(12);
				}
				else if ((errorOkButton != null) && (pushedTextWindowItem == 2))
				{
					mc.keyReleased(12);
				}
			}
			else if (mode == MODE_TEXTUAL)
			{
				if ((textualButtonPushed))
				{
					mc.keyReleased(12);
				}
			}
			else if (mode == MODE_CLAIMING)
			{
				if ((claimButtonPressed))
				{
					mc.keyReleased(12);
				}
			}
			else
			{
				if (x > MainCanvas.DIVIDER_VALID_X)
				{
					x = x - MainCanvas.DIVIDER_VALID_X;
					if ((mode == MODE_NORMAL) || (mode == MODE_UPGRADE))
					{
						if (Keys.isKeyPressed(-7))
						{
							mc.keyReleased(-7);
						}
						else if(mode != MODE_UPGRADE)
						{
							for (int itemIndex = 0; itemIndex < shopItemsCount; ++itemIndex)
							{
								if (shopItems[itemIndex].contains(x, y))
								{
									if (itemIndex == selectedItem)
									{
										mc.keyReleased(12);
										break;
									}
									else
									{
										selectedItem = itemIndex;
									}
									purchased = false;
									refreshPrice();
									MainCanvas.selector.moveOnDDAtoBRinRectCenteredImage(shopItems[selectedItem],
											shopCurrentItems[selectedItem].img_unlocked_idx);
									
									if (SHOP_TYPE == SHOP_CONSUMABLES)
									{
										if(itemIndex%4 == 0)
										{
											int which = Common.getRandomUInt(2) + 1;
											switch (which)
											{
												case 1:
												{
													SoundManager.playSfx(R.raw.lekarka_uau_1);
												}
												break;
												case 2:
												{
													SoundManager.playSfx(R.raw.lekarka_uau_2);			
												}
												break;
											}											
										}
										else
										{
											SoundManager.playSfx(R.raw.dialog2);
										}
									}
									else if (SHOP_TYPE == SHOP_COMPANIONS)
									{
										if ((itemIndex == 0) || (itemIndex == 3))
										{
											SoundManager.playSfx(R.raw.barman_excellent);
										}
										else
										{
											SoundManager.playSfx(R.raw.dialog2);
										}
									}
									else
									{
										SoundManager.playSfx(R.raw.dialog2);
									}
									break;
								}
							}
						}
					}
				}
				else
				{
					if ((mode == MODE_NORMAL) || (mode == MODE_UPGRADE))
					{
						if (Keys.isKeyPressed(18))
						{
							mc.keyReleased(18);
						}
						else if (Keys.isKeyPressed(12))
						{
							mc.keyReleased(12);
						}
					}
				}
			}
			// Press flags are cleared on every release, so a touch that slid off a button leaves
			// no stuck pressed look.
			upgradeButtonPressed = false;
			pushedTextWindowItem = -1;
			textualButtonPushed = false;
			canDraw = true;
		}
	}
	/**
	 * Tag 1 restarts the 3 s eyes cycle, tag 2 plays the unlock sound, tag 3 creates the special
	 * offer and clears its timer, and tag 4 ends the glow and the offer highlight.
	 */
	@Override
	public void fireTimer(int tag) 
	{
		if (tag == 1)
		{
			odleskTimer.reset(3000, this);
			odleskIsPlaying = true;
			odleskTimer.start();
		}
		else if (tag == 2)
		{
			SoundManager.playSfx(R.raw.unlock_weapon);
		}
		else if (tag == 3)
		{
			createSpecialOfferForWeapon();
			specialOfferIsGoingToShow = false;
			specialOfferTimer = null;
		}
		else if (tag == 4)
		{
			afterPurchaseTimer = null;
			specialOfferWeaponIdx = -1;
			resetGraphics();
		}
	}
	
	/**
	 * Runs only when the purchase handler reports its inventory as filled. Records the current
	 * weapon images for freeing later, then, unless every weapon is maxed, alternates between a
	 * single-weapon offer and an all-weapons offer. The choice is saved and the force flags
	 * cleared.
	 */
	public void createSpecialOfferForWeapon()
	{
		if (MainCanvas.getInstance().getPurchaseHandler().isInventoryFilled())
		{
			weaponsImagesIndexesToFree = new Vector<Integer>();
			for (int i = 0; i < 9; ++i)
			{
				weaponsImagesIndexesToFree.add(Integer.valueOf(MainCanvas.getInstance().shopController.currentWeapons[i].img_unlocked_idx));
			}
			boolean allWeaponsUpgradedToMax = true;
			for (int i = 0; i < 9; ++i)
			{
				if (MainCanvas.getInstance().shopController.currentWeapons[i].hasUpgrade)
				{
					allWeaponsUpgradedToMax = false;
					break;
				}
			}
			if (!allWeaponsUpgradedToMax)
			{
				// after an all-weapons offer (999) or none yet, offer a single random weapon
				if ((MainCanvas.lastSpecialOffer == 999) || (MainCanvas.lastSpecialOffer == -1))
				{
					int randomWeapon = 0;
					int antiLoopCnt = 0;
					// Draws until a weapon has ammo data, a next level, and is unlocked and
					// available. After more than 1000 draws it gives up without an offer and
					// leaves the force flags set.
					do
					{
						randomWeapon = Common.getRandomUInt(9);
						if(antiLoopCnt > 1000)
						{
							specialOfferTimer = null;
							return;
						}
						antiLoopCnt++;
					}
					while ((WeaponsData.weaponsAmmo[randomWeapon] == -1)
							|| (MainCanvas.getInstance().shopController.currentWeapons[randomWeapon].nextUpgrade == null)
							|| (MainCanvas.getInstance().shopController.currentWeapons[randomWeapon].locked)
							|| (!MainCanvas.getInstance().shopController.currentWeapons[randomWeapon].available));
					specialOfferWeaponIdx = randomWeapon;
					MainCanvas.specialOffer = new SpecialOffer(10, 0, randomWeapon);
				}
				else
				{
					MainCanvas.specialOffer = new SpecialOffer(10, 2, 999);
					specialOfferWeaponIdx = 999;
				}
			}
			mc.saveLastSpecialOffer(specialOfferWeaponIdx);
			SoundManager.playSfx(R.raw.special_offer);
			forceSpecialOffer = false;
			forceSpecialOfferFromNoti = false;
		}
	}
}
