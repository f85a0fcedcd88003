/*
 * Product identifier strings for the store: three coin packs, a revive feature and a family of
 * special offers that share one prefix.
 */
package sk.minotra.zombiesnguns.inapp;

public class Sku {
	public static final String ITEM_SKU_PREMIUM_1 = "coins.premium.1";
	public static final String ITEM_SKU_PREMIUM_2 = "coins.premium.2";
	public static final String ITEM_SKU_PREMIUM_3 = "coins.premium.3";
	public static final String ITEM_SKU_REVIVE = "feature.revive";
	
	// special offers
	public static final String ITEM_SKU_SPECIAL_OFFER = "feature.special_offer";
	/**
	 * Each offer id is the prefix plus a dot and a suffix, giving for example
	 * "feature.special_offer.palica". PurchaseHandler recognises offers only as "not a coin pack
	 * or revive", so a new offer added here needs no change there.
	 */
	public static final String ITEM_SKU_SPECIAL_OFFER_PALICA = ITEM_SKU_SPECIAL_OFFER + ".palica";
	public static final String ITEM_SKU_SPECIAL_OFFER_ROTACNAK = ITEM_SKU_SPECIAL_OFFER + ".rotacnak";
	public static final String ITEM_SKU_SPECIAL_OFFER_SEKERA = ITEM_SKU_SPECIAL_OFFER + ".sekera";
	public static final String ITEM_SKU_SPECIAL_OFFER_DVOJPISTOL = ITEM_SKU_SPECIAL_OFFER + ".dvojpistol";
	public static final String ITEM_SKU_SPECIAL_OFFER_KAKTUS = ITEM_SKU_SPECIAL_OFFER + ".kaktus";
	public static final String ITEM_SKU_SPECIAL_OFFER_RUMCAJS = ITEM_SKU_SPECIAL_OFFER + ".rumcajs";
	public static final String ITEM_SKU_SPECIAL_OFFER_KOLT = ITEM_SKU_SPECIAL_OFFER + ".kolt";
	public static final String ITEM_SKU_SPECIAL_OFFER_PUSKA = ITEM_SKU_SPECIAL_OFFER + ".puska";
	public static final String ITEM_SKU_SPECIAL_OFFER_MOLOTOV = ITEM_SKU_SPECIAL_OFFER + ".molotov";
	public static final String ITEM_SKU_SPECIAL_OFFER_ALL_WEAPONS = ITEM_SKU_SPECIAL_OFFER + ".all_weapons";
}
