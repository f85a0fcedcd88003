/*
 * Runs one day of the shooting game as a screen driven by MainCanvas. beforeShow turns the best
 * unlocked weapon and the day's bought consumables into damage, pay, lives and helper timers, then
 * spawns the wave. After that, update moves the zombies each frame while touches and helper timers
 * hit them. The mode field gates everything: only MODE_PLAYING moves zombies, ticks helpers and
 * takes hits, while every other mode shows a sliding panel built by openPanel and waits for a key
 * or touch. A day ends through endDay, either when no zombie has hit points left or when a revive
 * is refused; after the won or lost panel slides out, update returns to the equip menu.
 */
package sk.minotra.zombiesnguns;

import static sk.minotra.zombiesnguns.Resources.text;

import javax.microedition.lcdui.Graphics;

import sk.minotra.zombiesandguns.R;
import sk.minotra.zombiesnguns.fx.SoundManager;
import sk.minotra.zombiesnguns.inapp.Sku;
import sk.minotra.zombiesnguns.screen.IScreen;
import sk.minotra.zombiesnguns.text.PreparedText;
import sk.minotra.zombiesnguns.util.Keys;
import sk.minotra.zombiesnguns.util.Rectangle;
import sk.minotra.zombiesnguns.util.tracking.Tracking;

/**
 * The day's game. Modes: 5 briefing, 0 playing, 3 revive question, 1 day won, 2 day lost, 8
 * paused; MainCanvas sets 11 when the screen is left. A wave of zombies walks from the right edge
 * toward the player on the left; a touch on one hits it with the best weapon's damage.
 */
public class ScreenGame implements IScreen, TimerDelegate
{
	static final int MODE_PLAYING = 0;
	static final int MODE_WON = 1;
	static final int MODE_LOST = 2;
	static final int MODE_REVIVE = 3;
	static final int MODE_BRIEFING = 5;
	static final int MODE_PAUSED = 8;

	static final int START_LIVES = 3;
	static final int PLAYER_X = 40;

	// background, zombie, player, panel, yes, no, won, lost, companion, defence, yes/no pushed
	static final int[] IMAGES = { 430, 431, 432, 433, 434, 435, 436, 437, 438, 439, 440, 441 };

	// Bought items by group; the tier is the index + 1. Groups 4 and 5 are the helpers of timer tags 0 and 1.
	static final int[][] GROUPS = {
			{ ShopItemTypes.SIT_MEDIKIT_1, ShopItemTypes.SIT_MEDIKIT_2, ShopItemTypes.SIT_MEDIKIT_3, ShopItemTypes.SIT_MEDIKIT_4 },
			{ ShopItemTypes.SIT_AMMO_1, ShopItemTypes.SIT_AMMO_2, ShopItemTypes.SIT_AMMO_3, ShopItemTypes.SIT_AMMO_4 },
			{ ShopItemTypes.SIT_ADRENALIN_1, ShopItemTypes.SIT_ADRENALIN_2, ShopItemTypes.SIT_ADRENALIN_3, ShopItemTypes.SIT_ADRENALIN_4 },
			{ ShopItemTypes.SIT_COINS_1, ShopItemTypes.SIT_COINS_2, ShopItemTypes.SIT_COINS_3, ShopItemTypes.SIT_COINS_4 },
			{ ShopItemTypes.SIT_COMPANION_1, ShopItemTypes.SIT_COMPANION_2, ShopItemTypes.SIT_COMPANION_3 },
			{ ShopItemTypes.SIT_DEFENSE_1, ShopItemTypes.SIT_DEFENSE_2 } };

	/** Moves the result picture down, below the ad banner; 0 once premium is bought. */
	public static int resultImageOffset = 50;

	/**
	 * Set by the constructor and cleared by afterHide only while it still points at this screen,
	 * so a newer ScreenGame is never cleared by an older one.
	 */
	private static ScreenGame instance = null;

	public int mode = MODE_BRIEFING;

	MainCanvas mc;

	int lives, kills, dayCoins;
	int damageMin = 1, damageMax = 1, payPerKill, scorePerKill;
	/**
	 * Stays -1 when no unlocked weapon exists; damage then stays 1..1 and no kills are tracked per
	 * weapon.
	 */
	int bestWeapon = -1;

	// Zombie i: x in 1/1000 px, top y, hit points (0 = killed or arrived).
	int[] zombieX, zombieY, zombieHp;
	/**
	 * In thousandths of a pixel per millisecond of frame time: 60 on day 0 means 60 px per second.
	 */
	int zombieSpeed;
	/**
	 * A zombie counts as arrived once its left edge reaches this x, the right edge of the player
	 * image.
	 */
	int playerRight;

	// Companion (tag 0) and defence (tag 1): each stops the nearest zombie now and then.
	Timer[] helpers = new Timer[2];

	Rectangle panel, textArea, yesButton, noButton;
	Rectangle[] rects = {};
	int panelImg;
	/**
	 * Revive button held by a touch: 0 yes, 1 no, -1 none; it only changes which button image is
	 * drawn.
	 */
	int pushedButton = -1;
	/**
	 * Set when the result panel starts sliding out; keys are then ignored and update waits for the
	 * panel animation before leaving.
	 */
	boolean leaving = false;
	PreparedText message;
	char[] title, footer, hud;

	public ScreenGame(MainCanvas mc)
	{
		this.mc = mc;
		instance = this;
	}

	public static ScreenGame getInstance()
	{
		return instance;
	}

	public void beforeShow(int from, int wL, int hL, int wR, int hR)
	{
		Resources.loadImages(IMAGES);
		ShopController sc = mc.shopController;
		int day = Levels.currentLevel;

		// Takes the unlocked weapon with the highest stat 1 and uses stats 0 and 1 as its damage
		// range; the strict comparison keeps the earlier slot on a tie.
		for (int i = 0; i < sc.currentWeapons.length; i++)
		{
			ShopItem w = sc.currentWeapons[i];
			if (w != null && !w.locked && (bestWeapon == -1 || w.getStat(1) > damageMax))
			{
				bestWeapon = i;
				damageMin = w.getStat(0);
				damageMax = w.getStat(1);
			}
		}

		lives = START_LIVES;
		int damageBonus = 0, payBonus = 0;
		// Each bought item is matched against GROUPS, and tier t grants: group 0 gives t+1 extra
		// lives, groups 1 and 2 give 25*(t+1) percent damage, group 3 gives 25*(t+1) percent pay,
		// and groups 4 and 5 give a helper Timer whose first argument falls by 1000 per tier from
		// 7000. The helpers are only created here; startPlaying starts them.
		for (int i = 0; i < sc.purchasedConsumablesItems.length; i++)
		{
			ShopItem item = sc.purchasedConsumablesItems[i];
			for (int g = 0; item != null && g < GROUPS.length; g++)
			{
				for (int t = 0; t < GROUPS[g].length; t++)
				{
					if (GROUPS[g][t] != item.type)
					{
						continue;
					}
					if (g == 0)
					{
						lives += t + 1;
					}
					else if (g <= 2)
					{
						damageBonus += 25 * (t + 1);
					}
					else if (g == 3)
					{
						payBonus += 25 * (t + 1);
					}
					else
					{
						helpers[g - 4] = new Timer(7000 - 1000 * t, this, g - 4);
					}
				}
			}
		}
		// Example: a 4..8 weapon with ammo tier 2 (50) and adrenaline tier 1 (25) is scaled by 175
		// percent to 7..14. Integer division rounds down, min is kept at least 1 and max at least
		// min.
		damageMin = Math.max(1, damageMin * (100 + damageBonus) / 100);
		damageMax = Math.max(damageMin, damageMax * (100 + damageBonus) / 100);
		// Day index 0 pays 5 coins and 10 score per kill; coins tier 4 doubles the pay to
		// (5+0)*200/100 = 10.
		payPerKill = (5 + day) * (100 + payBonus) / 100;
		scorePerKill = 10 * (day + 1);

		// Wave size and toughness grow with the day: day 2 has 9 zombies of 12 hit points. Each
		// starts 150 px further right of the screen edge than the one before. The y values cycle
		// over three rows a fifth of the height apart, starting at a quarter of it.
		int n = 5 + 2 * day;
		zombieX = new int[n];
		zombieY = new int[n];
		zombieHp = new int[n];
		for (int i = 0; i < n; i++)
		{
			zombieX[i] = (MainCanvas.WIDTH + i * 150) * 1000;
			zombieY[i] = MainCanvas.HEIGHT / 4 + (i % 3) * (MainCanvas.HEIGHT / 5);
			zombieHp[i] = 6 + 3 * day;
		}
		zombieSpeed = 60 + 4 * day;
		playerRight = PLAYER_X + Resources.resImgsW[432];

		message = new PreparedText(mc.mainFont);
		refreshHud();
		// The title counts days from 1, while Levels.currentLevel counts from 0.
		openPanel(MODE_BRIEFING, 433, text("GAME_DAY").replace("%d", String.valueOf(day + 1)), text("GAME_BRIEFING"));
		MainCanvas.soundManager.Play(Levels.isNight == 0 ? Sounds.SOUND_GAME_DAY_MUSIC : Sounds.SOUND_GAME_NIGHT_MUSIC, -1);
	}

	/** Shows the centred window of a mode; it slides in from the left. */
	void openPanel(int newMode, int img, String titleText, String msg)
	{
		mode = newMode;
		panelImg = img;
		int w = Resources.resImgsW[img], h = Resources.resImgsH[img];
		// Won and lost panels are pushed down by resultImageOffset; the others are centred
		// vertically.
		int y = (MainCanvas.HEIGHT - h) / 2 + (newMode == MODE_WON || newMode == MODE_LOST ? resultImageOffset : 0);
		panel = new Rectangle(MainCanvas.WIDTH2 - w / 2, y, w, h);
		// The text is inset 20 px at each side and 60 px from the top, leaving 80 px at the bottom
		// for the buttons or the footer.
		textArea = new Rectangle(panel.x + 20, panel.y + 60, w - 40, h - 140);
		// The yes button is centred on the first quarter of the panel, 20 px above its bottom; the
		// no button is built from it shifted w/2 right, onto the third quarter.
		yesButton = new Rectangle(panel.x + w / 4 - Resources.resImgsW[434] / 2, panel.getBottom() - 20 - Resources.resImgsH[434], Resources.resImgsW[434], Resources.resImgsH[434]);
		noButton = new Rectangle(yesButton, w / 2, 0);
		// Replacing rects drops the previous panel's rectangles, so update animates only the
		// current panel.
		rects = new Rectangle[] { panel, textArea, yesButton, noButton };
		for (int i = 0; i < rects.length; i++)
		{
			rects[i].animateFromLeftOutScreen();
		}
		title = titleText.toCharArray();
		footer = text("GAME_TAP").toCharArray();
		message.prepareText(msg, textArea.width);
	}

	void refreshHud()
	{
		// Rebuilt after every change to lives, kills or coins, so paint only draws stored chars;
		// the kill total shown is the whole wave size.
		hud = (text("GAME_LIVES") + " " + lives + "   " + text("GAME_KILLS") + " " + kills + "/" + zombieHp.length + "   " + text("COINS") + " " + dayCoins).toCharArray();
	}

	/** Hides any ad, then shows the banner at y (MainCanvas allows y != 0 only with in-game ads). */
	void showBanner(int y)
	{
		mc.hideAdMob();
		mc.showAdMob(0, y);
	}

	void startPlaying()
	{
		mode = MODE_PLAYING;
		// Helpers are started each time play begins or resumes.
		resumeGameTimers();
		showBanner(MainCanvas.adMobInGameYoffset);
	}

	void hit(int i)
	{
		// Damage is damageMin plus Common.getRandomUInt(damageMax - damageMin + 1); for a 7..14
		// range the argument is 8.
		zombieHp[i] -= damageMin + Common.getRandomUInt(damageMax - damageMin + 1);
		if (zombieHp[i] <= 0)
		{
			// Clamped to 0, because 0 marks a gone zombie for update, paint, touches and helpers.
			// The coins go into the shop at once, so a lost day keeps them.
			zombieHp[i] = 0;
			kills++;
			MainCanvas.zombiesKilled++;
			dayCoins += payPerKill;
			mc.shopController.coins += payPerKill;
			mc.shopController.score += scorePerKill;
			refreshHud();
			checkWaveCleared();
		}
	}

	void checkWaveCleared()
	{
		// Zombies that arrived also have 0 hit points, so a wave counts as cleared even when some
		// reached the player.
		for (int i = 0; i < zombieHp.length; i++)
		{
			if (zombieHp[i] > 0)
			{
				return;
			}
		}
		endDay(true);
	}

	/** Uses up the day's bought items, counts the kills, and saves the day's outcome. */
	void endDay(boolean won)
	{
		ShopController sc = mc.shopController;
		// Bought items last one day: on a win or a loss they are dropped, and consumable and
		// companion items become buyable again.
		for (int i = 0; i < sc.purchasedConsumablesItems.length; i++)
		{
			sc.purchasedConsumablesItems[i] = null;
		}
		ShopItem[][] lists = { sc.consumables, sc.companions };
		for (int l = 0; l < lists.length; l++)
		{
			for (int i = 0; i < lists[l].length; i++)
			{
				lists[l][i].purchased = false;
				lists[l][i].available = true;
			}
		}
		if (bestWeapon != -1)
		{
			Tracking.trackKillsWithWeapon(bestWeapon, sc.getLevelOfItem(sc.currentWeapons[bestWeapon]), kills);
		}
		if (won)
		{
			Tracking.trackLevelWinTry(lives);
			// Only a win moves to the next day, refreshes the locks and resets deathsInRow; a loss
			// increases it.
			Levels.currentLevel++;
			sc.refreshLocks();
			MainCanvas.deathsInRow = 0;
		}
		else
		{
			MainCanvas.deathsInRow++;
		}
		mc.saveGame();
		openPanel(won ? MODE_WON : MODE_LOST, won ? 436 : 437, text(won ? "GAME_WON" : "GAME_LOST"),
				text("GAME_KILLS") + " " + kills + "\n" + text("COINS") + " " + dayCoins);
		// The result panel puts the banner back at y 0.
		showBanner(0);
		SoundManager.playSfx(R.raw.dialog2);
	}

	public void playerBoughtRevive()
	{
		if (mode == MODE_REVIVE)
		{
			// A revive restores START_LIVES only, not the extra lives from medikits.
			lives = START_LIVES;
			refreshHud();
			startPlaying();
			// In update, the arrival that takes the last life skips checkWaveCleared. If that
			// zombie was the last one, this call wins the day right after the revive.
			checkWaveCleared();
		}
	}

	public void playerRefusedRevive()
	{
		if (mode == MODE_REVIVE)
		{
			endDay(false);
		}
	}

	public void pauseGame()
	{
		if (mode == MODE_PLAYING)
		{
			// Reuses the briefing panel image with an empty message; helpers stop ticking because
			// update only ticks them while playing.
			openPanel(MODE_PAUSED, 433, text("GAME_PAUSED"), "");
		}
	}

	public void resumeGameTimers()
	{
		for (int i = 0; i < helpers.length; i++)
		{
			if (helpers[i] != null)
			{
				helpers[i].start();
			}
		}
	}

	/** A helper stops the zombie nearest to the player among those on screen. */
	public void fireTimer(int tag)
	{
		// Targets the living zombie with the smallest x among those already left of the screen's
		// right edge; zombies still off screen are skipped.
		int nearest = -1;
		for (int i = 0; i < zombieHp.length; i++)
		{
			if (zombieHp[i] > 0 && zombieX[i] < MainCanvas.WIDTH * 1000 && (nearest == -1 || zombieX[i] < zombieX[nearest]))
			{
				nearest = i;
			}
		}
		// Restarted whether or not a target was found, so the helper keeps firing.
		helpers[tag].start();
		if (nearest != -1)
		{
			// Setting 1 hit point makes hit, whose damage is at least 1, always kill the zombie
			// and count its kill, coins and score.
			zombieHp[nearest] = 1;
			hit(nearest);
		}
	}

	public void afterHide()
	{
		Resources.freeImages(IMAGES);
		if (instance == this)
		{
			instance = null;
		}
	}

	public void update(long lastFrameMs)
	{
		for (int i = 0; i < rects.length; i++)
		{
			rects[i].updateAnimations();
		}
		// Waits for the result panel to slide out, then shows a full-screen ad and the equip menu.
		if (leaving && panel.animationEnded())
		{
			leaving = false;
			mc.hideAdMob();
			mc.showAdMobFull();
			mc.setActiveScreen(MainCanvas.SCREEN_MENU_EQUIP, null);
			return;
		}
		if (mode != MODE_PLAYING)
		{
			return;
		}
		// A long frame (after a stall) moves the zombies no more than 100 ms would.
		int step = zombieSpeed * (int) Math.min(lastFrameMs, 100);
		// The loop stops as soon as the mode changes in this frame (revive question or day end),
		// so the remaining zombies stay where they are.
		for (int i = 0; i < zombieHp.length && mode == MODE_PLAYING; i++)
		{
			if (zombieHp[i] <= 0)
			{
				continue;
			}
			// Day 0 with a 16 ms frame moves 960 thousandths, just under a pixel; keeping x in
			// thousandths keeps such fractions.
			zombieX[i] -= step;
			if (zombieX[i] / 1000 <= playerRight)
			{
				// An arrived zombie is removed without a kill, coins or score.
				zombieHp[i] = 0;
				lives--;
				refreshHud();
				// At zero lives the revive question opens instead of ending the day.
				if (lives <= 0)
				{
					openPanel(MODE_REVIVE, 433, text("GAME_LOST"), text("GAME_REVIVE"));
					SoundManager.playSfx(R.raw.dialog1);
				}
				else
				{
					checkWaveCleared();
				}
			}
		}
		for (int i = 0; i < helpers.length && mode == MODE_PLAYING; i++)
		{
			if (helpers[i] != null)
			{
				helpers[i].update();
			}
		}
	}

	public void paint(Graphics g)
	{
		g.drawImage(Resources.resImgs[430], 0, 0, 0);
		// The player is vertically centred with its left edge at PLAYER_X.
		int playerY = MainCanvas.HEIGHT2 - Resources.resImgsH[432] / 2;
		g.drawImage(Resources.resImgs[432], PLAYER_X, playerY, 0);
		for (int i = 0; i < helpers.length; i++)
		{
			if (helpers[i] != null)
			{
				// Helper i is drawn 10 px right of the player: the companion one helper height
				// above playerY, the defence half a height below it.
				g.drawImage(Resources.resImgs[438 + i], playerRight + 10, playerY + i * Resources.resImgsH[438] * 3 / 2 - Resources.resImgsH[438], 0);
			}
		}
		for (int i = 0; i < zombieHp.length; i++)
		{
			if (zombieHp[i] > 0)
			{
				g.drawImage(Resources.resImgs[431], zombieX[i] / 1000, zombieY[i], 0);
			}
		}
		mc.hudFont.drawString(g, hud, 10, 10, 20);

		if (mode == MODE_PLAYING)
		{
			return;
		}
		// Only pause and revive darken the game behind the panel; briefing and result panels are
		// drawn over it plainly.
		if (mode == MODE_PAUSED || mode == MODE_REVIVE)
		{
			MainCanvas.paintFade(g);
		}
		g.drawImage(Resources.resImgs[panelImg], panel.x, panel.y, 0);
		mc.mainFontBig.drawString(g, title, panel.getCenterX(), panel.y + 35, 96);
		message.drawText(g, textArea, 0, 96);
		// The revive panel shows yes and no buttons, each with its pushed image while a touch
		// holds it; the other panels show the tap footer.
		if (mode == MODE_REVIVE)
		{
			g.drawImage(Resources.resImgs[pushedButton == 0 ? 440 : 434], yesButton.x, yesButton.y, 0);
			g.drawImage(Resources.resImgs[pushedButton == 1 ? 441 : 435], noButton.x, noButton.y, 0);
		}
		else
		{
			mc.mainFont.drawString(g, footer, panel.getCenterX(), panel.getBottom() - 40, 96);
		}
	}

	public void keyPressed(int keyCode)
	{
	}

	public void keyReleased(int keyCode)
	{
		boolean back = Keys.isFKRight(keyCode);
		boolean fire = Keys.isActionGeneratedByKey(5, keyCode);
		pushedButton = -1;
		if (leaving || !(back || fire))
		{
			return;
		}
		// Back clicks in every mode and fire clicks outside play; fire during play does nothing,
		// since zombies are hit by touch.
		if (back || mode != MODE_PLAYING)
		{
			SoundManager.playSfx(R.raw.dialog2);
		}
		switch (mode)
		{
		// Briefing and pause are both left with either back or fire.
		case MODE_BRIEFING:
			startPlaying();
			break;
		case MODE_PLAYING:
			if (back)
			{
				pauseGame();
				// While paused the banner sits at y 0; startPlaying moves it back to the in-game
				// offset.
				showBanner(0);
			}
			break;
		case MODE_PAUSED:
			startPlaying();
			break;
		case MODE_REVIVE:
			// Back loses the day. Fire starts a purchase, and the mode stays MODE_REVIVE until the
			// grant calls playerBoughtRevive.
			if (back)
			{
				playerRefusedRevive();
			}
			else
			{
				// The grant comes back through MainCanvas.consumeIfScreenAvailable.
				mc.buyVirtualGood(Sku.ITEM_SKU_REVIVE);
			}
			break;
		case MODE_WON:
		case MODE_LOST:
			// The panel slides out to the right; update finishes the exit once it has ended.
			for (int i = 0; i < rects.length; i++)
			{
				rects[i].animateToRightOutScreen();
			}
			leaving = true;
			break;
		}
	}

	public void repaint()
	{
	}

	public void pointerPressed(int x, int y, int id)
	{
		MainCanvas.pressedFromTouch = true;
		// During play a touch hits at most one zombie, the first index whose image box contains
		// the point.
		if (mode == MODE_PLAYING)
		{
			int w = Resources.resImgsW[431], h = Resources.resImgsH[431];
			for (int i = 0; i < zombieHp.length; i++)
			{
				int zx = zombieX[i] / 1000;
				if (zombieHp[i] > 0 && x >= zx && x < zx + w && y >= zombieY[i] && y < zombieY[i] + h)
				{
					hit(i);
					return;
				}
			}
		}
		else if (mode == MODE_REVIVE && noButton.contains(x, y))
		{
			pushedButton = 1;
			mc.keyPressed(-7);
		}
		else if (mode != MODE_REVIVE || yesButton.contains(x, y))
		{
			pushedButton = 0;
			mc.keyPressed(12);
		}
	}

	public void pointerDragged(int x, int y, int id, int count)
	{
	}

	public void pointerReleased(int x, int y, int id, int count)
	{
		MainCanvas.releasedFromTouch = true;
		// Code 12 is released first, then -7.
		if (Keys.isKeyPressed(12))
		{
			mc.keyReleased(12);
		}
		else if (Keys.isKeyPressed(-7))
		{
			mc.keyReleased(-7);
		}
	}
}
