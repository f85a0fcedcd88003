/*
 * Holds the player's coins and score, and builds the whole shop catalogue once in the constructor:
 * 36 weapon tiers linked into one upgrade chain per weapon, 16 consumables and 5 companions, all
 * priced from WeaponsData. upgradeWeapon moves a weapon's entry in currentWeapons one step along
 * its chain. buyConsumable fills one slot of purchasedConsumablesItems per section. A weapon item
 * is identified by its position in weapons, so getIndexOfWeaponItem, getLevelOfItem and
 * upgradeWeapon all rely on the layout w * 4 + t.
 */
package sk.minotra.zombiesnguns;

import static sk.minotra.zombiesnguns.Resources.text;

import sk.minotra.zombiesnguns.util.tracking.Tracking;

/**
 * The player's coins, weapons (nine weapons, four tiers each), consumables and companions. Data
 * comes from WeaponsData; the item texts from Resources.resTexts[0].
 */
public class ShopController
{
	/** [weapon][level]: price of the next upgrade from that level. */
	public static int[][] weaponsPrices = WeaponsData.weaponsPrices;

	public int coins = 0;
	public int score = 0;

	/** All weapon tiers, weapon * 4 + tier. */
	public ShopItem[] weapons = new ShopItem[36];
	/** The current tier of each weapon; replaced in place, ScreenShop keeps this array. */
	public ShopItem[] currentWeapons = new ShopItem[9];
	public ShopItem[] consumables = new ShopItem[16];
	public ShopItem[] companions = new ShopItem[5];
	/** The item bought for the next day, one per section (getSectionIndexOfConsumableItem). */
	public ShopItem[] purchasedConsumablesItems = new ShopItem[6];

	private static final String[] GROUPS = { "ADRENALIN", "AMMO", "MEDIKIT", "COINS" };
	private static final String[] COMPANION_KEYS = { "COMPANION_1", "COMPANION_2", "COMPANION_3",
			"DEFENSE_1", "DEFENSE_2" };
	private static final int[] COMPANION_IMAGES = { 176, 193, 194, 195, 196 };

	public ShopController()
	{
		for (int w = 0; w < 9; w++)
		{
			String details = text("WEAPON_INFO_" + w);
			for (int t = 0; t < 4; t++)
			{
				int i = w * 4 + t;
				// The base tier costs 0, and tier t costs weaponsPrices[w][t - 1], the price of
				// leaving the tier below; for example, weapon 1 tier 2 costs 1200. The type is the
				// index i, which matches the SIT_* weapon constants.
				ShopItem item = new ShopItem(i, t == 0 ? 0 : weaponsPrices[w][t - 1], details,
						20 + i, 220 + i, WeaponsData.getWeaponStats(w, t));
				// Linking to weapons[i - 1] needs the tier below to be stored already, so tiers
				// must be built in rising order within a weapon.
				if (t > 0)
				{
					item.isUpgrade = true;
					item.prevUpgrade = weapons[i - 1];
					weapons[i - 1].nextUpgrade = item;
					weapons[i - 1].hasUpgrade = true;
				}
				weapons[i] = item;
			}
			// The base tier comes with the weapon once it is unlocked.
			currentWeapons[w] = weapons[w * 4];
			currentWeapons[w].purchased = true;
		}
		// This runs only after every currentWeapons entry exists, because refreshLocks reads
		// currentWeapons[w].isUpgrade.
		refreshLocks();
		for (int c = 0; c < 16; c++)
		{
			// c / 4 picks the group (adrenalin, ammo, medikit, coins) and c % 4 + 1 picks tier
			// 1..4; for example, c = 9 is medikit tier 2 with type 36 + 9 = 45 = SIT_MEDIKIT_2.
			int tier = c % 4 + 1;
			consumables[c] = new ShopItem(ShopItemTypes.SIT_ADRENALIN_1 + c,
					WeaponsData.consumablesPrices[c], text("ITEM_INFO_" + GROUPS[c / 4] + "_" + tier),
					177 + c, -1, new int[] { tier, tier, -1 });
		}
		for (int c = 0; c < 5; c++)
		{
			// Companions 0..2 get strength 1..3, and defences 3..4 get 1..2 again; for example, c
			// = 4 gives 4 - 2 = 2.
			int strength = c < 3 ? c + 1 : c - 2;
			companions[c] = new ShopItem(ShopItemTypes.SIT_COMPANION_1 + c,
					WeaponsData.companionsPrices[c], text("ITEM_INFO_" + COMPANION_KEYS[c]),
					COMPANION_IMAGES[c], -1, new int[] { strength, strength, -1 });
		}
	}

	/**
	 * Locks the weapons that Levels.currentLevel has not reached (ScreenMainMenu_Equip.canBuyWeapon);
	 * palica and any weapon already upgraded stay unlocked. Call when the day changes.
	 */
	public void refreshLocks()
	{
		// Only its canBuyWeapon rule is used here.
		ScreenMainMenu_Equip rules = new ScreenMainMenu_Equip(null);
		for (int w = 0; w < 9; w++)
		{
			// Weapon 0 is never locked, and a weapon whose current tier is above the base stays
			// unlocked whatever the level. All four tiers of a weapon share the result.
			boolean locked = w != 0 && !currentWeapons[w].isUpgrade
					&& !rules.canBuyWeapon(w, Levels.currentLevel);
			for (int t = 0; t < 4; t++)
			{
				weapons[w * 4 + t].locked = locked;
			}
		}
	}

	/** Buys the item's next tier; free = without paying. The new tier replaces it in currentWeapons. */
	public boolean upgradeWeapon(ShopItem item, boolean free)
	{
		int idx = getIndexOfWeaponItem(item);
		ShopItem next = item.nextUpgrade;
		// Nothing changes and false comes back when item is not a weapon tier, is a top tier, or
		// is locked, when the next tier is not for sale, or when a paid upgrade lacks coins.
		if (idx == -1 || next == null || item.locked || next.price == -1
				|| (!free && coins < next.price))
		{
			return false;
		}
		if (!free)
		{
			coins -= next.price;
		}
		next.purchased = true;
		// idx / 4 is the weapon; for example, idx 13 (kolt tier 1) puts tier 2 into
		// currentWeapons[3]. The slot is replaced inside the same array, so anyone holding that
		// array sees the change.
		currentWeapons[idx / 4] = next;
		Tracking.trackWeaponBuy(idx / 4, getLevelOfItem(next));
		return true;
	}

	/**
	 * Buys a consumable or companion for the next day into its section's slot. restore puts back a
	 * saved item without paying or tracking; free skips the payment only.
	 */
	public boolean buyConsumable(ShopItem item, boolean restore, boolean free)
	{
		// restore skips the price and coin checks completely; with restore only a null item is
		// refused.
		if (item == null || (!restore && (item.price == -1 || (!free && coins < item.price))))
		{
			return false;
		}
		if (!restore)
		{
			if (!free)
			{
				coins -= item.price;
			}
			Tracking.trackConsumableBuy(item.type);
			// The companion counters grow only on real purchases, never on restore, and defences
			// are not counted.
			if (item.type == ShopItemTypes.SIT_COMPANION_1)
			{
				MainCanvas.companion1purchases++;
			}
			else if (item.type == ShopItemTypes.SIT_COMPANION_2)
			{
				MainCanvas.companion2purchases++;
			}
			else if (item.type == ShopItemTypes.SIT_COMPANION_3)
			{
				MainCanvas.companion3purchases++;
			}
		}
		item.purchased = true;
		// A later purchase in the same section overwrites the slot; the item bought before keeps
		// purchased = true.
		purchasedConsumablesItems[getSectionIndexOfConsumableItem(item)] = item;
		return true;
	}

	/** addToScore also counts the coins into the score; flare blinks the coin plate. */
	public void addMoney(int amount, boolean addToScore, boolean flare)
	{
		// amount is not checked, so a negative amount lowers coins, and also the score when
		// addToScore is set.
		coins += amount;
		if (addToScore)
		{
			score += amount;
		}
		if (flare && MainCanvas.getInstance() != null)
		{
			MainCanvas.getInstance().startAddMoneyFlareGlow();
		}
	}

	/** Special-offer grant: the weapon's top tier, unlocked. 999 stands for all weapons. */
	public void upgradeWeaponToMax(int weapon)
	{
		if (weapon == 999)
		{
			upgradeAllWeaponsToMax();
			return;
		}
		// Unlike upgradeWeapon, no coins are taken and no level rule applies; the tiers in between
		// are not marked purchased.
		for (int t = 0; t < 4; t++)
		{
			weapons[weapon * 4 + t].locked = false;
		}
		currentWeapons[weapon] = getMaxUpgradeForWeapon(weapon);
		currentWeapons[weapon].purchased = true;
	}

	public void upgradeAllWeaponsToMax()
	{
		for (int w = 0; w < 9; w++)
		{
			upgradeWeaponToMax(w);
		}
	}

	public ShopItem getMaxUpgradeForWeapon(int weapon)
	{
		// Tier 3 is the top of every chain; weapon must be 0..8.
		return weapons[weapon * 4 + 3];
	}

	/** Upgrade level 0..3 of a weapon tier; 0 for other items. */
	public int getLevelOfItem(ShopItem item)
	{
		int idx = getIndexOfWeaponItem(item);
		// For example, index 22 (puska tier 2) gives 22 % 4 = 2.
		return idx == -1 ? 0 : idx % 4;
	}

	public int getIndexOfWeaponItem(ShopItem item)
	{
		// The comparison is by reference, so only the exact objects built in the constructor
		// match.
		for (int i = 0; i < weapons.length; i++)
		{
			if (weapons[i] == item)
			{
				return i;
			}
		}
		return -1;
	}

	public ShopItem getConsumableItemFromType(int type)
	{
		return findType(consumables, type);
	}

	public ShopItem getCompanionItemFromType(int type)
	{
		return findType(companions, type);
	}

	/**
	 * Returns the first item with the type, or null when none matches.
	 */
	private static ShopItem findType(ShopItem[] items, int type)
	{
		for (ShopItem item : items)
		{
			if (item.type == type)
			{
				return item;
			}
		}
		return null;
	}

	/** Section (slot) of a consumable: 0 ammo, 1 companion, 2 coins, 3 defence, 4 medikit, 5 adrenalin. */
	public int getSectionIndexOfConsumableItem(ShopItem item)
	{
		// The tests run from the highest type range down, so each >= test only meets types below
		// the ranges already handled. For example, 53 fails the defence test and gives 1, and 37
		// passes no test and gives 5. Weapon types 0..35 would also give 5.
		int t = item.type;
		if (t >= ShopItemTypes.SIT_DEFENSE_1)
		{
			return 3;
		}
		if (t >= ShopItemTypes.SIT_COMPANION_1)
		{
			return 1;
		}
		if (t >= ShopItemTypes.SIT_COINS_1)
		{
			return 2;
		}
		if (t >= ShopItemTypes.SIT_MEDIKIT_1)
		{
			return 4;
		}
		if (t >= ShopItemTypes.SIT_AMMO_1)
		{
			return 0;
		}
		return 5;
	}
}
