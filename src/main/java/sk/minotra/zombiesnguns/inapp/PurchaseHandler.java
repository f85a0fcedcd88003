/*
 * Abstract base for an in-app billing back end: subclasses supply setup, price and amount loading,
 * buying and lifecycle hooks, while this class reads prices and coin amounts from two static maps
 * on MainCanvas, builds display names from localized texts and settles a finished purchase. The
 * constructor creates those maps only when absent, so every handler instance and the fill methods
 * share one pair of maps. A purchase ends in finishPurchase, which releases the game's purchasing
 * state and then either grants the item or handles the refusal. Three flags record billing
 * availability and inventory loading, and are exposed through plain getters and setters.
 */
package sk.minotra.zombiesnguns.inapp;

import android.content.Intent;

import java.util.HashMap;
import java.util.Locale;

import sk.minotra.zombiesnguns.MainCanvas;
import sk.minotra.zombiesnguns.Resources;
import sk.minotra.zombiesnguns.ScreenGame;

public abstract class PurchaseHandler {
	
	/**
	 * All three flags start false and change only through their setters.
	 */
	private boolean isInAppAvailable = false;
	private boolean isInventoryFilled = false;
	private boolean inventoryTriedToFill = false;
	
	public PurchaseHandler() {
		// Maps that already exist are kept, so prices and amounts loaded earlier stay available to
		// a new handler.
		if (MainCanvas.virtualGoodsAmounts == null)
			MainCanvas.virtualGoodsAmounts = new HashMap<String, Integer>();
		
		if (MainCanvas.virtualGoodsPrices == null)
			MainCanvas.virtualGoodsPrices = new HashMap<String, String>();
	}
	
	public abstract void init();
	
	public abstract void fillVirtualGoodsPrices();
	
	public abstract void fillVirtualGoodsAmount();
	
	public abstract void buyVirtualGoods(String sku);
	
	public abstract void onResume();
	
	public abstract void destroy();
	
	public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
	
	public abstract boolean isInited();
	
	public abstract String getCurrencySymbol();
	
	/**
	 * Returns null when the sku has no price entry.
	 */
	public String getVirtualGoodPrice(String sku) {
		if (MainCanvas.virtualGoodsPrices != null) {
			return MainCanvas.virtualGoodsPrices.get(sku);
		}
		return null;
	}
	
	public int getVirtualGoodCoinsAmout(String sku) {
		// The sku must already have an entry, because the looked-up Integer is unboxed directly
		// with intValue.
		if (MainCanvas.virtualGoodsAmounts != null) {
			return MainCanvas.virtualGoodsAmounts.get(sku).intValue();
		}
		return 0;
	}
	
	public String getVirtualGoodName(String sku) {
		// Coin packs are named as the amount, a space and the lowercased COINS text; for example,
		// an amount of 500 yields "500 " followed by that text. If the lookup throws, the branch
		// falls through to return null.
		if (sku.equals(Sku.ITEM_SKU_PREMIUM_1) || sku.equals(Sku.ITEM_SKU_PREMIUM_2) || sku.equals(Sku.ITEM_SKU_PREMIUM_3)) {
			try {
			    return getVirtualGoodCoinsAmout(sku) + " " + Resources.resTexts[0].getHashedString("COINS").toLowerCase(Locale.US);
			    
			} catch (Throwable e) {
			    e.printStackTrace();
			}
		} else if (sku.equals(Sku.ITEM_SKU_REVIVE)) {
			try {
			    return Resources.resTexts[0].getHashedString("PREMIUM_FEATURE_1").toLowerCase(Locale.US);
			    
			} catch (Throwable e) {
			    e.printStackTrace();
			}
		} else if (isSpecialOffer(sku)){
			String name = "";
			try {
				name = Resources.resTexts[0].getHashedString("WEAPON_" + MainCanvas.specialOffer.offerIdx);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return name;
		}
		return null;
	}
	
	/**
	 * The purchasing flag and the selector are always reset first, whatever the outcome. When
	 * there is no reward, a revive refusal is reported to the game screen, a special offer is torn
	 * down, and a coin pack needs nothing more. When the player is rewarded, non-offer skus are
	 * consumed, and an offer upgrades its weapon only when a shop controller exists.
	 */
	public void finishPurchase(String sku, boolean rewardPlayer) {
		MainCanvas.purchasing = false;
		MainCanvas.selector.unPush();
		if (!rewardPlayer) {
			if (sku.equals(Sku.ITEM_SKU_REVIVE)) {
				ScreenGame.getInstance().playerRefusedRevive();
			} else if (isSpecialOffer(sku)) {
				if (MainCanvas.specialOffer != null)
				MainCanvas.specialOffer.destroy();
			}
		} else {
			if (!isSpecialOffer(sku)){
				MainCanvas.consumeIfScreenAvailable(sku);
			} else if (MainCanvas.getInstance().shopController != null) {
				if (MainCanvas.specialOffer != null)
					MainCanvas.specialOffer.destroy();
				// The weapon index is read from MainCanvas.specialOffer after destroy has run on
				// it.
				MainCanvas.getInstance().shopController.upgradeWeaponToMax(MainCanvas.specialOffer.offerIdx);
			}
		}
	}
	
	/**
	 * Defined by exclusion, so unknown or mistyped skus are also treated as special offers.
	 */
	private boolean isSpecialOffer(String sku) {
		return
			!sku.equals(Sku.ITEM_SKU_PREMIUM_1)
			&& !sku.equals(Sku.ITEM_SKU_PREMIUM_2)
			&& !sku.equals(Sku.ITEM_SKU_PREMIUM_3)
			&& !sku.equals(Sku.ITEM_SKU_REVIVE); 
	}

	public boolean isInAppAvailable() {
		return isInAppAvailable;
	}

	public void setInAppAvailable(boolean isInAppAvailable) {
		this.isInAppAvailable = isInAppAvailable;
	}

	public boolean isInventoryFilled() {
		return isInventoryFilled;
	}

	public void setInventoryFilled(boolean isInventoryFilled) {
		this.isInventoryFilled = isInventoryFilled;
	}

	public boolean isInventoryTriedToFill() {
		return inventoryTriedToFill;
	}

	public void setInventoryTriedToFill(boolean inventoryTriedToFill) {
		this.inventoryTriedToFill = inventoryTriedToFill;
	}
}
