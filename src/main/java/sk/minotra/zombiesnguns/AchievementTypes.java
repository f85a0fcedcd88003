/*
 * Integer codes for what an achievement entry counts; AchievementsController keeps them as the
 * first element of each {type, target} pair and chooses between counting reports and measuring
 * weapons by them.
 */
package sk.minotra.zombiesnguns;

/** What an achievement counts. The first two count reports; the rest look at the weapons. */
public class AchievementTypes
{
	/**
	 * Reported counters: checkRequirements adds the reported value when its type matches, so the
	 * totals grow across calls until they reach the target.
	 */
	public static final int AT_VISIT_SHOP = 0;
	public static final int AT_UPGRADE_ANYTHING = 1;
	/** Some weapon upgraded at least once. */
	public static final int AT_UPGRADE_ONE_TIME = 2;
	/** Some weapon at its top tier. */
	public static final int AT_UPGRADE_ONE_TO_MAX = 3;
	/** All nine weapons upgraded at least once, twice, three times. */
	public static final int AT_UPGRADE_ALL_WEAPONS_ONE_TIME = 4;
	public static final int AT_UPGRADE_ALL_WEAPONS_TWO_TIMES = 5;
	public static final int AT_UPGRADE_ALL_WEAPONS_THREE_TIMES = 6;
}
