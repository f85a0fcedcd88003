/*
 * Static tables that ShopController reads once to price its items and give them stats;
 * getWeaponStats derives every tier from the base tier.
 */
package sk.minotra.zombiesnguns;

/**
 * The shop's game data in one place: weapon stats and prices, consumable and companion prices.
 * Weapons are indexed palica, kaktus, sekera, kolt, rumcajs, puska, rotacnak, dvojpistol, molotov.
 */
public class WeaponsData
{
	/** Ammo of the base tier; -1 for the melee weapons (palica, kaktus, sekera). */
	public static int[] weaponsAmmo = { -1, -1, -1, 6, 2, 5, 30, 12, 3 };

	/** Damage min and max of the base tier; every tier above adds half of it. */
	static final int[][] weaponsDamage = { { 2, 4 }, { 3, 5 }, { 5, 8 }, { 6, 10 }, { 10, 16 },
			{ 14, 20 }, { 4, 7 }, { 8, 12 }, { 20, 30 } };

	/** [weapon][level]: price of going from upgrade level `level` to the next one. */
	static final int[][] weaponsPrices = { { 300, 800, 2000 }, { 500, 1200, 3000 },
			{ 800, 2000, 4500 }, { 1000, 2500, 6000 }, { 1500, 3500, 8000 }, { 2000, 5000, 11000 },
			{ 3000, 7000, 15000 }, { 4000, 9000, 20000 }, { 5000, 12000, 25000 } };

	/** Four tiers each of adrenalin, ammo, medikit and coins, in that order. */
	static final int[] consumablesPrices = { 200, 450, 900, 1600, 150, 350, 700, 1300, 250, 500,
			1000, 1800, 300, 600, 1200, 2000 };

	/** Companions 1..3, defences 1..2. */
	static final int[] companionsPrices = { 1500, 3000, 5000, 2500, 4500 };

	/** {damage min, damage max, ammo} of a weapon tier. */
	static int[] getWeaponStats(int weapon, int tier)
	{
		int[] d = weaponsDamage[weapon];
		// Integer division rounds the half step down; kolt (6) gives 6 + 3 = 9 at tier 1 and 6 +
		// 18 / 2 = 15 at tier 3, and rumcajs (2) gives 2 + 1 = 3 at tier 1.
		int ammo = weaponsAmmo[weapon] == -1 ? -1 : weaponsAmmo[weapon] + weaponsAmmo[weapon] * tier / 2;
		// For example, sekera {5, 8} at tier 1 gives {5 + 2, 8 + 4} = {7, 12}; tier must be 0..3.
		return new int[] { d[0] + d[0] * tier / 2, d[1] + d[1] * tier / 2, ammo };
	}
}
