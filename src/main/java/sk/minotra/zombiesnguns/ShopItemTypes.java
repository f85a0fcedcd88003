/*
 * Integer names for every shop item, which also serve as array positions. Weapon w tier t is w * 4
 * + t, its index in ShopController.weapons. Consumables 36..51 follow the order of
 * ShopController.consumables, so SIT_ADRENALIN_1 + c is consumable c. 52..56 follow the order of
 * ShopController.companions.
 */
package sk.minotra.zombiesnguns;

/**
 * Shop item types. A weapon tier is weapon * 4 + tier (weapons in the order palica .. molotov);
 * consumables follow from 36 (four tiers per group), then the companions and defences.
 */
public class ShopItemTypes
{
	public static final int SIT_PALICA = 0, SIT_PALICA_UP_1 = 1, SIT_PALICA_UP_2 = 2, SIT_PALICA_UP_3 = 3;
	public static final int SIT_KAKTUS = 4, SIT_KAKTUS_UP_1 = 5, SIT_KAKTUS_UP_2 = 6, SIT_KAKTUS_UP_3 = 7;
	public static final int SIT_SEKERA = 8, SIT_SEKERA_UP_1 = 9, SIT_SEKERA_UP_2 = 10, SIT_SEKERA_UP_3 = 11;
	public static final int SIT_KOLT = 12, SIT_KOLT_UP_1 = 13, SIT_KOLT_UP_2 = 14, SIT_KOLT_UP_3 = 15;
	public static final int SIT_RUMCAJS = 16, SIT_RUMCAJS_UP_1 = 17, SIT_RUMCAJS_UP_2 = 18, SIT_RUMCAJS_UP_3 = 19;
	public static final int SIT_PUSKA = 20, SIT_PUSKA_UP_1 = 21, SIT_PUSKA_UP_2 = 22, SIT_PUSKA_UP_3 = 23;
	public static final int SIT_ROTACNAK = 24, SIT_ROTACNAK_UP_1 = 25, SIT_ROTACNAK_UP_2 = 26, SIT_ROTACNAK_UP_3 = 27;
	public static final int SIT_DVOJ_PISTOL = 28, SIT_DVOJ_PISTOL_UP_1 = 29, SIT_DVOJ_PISTOL_UP_2 = 30, SIT_DVOJ_PISTOL_UP_3 = 31;
	public static final int SIT_MOLOTOV = 32, SIT_MOLOTOV_UP_1 = 33, SIT_MOLOTOV_UP_2 = 34, SIT_MOLOTOV_UP_3 = 35;

	/**
	 * The ranges must stay contiguous and rising, because getSectionIndexOfConsumableItem sorts a
	 * type by >= tests against the first value of each range.
	 */
	public static final int SIT_ADRENALIN_1 = 36, SIT_ADRENALIN_2 = 37, SIT_ADRENALIN_3 = 38, SIT_ADRENALIN_4 = 39;
	public static final int SIT_AMMO_1 = 40, SIT_AMMO_2 = 41, SIT_AMMO_3 = 42, SIT_AMMO_4 = 43;
	public static final int SIT_MEDIKIT_1 = 44, SIT_MEDIKIT_2 = 45, SIT_MEDIKIT_3 = 46, SIT_MEDIKIT_4 = 47;
	public static final int SIT_COINS_1 = 48, SIT_COINS_2 = 49, SIT_COINS_3 = 50, SIT_COINS_4 = 51;
	public static final int SIT_COMPANION_1 = 52, SIT_COMPANION_2 = 53, SIT_COMPANION_3 = 54;
	public static final int SIT_DEFENSE_1 = 55, SIT_DEFENSE_2 = 56;
}
