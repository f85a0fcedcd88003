/*
 * Keeps the three achievements of the current rank, their saved progress and the rank reward.
 * Callers report events through checkRequirements: the counter types add the reported value, and
 * the weapon types are recounted from the ShopController's weapon levels. Each change is capped at
 * the target and saved under "achivs.progress<i>"; a newly completed entry is tracked and starts
 * the notice that update times and paint slides in. claimRankReward pays only a fully completed
 * rank, moves to the next rank with cleared progress and rechecks at once, so weapon goals already
 * met are credited straight away.
 */
package sk.minotra.zombiesnguns;

import javax.microedition.lcdui.Graphics;

import sk.minotra.zombiesnguns.util.tracking.Tracking;

/**
 * The achievements of the current rank. Progress and rank live in the game saves ("achivs.*"),
 * so restartProgress's resetGameValues clears them too. Text keys: ACHIV_<rank>_<n> (1-based)
 * and ACHIEVEMENT_DONE.
 */
public class AchievementsController
{
	/** Per rank: {type, target}. */
	static final int[][][] RANKS = {
			{ { AchievementTypes.AT_VISIT_SHOP, 1 }, { AchievementTypes.AT_UPGRADE_ANYTHING, 1 },
					{ AchievementTypes.AT_UPGRADE_ONE_TIME, 1 } },
			{ { AchievementTypes.AT_VISIT_SHOP, 3 }, { AchievementTypes.AT_UPGRADE_ANYTHING, 3 },
					{ AchievementTypes.AT_UPGRADE_ONE_TO_MAX, 1 } },
			{ { AchievementTypes.AT_VISIT_SHOP, 5 }, { AchievementTypes.AT_UPGRADE_ANYTHING, 5 },
					{ AchievementTypes.AT_UPGRADE_ALL_WEAPONS_ONE_TIME, 9 } },
			{ { AchievementTypes.AT_VISIT_SHOP, 8 }, { AchievementTypes.AT_UPGRADE_ANYTHING, 8 },
					{ AchievementTypes.AT_UPGRADE_ALL_WEAPONS_TWO_TIMES, 9 } },
			{ { AchievementTypes.AT_VISIT_SHOP, 10 }, { AchievementTypes.AT_UPGRADE_ANYTHING, 8 },
					{ AchievementTypes.AT_UPGRADE_ALL_WEAPONS_THREE_TIMES, 9 } } };
	/**
	 * Indexed by currentRank in step with RANKS; it is read only after isRankCompleted, which
	 * needs a non-empty rank and so currentRank < RANKS.length.
	 */
	static final int[] RANK_REWARDS = { 1000, 2500, 5000, 10000, 20000 };

	/**
	 * Frames the notice stays up; the first and last 10 frames are its slide in and slide out in
	 * paint.
	 */
	private static final int NOTICE_TICKS = 90;

	/** 0-based rank from the saves, read by loadAchievementCurrentRank. */
	public static int loadedCurrentRank = 0;

	/**
	 * Equals RANKS.length once the last rank is claimed, and getAchievements then returns an empty
	 * list.
	 */
	int currentRank;
	/**
	 * One slot per entry of a rank (every rank has three); slot i belongs to getAchievements()[i]
	 * and is saved as "achivs.progress<i>".
	 */
	int[] progress;

	private char[] noticeText = null;
	private int noticeTick = 0;

	public AchievementsController()
	{
		// The static rank is read from the saves first so that currentRank starts from it.
		loadAchievementCurrentRank();
		currentRank = loadedCurrentRank;
		progress = new int[3];
		for (int i = 0; i < progress.length; i++)
		{
			progress[i] = MainCanvas.getGameSaveValue("achivs.progress" + i, 0);
		}
	}

	public static void loadAchievementCurrentRank()
	{
		loadedCurrentRank = MainCanvas.getGameSaveValue("achivs.rank", 0);
	}

	/** Achievements of the current rank; none once every rank is claimed. */
	int[][] getAchievements()
	{
		return currentRank < RANKS.length ? RANKS[currentRank] : new int[0][];
	}

	/**
	 * Reports progress: value adds to the counters of that type; the weapon states are read from
	 * extra when it is a ShopController, else from the game's.
	 */
	public void checkRequirements(int type, int value, Object extra)
	{
		// An explicit ShopController passed in takes priority; without it, and without a
		// MainCanvas instance, sc is null and only the counter types can move.
		ShopController sc = extra instanceof ShopController ? (ShopController) extra
				: MainCanvas.getInstance() != null ? MainCanvas.getInstance().shopController : null;
		int[][] achivs = getAchievements();
		for (int i = 0; i < achivs.length; i++)
		{
			// p is a working copy; it is compared with progress[i] afterwards so that only real
			// changes are saved and reported.
			int t = achivs[i][0], target = achivs[i][1], p = progress[i];
			// A reached entry is skipped, so neither a later report nor a recount changes it
			// again.
			if (p >= target)
			{
				continue;
			}
			if (t == AchievementTypes.AT_VISIT_SHOP || t == AchievementTypes.AT_UPGRADE_ANYTHING)
			{
				// A type matching no entry, such as the -1 from claimRankReward, adds nothing here
				// and leaves only the weapon checks to run.
				if (t == type)
				{
					p += value;
				}
				// Nothing left to upgrade: the upgrade counter cannot be reached any more.
				if (t == AchievementTypes.AT_UPGRADE_ANYTHING && sc != null && countWeapons(sc, 3) == 9)
				{
					p = target;
				}
			}
			else if (sc != null)
			{
				// The weapon types take an absolute count, not an increment, so every call
				// recounts from the current weapon levels.
				p = measure(t, sc);
			}
			if (p != progress[i])
			{
				// Capped at the target: for a shop-visit target of 3 with progress 2, reporting
				// value 5 gives p = 7, and 3 is stored.
				progress[i] = Math.min(p, target);
				MainCanvas.saveGameValue("achivs.progress" + i, progress[i]);
				if (progress[i] >= target)
				{
					// Rank and achievement numbers are reported 1-based.
					Tracking.trackAchievementCompleted(currentRank + 1, i + 1);
					showNotice(i);
				}
			}
		}
	}

	/**
	 * The single-weapon types give 0 or 1 against a target of 1; the all-weapon types give 0..9
	 * against a target of 9, and default covers the three-times type.
	 */
	private static int measure(int type, ShopController sc)
	{
		switch (type)
		{
			case AchievementTypes.AT_UPGRADE_ONE_TIME:
				return countWeapons(sc, 1) > 0 ? 1 : 0;
			case AchievementTypes.AT_UPGRADE_ONE_TO_MAX:
				return countWeapons(sc, 3) > 0 ? 1 : 0;
			case AchievementTypes.AT_UPGRADE_ALL_WEAPONS_ONE_TIME:
				return countWeapons(sc, 1);
			case AchievementTypes.AT_UPGRADE_ALL_WEAPONS_TWO_TIMES:
				return countWeapons(sc, 2);
			default:
				return countWeapons(sc, 3);
		}
	}

	/** Number of weapons upgraded to at least level. */
	private static int countWeapons(ShopController sc, int level)
	{
		int n = 0;
		// Walks every slot of currentWeapons and compares the level from getLevelOfItem with the
		// wanted level.
		for (ShopItem w : sc.currentWeapons)
		{
			if (sc.getLevelOfItem(w) >= level)
			{
				n++;
			}
		}
		return n;
	}

	public boolean isRankCompleted()
	{
		int[][] achivs = getAchievements();
		for (int i = 0; i < achivs.length; i++)
		{
			if (progress[i] < achivs[i][1])
			{
				return false;
			}
		}
		// An empty list (every rank claimed) counts as not completed, so no reward can be claimed
		// after the last rank.
		return achivs.length > 0;
	}

	/** Pays a completed rank's reward into sc and moves to the next rank; returns the reward or 0. */
	public int claimRankReward(ShopController sc)
	{
		if (!isRankCompleted())
		{
			return 0;
		}
		// Safe to index: a completed rank has entries, so currentRank is still within
		// RANK_REWARDS.
		int reward = RANK_REWARDS[currentRank];
		sc.addMoney(reward, false, true);
		Tracking.trackRankCompleted(currentRank + 1);
		// The rank moves before the recheck so that the recheck measures the new rank's entries.
		setRank(currentRank + 1);
		// Weapon states already reached count at once in the new rank.
		checkRequirements(-1, 0, sc);
		return reward;
	}

	private void setRank(int rank)
	{
		// The static copy is kept in step so that readers of loadedCurrentRank see the new rank
		// without reloading.
		currentRank = loadedCurrentRank = rank;
		MainCanvas.saveGameValue("achivs.rank", rank);
		for (int i = 0; i < progress.length; i++)
		{
			progress[i] = 0;
			MainCanvas.saveGameValue("achivs.progress" + i, 0);
		}
	}

	/** Progress restart: back to the first rank with nothing done. */
	public void resetAchivs()
	{
		setRank(0);
		noticeText = null;
	}

	private void showNotice(int achiv)
	{
		try
		{
			// Text keys are built 1-based, e.g. rank 2, entry 3 gives "ACHIV_2_3"; any throw, such
			// as from a text table that is not loaded, falls back to a fixed text.
			noticeText = (Resources.resTexts[0].getHashedString("ACHIEVEMENT_DONE") + " "
					+ Resources.resTexts[0].getHashedString("ACHIV_" + (currentRank + 1) + "_" + (achiv + 1)))
					.toCharArray();
		}
		catch (Throwable t)
		{
			noticeText = "ACHIEVEMENT!".toCharArray();
		}
		// The timer restarts, so a newer completion replaces a notice that is still showing.
		noticeTick = 0;
	}

	/** Runs the "achievement done" notice: it slides in from the top, stays, slides out. */
	public void update()
	{
		// Counts frames while a notice is showing and clears it after NOTICE_TICKS.
		if (noticeText != null && ++noticeTick >= NOTICE_TICKS)
		{
			noticeText = null;
		}
	}

	public void paint(Graphics g)
	{
		MainCanvas mc = MainCanvas.getInstance();
		if (noticeText == null || mc == null || mc.mainFont == null)
		{
			return;
		}
		int h = mc.mainFont.getHeight() * 2;
		// The box width is the text width plus one box height of padding.
		int w = mc.mainFont.stringWidth(noticeText) + h;
		// The slide step is the frames since start or the frames left, whichever is smaller,
		// capped at 10: tick 3 gives 3, tick 50 gives 10 and tick 85 gives 5.
		int slide = Math.min(Math.min(noticeTick, NOTICE_TICKS - noticeTick), 10);
		// The box is centred horizontally; y runs from -h (hidden above the top) at step 0 to 4 at
		// step 10, e.g. h = 40 at step 5 gives -40 + 44*5/10 = -18.
		int x = (MainCanvas.WIDTH - w) >> 1, y = -h + (h + 4) * slide / 10;
		g.setColor(0x47331C);
		g.fillRect(x, y, w, h);
		g.setColor(0xFFC000);
		g.drawRect(x, y, w - 1, h - 1);
		mc.mainFont.drawString(g, noticeText, x + (w >> 1), y + (h >> 1), 96);
	}
}
