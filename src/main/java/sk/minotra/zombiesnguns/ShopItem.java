/*
 * Data holder for one shop entry whose public fields ShopController sets after construction: the
 * lock and purchase flags and, for weapon tiers, the links of a doubly linked upgrade chain. The
 * numbers given at construction are read back only through getStat.
 */
package sk.minotra.zombiesnguns;

/**
 * One item of a shop: a weapon tier, a consumable or a companion. Weapon tiers are chained through
 * nextUpgrade / prevUpgrade.
 */
public class ShopItem
{
	public int type;
	/** Coin price; -1 = not for sale. */
	public int price;
	public String details;
	public int img_unlocked_idx;
	public int img_locked_idx = -1;
	public int img_unlocked_icon_idx = -1;
	public int img_locked_icon_idx = -1;
	public boolean locked = false;
	public boolean available = true;
	public boolean purchased = false;
	public ShopItem nextUpgrade = null;
	public ShopItem prevUpgrade = null;
	public boolean hasUpgrade = false;
	public boolean isUpgrade = false;
	/** Damage min, damage max, ammo (-1 = none); for consumables and companions the tier's strength. */
	private final int[] stats;

	public ShopItem(int type, int price, String details, int imgUnlocked, int imgLocked, int[] stats)
	{
		this.type = type;
		this.price = price;
		this.details = details;
		this.img_unlocked_idx = imgUnlocked;
		this.img_locked_idx = imgLocked;
		this.stats = stats;
	}

	public boolean hasNextUpgrade()
	{
		// Tests only the link; hasUpgrade is a separate flag, set by ShopController when it links
		// the tiers.
		return nextUpgrade != null;
	}

	/** 0 damage min, 1 damage max, 2 ammo. */
	public int getStat(int stat)
	{
		// stat must index the array passed at construction; ShopController always passes three
		// values.
		return stats[stat];
	}
}
