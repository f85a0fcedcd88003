/*
 * Builds Google Analytics event hits for game progress, shop buys, purchases, special offers,
 * weapon kills, Facebook actions and video rewards, and sends them through the tracker held by
 * InlogicMidletActivity. Public track methods put together category, action and label strings from
 * the constants and a few small builders, then pass them to trackEvent. That method sends the hit
 * with an optional numeric value and swallows any exception. Most hits use the current day string,
 * derived from Levels.currentLevel, as action or label. All string builders share one static
 * buffer, so each builder's result is taken as a String before the next builder clears it.
 */
package sk.minotra.zombiesnguns.util.tracking;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import inlogic.android.app.InlogicMidletActivity;

import sk.minotra.zombiesnguns.Levels;
import sk.minotra.zombiesnguns.MainCanvas;
import sk.minotra.zombiesnguns.ShopItemTypes;

public class Tracking {
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	/**
	 * Public outcome labels for the Facebook tracking methods; ACT_FB_CONFIRMED and CONFIRMED hold
	 * the same text, and CONFIRMED is the action of trackLevelFacebookEvent.
	 */
	public static final String ACT_FB_EXC = "exception";
	public static final String ACT_FB_FAIL = "failed";
	public static final String ACT_FB_CANCELLED = "cancelled";
	public static final String ACT_FB_COMPLETED = "completed";
	public static final String ACT_FB_PREMISSIONS_NOT_ACCEPTED = "permission_not_accepted";
	public static final String ACT_FB_CONFIRMED = "confirmed";
	public static final String CONFIRMED = "confirmed";

	/**
	 * Category names; when Analytics runs in dry-run mode, trackEvent prefixes each of them with
	 * "testing_".
	 */
	private static final String CAT_ACHIEVEMENTS = "achievements";
	private static final String CAT_RANKS = "ranks";
	private static final String CAT_PURCHASE_FIRST = "purchase_first";
	private static final String CAT_RANK_FIRST_CLAIM = "rank_first_claim";
	private static final String CAT_PURCHASE = "purchase";
	private static final String CAT_WEAPONS_BUY = "weapons_buy";
	private static final String CAT_CONSUMABLES_BUY = "consumables_buy";
	private static final String CAT_WEAPONS_FAVORITE = "weapons_favorite";
	private static final String CAT_FB = "facebook";
	private static final String CAT_LEVEL_FB = "level_facebook";
	private static final String CAT_GAME_TRY = "game_try";
	private static final String CAT_LEVEL_PURCHASE = "level_purchase";
	private static final String CAT_GAME_RESET = "game_reset";
	private static final String CAT_GAME = "game";
	private static final String CAT_SPECIAL_OFFER_PURCHASES = "special_offer_purchases";
	private static final String CAT_VIDEO_REWARD = "video_reward";
	private static final String CAT_LEVEL_PURCHASE_FIRST = "level_purchase_first";

	/**
	 * Action names; those ending in an underscore are prefixes that a builder completes with a
	 * number or a weapon name.
	 */
	private static final String ACT_LOGIN = "login";
	private static final String ACT_PUBLISH = "publish";
	private static final String ACT_COMMON = "common";
	private static final String ACT_PLAYS_VAR = "plays_";
	private static final String ACT_TRY = "try_";
	private static final String ACT_RANK = "rank_";
	private static final String ACT_ACHIEVEMENT = "achievement_";
	private static final String ACT_DAY = "day_";
	private static final String ACT_SPECIAL_OFFER = "special_offer_";
	private static final String ACT_PLAYS = "plays";

	/**
	 * Consumable labels chosen by getConsumableString from the matching ShopItemTypes id.
	 */
	public static final String MEDIKIT_1 = "medikit_1";
	public static final String MEDIKIT_2 = "medikit_2";
	public static final String MEDIKIT_3 = "medikit_3";
	public static final String MEDIKIT_4 = "medikit_4";

	public static final String ADRENALIN_1 = "adrenalin_1";
	public static final String ADRENALIN_2 = "adrenalin_2";
	public static final String ADRENALIN_3 = "adrenalin_3";
	public static final String ADRENALIN_4 = "adrenalin_4";

	public static final String AMMO_1 = "ammo_1";
	public static final String AMMO_2 = "ammo_2";
	public static final String AMMO_3 = "ammo_3";
	public static final String AMMO_4 = "ammo_4";

	public static final String COMPANION_1 = "companion_1";
	public static final String COMPANION_2 = "companion_2";
	public static final String COMPANION_3 = "companion_3";

	public static final String DEFENSE_1 = "defense_1";
	public static final String DEFENSE_2 = "defense_2";

	public static final String COINS_1 = "coins_1";
	public static final String COINS_2 = "coins_2";
	public static final String COINS_3 = "coins_3";
	public static final String COINS_4 = "coins_4";

	/**
	 * Public labels that no method of this class refers to.
	 */
	public static final String revive = "revive";
	public static final String coin_package_1 = "coin_package_1";
	public static final String coin_package_2 = "coin_package_2";
	public static final String coin_package_3 = "coin_package_3";

	/**
	 * Shared scratch buffer for every string builder; each builder resets its length to 0 first,
	 * and the buffer grows past 30 chars if needed.
	 */
	private static StringBuffer sb = new StringBuffer(30);

	/**
	 * Levels.currentLevel counts from zero, so the day shown is one higher: currentLevel 4 gives
	 * "day_5".
	 */
	public static String getCurrentDay() {
		sb.setLength(0);
		return sb.append(ACT_DAY).append(Levels.currentLevel + 1).toString();
	}

	/**
	 * The weapon id becomes a name, so type 3 gives "special_offer_kolt" and an unmapped id gives
	 * "special_offer_null".
	 */
	public static String getActForSpecialOffer(int type) {
		sb.setLength(0);
		return sb.append(ACT_SPECIAL_OFFER).append(getNameOfWeapon(type)).toString();
	}

	/**
	 * Weapon labels picked by getNameOfWeapon by numeric weapon id.
	 */
	private static String palica = "palica";
	private static String kaktus = "kaktus";
	private static String sekera = "sekera";
	private static String kolt = "kolt";
	private static String rumcajs = "rumcajs";
	private static String puska = "puska";
	private static String rotacnak = "rotacnak";
	private static String dvoj_pistol = "dvoj_pistol";
	private static String molotov = "molotov";
	private static String all_weapons =	"all_weapons";

	/**
	 * Ids 0 to 8 map in order to the weapon labels and 999 maps to all_weapons; any other id
	 * yields the text "null", so the hit is still sent under that name.
	 */
	private static String getNameOfWeapon(int type) {
		String act = "null";
		switch (type) {
			case 0:
				act = palica;
				break;
			case 1:
				act = kaktus;
				break;
			case 2:
				act = sekera;
				break;
			case 3:
				act = kolt;
				break;
			case 4:
				act = rumcajs;
				break;
			case 5:
				act = puska;
				break;
			case 6:
				act = rotacnak;
				break;
			case 7:
				act = dvoj_pistol;
				break;
			case 8:
				act = molotov;
				break;
			case 999:
				act = all_weapons;
				break;
			default:
				act = "null";
		}
		return act;
	}

	/**
	 * If the tracker is null the hit is dropped, with only a stderr message and nothing kept for
	 * later. A null label is passed through as is, and a null value leaves the event without a
	 * value. Every exception is caught and printed here, so a tracking failure never reaches the
	 * game code that called it.
	 */
	private static void trackEvent(String category, String action, String label, Long value) {
		try {
			if (InlogicMidletActivity.gaTracker == null) {
				System.err.println("GoogleAnalyticsTracker is NULL");
				return;
			}
			GoogleAnalytics ga = GoogleAnalytics.getInstance(InlogicMidletActivity.DEFAULT_ACTIVITY);
			// dry-run hits are reported under a separate category
			if (ga.isDryRunEnabled())
				category = "testing_" + category;

			HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
			event.setCategory(category).setAction(action);
			event.setLabel(label);
			if (value != null)
				event.setValue(value);
			InlogicMidletActivity.gaTracker.send(event.build());
		} catch (Exception e) {
			System.err.println("GA EXCEPTION: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Gives every hit a value of 1, so totals in Analytics count occurrences.
	 */
	private static void trackEventUnit(String category, String action, String label) {
		trackEvent(category, action, label, Long.valueOf(1));
	}

	/**
	 * Sends the hit with no value.
	 */
	private static void trackEvent(String category, String action, String label) {
		trackEvent(category, action, label, null);
	}

	/**
	 * The lives count is appended as is: 2 gives "try_2".
	 */
	private static String getTryString(int lives) {
		sb.setLength(0);
		return sb.append(ACT_TRY).append(lives).toString();
	}

	/**
	 * Sent only while a MainCanvas instance exists and reports a new player. For example, winning
	 * on currentLevel 0 with 3 lives sends category game_try, action day_1, a null label and value
	 * 3.
	 */
	public static void trackLevelWinTry(int lives) {
		if (MainCanvas.getInstance() != null && MainCanvas.getInstance().isNewPlayer) {
			trackEvent(CAT_GAME_TRY, getCurrentDay(), null, Long.valueOf(lives));
		}
	}

	/**
	 * Same new-player gate as trackLevelWinTry, with a fixed value of 1 per reset.
	 */
	public static void trackResetProgress() {
		if (MainCanvas.getInstance() != null && MainCanvas.getInstance().isNewPlayer) {
			trackEvent(CAT_GAME_RESET, getCurrentDay(), null, Long.valueOf(1));
		}
	}

	/**
	 * Sends two hits for the same purchase: purchase_first with the item as action and the day as
	 * label, then level_purchase_first with those two swapped. Together they let a report group by
	 * item or by day.
	 */
	public static void trackFirstPremiumPurchase(String type) {
		trackEventUnit(CAT_PURCHASE_FIRST, type, getCurrentDay());
		trackFirstPremiumPurchaseInLevel(type);
	}

	/**
	 * Special offer form of the first purchase pair; type is a weapon id, so type 999 is tracked
	 * as "special_offer_all_weapons".
	 */
	public static void trackFirstSpecialOffer(int type) {
		trackEventUnit(CAT_PURCHASE_FIRST, getActForSpecialOffer(type), getCurrentDay());
		trackFirstSpecialOfferInLevel(type);
	}

	/**
	 * Paired hits as in trackFirstPremiumPurchase, under the purchase and level_purchase
	 * categories.
	 */
	public static void trackPremiumPurchase(String type) {
		trackEventUnit(CAT_PURCHASE, type, getCurrentDay());
		trackPremiumPurchaseInLevel(type);
	}

	/**
	 * Special offer form of trackPremiumPurchase, with the same swapped action and label pair.
	 */
	public static void trackSpecialOffer(int type) {
		trackEventUnit(CAT_PURCHASE, getActForSpecialOffer(type), getCurrentDay());
		trackSpecialOfferInLevel(type);
	}

	private static void trackFirstPremiumPurchaseInLevel(String type) {
		trackEventUnit(CAT_LEVEL_PURCHASE_FIRST, getCurrentDay(), type);
	}

	private static void trackFirstSpecialOfferInLevel(int type) {
		trackEventUnit(CAT_LEVEL_PURCHASE_FIRST, getCurrentDay(),getActForSpecialOffer(type));
	}

	private static void trackPremiumPurchaseInLevel(String type) {
		trackEventUnit(CAT_LEVEL_PURCHASE,getCurrentDay(), type);
	}

	private static void trackSpecialOfferInLevel(int type) {
		trackEventUnit(CAT_LEVEL_PURCHASE,getCurrentDay(), getActForSpecialOffer(type));
	}

	/**
	 * Rank 2 and achievement 5 give "achievement_2_5".
	 */
	private static String getRankAchivString(int rank, int achiv) {
		sb.setLength(0);
		return sb.append(ACT_ACHIEVEMENT).append(rank).append("_").append(achiv).toString();
	}

	public static void trackAchievementCompleted(int rank, int achiv) {
		trackEventUnit(CAT_ACHIEVEMENTS, getRankAchivString(rank, achiv), getCurrentDay());
	}

	/**
	 * Rank 3 gives "rank_3".
	 */
	private static String getRankString(int rank) {
		sb.setLength(0);
		return sb.append(ACT_RANK).append(rank).toString();
	}

	public static void trackRankCompleted(int rank) {
		trackEventUnit(CAT_RANKS, getRankString(rank), getCurrentDay());
	}

	private static String getPlaysString(int plays) {
		sb.setLength(0);
		return sb.append(ACT_PLAYS_VAR).append(plays).toString();
	}

	/**
	 * The play count becomes the label, e.g. 3 gives "plays_3". This event carries no value.
	 */
	public static void trackRankFirstClaimed(int plays) {
		trackEvent(CAT_RANK_FIRST_CLAIM, ACT_PLAYS, getPlaysString(plays));
	}

	/**
	 * Name and level are joined with an underscore: type 1 at level 2 gives "kaktus_2", and an
	 * unmapped type gives "null_2".
	 */
	private static String getWeaponUpgradeString(int type, int level) {
		sb.setLength(0);
		return sb.append(getNameOfWeapon(type)).append("_").append(level).toString();
	}

	public static void trackWeaponBuy(int type, int level) {
		trackEventUnit(CAT_WEAPONS_BUY, getWeaponUpgradeString(type, level), getCurrentDay());
	}

	/**
	 * The type is checked against the ShopItemTypes ids in this order and the first match wins; a
	 * type that matches none yields the text "null".
	 */
	private static String getConsumableString(int type) {
		String act = "null";
		if (type == ShopItemTypes.SIT_ADRENALIN_1) {
			act = ADRENALIN_1;
		} else if (type == ShopItemTypes.SIT_ADRENALIN_2) {
			act = ADRENALIN_2;
		} else if (type == ShopItemTypes.SIT_ADRENALIN_3) {
			act = ADRENALIN_3;
		} else if (type == ShopItemTypes.SIT_ADRENALIN_4) {
			act = ADRENALIN_4;
		} else if (type == ShopItemTypes.SIT_MEDIKIT_1) {
			act = MEDIKIT_1;
		} else if (type == ShopItemTypes.SIT_MEDIKIT_2) {
			act = MEDIKIT_2;
		} else if (type == ShopItemTypes.SIT_MEDIKIT_3) {
			act = MEDIKIT_3;
		} else if (type == ShopItemTypes.SIT_MEDIKIT_4) {
			act = MEDIKIT_4;
		} else if (type == ShopItemTypes.SIT_COINS_1) {
			act = COINS_1;
		} else if (type == ShopItemTypes.SIT_COINS_2) {
			act = COINS_2;
		} else if (type == ShopItemTypes.SIT_COINS_3) {
			act = COINS_3;
		} else if (type == ShopItemTypes.SIT_COINS_4) {
			act = COINS_4;
		} else if (type == ShopItemTypes.SIT_AMMO_1) {
			act = AMMO_1;
		} else if (type == ShopItemTypes.SIT_AMMO_2) {
			act = AMMO_2;
		} else if (type == ShopItemTypes.SIT_AMMO_3) {
			act = AMMO_3;
		} else if (type == ShopItemTypes.SIT_AMMO_4) {
			act = AMMO_4;
		} else if (type == ShopItemTypes.SIT_COMPANION_1) {
			act = COMPANION_1;
		} else if (type == ShopItemTypes.SIT_COMPANION_2) {
			act = COMPANION_2;
		} else if (type == ShopItemTypes.SIT_COMPANION_3) {
			act = COMPANION_3;
		} else if (type == ShopItemTypes.SIT_DEFENSE_1) {
			act = DEFENSE_1;
		} else if (type == ShopItemTypes.SIT_DEFENSE_2) {
			act = DEFENSE_2;
		} else {
			act = "null";
		}
		return act;
	}

	public static void trackConsumableBuy(int type) {
		trackEventUnit(CAT_CONSUMABLES_BUY, getConsumableString(type), getCurrentDay());
	}

	/**
	 * The kill count is sent as the hit value, with the weapon name as action and name plus level
	 * as label, so kills can be summed per weapon and split by upgrade level.
	 */
	public static void trackKillsWithWeapon(int type, int level, int value) {
		trackEvent(CAT_WEAPONS_FAVORITE, getNameOfWeapon(type), getWeaponUpgradeString(type, level), Long.valueOf(value));
	}

	/**
	 * The label is the caller's outcome string, such as ACT_FB_COMPLETED or ACT_FB_CANCELLED.
	 */
	public static void trackFacebookPublishEvent(String label) {
		trackEventUnit(CAT_FB, ACT_PUBLISH, label);
	}

	public static void trackFacebookLoginEvent(String label) {
		trackEventUnit(CAT_FB, ACT_LOGIN, label);
	}

	public static void trackFacebookWindowEvent(String label) {
		trackEventUnit(CAT_FB, ACT_COMMON, label);
	}

	/**
	 * Counts confirmations per day, with the day as the label.
	 */
	public static void trackLevelFacebookEvent() {
		trackEventUnit(CAT_LEVEL_FB, CONFIRMED, getCurrentDay());
	}

	public static void trackAppStartFromNotificaion(String notificationFace) {
	}

	/**
	 * The label is the caller's userAction and no day is attached; an unmapped weapon id is sent
	 * as "null".
	 */
	public static void trackSpecialOfferPurchases(int type, String userAction) {
		trackEventUnit(CAT_SPECIAL_OFFER_PURCHASES, getNameOfWeapon(type), userAction);
	}

	/**
	 * Sends two hits in the video_reward category: the reward as action with the day as label,
	 * then the day as action with the reward as label.
	 */
	public static void trackVideoReward(String reward) {
		trackEventUnit(CAT_VIDEO_REWARD, reward, getCurrentDay());
		trackVideoPurchaseInLevel(reward);
	}

	private static void trackVideoPurchaseInLevel(String reward) {
		trackEventUnit(CAT_VIDEO_REWARD, getCurrentDay(), reward);
	}

}
