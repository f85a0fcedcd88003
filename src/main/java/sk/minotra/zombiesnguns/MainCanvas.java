/*
 * Drives the whole game from one canvas. startGame launches a thread whose run() loop measures the
 * screen on its first tick, derives the shared layout sizes and opens the logos screen. On every
 * later tick of about 33 ms it updates the active screen, the achievements and the divider and
 * title animations, then requests a repaint. setActiveScreen creates, swaps and frees the screens
 * kept in the static screens array, and paint draws the background, the screen, the divider and
 * any special offer. Progress, purchase flags, sound and generated levels persist in shared
 * preferences through paired save and load methods.
 */
package sk.minotra.zombiesnguns;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdSize;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;

import inlogic.android.app.InlogicMidletActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import sk.minotra.zombiesandguns.R;
import sk.minotra.zombiesnguns.fx.SoundManager;
import sk.minotra.zombiesnguns.graphics.GFont;
import sk.minotra.zombiesnguns.inapp.GameConfig;
import sk.minotra.zombiesnguns.inapp.GooglePurchaseHandler;
import sk.minotra.zombiesnguns.inapp.PurchaseHandler;
import sk.minotra.zombiesnguns.rms.RMSConnect;
import sk.minotra.zombiesnguns.rms.RMSHandler;
import sk.minotra.zombiesnguns.screen.IScreen;
import sk.minotra.zombiesnguns.screen.ScreenAnimationsDelegate;
import sk.minotra.zombiesnguns.util.Keys;
import sk.minotra.zombiesnguns.util.NotificationReceiver;
import sk.minotra.zombiesnguns.util.ObscuredSharedPreferences;
import sk.minotra.zombiesnguns.util.RandomString;
import sk.minotra.zombiesnguns.util.Rectangle;
import sk.minotra.zombiesnguns.util.Tools;
import sk.minotra.zombiesnguns.util.tracking.Tracking;

public class MainCanvas extends Canvas implements RMSHandler, Runnable,
		TimerDelegate, ScreenAnimationsDelegate
{
	/**
	 * Screen type ids, each also an index into screens, so TOTAL_SCREENS must stay one more than
	 * the largest id, and createScreen needs a case for every id that setActiveScreen is asked to
	 * show.
	 */
	public static final int SCREEN_LANGUAGES = 0;
	public static final int SCREEN_SOUNDS = 1;
	public static final int SCREEN_SPLASH = 2;
	public static final int SCREEN_MENU_EQUIP = 3;
	public static final int SCREEN_GAME = 4;
	public static final int SCREEN_INSTRUCTIONS = 5;
	public static final int SCREEN_LOGOS = 6;
	public static final int SCREEN_EQUIP = 7;
	public static final int SCREEN_SHOP = 8;
	public static final int SCREEN_ACHIEVEMENTS = 9;
	public static final int SCREEN_PREMIUM = 10;
	public static final int SCREEN_LOADING = 11;
	public static final int TOTAL_SCREENS = 12;

	public static final int ODLESK_TIME = 3000;

	public GFont mainFont = null;
	public GFont mainFontBig = null;
	public GFont mapFont = null;
	public GFont levelButtonBlackFont = null;
	public GFont levelButtonGrayFont = null;
	public GFont hudFont = null;
	public ShopController shopController = null;
	public AchievementsController achivsController = null;
	/**
	 * Banner and full-screen ad wrappers, created lazily by initAdMob and left null when
	 * shouldShowAdMob returned false at that time.
	 */
	AdMob adMobBanner;
	AdMob adMobFull;

	Timer checkConnection = null;

	/**
	 * Set once run() has read the real clip size and built the layout; until then run() does no
	 * screen updates.
	 */
	private boolean bScreenSizeAdjusted;
	/**
	 * True between hideNotify and showNotify; both test it so that repeated pause or resume
	 * notices act only once.
	 */
	private boolean interuptionIn;
	public long lLastRun;

	/**
	 * True only while paintX is drawing the active screen.
	 */
	public boolean paintIn;
	/**
	 * Set by setActiveScreen while screens are swapped so paint skips a half-built screen; the
	 * loading paths in paint still draw.
	 */
	public boolean paintPaused;

	boolean titleAnimPlaying = false;
	int titleAnimDelay = 0;
	
	public int titleX;

	/**
	 * Screen size and its halves. The static block fills them from a packed size text, and the
	 * first run() tick overwrites them with the real clip size, so code that runs earlier sees the
	 * parsed values, or 0 when parsing failed.
	 */
	public static int WIDTH = 0;
	public static int HEIGHT = 0;
	public static int WIDTH2 = 0;
	public static int HEIGHT2 = 0;

	public static int WIDTH_FROM_DC = 0;
	public static int HEIGHT_FROM_DC = 0;

	public static int ORANGE_BUTTON_W = 0;
	public static int ORANGE_BUTTON_H = 0;
	public static int ORANGE_BUTTON_OFFSET = 0;
	public static int ORANGE_BUTTON_BOTTOM_OFFSET = 0;
	public static int GREEN_BUTTON_OFFSET = 1;

	/**
	 * Id of the screen held in activeScreen, or -1 before the first setActiveScreen call; while
	 * the game loads it still names the previous screen until showGameScreen switches it.
	 */
	public static int activeScreenType = -1;
	public static IScreen[] screens = new IScreen[TOTAL_SCREENS];

	public static Selector selector = null;
	public static boolean touchActivated = false;

	public static RMSConnect mainRms = null;

	/**
	 * Timer periods in milliseconds: the title sprite animation replays every 4 s and the network
	 * state is re-read every 8 s, both re-armed in fireTimer.
	 */
	final int ANIMATION_TITLE_TIME = 4000;
	final int CHECK_CONNECTION_TIME = 8000;

	/**
	 * Timer ids passed to Timer and received back in fireTimer.
	 */
	final int ANIMATION_TITLE = 0;
	final int ANIMATION_ZOMBIE = 1;
	final int CHECK_CONNECTION = 2;

	/**
	 * True while setActiveScreen builds the game screen; paint then keeps drawing the loading dots
	 * even though paintPaused is set.
	 */
	public static boolean loading = false;

	public static int mainPosY = 0;
	public static Rectangle selectedItemWithLoading = null;
	/**
	 * Vertical shift in pixels of the loading dots below the centre of selectedItemWithLoading.
	 */
	public static int loadingDotsOffset = 150;
	public static int zombiesKilled = 0;

	public static int companion1purchases = 0;
	public static int companion2purchases = 0;
	public static int companion3purchases = 0;

	public static boolean jumpPerformed = false;

	public static int daysInRow = 0;
	public static int freeRevivesTaken = 0;
	public static int deathsInRow = 0;

	public static boolean prem_coins1_purchased = false;
	public static boolean prem_coins2_purchased = false;
	public static boolean prem_coins3_purchased = false;

	public static boolean prem_revive_purchased = false;

	public static boolean prem_special_offer_kolt_purchased = false;
	public static boolean prem_special_offer_rumcajs_purchased = false;
	public static boolean prem_special_offer_puska_purchased = false;
	public static boolean prem_special_offer_rotacnak_purchased = false;
	public static boolean prem_special_offer_dvojpistol_purchased = false;
	public static boolean prem_special_offer_molotov_purchased = false;
	public static boolean prem_special_offer_all_weapons_purchased = false;

	public static boolean levelStartsUntilFirstClaimDone = false;
	public static int levelStartsUntilFirstClaim = 0;

	public static boolean wasRestarted = false;
	public static int restartedFromLevel = 0;
	
	public static int lastSpecialOffer = -1;

	public static int numberOfPlay = 0;

	static Timer titleAnim = null;

	public static SpecialOffer specialOffer = null;

	public static Vector<String> readedInfos = new Vector<String>();

	/**
	 * Lookup table of 36 characters filled in the static block.
	 */
	public static final char[] symbols = new char[36];

	private static Thread mainThread;

	public static int adMobInGameYoffset = 100;
	public static int adMobBannerHeight = -1;
	public static boolean showTrace = false;

	public boolean isNewPlayer = false;

	public static String generalError = "Error has occured.";

	private PurchaseHandler purchaseHandler;

	public static SoundManager soundManager;

	public static SharedPreferences soundPrefs;

	public static SharedPreferences genLevelsSaves;

	public static ObscuredSharedPreferences gameSaves;

	public static CallbackManager callbackManager;

	public static boolean JUICY = true;

	public static boolean fbShowed = false;

	public static ObscuredSharedPreferences fbSaves;

	boolean adShown = false;

	public static boolean sheriffNoti1 = false;
	public static boolean sheriffNoti2 = false;

	public static int restartTo = 0;

	public static boolean restartingProgress = false;
	public static int control = 0;

	/**
	 * Filled by loadGame in the constructor and consumed later by initShopController, because the
	 * shop does not exist yet when the save is read; -1 in the index arrays marks an empty slot.
	 */
	boolean saveLoaded = false;
	int loadedCoins = 0;
	int loadedScore = 0;
	int[] loadedWeaponsIdx;
	int[] loadedConsumablesTypes;

	String res = "";

	static
	{
		// Parses the packed size as width, the letter x, then height; text of the form 800x480
		// gives WIDTH 800, HEIGHT 480, WIDTH2 400 and HEIGHT2 240. Text not in that form throws,
		// the catch leaves all values at 0, and run() sets the real sizes on its first tick.
		try
		{
			String fullCanvasSize = "%InlogicFullScreenSize%";
			WIDTH = WIDTH_FROM_DC = Integer.valueOf(fullCanvasSize.substring(
					0, fullCanvasSize.indexOf("x")));
			HEIGHT = HEIGHT_FROM_DC = Integer.valueOf(fullCanvasSize
					.substring(fullCanvasSize.indexOf("x") + 1));
			WIDTH2 = WIDTH >> 1;
			HEIGHT2 = HEIGHT >> 1;
		}
		catch (Exception e)
		{
		}

		// digits '0'-'9' followed by letters 'a'-'z'
		for (int idx = 0; idx < 10; idx++)
		{
			// Offset 48 maps 0 to the character '0' and 9 to '9'.
			symbols[idx] = (char) (idx + 48);
		}

		for (int idx = 10; idx < 10 + 26; idx++)
		{
			// idx 10 becomes 97, which is 'a', and idx 35 becomes 122, which is 'z'.
			symbols[idx] = (char) (idx + 97 - 10);
		}
	}

	public MainCanvas()
	{
		setFPS(10);

		// The record store helper gets this canvas as the handler for its save, load and
		// setDefault callbacks.
		MainCanvas.mainRms = new RMSConnect("mainRms", this);
		if (!MainCanvas.mainRms.exist())
		{
			MainCanvas.mainRms.create();
			MainCanvas.mainRms.create();
		}

		// Order matters below: the preference stores must exist before loadGame, soundManager
		// before loadSounds, and the loaded arrays before loadGame, whose loops run over their
		// lengths.
		genLevelsSaves = MIDlet.DEFAULT_ACTIVITY.getSharedPreferences(
				"gen_levels", 0);
		gameSaves = new ObscuredSharedPreferences(MIDlet.DEFAULT_ACTIVITY,
				MIDlet.DEFAULT_ACTIVITY.getSharedPreferences("game_saves", 0));
		soundPrefs = MIDlet.DEFAULT_ACTIVITY.getSharedPreferences(
				"sound_prefs", 0);
		fbSaves = new ObscuredSharedPreferences(MIDlet.DEFAULT_ACTIVITY,
				MIDlet.DEFAULT_ACTIVITY.getSharedPreferences("cUi9yHJ", 0));

		// Starts the rewarded ad SDK and prefetches one incentivized ad so it is ready before
		// first use.
		HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID",
				InlogicMidletActivity.DEFAULT_ACTIVITY, 1);
		IncentivizedAd.fetch();

		// Nine flags, one per weapon slot, all cleared; loadGame overwrites them when a save
		// exists.
		ScreenShop.seenUnlockedWeapons = new boolean[9];
		for (int i = 0; i < ScreenShop.seenUnlockedWeapons.length; i++)
		{
			ScreenShop.seenUnlockedWeapons[i] = false;
		}

		initCanvas();
		Keys.canvas = this;

		// The connectivity service has to be fetched before checkConnection, which reads it right
		// away and then on every CHECK_CONNECTION timer.
		cm = (ConnectivityManager) InlogicMidletActivity.DEFAULT_ACTIVITY
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		checkConnection();
		soundManager = new SoundManager();
		soundManager.loadPlayList(Sounds.GAME_SOUND_FILES);
		loadSounds();
		// Sized to the nine weapon slots and six consumable slots that saveGame writes.
		loadedWeaponsIdx = new int[9];
		loadedConsumablesTypes = new int[6];
		// The presence of daysInRow is the marker for an existing save; without it the player
		// counts as new and nothing is loaded.
		if (!gameSaves.contains("daysInRow"))
		{
			saveLoaded = false;
			isNewPlayer = true;
		}
		else
		{
			saveLoaded = true;
			isNewPlayer = false;
			loadGame();
		}
		// The first launch stores the new-player decision; later launches read it back, so the
		// value decided on the first launch wins over the check above.
		if (!gameSaves.contains("isNewPlayer"))
		{
			ObscuredSharedPreferences.Editor editor = gameSaves.edit();
			editor.putBoolean("isNewPlayer", isNewPlayer);
			editor.commit();
		}
		else
		{
			isNewPlayer = gameSaves.getBoolean("isNewPlayer", false);
		}

		// Generated levels are reset first and replaced only if a previous run saved them,
		// detected by the key of the first entry.
		Levels.resetGeneratedLevels();
		if (genLevelsSaves.contains("Levels.generatedLevels[0]"))
		{
			//generatedLevels are saved
			loadGenLevels();
		}

		// Sets the default animation velocity and acceleration that Rectangle exposes, which
		// moveSectionDividerToEnd passes on, to the screen-change values.
		Rectangle.defaultAnimVel = MainCanvas.CHANGING_SCREEN_ANIMATION_VEL;
		Rectangle.defaultAnimAcc = MainCanvas.CHANGING_SCREEN_ANIMATION_ACC;

		// The purchase handler is created and initialised after the save is loaded and before any
		// purchase can be requested.
		purchaseHandler = new GooglePurchaseHandler();
		purchaseHandler.init();
		purchaseHandler.fillVirtualGoodsAmount();
		purchaseHandler.fillVirtualGoodsPrices();

	}

	/**
	 * Only the on or off state is stored; loadSounds reads it back with on as the default for a
	 * first launch.
	 */
	public void saveSounds()
	{
		SharedPreferences.Editor editor = soundPrefs.edit();
		editor.putBoolean("sounds", soundManager.IsSoundOn());
		editor.commit();
	}

	/**
	 * Writes AMOUNT_OF_NEXT_GENERATED_LEVELS pairs under indexed keys; loadGenLevels reads the
	 * same keys with -1 and false as defaults.
	 */
	public void saveGenLevels()
	{
		SharedPreferences.Editor editor = genLevelsSaves.edit();
		for (int i = 0; i < ScreenLoading.AMOUNT_OF_NEXT_GENERATED_LEVELS; i++)
		{
			editor.putInt("Levels.generatedLevels[" + i + "]",
					Levels.generatedLevels[i]);
			editor.putBoolean("Levels.generatedLevelsUnderground[" + i + "]",
					Levels.generatedLevelsUnderground[i]);
		}
		editor.commit();
	}

	/**
	 * Writes only the purchase flags and first-claim counters, the keys that
	 * consumeIfScreenAvailable changes, without touching progress, coins or weapons.
	 */
	public void saveAnalyticsStuff()
	{
		ObscuredSharedPreferences.Editor editor = gameSaves.edit();
		editor.putBoolean("prem_coins1_purchased", prem_coins1_purchased);
		editor.putBoolean("prem_coins2_purchased", prem_coins2_purchased);
		editor.putBoolean("prem_coins3_purchased", prem_coins3_purchased);

		editor.putBoolean("prem_revive_purchased", prem_revive_purchased);

		editor.putBoolean("prem_special_offer_kolt_purchased",
				prem_special_offer_kolt_purchased);
		editor.putBoolean("prem_special_offer_rumcajs_purchased",
				prem_special_offer_rumcajs_purchased);
		editor.putBoolean("prem_special_offer_puska_purchased",
				prem_special_offer_puska_purchased);
		editor.putBoolean("prem_special_offer_rotacnak_purchased",
				prem_special_offer_rotacnak_purchased);
		editor.putBoolean("prem_special_offer_dvojpistol_purchased",
				prem_special_offer_dvojpistol_purchased);
		editor.putBoolean("prem_special_offer_molotov_purchased",
				prem_special_offer_molotov_purchased);
		editor.putBoolean("prem_special_offer_all_weapons_purchased",
				prem_special_offer_all_weapons_purchased);

		editor.putBoolean("levelStartsUntilFirstClaimDone",
				levelStartsUntilFirstClaimDone);
		editor.putInt("levelStartsUntilFirstClaim", levelStartsUntilFirstClaim);
		editor.commit();
	}

	/**
	 * Updates the static field and the stored value together so the next loadGame returns the same
	 * offer type.
	 */
	public void saveLastSpecialOffer(int type)
	{
		ObscuredSharedPreferences.Editor editor = gameSaves.edit();
		editor.putInt("lastSpecialOffer", type);
		lastSpecialOffer = type;
		editor.commit();
	}

	/**
	 * Writes every field that loadGame reads plus the shop state; shopController must exist, so
	 * this can only run after the shop has been built.
	 */
	public void saveGame()
	{
		ObscuredSharedPreferences.Editor editor = gameSaves.edit();
		editor.putInt("daysInRow", daysInRow);
		editor.putInt("freeRevivesTaken", freeRevivesTaken);
		editor.putInt("deathsInRow", deathsInRow);
		editor.putBoolean("levelStartsUntilFirstClaimDone",
				levelStartsUntilFirstClaimDone);
		editor.putInt("levelStartsUntilFirstClaim", levelStartsUntilFirstClaim);
		editor.putBoolean("wasRestarted", wasRestarted);
		editor.putInt("restartedFromLevel", restartedFromLevel);
		editor.putInt("lastSpecialOffer", lastSpecialOffer);
		editor.putBoolean("prem_coins1_purchased", prem_coins1_purchased);
		editor.putBoolean("prem_coins2_purchased", prem_coins2_purchased);
		editor.putBoolean("prem_coins3_purchased", prem_coins3_purchased);

		editor.putBoolean("prem_revive_purchased", prem_revive_purchased);

		editor.putBoolean("prem_special_offer_kolt_purchased",
				prem_special_offer_kolt_purchased);
		editor.putBoolean("prem_special_offer_rumcajs_purchased",
				prem_special_offer_rumcajs_purchased);
		editor.putBoolean("prem_special_offer_puska_purchased",
				prem_special_offer_puska_purchased);
		editor.putBoolean("prem_special_offer_rotacnak_purchased",
				prem_special_offer_rotacnak_purchased);
		editor.putBoolean("prem_special_offer_dvojpistol_purchased",
				prem_special_offer_dvojpistol_purchased);
		editor.putBoolean("prem_special_offer_molotov_purchased",
				prem_special_offer_molotov_purchased);
		editor.putBoolean("prem_special_offer_all_weapons_purchased",
				prem_special_offer_all_weapons_purchased);
		editor.putInt("Levels.currentLevel", Levels.currentLevel);
		editor.putInt("shopController.coins", shopController.coins);
		editor.putInt("shopController.score", shopController.score);
		// A slot is stored as the weapon's index in the shop's weapon list only when it is
		// purchased and unlocked; any other slot becomes -1, which initShopController skips.
		// Example: an owned unlocked weapon at list index 4 in slot 2 writes 4 under
		// currentWeapons[2].
		for (int i = 0; i < 9; i++)
		{
			if (shopController.currentWeapons[i].purchased
					&& !shopController.currentWeapons[i].locked)
			{
				editor.putInt("shopController.currentWeapons[" + i + "]",
						shopController
								.getIndexOfWeaponItem(shopController.currentWeapons[i]));
			}
			else
			{
				editor.putInt("shopController.currentWeapons[" + i + "]", -1);
			}
		}
		// Same rule for the six consumable slots, except the saved value is the item type and an
		// empty slot may be null.
		for (int i = 0; i < 6; i++)
		{
			if (shopController.purchasedConsumablesItems[i] != null
					&& shopController.purchasedConsumablesItems[i].purchased
					&& !shopController.purchasedConsumablesItems[i].locked)
			{
				editor.putInt(
						"shopController.purchasedConsumablesItems[" + i
								+ "].type",
						shopController.purchasedConsumablesItems[i].type);
			}
			else
			{
				editor.putInt(
						"shopController.purchasedConsumablesItems[" + i
								+ "].type", -1);
			}
		}
		for (int i = 0; i < 9; i++)
		{
			editor.putBoolean("ScreenShop.seenUnlockedWeapons[" + i + "]",
					ScreenShop.seenUnlockedWeapons[i]);
		}
		editor.putInt("MainCanvas.zombiesKilled", zombiesKilled);
		editor.putBoolean("MainCanvas.jumpPerformed", jumpPerformed);

		editor.putInt("companion1purchases", companion1purchases);
		editor.putInt("companion2purchases", companion2purchases);
		editor.putInt("companion3purchases", companion3purchases);

		editor.commit();

	}

	/**
	 * Wipes all progress keys but keeps premiumBought, so a purchased premium state survives a
	 * reset; the Facebook store is cleared too, so fbWasPosted returns false afterwards.
	 */
	public static void resetGameValues()
	{
		boolean tmpPremiumBought = gameSaves.getBoolean("premiumBought", false);
		ObscuredSharedPreferences.Editor editor = gameSaves.edit();
		editor.clear();
		editor.putBoolean("premiumBought", tmpPremiumBought);
		editor.commit();

		editor.putBoolean("premiumBought", tmpPremiumBought);
		editor.commit();

		editor = MainCanvas.fbSaves.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Single-key writers and readers over gameSaves; each writer commits at once.
	 */
	public static void saveGameValue(String key, int val)
	{
		ObscuredSharedPreferences.Editor editor = gameSaves.edit();
		editor.putInt(key, val);
		editor.commit();
	}

	public static void saveGameValue(String key, boolean val)
	{
		ObscuredSharedPreferences.Editor editor = gameSaves.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}

	public static int getGameSaveValue(String key, int defaultVal)
	{
		return gameSaves.getInt(key, defaultVal);
	}

	public static boolean getGameSaveValue(String key, boolean defaultVal)
	{
		return gameSaves.getBoolean(key, defaultVal);
	}

	/**
	 * Always returns false, so no revive is free whatever freeRevivesTaken holds.
	 */
	public boolean isReviveFree()
	{
		return false;
	}

	/**
	 * Increments the counter and stores only that key; other progress is not saved here.
	 */
	public void freeReviveTaken()
	{
		freeRevivesTaken++;
		ObscuredSharedPreferences.Editor editor = gameSaves.edit();
		editor.putInt("freeRevivesTaken", freeRevivesTaken);
		editor.commit();
	}

	/**
	 * Reads back what saveGame wrote, each key with a default; restartedFromLevel and
	 * lastSpecialOffer default to -1, the rest to 0 or false. Weapons, consumables, coins and
	 * score go to the loaded fields rather than the shop, because the shop is built later in
	 * initShopController.
	 */
	public void loadGame()
	{
		daysInRow = gameSaves.getInt("daysInRow", 0);
		freeRevivesTaken = gameSaves.getInt("freeRevivesTaken", 0);
		deathsInRow = gameSaves.getInt("deathsInRow", 0);
		levelStartsUntilFirstClaim = gameSaves.getInt(
				"levelStartsUntilFirstClaim", 0);
		levelStartsUntilFirstClaimDone = gameSaves.getBoolean(
				"levelStartsUntilFirstClaimDone", false);
		wasRestarted = gameSaves.getBoolean("wasRestarted", false);
		restartedFromLevel = gameSaves.getInt("restartedFromLevel", -1);
		lastSpecialOffer = gameSaves.getInt("lastSpecialOffer", -1);
		prem_coins1_purchased = gameSaves.getBoolean("prem_coins1_purchased",
				false);
		prem_coins2_purchased = gameSaves.getBoolean("prem_coins2_purchased",
				false);
		prem_coins3_purchased = gameSaves.getBoolean("prem_coins3_purchased",
				false);

		prem_revive_purchased = gameSaves.getBoolean("prem_revive_purchased",
				false);

		prem_special_offer_kolt_purchased = gameSaves.getBoolean(
				"prem_special_offer_kolt_purchased", false);
		prem_special_offer_rumcajs_purchased = gameSaves.getBoolean(
				"prem_special_offer_rumcajs_purchased", false);
		prem_special_offer_puska_purchased = gameSaves.getBoolean(
				"prem_special_offer_puska_purchased", false);
		prem_special_offer_rotacnak_purchased = gameSaves.getBoolean(
				"prem_special_offer_rotacnak_purchased", false);
		prem_special_offer_dvojpistol_purchased = gameSaves.getBoolean(
				"prem_special_offer_dvojpistol_purchased", false);
		prem_special_offer_molotov_purchased = gameSaves.getBoolean(
				"prem_special_offer_molotov_purchased", false);
		prem_special_offer_all_weapons_purchased = gameSaves.getBoolean(
				"prem_special_offer_all_weapons_purchased", false);

		// premiumBought comes from the same key that premiumItemBought sets and resetGameValues
		// keeps; a premium player gets a zero result image offset in the game screen.
		premiumBought = gameSaves.getBoolean("premiumBought", false);
		if (premiumBought)
		{
			ScreenGame.resultImageOffset = 0;
		}

		Levels.currentLevel = gameSaves.getInt("Levels.currentLevel", 0);
		loadedCoins = gameSaves.getInt("shopController.coins", 0);
		loadedScore = gameSaves.getInt("shopController.score", 0);
		for (int i = 0; i < loadedWeaponsIdx.length; i++)
		{
			loadedWeaponsIdx[i] = gameSaves.getInt(
					"shopController.currentWeapons[" + i + "]", -1);
		}
		for (int i = 0; i < loadedConsumablesTypes.length; i++)
		{
			loadedConsumablesTypes[i] = gameSaves.getInt(
					"shopController.purchasedConsumablesItems[" + i + "].type",
					-1);
		}
		for (int i = 0; i < 9; i++)
		{
			ScreenShop.seenUnlockedWeapons[i] = gameSaves.getBoolean(
					"ScreenShop.seenUnlockedWeapons[" + i + "]", false);
		}
		zombiesKilled = gameSaves.getInt("MainCanvas.zombiesKilled", 0);
		jumpPerformed = gameSaves.getBoolean("MainCanvas.jumpPerformed", false);

		companion1purchases = gameSaves.getInt("companion1purchases", 0);
		companion2purchases = gameSaves.getInt("companion2purchases", 0);
		companion3purchases = gameSaves.getInt("companion3purchases", 0);

	}

	public void loadSounds()
	{
		soundManager.SetSoundOn(soundPrefs.getBoolean("sounds", true));

	}

	/**
	 * Missing keys give level -1 and not underground.
	 */
	public void loadGenLevels()
	{
		for (int i = 0; i < ScreenLoading.AMOUNT_OF_NEXT_GENERATED_LEVELS; i++)
		{
			Levels.generatedLevels[i] = genLevelsSaves.getInt(
					"Levels.generatedLevels[" + i + "]", -1);
			Levels.generatedLevelsUnderground[i] = genLevelsSaves
					.getBoolean("Levels.generatedLevelsUnderground[" + i + "]",
							false);
		}
	}

	public PurchaseHandler getPurchaseHandler()
	{
		return purchaseHandler;
	}

	/**
	 * Clears the notification store, then schedules a new alarm through NotificationReceiver with
	 * the current level number.
	 */
	public static void callNotification()
	{
		ObscuredSharedPreferences saves = new ObscuredSharedPreferences(
				InlogicMidletActivity.DEFAULT_ACTIVITY.getApplicationContext(),
				InlogicMidletActivity.DEFAULT_ACTIVITY.getApplicationContext()
						.getSharedPreferences("noti_saves", 0));
		ObscuredSharedPreferences.Editor editor = saves.edit();
		editor.clear();
		editor.commit();

		NotificationReceiver alarm = new NotificationReceiver();
		alarm.setAlarm(InlogicMidletActivity.DEFAULT_ACTIVITY
				.getApplicationContext(), Levels.currentLevel);
	}

	/**
	 * Returns true only if this call created at least one ad object; when shouldShowAdMob is false
	 * nothing is created.
	 */
	public boolean initAdMob()
	{
		boolean bReturn = false;

		if (shouldShowAdMob())
		{
			if (adMobBanner == null)
			{
				adMobBanner = new AdMob(
						InlogicMidletActivity.DEFAULT_ACTIVITY, AdSize.BANNER,
						"YOUR_ADMOB_BANNER_UNIT_ID");
				adMobBanner.startCache();
				bReturn = true;
			}

			if (adMobFull == null)
			{
				adMobFull = new AdMob(InlogicMidletActivity.DEFAULT_ACTIVITY,
						null, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
				adMobFull.startCache();
				bReturn = true;
			}
		}
		return bReturn;
	}

	/**
	 * Shows the banner at x, y once; adShown then makes later calls return early until hideAdMob
	 * clears it. y must be 0 unless in-game ads are configured. On the game screen the banner is
	 * shown in every mode; on the menu and equip screen it is hidden instead, yet adShown is still
	 * set.
	 */
	public void showAdMob(int x, int y)
	{
		if (adMobBanner != null && ((y == 0) || GameConfig.ADMOB_IN_GAME))
		{
			if (adShown)
			{
				return;
			}

			try
			{
				if (activeScreenType == SCREEN_GAME)
				{
					ScreenGame sg = ((ScreenGame) (screens[SCREEN_GAME]));
					if (sg != null)
					{
						if (sg.mode != ScreenGame.MODE_PLAYING)
						{
							adMobBanner.showAd(x, y);
							adShown = true;
						}
						else
						{
							adMobBanner.showAd(x, y);
							adShown = true;
						}

					}
				}
				else if (activeScreenType == SCREEN_MENU_EQUIP)
				{
					if (screens[SCREEN_MENU_EQUIP] != null)
					{
						adMobBanner.hideAd();
						adShown = true;
					}

				}
			}
			catch (Exception e)
			{
				System.out.println("showAdMob exception: " + e);
			}
		}
	}

	/**
	 * Shares adShown with the banner, so a banner already shown also blocks the interstitial until
	 * hideAdMob.
	 */
	public void showAdMobFull()
	{
		if (adMobFull != null)
		{
			if (adShown)
			{
				return;
			}
			try
			{
				adMobFull.showAd(0, 0);
				adShown = true;
			}
			catch (Exception e)
			{
				System.out.println("showAdMobFull exception: " + e);
			}

		}
	}

	/**
	 * Both the build setting and the premium check must allow ads.
	 */
	public boolean shouldShowInGameAdMob()
	{
		return GameConfig.ADMOB_IN_GAME && shouldShowAdMob();
	}

	/**
	 * Clearing adShown lets the next showAdMob or showAdMobFull call display again; hideNotify
	 * calls this when the app is hidden.
	 */
	public void hideAdMob()
	{
		if (this.adMobBanner != null)
		{
			this.adMobBanner.hideAd();
			this.adMobFull.hideAd();
			this.adShown = false;
		}
	}

	/**
	 * Record store callback: the main store gets a single text record and the generatedLevels
	 * store gets nothing; game state is written through the shared preferences methods above.
	 */
	public void save(DataOutputStream dos, String rms) throws IOException
	{
		if (rms.equalsIgnoreCase("mainRms"))
		{
			dos.writeUTF("dont look here you cheater!");
		}
		else if (rms.equalsIgnoreCase("generatedLevels"))
		{

		}
	}

	/**
	 * Reads nothing back; no state is restored from the record store.
	 */
	public void load(DataInputStream dis, String rms) throws IOException
	{

	}

	public void setDefault(DataOutputStream dos, String rms) throws IOException
	{
		if (rms.equalsIgnoreCase("mainRms"))
		{
			dos.writeUTF("dont look here you cheater!");
		}
		else if (rms.equalsIgnoreCase("generatedLevels"))
		{

		}
	}

	public static final int CHANGING_SCREEN_ANIMATION_VEL = 4;
	public static final int CHANGING_SCREEN_ANIMATION_ACC = 5;

	/**
	 * Rebuilds the shop and restores the owned items that loadGame read. The collection request
	 * between dropping and recreating the controller asks the runtime to reclaim the old one
	 * before the new one allocates.
	 */
	public void initShopController()
	{
		shopController = null;
		System.gc();
		shopController = new ShopController();
		// Facebook setup comes before the share dialog is made; callbackManager is used later by
		// onDefaultActivityResult.
		FacebookSdk.sdkInitialize(InlogicMidletActivity.DEFAULT_ACTIVITY
				.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		ScreenMainMenu_Equip.shareDialog = new ShareDialog(InlogicMidletActivity.DEFAULT_ACTIVITY);
		if (saveLoaded)
		{
			for (int i = 0; i < loadedWeaponsIdx.length; i++)
			{
				// Saved entries are indexes into shopController.weapons, so reordering that list
				// would restore the wrong weapons from existing saves.
				if (loadedWeaponsIdx[i] != -1)
				{
					shopController.currentWeapons[i] = shopController.weapons[loadedWeaponsIdx[i]];
					shopController.currentWeapons[i].purchased = true;
				}
			}
			// The constructor locked by day before the saved tiers were back.
			shopController.refreshLocks();
			// Each saved type is matched against consumables, then against companions; a companion
			// match wins if a type is in both lists, and a type found in neither, including the -1
			// of an empty slot, is skipped.
			for (int i = 0; i < loadedConsumablesTypes.length; i++)
			{
				boolean isConsumable = false;
				boolean isCompanion = false;
				for (int j = 0; j < shopController.consumables.length; j++)
				{
					if (loadedConsumablesTypes[i] == shopController.consumables[j].type)
					{
						isConsumable = true;
						isCompanion = false;
						break;
					}
				}
				for (int j = 0; j < shopController.companions.length; j++)
				{
					if (loadedConsumablesTypes[i] == shopController.companions[j].type)
					{
						isConsumable = false;
						isCompanion = true;
						break;
					}
				}

				if (isConsumable)
				{
					shopController
							.buyConsumable(shopController
									.getConsumableItemFromType(loadedConsumablesTypes[i]),
									true, false);
				}
				else
				{
					if (isCompanion)
					{
						shopController
								.buyConsumable(shopController
										.getCompanionItemFromType(loadedConsumablesTypes[i]),
										true, false);
					}
				}

			}
		}
		// Coins and score are assigned after the restore, so they end at the loaded values
		// whatever the buy calls did; after restartProgress both are 0.
		getInstance().refreshLoading();
		shopController.coins = loadedCoins;
		shopController.score = loadedScore;

		try
		{
			// Replaces the English fallback text with the localized one; on any failure the
			// fallback stays.
			generalError = Resources.resTexts[0].getHashedString("FB_ERROR");
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		// A launch from a notification carries an extra naming which coin reward to show; it is
		// cleared after reading so it is handled once, and setActiveScreen later uses these flags
		// to open the achievements screen.
		sheriffNoti1 = false;
		sheriffNoti2 = false;
		if (InlogicMidletActivity.bundleStringExtra != null)
		{

			if (InlogicMidletActivity.bundleStringExtra
					.equalsIgnoreCase("sheriff_coins"))
			{
				sheriffNoti1 = true;
			}
			else if (InlogicMidletActivity.bundleStringExtra
					.equalsIgnoreCase("sheriff_coins_2"))
			{
				sheriffNoti2 = true;
			}

		}

		InlogicMidletActivity.bundleStringExtra = null;
	}

	public void initAchievements()
	{
		achivsController = new AchievementsController();
	}

	/**
	 * Resets progress to level toLevel while keeping the highest level reached in
	 * restartedFromLevel. Example: at level 12 with a stored 9 it becomes 12; at level 5 it stays
	 * 9. The achievements controller is dropped and rebuilt, and run() and paint copy the field to
	 * a local first, so a null in between just means no controller.
	 */
	public void restartProgress(int toLevel)
	{
		restartingProgress = true;
		if (Levels.currentLevel > restartedFromLevel)
		{
			restartedFromLevel = Levels.currentLevel;
		}
		wasRestarted = true;
		Levels.currentLevel = toLevel;
		numberOfPlay = 0;

		// Fresh arrays replace the loaded state so the later initShopController restores no items.
		ScreenShop.seenUnlockedWeapons = new boolean[9];
		for (int i = 0; i < ScreenShop.seenUnlockedWeapons.length; i++)
		{
			ScreenShop.seenUnlockedWeapons[i] = false;
		}

		loadedWeaponsIdx = new int[9];
		loadedConsumablesTypes = new int[6];
		saveLoaded = false;
		fbShowed = false;
		// Clears stored progress before the new empty shop state is saved below.
		resetGameValues();

		achivsController.resetAchivs();
		achivsController = null;
		shopController.coins = 0;
		loadedCoins = 0;
		loadedScore = 0;
		((ScreenMainMenu_Equip) (screens[SCREEN_MENU_EQUIP])).rankCompleted = false;
		zombiesKilled = 0;
		jumpPerformed = false;

		companion1purchases = 0;
		companion2purchases = 0;
		companion3purchases = 0;
		shopController = null;
		System.gc();
		shopController = new ShopController();
		// Writes the new empty state immediately. initShopController below then starts from zero
		// coins and score, because saveLoaded, loadedCoins and loadedScore were cleared above.
		saveGame();

		initAchievements();
		((ScreenMainMenu_Equip) (screens[SCREEN_MENU_EQUIP])).reloadCoinsAmount();
		initShopController();

		Tracking.trackResetProgress();

		restartingProgress = false;

	}

	/**
	 * Set by startRestartingProgress and consumed by endAnimationEnded when the equip screen's
	 * exit animation finishes.
	 */
	boolean goingToRestartProgress = false;

	/**
	 * Only starts the equip screen's exit animation; the reset itself waits for endAnimationEnded
	 * with SCREEN_EQUIP.
	 */
	public void startRestartingProgress(int toLevel)
	{
		restartTo = toLevel;
		SoundManager.playSfx(R.raw.dialog2);
		goingToRestartProgress = true;
		((ScreenMainMenu_Equip) (screens[SCREEN_MENU_EQUIP])).getScreenEquip()
				.changingEndAnimation = true;
		((ScreenMainMenu_Equip) (screens[SCREEN_MENU_EQUIP])).getScreenEquip()
				.moveRectsToOutRight();
	}

	public void endAnimationEnded(int from)
	{
		// The progress reset and the equip screen rebuild run on the UI thread, using the same
		// layout arguments as setActiveScreen.
		if (from == SCREEN_EQUIP)
		{
			if (goingToRestartProgress)
			{
				goingToRestartProgress = false;
				InlogicMidletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable(){

					
					// Rebuilds the equip screen after the reset so it shows the new coins and
					// items; the old one gets afterHide first.
					public void run() {
						restartProgress(restartTo);
						ScreenEquip se = ((ScreenMainMenu_Equip) (MainCanvas.screens[MainCanvas.SCREEN_MENU_EQUIP])).getScreenEquip();
						se.afterHide();
						System.gc();
						((ScreenMainMenu_Equip)(MainCanvas.screens[MainCanvas.SCREEN_MENU_EQUIP])).setScreenEquip(new ScreenEquip(MainCanvas.getInstance()));
						((ScreenMainMenu_Equip) (MainCanvas.screens[MainCanvas.SCREEN_MENU_EQUIP])).getScreenEquip()
						.beforeShow(MainCanvas.SCREEN_MENU_EQUIP, MainCanvas.DIVIDER_ONE_PART*3, MainCanvas.HEIGHT, MainCanvas.DIVIDER_ONE_PART*7 - MainCanvas.DIVIDER_LINE_W, MainCanvas.HEIGHT);
						((ScreenMainMenu_Equip) (MainCanvas.screens[MainCanvas.SCREEN_MENU_EQUIP])).getScreenEquip().setParent((ScreenMainMenu_Equip) (MainCanvas.screens[MainCanvas.SCREEN_MENU_EQUIP]));
					}
					
				});
				
			}
		}
	}

	public void startAnimationEnded(int from)
	{

	}

	public static MainCanvas getInstance()
	{
		return X.mainCanvas;
	}

	/**
	 * Resets the interruption, paint and screen-size flags so the next run() tick recomputes the
	 * layout.
	 */
	public void initCanvas()
	{
		super.setFullScreenMode(true);
		interuptionIn = false;
		paintIn = false;
		paintPaused = false;
		bScreenSizeAdjusted = false;
		lLastRun = 0;
	}

	/**
	 * The loop in run() continues only while its thread is mainThread, so calling startGame again
	 * makes the previous thread leave its loop.
	 */
	public void startGame()
	{
		mainThread = new Thread(this);
		mainThread.start();
	}

	/**
	 * Returns null for SCREEN_SPLASH or any other id without a case; no case uses data.
	 */
	private IScreen createScreen(int screenType, Object data)
	{
		switch (screenType)
		{
		case SCREEN_GAME:
			return new ScreenGame(this);
		case SCREEN_INSTRUCTIONS:
			return new ScreenInstructions(this);
		case SCREEN_LOGOS:
			return new ScreenLogos(this);
		case SCREEN_EQUIP:
			return new ScreenEquip(this);
		case SCREEN_SHOP:
			return new ScreenShop(this);
		case SCREEN_MENU_EQUIP:
			return new ScreenMainMenu_Equip(this);
		case SCREEN_SOUNDS:
			return new ScreenSounds(this);
		case SCREEN_ACHIEVEMENTS:
			return new ScreenAchievements(this);
		case SCREEN_PREMIUM:
			return new ScreenPremium(this);
		case SCREEN_LOADING:
			return new ScreenLoading(this);
		case SCREEN_LANGUAGES:
			return new ScreenLanguages(this);
		}

		return null;
	}

	/**
	 * Horizontal section divider geometry, sized from DIVIDER_LINE_W in run(). The move methods
	 * need horizontal_divider_rect set; the paint method skips drawing while it is null.
	 */
	public static Rectangle horizontal_divider_rect = null;
	public static int SECTION_DIVIDER_W = 0;
	public static int SECTION_DIVIDER_Y = 0;
	public static int SECTION_DIVIDER_LIGHT_STRIPE_W = 0;

	public static int SECTION_DIVIDER_DARK_STRIPE_COLOR = 0x160E04;
	public static int SECTION_DIVIDER_LIGHT_STRIPE_COLOR = 0x3D2A18;

	/**
	 * Park position is left of the screen by WIDTH - DIVIDER_X; with width 800 and DIVIDER_X 240
	 * that is -560.
	 */
	public void moveSectionDividerOut()
	{
		horizontal_divider_rect.idlePositionX = -(MainCanvas.WIDTH - MainCanvas.DIVIDER_X);
		horizontal_divider_rect.animateToLeftOutScreen();
	}

	public void moveSectionDividerFromOutToMiddle()
	{
		horizontal_divider_rect.idlePositionX = -(MainCanvas.WIDTH - MainCanvas.DIVIDER_X);
		horizontal_divider_rect.idlePositionY = MainCanvas.SECTION_DIVIDER_Y;
		horizontal_divider_rect.animateFromLeftOutScreen();
	}

	public void moveSectionDividerToEnd()
	{
		horizontal_divider_rect.idlePositionX = 0;
		horizontal_divider_rect.animateHorizontalTo(0,
				Rectangle.defaultAnimVel, Rectangle.defaultAnimAcc);
	}

	/**
	 * DIVIDER_ONE_PART is a tenth of the width, the vertical divider sits at three tenths, and
	 * content to its right starts at DIVIDER_VALID_X.
	 */
	private static int DIVIDER_X = 0;
	public static int DIVIDER_VALID_X = 0;
	public static int DIVIDER_ONE_PART = 0;
	public static int DIVIDER_LINE_W = 0;

	/**
	 * The vertical divider slides down out of view, or back up, with its idle y at 0.
	 */
	public void moveDividerOut()
	{
		divider_rect.idlePositionY = 0;
		divider_rect.animateToDownOutScreen();
	}

	public void moveDividerBack()
	{
		divider_rect.idlePositionY = 0;
		divider_rect.animateFromDownOutScreen();
	}

	/**
	 * When a section divider exists, the idle y is -(HEIGHT - its y); HEIGHT 480 and y 300 give
	 * -180.
	 */
	public void moveDividerToCenter()
	{
		if (horizontal_divider_rect != null)
		{
			divider_rect.idlePositionY = -(MainCanvas.HEIGHT - horizontal_divider_rect.y);
		}
		divider_rect.animateFromDownOutScreen();
	}

	/**
	 * Dark part first, lighter stripe below it. With SECTION_DIVIDER_W 6 and a stripe of 2, rows y
	 * to y+3 are dark and y+4 to y+5 light.
	 */
	public void paintHorizonstalSectionDivider(Graphics g)
	{
		if (horizontal_divider_rect != null)
		{
			g.setColor(SECTION_DIVIDER_DARK_STRIPE_COLOR);
			g.fillRect(horizontal_divider_rect.x, horizontal_divider_rect.y,
					horizontal_divider_rect.width, SECTION_DIVIDER_W
							- SECTION_DIVIDER_LIGHT_STRIPE_W);

			g.setColor(SECTION_DIVIDER_LIGHT_STRIPE_COLOR);
			g.fillRect(horizontal_divider_rect.x, horizontal_divider_rect.y
					+ (SECTION_DIVIDER_W - SECTION_DIVIDER_LIGHT_STRIPE_W),
					horizontal_divider_rect.width,
					SECTION_DIVIDER_LIGHT_STRIPE_W);
		}
	}

	/**
	 * The screen that run() updates and paint draws; null until the first setActiveScreen and
	 * between afterHide and the next assignment.
	 */
	private static IScreen activeScreen;

	/**
	 * For every target but the game, the old screen is hidden and freed, the new one created and
	 * shown, then made active. For the game, the old screen stays active and loading is set while
	 * ScreenGame is built; showGameScreen makes it active later.
	 */
	public void setActiveScreen(int screenType, Object data)
	{
		int overrideFrom = -1;

		Keys.resetAllPressedKeysAndActions();
		if (activeScreenType == SCREEN_GAME)
		{
			ScreenGame.getInstance().mode = 11;
		}

		if (screenType == SCREEN_GAME)
		{
			loading = true;
		}
		else if (screenType == SCREEN_MENU_EQUIP)
		{
			// Coming from the language screen after a coin notification launch opens achievements
			// instead of the menu, and overrideFrom makes it start as if it came from the menu.
			if (activeScreenType == SCREEN_LANGUAGES)
			{
				if (sheriffNoti1 || sheriffNoti2)
				{
					overrideFrom = SCREEN_MENU_EQUIP;
					screenType = SCREEN_ACHIEVEMENTS;
					
					soundManager.Play(Sounds.SOUND_MENU_MUSIC, -1);
				}
			}
		}

		// Pauses painting so no frame draws a screen between afterHide and beforeShow; only
		// non-game targets clear it below.
		paintPaused = true;

		// The game target keeps the current screen alive, because it stays active and painted
		// while the game screen loads.
		if (activeScreen != null && screenType != SCREEN_GAME)
		{
			activeScreen.afterHide();
			activeScreen = null;
			screens[activeScreenType] = null;
			System.gc();
		}

		boolean outOfMemory = false;

		try
		{
			screens[screenType] = null;
			screens[screenType] = createScreen(screenType, data);
		}
		catch (OutOfMemoryError e)
		{
			outOfMemory = true;
		}
		// On memory shortage every cached screen is dropped and creation is tried once more; a
		// second OutOfMemoryError goes to the caller.
		if (outOfMemory)
		{
			for (int i = 0; i < screens.length; i++)
			{
				screens[i] = null;
			}

			screens[screenType] = createScreen(screenType, data);
		}

		// beforeShow gets the content area right of the divider. With WIDTH 800 (DIVIDER_ONE_PART
		// 80, DIVIDER_LINE_W 4) that is x 240 and width 556, with HEIGHT for both heights.
		long start = System.currentTimeMillis();

		titleX = WIDTH / 3;
		if (overrideFrom == -1)
		{
			screens[screenType].beforeShow(activeScreenType, DIVIDER_ONE_PART * 3,
					HEIGHT, DIVIDER_ONE_PART * 7 - DIVIDER_LINE_W, HEIGHT);
		}
		else
		{
			screens[screenType].beforeShow(overrideFrom, DIVIDER_ONE_PART * 3,
					HEIGHT, DIVIDER_ONE_PART * 7 - DIVIDER_LINE_W, HEIGHT);
		}

		// Time spent building the screen, removed from the update-rate measurement in
		// timingStuffUpdate so a slow build does not lower UPS.
		loadingDelay = (int) (System.currentTimeMillis() - start);

		if (screenType != SCREEN_GAME)
		{
			activeScreen = screens[screenType];
			activeScreenType = screenType;
			paintPaused = false;
		}

		// Needs the loading screen still in screens, since its entry is cast and called here.
		if (screenType == SCREEN_GAME)
		{
			loading = false;
			((ScreenLoading) screens[SCREEN_LOADING]).setGameIsLoaded();
		}
	}

	/**
	 * Completes the switch started by setActiveScreen(SCREEN_GAME): frees the screen shown during
	 * loading, then activates the game screen and resumes painting.
	 */
	public void showGameScreen()
	{
		activeScreen.afterHide();
		activeScreen = null;
		screens[activeScreenType] = null;
		System.gc();
		
		activeScreen = screens[MainCanvas.SCREEN_GAME];
		MainCanvas.activeScreenType = MainCanvas.SCREEN_GAME;
		paintPaused = false;
		if (ScreenGame.getInstance() != null
				&& ScreenGame.getInstance().mode == ScreenGame.MODE_BRIEFING)
		{
			SoundManager.playSfx(R.raw.dialog2);
		}
		System.gc();
	}

	/**
	 * Index 0 to 2 of the highlighted loading dot; refreshLoading steps it 0, 1, 2, 0.
	 */
	private int loadingCounter = 0;

	public void refreshLoading()
	{
		loadingCounter++;
		if (loadingCounter > 2)
		{
			loadingCounter = 0;
		}
	}

	/**
	 * Prints native heap allocated and total in megabytes with two decimals; 1572864 bytes prints
	 * 1.50.
	 */
	public static void logHeap(String where)
	{
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize())
				/ new Double(1048576.0);
		Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		System.out
				.println(where + " debug. =================================");
		System.out.println(where + " debug.heap native: allocated "
				+ df.format(allocated) + "MB of " + df.format(available)
				+ "MB");
	}

	public void repaintLoading()
	{
		refreshLoading();
		repaint();
	}

	/**
	 * Sprite 9 is used for every dot, frame 1 for the highlighted one and frame 0 for the others.
	 */
	public void paintLoading(Graphics g)
	{
		Tools.setFullClip(g);

		// three loading dots, the one at loadingCounter is highlighted
		for (int i = 0; i < 3; i++)
		{
			if (i == loadingCounter)
			{
				Resources.resSprs[9].setFrame(1);
			}
			else
			{
				Resources.resSprs[9].setFrame(0);
			}
			// Dots sit one sprite width apart around the rectangle's centre. With sprite width 20
			// and centre x 400 they start at 370, 390 and 410, each at centre y minus half the
			// sprite height plus loadingDotsOffset.
			switch (i)
			{
			case 0:
				Resources.resSprs[9]
						.setPosition(
								selectedItemWithLoading.getCenterX()
										- (Resources.resSprsW[9] >> 1)
										- Resources.resSprsW[9],
								selectedItemWithLoading.getCenterY()
										- Resources.resSprsH[9]
										/ 2 + loadingDotsOffset);
				break;
			case 1:
				Resources.resSprs[9]
						.setPosition(
								selectedItemWithLoading.getCenterX()
										- (Resources.resSprsW[9] >> 1),
								selectedItemWithLoading.getCenterY()
										- Resources.resSprsH[9]
										/ 2 + loadingDotsOffset);
				break;
			case 2:
				Resources.resSprs[9]
						.setPosition(
								selectedItemWithLoading.getCenterX()
										+ (Resources.resSprsW[9] >> 1),
								selectedItemWithLoading.getCenterY()
										- Resources.resSprsH[9]
										/ 2 + loadingDotsOffset);
				break;
			}

			Resources.resSprs[9].paint(g);
		}
	}

	public static final int FEATURE_CONTINUE_ON_DEATH = 1;
	public static final int FEATURE_SUBMIT_SCORE = 2;

	public static final float FLARE_SPEED = 1;

	static float flareAngle2 = 0;
	static float flareAngle3 = 0;
	static float flareAngle = 0;

	/**
	 * Each call adds 3 to flareAngle2, which this and the x, y variant share, so the flare turns
	 * faster when both draw in one frame. It is placed 65 px right of the rectangle centre, and
	 * bilinear filtering is on only for this draw.
	 */
	public static void drawFlare(Graphics g, Rectangle rect, float scale)
	{
		g.setFilterBitmap(true);
		g.drawImageRotated(Resources.resImgs[313], rect.getCenterX()
				+ 65, rect.getCenterY(), flareAngle2 = 3 + flareAngle2, scale);
		g.setFilterBitmap(false);
	}

	/**
	 * Same drawing at a caller-chosen angle; no shared angle is advanced.
	 */
	public static void drawFlare(Graphics g, Rectangle rect, float scale,
			float angle)
	{
		g.setFilterBitmap(true);
		g.drawImageRotated(Resources.resImgs[313], rect.getCenterX()
				+ 65, rect.getCenterY(), angle, scale);
		g.setFilterBitmap(false);
	}

	public static void drawFlare(Graphics g, int x, int y, float scale)
	{
		g.setFilterBitmap(true);
		g.drawImageRotated(Resources.resImgs[313], x, y,
				flareAngle2 = 3 + flareAngle2, scale);
		g.setFilterBitmap(false);
	}

	/**
	 * Adds 1 to flareAngle3 per call; placed at the rectangle's left plus xOffset, vertically
	 * centred plus yOffset.
	 */
	public static void drawOkoFlare(Graphics g, Rectangle rect, int xOffset,
			int yOffset)
	{
		g.setFilterBitmap(true);
		g.drawImageRotated(Resources.resImgs[313], rect.x + xOffset,
				rect.getCenterY() - (Resources.resImgsH[313] / 2)
						+ yOffset, flareAngle3 = 1 + flareAngle3);
		g.setFilterBitmap(false);
	}

	/**
	 * Layers are image 312, then the optional flare turning by 1 per call at the left edge, then
	 * image 311 offset by 14 and 4, so the flare shows between the two.
	 */
	public static void drawCoinsButtonWithFlare(Graphics g, Rectangle button,
			boolean flare)
	{
		button.drawImageInML(g, 312);

		if (flare)
		{
			g.setFilterBitmap(true);
			g.drawImageRotated(Resources.resImgs[313],
					button.x - 3,
					button.getCenterY() - (Resources.resImgsH[313] / 2),
					flareAngle = 1 + flareAngle);
			g.setFilterBitmap(false);
		}

		button.drawImageWithOffset(g, 311, 14, 4);
	}

	public static LightingColorFilter blinkOverlay = null;
	public static int BLINK_COLOR = 0x687A26;

	boolean showBlinking = false;
	int blinkingCounter = 0;

	/**
	 * Tints later drawing with BLINK_COLOR on three calls out of every six; after 30 calls, five
	 * on-off cycles, blinking stops. resetBlink turns the tint off again.
	 */
	public void paintMoneyFlare(Graphics g, Rectangle podkladMince,
			char[] coinsTextChar)
	{
		if (showBlinking)
		{
			if ((blinkingCounter % 6 == 0) || (blinkingCounter % 6 == 1)
					|| (blinkingCounter % 6 == 2))
			{
				g.enableColorBlendingWithoutFilter();
				g.setColorWithFilter(BLINK_COLOR, blinkOverlay);
			}

			blinkingCounter++;

			if (blinkingCounter >= 30)
			{
				showBlinking = false;
				blinkingCounter = 0;
			}
		}
	}

	/**
	 * Turns colour blending off and sets the colour to -1, every bit set.
	 */
	public void resetBlink(Graphics g)
	{
		g.disableColorBlending();
		g.setColor(-1);
	}

	/**
	 * Restarts the blink from counter 0; the tint filter is built on first use only.
	 */
	public void startAddMoneyFlareGlow()
	{
		showBlinking = true;
		blinkingCounter = 0;
		if (blinkOverlay == null)
		{
			blinkOverlay = new LightingColorFilter(0, BLINK_COLOR);
		}
	}

	public void updateMoneyFlareGlow()
	{

	}

	public void resetGraphics()
	{
		showBlinking = false;
	}

	Rectangle divider_rect = null;

	final int MONEY_FLARE = 3;

	/**
	 * Does its work once per interruption: stops sound, pauses a running game, parks the resume
	 * countdowns at 20 without starting them and calls setFPS(10).
	 */
	public void hideNotify()
	{
		hideAdMob();
		if (!interuptionIn)
		{
			interuptionIn = true;
			if (soundManager != null)
			{
				soundManager.Stop();
			}
			if (screens[SCREEN_GAME] != null)
			{
				((ScreenGame) (screens[SCREEN_GAME])).pauseGame();
			}

			resumeMusicCounter = 20;
			startResumeMusic = false;
			resumeRepaintExceptionHandlerCounter = 20;
			startResumeRepaintExceptionHandler = false;
			setSynchronizedCounter = 20;
			startSetSynchronized = false;

			setFPS(10);
		}
	}

	private void setUseSynchronized()
	{
		setSynchronizedCounter = 20;
		startSetSynchronized = true;
	}

	/**
	 * On return from an interruption, reads any notification extra, starts the delayed music and
	 * repaint countdowns and resets the update-rate measurement so the time away is not counted.
	 */
	public void showNotify()
	{
		System.out.println("showNotify 1");
		if (interuptionIn)
		{
			if (InlogicMidletActivity.bundleStringExtra != null)
			{

				if (InlogicMidletActivity.bundleStringExtra
						.equalsIgnoreCase("sheriff_coins"))
				{
					sheriffNoti1 = true;
				}
				else if (InlogicMidletActivity.bundleStringExtra
						.equalsIgnoreCase("sheriff_coins_2"))
				{
					sheriffNoti2 = true;
				}

			}

			InlogicMidletActivity.bundleStringExtra = null;
			interuptionIn = false;
			startResumeMusic = true;
			startSetSynchronized = true;
			resumeRepaintExceptionHandlerCounter = 20;
			startResumeRepaintExceptionHandler = true;
			System.out.println("showNotify 2");

			// UPS restarts at 20 and delayRatio at its last smoothed value, not at a rate measured
			// across the pause.
			UPS = 20;
			upsControlLen = 1000;
			upsCount = 20;
			upsLastRun = 0;
			delayRatio = lastDelayRatio;

			sleep_time = MainCanvas.FRAMES_PER_SECOND;
			start_time = 0;
			upsStartTime = 0;

			noInterruptLastTime = 0;

			// A paused game gets its timers resumed; the banner is shown again in the menu quit
			// mode and on a paused, won or lost game.
			if (screens[SCREEN_GAME] != null)
			{
				if (((ScreenGame) screens[SCREEN_GAME]).mode == ScreenGame.MODE_PAUSED)
				{
					((ScreenGame) (screens[SCREEN_GAME])).resumeGameTimers();
				}
			}

			if (screens[SCREEN_MENU_EQUIP] != null)
			{
				if (ScreenMainMenu_Equip.mode == ScreenMainMenu_Equip.MODE_QUIT)
				{
					showAdMob(0, 0);
				}
			}

			if (screens[SCREEN_GAME] != null)
			{
				if (((ScreenGame) (screens[SCREEN_GAME])).mode == ScreenGame.MODE_PAUSED
						|| ((ScreenGame) (screens[SCREEN_GAME])).mode == ScreenGame.MODE_WON
						|| ((ScreenGame) (screens[SCREEN_GAME])).mode == ScreenGame.MODE_LOST)
				{
					showAdMob(0, 0);
				}
			}

		}
	}

	public boolean isInterrupted()
	{
		return interuptionIn;
	}

	/**
	 * Integer division rounded up when the caller-supplied remainder is at least half the divisor.
	 * Example: 7, 2, 1 gives half = 1 and 3 + 1 = 4.
	 */
	public static final int roundClassicIntWithDivision(int delenec,
			int delitel, int zvysok)
	{
		// A divisor of 1 gives half 0, so any non-negative remainder adds one.
		int half = delitel >> 1;
		int iReturn = delenec / delitel;
		if (zvysok >= half)
			iReturn++;
		return iReturn;
	}

	static final int FRAMES_PER_SECOND_DEFAULT = 30;
	static final int FRAMES_PER_SECOND = 30;

	/**
	 * Tick length in milliseconds, about 30 updates per second.
	 */
	static int SKIP_TICKS = 33;

	public void setFPS(int fps)
	{
	}

	public void setFPSDefault()
	{
	}

	/**
	 * Loop timing state; loadingDelay holds the last screen build time in milliseconds until
	 * timingStuffUpdate subtracts it.
	 */
	boolean isRunning = true;
	long sleep_time = 0;
	long start_time = 0;
	long upsStartTime = 0;
	long noInterruptLastTime = 0;
	boolean waitDefaultFPSforTouch = false;
	private int loadingDelay;

	/**
	 * Cleared while achievements update, so paintX draws nothing during that step.
	 */
	boolean redraw = true;
	long lastFrameLength = 0;

	/**
	 * Game loop, running until startGame assigns another thread to mainThread.
	 */
	public void run()
	{
		while (Thread.currentThread() == mainThread)
		{
			fpsLastRun = System.currentTimeMillis();
			start_time = System.currentTimeMillis();
			upsStartTime = start_time;

			// The first tick replaces the sizes parsed in the static block with the real clip size
			// and derives the whole layout from it. Example with 800x480: DIVIDER_ONE_PART 80,
			// DIVIDER_X 240, DIVIDER_LINE_W 4, light stripe 2, SECTION_DIVIDER_W 6, DIVIDER_VALID_X 244.
			if (!bScreenSizeAdjusted)
			{
				final Graphics g = Canvas.canvasSurfaceView.getGraphics();
				HEIGHT = g.getClipHeight();
				WIDTH = g.getClipWidth();
				WIDTH2 = WIDTH >> 1;
				HEIGHT2 = HEIGHT >> 1;

				DIVIDER_ONE_PART = WIDTH / 10;
				DIVIDER_X = DIVIDER_ONE_PART * 3;

				DIVIDER_LINE_W = DIVIDER_X / 50;

				SECTION_DIVIDER_LIGHT_STRIPE_W = DIVIDER_LINE_W >> 1;
				SECTION_DIVIDER_W = DIVIDER_LINE_W + SECTION_DIVIDER_LIGHT_STRIPE_W;

				DIVIDER_VALID_X = DIVIDER_X + DIVIDER_LINE_W;

				// Resources picks graphics for this size first, then the six fonts and images 12
				// and 13, used by the selector and the background, are loaded.
				Resources.initGraphicsDirs(WIDTH, HEIGHT);

				Resources.loadGFonts(new int[] { 5, 0, 1, 2, 3, 6 });
				mainFont = Resources.resGFonts[0];
				mainFontBig = Resources.resGFonts[5];
				levelButtonBlackFont = Resources.resGFonts[1];
				levelButtonGrayFont = Resources.resGFonts[2];
				hudFont = Resources.resGFonts[3];
				mapFont = Resources.resGFonts[6];
				Resources.loadImages(new int[] { 12, 13 });

				titleAnim = new Timer(ANIMATION_TITLE_TIME, this,
						ANIMATION_TITLE);
				titleAnim.start();
				
				checkConnection = new Timer(CHECK_CONNECTION_TIME, this, CHECK_CONNECTION);
				checkConnection.start();

				selector = new Selector(Resources.resImgs[12]);

				bgDividerH = Resources.resImgsH[13];

				Resources.loadSprite(9);
				// With HEIGHT 480: mainPosY 384, orange button offset 12, bottom offset 37 and
				// height 84; with DIVIDER_X 240 the width is 120.
				mainPosY = (MainCanvas.HEIGHT * 4) / 5;

				Resources.loadSprite(2);
				ORANGE_BUTTON_OFFSET = MainCanvas.HEIGHT / 40;
				ORANGE_BUTTON_BOTTOM_OFFSET = (MainCanvas.HEIGHT * 5) / 64;
				ORANGE_BUTTON_W = MainCanvas.DIVIDER_X / 2;
				ORANGE_BUTTON_H = (MainCanvas.HEIGHT * 20) / 113;

				Resources.freeSprite(2);

				Rectangle.CANVAS_WIDTH = MainCanvas.WIDTH;
				Rectangle.CANVAS_HEIGHT = MainCanvas.HEIGHT;

				// The vertical divider starts one screen height down, out of view, with its idle
				// position at the top; the move methods slide it between the two.
				divider_rect = new Rectangle(DIVIDER_X, 0, DIVIDER_LINE_W,
						MainCanvas.HEIGHT);
				divider_rect.setIdlePosition(DIVIDER_X, 0);

				divider_rect.y = MainCanvas.HEIGHT;

				// The loading dots are centred in this rectangle: a quarter of the height down and
				// half the height tall.
				selectedItemWithLoading = new Rectangle(0, HEIGHT2 / 2, WIDTH,
						HEIGHT2);

				bScreenSizeAdjusted = true;

				// The logos screen is the first screen shown.
				setActiveScreen(SCREEN_LOGOS, null);
			}

			if (bScreenSizeAdjusted)
			{
				if (activeScreen != null)
				{
					updateBgDivider();
					updateTitleAnimation();
					checkConnection.update();
					if (divider_rect != null)
						divider_rect.updateAnimations();

					// An open special offer takes over the tick: only it updates, and continue
					// skips the screen update, the repaint countdown and the lastFrameLength
					// update.
					if (specialOffer != null)
					{
						specialOffer.update();

						// A destroyed offer is released without a repaint on that tick.
						if (specialOffer.destroyed)
						{
							specialOffer.destroyStuff();
							specialOffer = null;

							setSynchronizedUpdate();

							resumeMusicUpdate();
							timingStuffUpdate();

							continue;
						}
						else
						{
							repaint();

							setSynchronizedUpdate();

							resumeMusicUpdate();
							timingStuffUpdate();

							continue;
						}
					}

					// Only the game screen gets the real elapsed milliseconds; other screens are
					// updated with 0.
					if (activeScreenType == SCREEN_GAME)
					{
						activeScreen.update(lastFrameLength);

					}
					else
					{
						activeScreen.update(0);
					}

					// Read once: restartProgress on the UI thread sets the field to null for a moment.
					AchievementsController achivs = achivsController;
					if (achivs != null)
					{
						redraw = false;
						achivs.update();
						redraw = true;
					}

					// Counts the post-resume countdown down to -1; repaints below resume only
					// then.
					if (startResumeRepaintExceptionHandler
							&& resumeRepaintExceptionHandlerCounter > -1)
					{
						resumeRepaintExceptionHandlerCounter--;
						if (resumeRepaintExceptionHandlerCounter == -1)
						{
							startResumeRepaintExceptionHandler = false;
						}
					}

					// While the counter is above -1, parked at 20 by hideNotify or counting after
					// showNotify, no repaint is requested; showNotify sets 20, so the first
					// repaint comes 21 ticks later. One repaint is also skipped on return from an
					// ad, and none is requested while the interstitial shows.
					if (resumeRepaintExceptionHandlerCounter == -1)
					{
						if (!AdMob.returningFromAdMob)
						{
							if (adMobFull != null
									&& !adMobFull.interstitialIsShowed)
							{
								repaint();
							}
							else if (adMobFull == null)
							{
								repaint();
							}
						}
						else
						{
							AdMob.returningFromAdMob = false;
						}

					}
					setSynchronizedUpdate();

					resumeMusicUpdate();
				}

				// lastFrameLength includes the sleep, so the game receives the whole tick, about
				// 33 ms when the tick kept pace.
				timingStuffUpdate();
				lastFrameLength = System.currentTimeMillis() - upsStartTime;
			}
			else
			{
				repaint();
			}
		}
	}

	/**
	 * Countdowns in ticks, with -1 meaning idle; hideNotify parks them at 20 and showNotify starts
	 * them.
	 */
	int resumeMusicCounter = -1;
	boolean startResumeMusic = false;
	int setSynchronizedCounter = -1;
	boolean startSetSynchronized = false;
	int resumeRepaintExceptionHandlerCounter = -1;
	boolean startResumeRepaintExceptionHandler = false;

	/**
	 * Music restarts on the tick the counter reaches 0, 20 ticks after showNotify, about 660 ms;
	 * the next tick takes it to -1 and ends the countdown. Menu screens get menu music, the game
	 * and loading screens day or night music, and the sound, logos and language screens none.
	 */
	private void resumeMusicUpdate()
	{
		if (startResumeMusic)
		{
			if (resumeMusicCounter > -1)
			{
				resumeMusicCounter--;
				if (resumeMusicCounter == -1)
				{
					startResumeMusic = false;
				}
			}

			if (resumeMusicCounter == 0)
			{
				if (activeScreen != null && activeScreenType != SCREEN_SOUNDS && activeScreenType != SCREEN_LOGOS
						&& activeScreenType != SCREEN_LANGUAGES)
				{

					if (activeScreen != screens[SCREEN_GAME]
							&& activeScreenType != SCREEN_GAME
							&& activeScreenType != SCREEN_LOADING)
					{
						if (soundManager.IsSoundOn())
						{
							soundManager.Play(Sounds.SOUND_MENU_MUSIC, -1);
						}
					}
					else
					{
						if (soundManager.IsSoundOn())
						{
							if (Levels.isNight == 0)
							{
								soundManager.Play(
										Sounds.SOUND_GAME_DAY_MUSIC, -1);
							}
							else
							{
								soundManager.Play(
										Sounds.SOUND_GAME_NIGHT_MUSIC, -1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only counts down and clears its start flag.
	 */
	private void setSynchronizedUpdate()
	{
		if (startSetSynchronized && setSynchronizedCounter > -1)
		{
			setSynchronizedCounter--;
			if (setSynchronizedCounter == -1)
			{

				startSetSynchronized = false;
			}
		}
	}

	/**
	 * Update-rate measurement shared as static fields; UPS and delayRatio are set once per
	 * measured second in timingStuffUpdate.
	 */
	public static long upsControlLen = 0;
	public static int upsCount = 0;
	public static long upsLastRun = 0;
	public static float delayRatio = 0;
	public static float lastDelayRatio = 0;

	/**
	 * Fixed step: sleeps until 33 ms after the tick began, or 5 ms when the tick already took
	 * longer, so the loop always yields.
	 */
	private void timingStuffUpdate()
	{
		start_time += SKIP_TICKS;
		sleep_time = start_time - System.currentTimeMillis();
		if (sleep_time > 0)
		{
			try
			{
				Thread.sleep(sleep_time);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		if (upsStartTime != 0)
		{
			upsControlLen += System.currentTimeMillis() - upsStartTime;

			if (loadingDelay != 0)
			{
				upsControlLen -= loadingDelay;
				loadingDelay = 0;
			}

			// Example: UPS 30 gives 3.0, blended with a last value of 2.4 as 2.7 + 0.24 = 2.94,
			// then scaled by 0.8 to 2.352. A UPS of 0 with a last value of 0 is replaced by 1.0
			// before scaling, giving 0.8.
			upsCount++;
			// once per second: store updates per second and a smoothed delay ratio
			if (upsControlLen >= 1000)
			{
				UPS = upsCount;
				upsCount = 0;

				delayRatio = ((float) UPS) / 10.0f;
				delayRatio = delayRatio * 0.9f + lastDelayRatio * 0.1f;
				if (delayRatio <= 0.0f)
				{
					delayRatio = 1.0f;
				}

				delayRatio = delayRatio * 0.8f;

				lastDelayRatio = delayRatio;

				// Keeping the time beyond 1000 ms lets the next second start partly filled instead
				// of losing it.
				upsControlLen -= 1000;
			}

		}

	}

	/**
	 * Colours packed as 0xRRGGBB.
	 */
	public static final int COLOR_BOTTOM_BROWN = 0x2B 
			<< 16 | 0x1C << 8 | 0x07;

	public static final int COLOR_TOP_BROWN = 0x47 << 16 | 0x33 << 8 | 0x1C;

	public static final int COLOR_DEFAULT_YELLOW = 0xFF << 16 | 0xAA << 8
			| 0x39;

	public static int bgDividerH = 0;
	public static int UPS = 0;
	public static boolean bgDividerMoving = false;

	/**
	 * Draws the background, the active screen, the vertical divider and then any special offer
	 * over a dark fade. Non-game screens get a two-tone brown background split at bgDivCurrentY,
	 * with image 13 drawn DIVIDER_X wide at that height, except on the logos and language screens.
	 */
	public void paintX(Graphics g)
	{
		if (redraw)
		{
			if (activeScreen != null)
			{
				paintIn = true;

				if (activeScreenType != SCREEN_GAME)
				{

					g.setColor(COLOR_TOP_BROWN);
					g.fillRect(0, 0, WIDTH, bgDivCurrentY);

					g.setColor(COLOR_BOTTOM_BROWN);
					g.fillRect(0, bgDivCurrentY, WIDTH, HEIGHT
							- bgDivCurrentY);

					// Image 13 is loaded again here if it was freed.
					if (Resources.resImgs[13] == null)
					{
						Resources.loadImage(13);
					}

					if (Resources.resImgs[13] != null
							&& activeScreenType != SCREEN_LOGOS
							&& activeScreenType != SCREEN_LANGUAGES)
					{
						g.drawRegion(Resources.resImgs[13],
								0,
								0,
								DIVIDER_X,
								Resources.resImgsH[13],
								0, 0, bgDivCurrentY, 0);
					}
				}

				activeScreen.paint(g);

				// The vertical divider is hidden on the game and shop screens and while the menu
				// shows any Facebook mode.
				if (activeScreenType!= SCREEN_GAME 
						&& activeScreenType != SCREEN_SHOP		
						&& (screens[SCREEN_MENU_EQUIP] == null
						|| (ScreenMainMenu_Equip.mode != ScreenMainMenu_Equip.MODE_FB 
						&& ScreenMainMenu_Equip.mode != ScreenMainMenu_Equip.MODE_FB_ERROR 
						&& ScreenMainMenu_Equip.mode != ScreenMainMenu_Equip.MODE_FB_SUCCESS))
						)
				{
					paintDivider(g);
				}

				paintIn = false;
			}

			Tools.setFullClip(g);

			if (specialOffer != null)
			{
				paintFade(g);
				specialOffer.paint(g);
			}
		}

	}

	/**
	 * Black at alpha 155 of 255, about 61 percent, over the whole screen; the colour is then set
	 * to black.
	 */
	public static void paintFade(Graphics g)
	{
		g.setARGB(155, 0, 0, 0);
		g.fillRect(0, 0, WIDTH, HEIGHT);

		g.setColor(0);
	}

	/**
	 * Removes the current translation so the title sprite is placed in screen coordinates, then
	 * restores it. While titleAnimPlaying, the sprite advances a frame every third call and stops
	 * once it wraps to frame 0; its bottom edge sits at titleCurrentY.
	 */
	public void paintTabula(Graphics g)
	{
		int tmpX = g.getTranslateX();
		int tmpY = g.getTranslateY();
		g.translate(-tmpX, -tmpY);
		if (Resources.resSprs[20] != null)
		{

			if (titleAnimPlaying)
			{
				titleAnimDelay++;
				if (titleAnimDelay % 3 == 0)
				{
					Resources.resSprs[20].nextFrame();
					if (Resources.resSprs[20].getFrame() == 0)
					{
						titleAnimDelay = 0;
						titleAnimPlaying = false;
					}
				}
			}

			Resources.resSprs[20].setPosition(titleX, titleCurrentY
					- Resources.resSprsH[20]);
			Resources.resSprs[20].paint(g);
		}

		g.translate(tmpX, tmpY);
	}

	public void paintDivider(Graphics g)
	{

		g.setColor(SECTION_DIVIDER_DARK_STRIPE_COLOR);
		if (divider_rect != null)
			g.fillRect(divider_rect.x, divider_rect.y, divider_rect.width,
					divider_rect.height);

	}

	public static int bgDivCurrentY = 0;
	public static int bgDivDefaultVel = 0;
	public static int bgDivVel = 0;
	public static int bgDivAcc = 0;
	public static int bgDivCurrentDiff = 0;
	public static int bgDivStartingY = 0;
	public static int bgDivFinishDistance = 0;
	public static int bgDivDeccDistance = 0;
	public static int bgDivTargetY = 0;
	public static boolean goingUp = true;

	/**
	 * Ignored while the divider is already moving. Decreasing y counts as up. Start speed is
	 * distance / 8 (at least 1), slowing by 1 per tick, down to 1, inside the last distance / 14.
	 * Example: distance 280 gives speed 35 and a slow zone of 20.
	 */
	public static void moveBgDividerToY(int y)
	{
		if (!bgDividerMoving)
		{
			bgDivTargetY = y;
			if (bgDivCurrentY > y)
			{
				goingUp = true;
			}
			else
			{
				goingUp = false;
			}

			bgDivStartingY = bgDivCurrentY;
			bgDivFinishDistance = Math.abs(y - bgDivCurrentY);
			bgDivCurrentDiff = bgDivFinishDistance;
			bgDivDefaultVel = bgDivFinishDistance >> 3;
			if (bgDivDefaultVel < 1)
			{
				bgDivDefaultVel = 1;
			}
			bgDivVel = bgDivDefaultVel;
			bgDivDeccDistance = bgDivFinishDistance / 14;

			bgDividerMoving = true;

			bgDivAcc = 1;

		}
	}

	/**
	 * While set, moveTitleOn and moveTitleOut do nothing.
	 */
	static boolean lockTitleOnDivider = true;

	static boolean titleMoving = false;
	static int titleTargetY = 0;
	static int titleCurrentY = 0;
	static boolean titleGoingUp = true;
	static int titleStartingY = 0;
	static int titleFinishDistance = 0;
	static int titleCurrentDiff = 0;
	static int titleDefaultVel = 0;
	static int titleVel = 0;
	static int titleDeccDistance = 0;
	static int titleAcc = 0;

	/**
	 * Same speed profile as moveBgDividerToY: start speed distance / 8, at least 1, slowing by 1
	 * per tick inside the last distance / 14.
	 */
	public static void moveTitleOn(int y)
	{
		if (!lockTitleOnDivider)
		{
			if (!titleMoving)
			{
				titleTargetY = y;
				if (titleCurrentY > y)
				{
					titleGoingUp = true;
				}
				else
				{
					titleGoingUp = false;
				}

				titleStartingY = titleCurrentY;
				titleFinishDistance = Math.abs(y - titleCurrentY);
				titleCurrentDiff = titleFinishDistance;
				titleDefaultVel = titleFinishDistance >> 3;
				if (titleDefaultVel < 1)
				{
					titleDefaultVel = 1;
				}
				titleVel = titleDefaultVel;
				titleDeccDistance = titleFinishDistance / 14;

				titleMoving = true;

				titleAcc = 1;

			}
		}
	}

	/**
	 * The target is minus the sprite height; since the sprite's bottom sits at titleCurrentY, the
	 * whole sprite is then above the screen.
	 */
	public static void moveTitleOut()
	{
		moveTitleOn(0 - Resources.resSprsH[20]);
	}

	/**
	 * Also ticks titleAnim, so the title timer fires only while run() calls this.
	 */
	public static void updateTitleAnimation()
	{
		titleAnim.update();

		if (titleMoving)
		{
			if (titleCurrentDiff > 0)
			{
				if (!titleGoingUp)
				{
					titleCurrentY += titleVel;
				}
				else
				{
					titleCurrentY -= titleVel;
				}
				titleCurrentDiff = Math.abs(titleTargetY - titleCurrentY);
				if (titleCurrentDiff <= titleDeccDistance)
				{
					titleVel -= titleAcc;
				}

				if (titleGoingUp)
				{
					if (titleCurrentY <= titleTargetY)
					{
						titleCurrentY = titleTargetY;
						titleMoving = false;
					}
				}
				else
				{
					if (titleCurrentY >= titleTargetY)
					{
						titleCurrentY = titleTargetY;
						titleMoving = false;
					}
				}
			}
			else
			{
				titleMoving = false;
			}
		}
	}

	/**
	 * One step per tick. Example: distance 100 gives speed 12 and a slow zone of 7; after eight
	 * steps the divider is 96 along, the 4 left is inside the zone so speed drops to 11, and the
	 * ninth step reaches 107, which is clamped to the target.
	 */
	public static void updateBgDivider()
	{
		if (bgDividerMoving)
		{
			if (bgDivCurrentDiff > 0)
			{
				if (!goingUp)
				{
					bgDivCurrentY += bgDivVel;
				}
				else
				{
					bgDivCurrentY -= bgDivVel;
				}
				bgDivCurrentDiff = Math.abs(bgDivTargetY - bgDivCurrentY);
				// Speed is reduced only while above bgDivAcc, which is 1, so each step still moves
				// at least one pixel.
				if (bgDivCurrentDiff <= bgDivDeccDistance && bgDivVel > bgDivAcc)
				{
					bgDivVel -= bgDivAcc;
				}

				if (goingUp)
				{
					if (bgDivCurrentY <= bgDivTargetY)
					{
						bgDivCurrentY = bgDivTargetY;
						bgDividerMoving = false;
					}
				}
				else
				{
					if (bgDivCurrentY >= bgDivTargetY)
					{
						bgDivCurrentY = bgDivTargetY;
						bgDividerMoving = false;
					}
				}
			}
			else
			{
				bgDividerMoving = false;
			}
		}
	}

	public static int FPS = 0;
	public static long fpsControlLen = 0;
	public static int fpsCount = 0;
	public static long fpsLastRun = 0;

	/**
	 * While loading, or on the loading screen, painting ignores paintPaused so the loading dots
	 * keep moving while setActiveScreen builds the game screen. The achievements controller is
	 * copied once because restartProgress can clear the field from the UI thread.
	 */
	public void paint(Graphics g)
	{
		AchievementsController achivs = achivsController;
		if (loading || activeScreenType == SCREEN_LOADING)
		{
			paintX(g);
			if (achivs != null)
			{
				achivs.paint(g);
			}
			if (loading)
			{
				paintLoading(g);
			}

			// FPS counts paints per accumulated second, keeping the carry as timingStuffUpdate
			// does.
			if (fpsLastRun != 0)
			{
				fpsControlLen += System.currentTimeMillis() - fpsLastRun;
				fpsCount++;
				if (fpsControlLen >= 1000)
				{
					FPS = fpsCount;
					fpsCount = 0;
					fpsControlLen -= 1000;
				}
			}
		}
		else
		{
			if (!paintPaused)
			{
				paintX(g);
				if (achivs != null)
				{
					achivs.paint(g);
				}
				if (fpsLastRun != 0)
				{
					fpsControlLen += System.currentTimeMillis() - fpsLastRun;
					fpsCount++;
					if (fpsControlLen >= 1000)
					{
						FPS = fpsCount;
						fpsCount = 0;
						fpsControlLen -= 1000;
					}
				}
			}
		}

	}

	public static boolean pressedFromTouch = false;
	public static boolean releasedFromTouch = false;

	/**
	 * Keys is updated before the screen sees the press; exceptions from either are dropped.
	 */
	protected void keyPressed(int keyCode)
	{
		try
		{

			Keys.keyPressed(keyCode);

			if (activeScreen != null)
			{
				activeScreen.keyPressed(keyCode);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Here the screen is told first and Keys records the release after it.
	 */
	private void onKeyReleased(int keyCode)
	{
		if (activeScreen != null)
		{
			activeScreen.keyReleased(keyCode);
		}

		Keys.keyReleased(keyCode);
	}

	protected void keyReleased(int keyCode)
	{
		try
		{
			onKeyReleased(keyCode);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * An open special offer receives the touch instead of the screen; pressedFromTouch is cleared
	 * after every press, even one that threw.
	 */
	protected void pointerPressed(int x, int y, int ID)
	{
		try
		{

			if (waitDefaultFPSforTouch)
			{
				setFPSDefault();
			}
			waitDefaultFPSforTouch = false;

			if (specialOffer != null)
			{
				specialOffer.pointerPressed(x, y, ID);
				pressedFromTouch = false;
				return;
			}

			touchActivated = true;

			if (activeScreen != null)
			{
				activeScreen.pointerPressed(x, y, ID);
			}
		}
		catch (Exception e)
		{
		}
		pressedFromTouch = false;
	}

	/**
	 * Drags are ignored while a special offer is open; unlike press and release, exceptions here
	 * are not caught.
	 */
	protected void pointerDragged(int x, int y, int ID, int numberOfPointers)
	{
		if (specialOffer == null)
		{

			if (activeScreen != null)
			{
				activeScreen.pointerDragged(x, y, ID, numberOfPointers);
			}
		}
	}

	boolean firstTouch = true;

	/**
	 * The first release after start begins the synchronisation countdown.
	 */
	protected void pointerReleased(int x, int y, int ID, int numberOfPointers)
	{
		try
		{
			if (firstTouch)
			{
				setUseSynchronized();
				firstTouch = false;
			}

			if (specialOffer != null)
			{
				specialOffer.pointerReleased(x, y, ID, numberOfPointers);
				releasedFromTouch = false;
				return;
			}

			if (activeScreen != null)
			{
				activeScreen.pointerReleased(x, y, ID, numberOfPointers);
			}
		}
		catch (Exception e)
		{
		}
		releasedFromTouch = false;
	}

	public static void tr(String string)
	{
		System.out.println(string);
	}

	/**
	 * Keyed by store item id, such as coins.premium.1 read in consumeIfScreenAvailable.
	 */
	public static Map<String, Integer> virtualGoodsAmounts = new HashMap<String, Integer>();
	public static Map<String, String> virtualGoodsPrices = new HashMap<String, String>();
	public static boolean premiumBought = false;

	/**
	 * True from buyVirtualGood until the activity result arrives, which blocks a second purchase.
	 */
	public static boolean purchasing = false;

	public String getPriceOfVirtualGood(String item)
	{
		return virtualGoodsPrices.get(item);
	}

	static final int RC_REQUEST = 870406;

	/**
	 * Clears the purchase lock, releases the pushed selector, passes the result to callbackManager
	 * and returns whether the purchase handler consumed it; callbackManager is created in
	 * initShopController, which must have run.
	 */
	public boolean onDefaultActivityResult(final int requestCode,
			final int resultCode, final Intent data)
	{
		this.purchasing = false;
		selector.unPush();
		callbackManager.onActivityResult(requestCode, resultCode, data);
		return purchaseHandler.onActivityResult(requestCode, resultCode, data);
	}

	public void onDefaultActivityResume()
	{
		System.out.println("onDefaultActivityResume");
		purchaseHandler.onResume();
	}

	public void onStartActivityFromNotification(String notificationInfo)
	{

	}

	public void finalizeInApp()
	{

		try
		{
			adMobBanner.destroy();
			adMobFull.destroy();
		}
		catch (Exception e)
		{
		}
	}

	public static void saveFbState()
	{
		ObscuredSharedPreferences.Editor editor = fbSaves.edit();
		editor.putString("isPosted", "posted");
		editor.commit();
	}

	/**
	 * A missing key yields a random default of 5 to 20 characters; only a stored posted, in any
	 * case, gives true.
	 */
	public static boolean fbWasPosted()
	{

		return fbSaves.getString("isPosted", getRandomStringForFB())
				.equalsIgnoreCase("posted");
	}

	/**
	 * A missing item gives the text null, because String.valueOf receives a null Integer.
	 */
	public String getAmountOfVirtualGood(String item)
	{
		return String.valueOf(virtualGoodsAmounts.get(item));
	}

	/**
	 * Coin packages are credited through the premium screen when it is open, otherwise straight to
	 * the shop and the save. Each purchase is tracked, and the first one per product also gets a
	 * first-purchase event guarded by its stored flag. A revive is tracked the same way and handed
	 * to the game screen if one exists; other titles do nothing.
	 */
	public static void consumeIfScreenAvailable(String title)
	{
		if (title.equalsIgnoreCase("coins.premium.1")
				|| title.equalsIgnoreCase("coins.premium.2")
				|| title.equalsIgnoreCase("coins.premium.3"))
		{

			if (screens[MainCanvas.SCREEN_PREMIUM] != null)
			{
				((ScreenPremium) screens[MainCanvas.SCREEN_PREMIUM])
						.playerBoughtCoins(virtualGoodsAmounts.get(title));
			}
			else
			{
				addOnlyMoneyAndSave(virtualGoodsAmounts.get(title));
			}

			if (title.equalsIgnoreCase("coins.premium.1"))
			{
				if (!prem_coins1_purchased)
				{
					Tracking.trackFirstPremiumPurchase("coin_package_1");
					prem_coins1_purchased = true;
				}
				Tracking.trackPremiumPurchase("coin_package_1");
			}
			else if (title.equalsIgnoreCase("coins.premium.2"))
			{
				if (!prem_coins2_purchased)
				{
					Tracking.trackFirstPremiumPurchase("coin_package_2");
					prem_coins2_purchased = true;
				}

				Tracking.trackPremiumPurchase("coin_package_2");
			}
			else if (title.equalsIgnoreCase("coins.premium.3"))
			{
				if (!prem_coins3_purchased)
				{
					Tracking.trackFirstPremiumPurchase("coin_package_3");
					prem_coins3_purchased = true;
				}

				Tracking.trackPremiumPurchase("coin_package_3");
			}

			getInstance().saveAnalyticsStuff();
		}
		else
		{
			if (title.equalsIgnoreCase("feature.revive"))
			{
				if (!prem_revive_purchased)
				{
					Tracking.trackFirstPremiumPurchase("revive");
					prem_revive_purchased = true;
				}

				Tracking.trackPremiumPurchase("revive");

				getInstance().saveAnalyticsStuff();

				if (ScreenGame.getInstance() != null)
				{
					ScreenGame.getInstance().playerBoughtRevive();
				}
			}
		}
	}

	/**
	 * Can run before the constructor, so it opens the store itself while gameSaves is still null.
	 */
	public static void premiumItemBought()
	{
		if (gameSaves == null)
		{
			gameSaves = new ObscuredSharedPreferences(
					MIDlet.DEFAULT_ACTIVITY,
					MIDlet.DEFAULT_ACTIVITY.getSharedPreferences("game_saves",
							0));
		}
		SharedPreferences.Editor editor = gameSaves.edit();
		editor.putBoolean("premiumBought", true);
		editor.commit();
		premiumBought = true;
	}

	/**
	 * The hacked flag forces ads on even after a premium purchase.
	 */
	public static boolean shouldShowAdMob()
	{
		if (InlogicMidletActivity.hacked)
		{
			return true;
		}
		else
		{
			return !premiumBought;
		}

	}
	
	/**
	 * Does nothing until the canvas and its shop exist. Writing daysInRow 0 when absent marks the
	 * store as a save, so the constructor loads these coins on the next launch instead of treating
	 * the player as new.
	 */
	public static void addOnlyMoneyAndSave(int amount)
	{
		if (getInstance() != null && getInstance().shopController != null)
		{
			getInstance().shopController.addMoney(amount, false, true);
			if (gameSaves == null)
			{
				gameSaves = new ObscuredSharedPreferences(
						MIDlet.DEFAULT_ACTIVITY,
						MIDlet.DEFAULT_ACTIVITY.getSharedPreferences(
								"game_saves", 0));
			}

			boolean prefDaysInRowExists = gameSaves.contains("daysInRow");

			SharedPreferences.Editor editor = gameSaves.edit();
			editor.putInt("shopController.coins",
					getInstance().shopController.coins);
			if (!prefDaysInRowExists)
			{
				editor.putInt("daysInRow", 0);
			}

			editor.commit();
		}
	}

	void complain(String message)
	{
		System.out.println("Error: " + message);
	}

	void alert(String message)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(
				InlogicMidletActivity.DEFAULT_ACTIVITY);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		System.out.println("Showing alert dialog: " + message);
		bld.create().show();
	}

	public static String getRandomStringForFB()
	{
		return new RandomString(Common.getRandomUIntInRange(5, 20)).nextString();
	}

	ConnectivityManager cm = null;
	NetworkInfo activeNetwork = null;

	/**
	 * Refreshed by checkConnection in the constructor and then every 8 s from fireTimer.
	 */
	public static boolean isConnected = false;

	/**
	 * Returns false while a purchase is pending. The item goes into itemToBuy and the store
	 * request runs on the UI thread; onDefaultActivityResult releases the lock.
	 */
	public boolean buyVirtualGood(final String title)
	{
		
		if (this.purchasing)
			return false;

		this.purchasing = true;

		itemToBuy = title;

		InlogicMidletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable()
		{
			public void run()
			{
				purchaseHandler.buyVirtualGoods(itemToBuy);
			}
		});

		return true;

	}

	String itemToBuy = "";

	public void checkConnection()
	{
		
		activeNetwork = cm.getActiveNetworkInfo();
		isConnected = activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();
	
	}

	/**
	 * The title and connection timers are re-armed on each firing so each repeats at its period;
	 * MONEY_FLARE ends any blinking.
	 */
	public void fireTimer(int timerId)
	{
		switch (timerId)
		{
		case ANIMATION_TITLE:
		{
			titleAnim.reset(ANIMATION_TITLE_TIME, this, timerId);
			titleAnim.start();
			titleAnimPlaying = true;
		}
			break;
		case CHECK_CONNECTION:
		{
			checkConnection.reset(CHECK_CONNECTION_TIME, this, CHECK_CONNECTION);
			checkConnection.start();
			checkConnection();
		}
			break;
		case MONEY_FLARE:
		{
			resetGraphics();
		}
			break;
		}
	}

}
