/*
 * Bridges the game's in-app shop to the Google Play billing helper (IabHelper): init() builds the
 * helper, starts its asynchronous setup and, on success, queries the store for the fixed list of
 * product SKUs. The inventory callback copies store prices into MainCanvas.virtualGoodsPrices and
 * starts consumption of any purchase left unconsumed; only when nothing is pending does it mark
 * the inventory filled and tell the premium screen. buyVirtualGoods launches the purchase flow,
 * whose result comes back through onActivityResult into the helper, then to the purchase listener,
 * which consumes the item. The consume listener applies the item's effect to shared MainCanvas
 * state (coins, revive, weapon upgrades, purchase flags) and saves. isInited() reports ready only
 * after both setup and the inventory query have succeeded.
 */
package sk.minotra.zombiesnguns.inapp;

import android.content.Intent;

import inlogic.android.app.InlogicMidletActivity;

import java.util.Arrays;

import sk.minotra.zombiesnguns.MainCanvas;
import sk.minotra.zombiesnguns.ScreenPremium;
import sk.minotra.zombiesnguns.ScreenShop;
import sk.minotra.zombiesnguns.util.ObscuredSharedPreferences;
import sk.minotra.zombiesnguns.util.RandomString;
import sk.minotra.zombiesnguns.util.billing.IabHelper;
import sk.minotra.zombiesnguns.util.billing.IabResult;
import sk.minotra.zombiesnguns.util.billing.Inventory;
import sk.minotra.zombiesnguns.util.billing.Purchase;
import sk.minotra.zombiesnguns.util.billing.SkuDetails;
import sk.minotra.zombiesnguns.util.tracking.Tracking;

public class GooglePurchaseHandler extends PurchaseHandler {

    /**
     * Null until init() fills it from ObscuredSharedPreferences.decryptKey; its only use is as the
     * key argument of the IabHelper constructor.
     */
    String base64EncodedPublicKey = null;

    /**
     * Created in init() and set to null by destroy(); the purchase and consume listeners return
     * early once it is null, so callbacks arriving after destroy() do nothing.
     */
    IabHelper mHelper;

    /**
     * Request code handed to launchPurchaseFlow; the same code comes back through
     * onActivityResult, which offers every result to mHelper before anything else.
     */
    static final int RC_REQUEST = 870406;

    /**
     * Receives the result of the queryInventoryAsync call started in init()'s setup callback. It
     * records the attempt, publishes whatever prices the store returned, and either starts one
     * pending consumption or, if none is pending, marks the inventory filled.
     */
    public IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            mHelper.flagEndAsync();
            // Filled is reset to false first and set to true only at the very end, so every early
            // return below leaves isInited() false while the "tried" flag still shows the query
            // finished.
            setInventoryTriedToFill(true);
            setInventoryFilled(false);
            System.out.println("Query inventory finished.");

            if (mHelper == null) {
                System.out.println("mHelper = null");
                setInventoryFilled(false);
                return;
            }

            // A failed query publishes no prices and starts no consumption; the handler stays
            // uninitialised until another query succeeds.
            if (result.isFailure()) {
                System.out.println("Failed to query inventory: " + result);
                setInventoryFilled(false);
                return;
            } else {
                System.out.println("Query inventory was successful.");
            }

            // Each lookup can come back null when the store returned no details for that SKU; the
            // null checks and trackIfNull calls below handle those cases.
            SkuDetails prem1 = inventory.getSkuDetails("coins.premium.1");
            SkuDetails prem2 = inventory.getSkuDetails("coins.premium.2");
            SkuDetails prem3 = inventory.getSkuDetails("coins.premium.3");
            SkuDetails premRevive = inventory.getSkuDetails("feature.revive");
            SkuDetails prem_palica = inventory.getSkuDetails("feature.special_offer.palica");
            SkuDetails prem_kaktus = inventory.getSkuDetails("feature.special_offer.kaktus");
            SkuDetails prem_sekera = inventory.getSkuDetails("feature.special_offer.sekera");
            SkuDetails prem_kolt = inventory.getSkuDetails("feature.special_offer.kolt");
            SkuDetails prem_rumcajs = inventory.getSkuDetails("feature.special_offer.rumcajs");
            SkuDetails prem_puska = inventory.getSkuDetails("feature.special_offer.puska");
            SkuDetails prem_rotacnak = inventory.getSkuDetails("feature.special_offer.rotacnak");
            SkuDetails prem_dvojpistol = inventory.getSkuDetails("feature.special_offer.dvojpistol");
            SkuDetails prem_molotov = inventory.getSkuDetails("feature.special_offer.molotov");
            SkuDetails prem_all_weapons = inventory.getSkuDetails("feature.special_offer.all_weapons");

            // Only SKUs with details get a price; a missing SKU leaves whatever entry
            // virtualGoodsPrices already had, if any, unchanged.
            if (prem1 != null) {
                MainCanvas.virtualGoodsPrices.put("coins.premium.1", prem1.getPrice());
            }
            if (prem2 != null) {
                MainCanvas.virtualGoodsPrices.put("coins.premium.2", prem2.getPrice());
            }
            if (prem3 != null) {
                MainCanvas.virtualGoodsPrices.put("coins.premium.3", prem3.getPrice());
            }
            if (premRevive != null) {
                MainCanvas.virtualGoodsPrices.put("feature.revive", premRevive.getPrice());
            }
            if (prem_palica != null) {
                MainCanvas.virtualGoodsPrices.put("feature.special_offer.palica", prem_palica.getPrice());
            }
            if (prem_kaktus != null) {
                MainCanvas.virtualGoodsPrices.put("feature.special_offer.kaktus", prem_kaktus.getPrice());
            }
            if (prem_sekera != null) {
                MainCanvas.virtualGoodsPrices.put("feature.special_offer.sekera", prem_sekera.getPrice());
            }
            if (prem_kolt != null) {
                MainCanvas.virtualGoodsPrices.put("feature.special_offer.kolt", prem_kolt.getPrice());
            }
            if (prem_rumcajs != null) {
                MainCanvas.virtualGoodsPrices.put("feature.special_offer.rumcajs", prem_rumcajs.getPrice());
            }
            if (prem_puska != null) {
                MainCanvas.virtualGoodsPrices.put("feature.special_offer.puska", prem_puska.getPrice());
            }
            if (prem_rotacnak != null) {
                MainCanvas.virtualGoodsPrices.put("feature.special_offer.rotacnak", prem_rotacnak.getPrice());
            }
            if (prem_dvojpistol != null) {
                MainCanvas.virtualGoodsPrices.put("feature.special_offer.dvojpistol", prem_dvojpistol.getPrice());
            }
            if (prem_molotov != null) {
                MainCanvas.virtualGoodsPrices.put("feature.special_offer.molotov", prem_molotov.getPrice());
            }
            if (prem_all_weapons != null) {
                MainCanvas.virtualGoodsPrices.put("feature.special_offer.all_weapons", prem_all_weapons.getPrice());
            }

            // The numbers only label the log line and follow the order of the lookups above, so
            // index 5 means palica and 14 means all_weapons.
            trackIfNull(prem1, 1);
            trackIfNull(prem2, 2);
            trackIfNull(prem3, 3);
            trackIfNull(premRevive, 4);
            trackIfNull(prem_palica, 5);
            trackIfNull(prem_kaktus, 6);
            trackIfNull(prem_sekera, 7);
            trackIfNull(prem_kolt, 8);
            trackIfNull(prem_rumcajs, 9);
            trackIfNull(prem_puska, 10);
            trackIfNull(prem_rotacnak, 11);
            trackIfNull(prem_dvojpistol, 12);
            trackIfNull(prem_molotov, 13);
            trackIfNull(prem_all_weapons, 14);

            // stops at the first purchase still waiting for consumption
            if (consumeWaiting(inventory, "coins.premium.1")
                    && consumeWaiting(inventory, "coins.premium.2")
                    && consumeWaiting(inventory, "coins.premium.3")
                    && consumeWaiting(inventory, "feature.special_offer.palica")
                    && consumeWaiting(inventory, "feature.special_offer.kaktus")
                    && consumeWaiting(inventory, "feature.special_offer.sekera")
                    && consumeWaiting(inventory, "feature.special_offer.kolt")
                    && consumeWaiting(inventory, "feature.special_offer.rumcajs")
                    && consumeWaiting(inventory, "feature.special_offer.puska")
                    && consumeWaiting(inventory, "feature.special_offer.rotacnak")
                    && consumeWaiting(inventory, "feature.special_offer.dvojpistol")
                    && consumeWaiting(inventory, "feature.special_offer.molotov")
                    && consumeWaiting(inventory, "feature.special_offer.all_weapons")) {

                // Reached only if every consumeWaiting call returned true, i.e. no SKU in the
                // chain had an unconsumed purchase. If, say, coins.premium.2 is pending, the chain
                // stops after the second call, premium.3 and the offers are not checked in this
                // pass, and the inventory stays unfilled while the consume result goes to
                // mConsumeFinishedListener.
                System.out.println("Initial inventory query finished; enabling main UI.");
                setInventoryFilled(true);
                // The premium screen may not have been created yet, so it is only notified when
                // its slot in MainCanvas.screens is set.
                if(MainCanvas.screens[MainCanvas.SCREEN_PREMIUM]!=null){
                    ((ScreenPremium)MainCanvas.screens[MainCanvas.SCREEN_PREMIUM]).inventoryWasFilled();
                }
            }
        }
    };

    /*
     * Callback that notifies when a purchase is finished.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Runs after the store's purchase UI returns through onActivityResult. Nothing is granted
        // here: each known SKU is only sent to consumeAsync, and the actual reward is applied in
        // mConsumeFinishedListener once consumption succeeds.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // Each callback in this class calls flagEndAsync before doing anything else, and here
            // that comes before consumeAsync is started below.
            mHelper.flagEndAsync();

            // Failures are only logged through complain(); no consumption starts and no screen is
            // told, so any screen waiting on the payment is not notified from this path.
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            // All branches do the same thing and differ only in the log text; a SKU not listed in
            // the chain is neither consumed nor logged.
            if (purchase.getSku().equals("coins.premium.1")) {
                System.out.println("Purchase is PREMIUM 1. Starting consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals("coins.premium.2")) {
                System.out.println("Purchase is PREMIUM 2. Starting consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals("coins.premium.3")) {
                System.out.println("Purchase is PREMIUM 3. Starting consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals("feature.revive")) {
                System.out.println("Purchase is ITEM_SKU_REVIVE. Starting consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals("feature.special_offer.palica")) {
                System.out.println("Purchase is ITEM_SKU_SPECIAL_OFFER_PALICA. Starting consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals("feature.special_offer.kaktus")) {
                System.out.println("Purchase is ITEM_SKU_SPECIAL_OFFER_KAKTUS. Starting consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals("feature.special_offer.sekera")) {
                System.out.println("Purchase is ITEM_SKU_SPECIAL_OFFER_SEKERA. Starting consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals("feature.special_offer.kolt")) {
                System.out.println("Purchase is ITEM_SKU_SPECIAL_OFFER_KOLT. Starting consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals("feature.special_offer.puska")) {
                System.out.println("Purchase is ITEM_SKU_SPECIAL_OFFER_PUSKA. Starting consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals("feature.special_offer.rumcajs")) {
                System.out.println("Purchase is ITEM_SKU_SPECIAL_OFFER_RUMCAJS. Starting consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals("feature.special_offer.rotacnak")) {
                System.out.println("Purchase is ITEM_SKU_SPECIAL_OFFER_ROTACNAK. Starting consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals("feature.special_offer.dvojpistol")) {
                System.out.println("Purchase is ITEM_SKU_SPECIAL_OFFER_DVOJPISTOL. Starting consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals("feature.special_offer.molotov")) {
                System.out.println("Purchase is ITEM_SKU_SPECIAL_OFFER_MOLOTOV. Starting consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals("feature.special_offer.all_weapons")) {
                System.out.println("Purchase is ITEM_SKU_SPECIAL_OFFER_ALL_WEAPONS. Starting consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    /*
     * Verifies the developer payload of a purchase.
     * zatial vzdy true
     */
    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    /*
     * Called when consumption is complete
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Receives the outcome of every consumeAsync started here, both for new purchases and for
        // unconsumed ones found by consumeWaiting, so effects are applied in one place whichever
        // path started the consumption.
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            mHelper.flagEndAsync();

            // Effects are applied only after a successful consume, so a purchase whose consumption
            // fails stays owned in the store and is found again by the next inventory query.
            if (result.isSuccess()) {
                // successfully consumed, so we apply the effects of the item
                if (purchase.getSku().equals("coins.premium.1")) {
                    // Coin packs and revive are handed to MainCanvas.consumeIfScreenAvailable by
                    // SKU name; no saveGame call here covers them.
                    MainCanvas.consumeIfScreenAvailable("coins.premium.1");

                } else if (purchase.getSku().equals("coins.premium.2")) {
                    MainCanvas.consumeIfScreenAvailable("coins.premium.2");
                } else if (purchase.getSku().equals("coins.premium.3")) {
                    MainCanvas.consumeIfScreenAvailable("coins.premium.3");
                } else if (purchase.getSku().equals("feature.revive")) {
                    MainCanvas.consumeIfScreenAvailable("feature.revive");
                } else {
                   // Weapon offers need the shop controller; when it is null none of the weapon
                   // branches run and saveGame is skipped, but premiumItemBought below still runs.
                   if(MainCanvas.getInstance().shopController != null) {
                       if (purchase.getSku().equals("feature.special_offer.kolt")) {
                           if (MainCanvas.specialOffer != null) {
                               // Any open special-offer object is destroyed before the upgrade is
                               // applied; every weapon branch below does the same.
                               MainCanvas.specialOffer.destroy();
                           }
                           // This index is used both as the shop controller's weapon slot and as
                           // the id sent to Tracking, so both must refer to the same weapon.
                           int weaponIdx = 3;
                           MainCanvas.getInstance().shopController.upgradeWeaponToMax(weaponIdx); //kolt
                           // The per-offer flag makes trackFirstSpecialOffer fire only on the
                           // first purchase ever recorded in that flag, while trackSpecialOffer
                           // and trackSpecialOfferPurchases fire on every purchase.
                           if (MainCanvas.prem_special_offer_kolt_purchased == false) {
                               Tracking.trackFirstSpecialOffer(weaponIdx);
                               MainCanvas.prem_special_offer_kolt_purchased = true;
                           }
                           Tracking.trackSpecialOffer(weaponIdx);
                           Tracking.trackSpecialOfferPurchases(weaponIdx, "confirmed");
                           // Called after the flag may have changed, so the updated flag is
                           // included in what saveAnalyticsStuff stores.
                           MainCanvas.getInstance().saveAnalyticsStuff();
                           // The shop screen is told which upgrade the player now has, using the
                           // weapon's maximum upgrade as read back from the controller after
                           // upgradeWeaponToMax.
                           if(MainCanvas.screens[MainCanvas.SCREEN_SHOP]!=null){
                               ((ScreenShop)MainCanvas.screens[MainCanvas.SCREEN_SHOP]).playerBoughtItem(MainCanvas.getInstance().shopController.getMaxUpgradeForWeapon(weaponIdx));
                           }
                       }
                       else if(purchase.getSku().equals("feature.special_offer.rumcajs")){
                           if(MainCanvas.specialOffer != null){
                               MainCanvas.specialOffer.destroy();
                           }
                           // Same sequence as kolt, for weapon slot 4 and its own first-purchase
                           // flag.
                           int weaponIdx = 4;
                           MainCanvas.getInstance().shopController.upgradeWeaponToMax(weaponIdx);
                           if(MainCanvas.prem_special_offer_rumcajs_purchased == false){
                               Tracking.trackFirstSpecialOffer(weaponIdx);
                               MainCanvas.prem_special_offer_rumcajs_purchased = true;
                           }
                           Tracking.trackSpecialOffer(weaponIdx);
                           Tracking.trackSpecialOfferPurchases(weaponIdx, "confirmed");
                           MainCanvas.getInstance().saveAnalyticsStuff();
                           if(MainCanvas.screens[MainCanvas.SCREEN_SHOP]!=null){
                               ((ScreenShop)MainCanvas.screens[MainCanvas.SCREEN_SHOP]).playerBoughtItem(MainCanvas.getInstance().shopController.getMaxUpgradeForWeapon(weaponIdx));
                           }
                       }
                       else if(purchase.getSku().equals("feature.special_offer.puska")){
                           if(MainCanvas.specialOffer != null){
                               MainCanvas.specialOffer.destroy();
                           }
                           // Same sequence for weapon slot 5 and the puska flag.
                           int weaponIdx = 5;
                           MainCanvas.getInstance().shopController.upgradeWeaponToMax(weaponIdx);
                           if(MainCanvas.prem_special_offer_puska_purchased == false){
                               Tracking.trackFirstSpecialOffer(weaponIdx);
                               MainCanvas.prem_special_offer_puska_purchased = true;
                           }
                           Tracking.trackSpecialOffer(weaponIdx);
                           Tracking.trackSpecialOfferPurchases(weaponIdx, "confirmed");
                           MainCanvas.getInstance().saveAnalyticsStuff();
                           if(MainCanvas.screens[MainCanvas.SCREEN_SHOP]!=null){
                               ((ScreenShop)MainCanvas.screens[MainCanvas.SCREEN_SHOP]).playerBoughtItem(MainCanvas.getInstance().shopController.getMaxUpgradeForWeapon(weaponIdx));
                           }
                       }
                       else if(purchase.getSku().equals("feature.special_offer.rotacnak")){
                           if(MainCanvas.specialOffer != null){
                               MainCanvas.specialOffer.destroy();
                           }
                           // Same sequence for weapon slot 6; the flag is checked before it is
                           // set, so the first-purchase event fires exactly once.
                           int weaponIdx = 6;
                           MainCanvas.getInstance().shopController.upgradeWeaponToMax(weaponIdx);
                           //najskor tracking a potom prem_special_offer_rotacnak_purchased = true;
                           if(MainCanvas.prem_special_offer_rotacnak_purchased == false){
                               Tracking.trackFirstSpecialOffer(weaponIdx);
                               MainCanvas.prem_special_offer_rotacnak_purchased = true;
                           }
                           Tracking.trackSpecialOffer(weaponIdx);
                           Tracking.trackSpecialOfferPurchases(weaponIdx, "confirmed");
                           MainCanvas.getInstance().saveAnalyticsStuff();
                           if(MainCanvas.screens[MainCanvas.SCREEN_SHOP]!=null){
                               ((ScreenShop)MainCanvas.screens[MainCanvas.SCREEN_SHOP]).playerBoughtItem(MainCanvas.getInstance().shopController.getMaxUpgradeForWeapon(weaponIdx));
                           }
                       }
                       else if(purchase.getSku().equals("feature.special_offer.dvojpistol")){
                           if(MainCanvas.specialOffer != null){
                               MainCanvas.specialOffer.destroy();
                           }
                           // Same sequence for weapon slot 7 and the dvojpistol flag.
                           int weaponIdx = 7;
                           MainCanvas.getInstance().shopController.upgradeWeaponToMax(weaponIdx);//dvojpistol
                           if(MainCanvas.prem_special_offer_dvojpistol_purchased == false){
                               Tracking.trackFirstSpecialOffer(weaponIdx);
                               MainCanvas.prem_special_offer_dvojpistol_purchased = true;
                           }
                           Tracking.trackSpecialOffer(weaponIdx);
                           Tracking.trackSpecialOfferPurchases(weaponIdx, "confirmed");
                           MainCanvas.getInstance().saveAnalyticsStuff();
                           if(MainCanvas.screens[MainCanvas.SCREEN_SHOP]!=null){
                               ((ScreenShop)MainCanvas.screens[MainCanvas.SCREEN_SHOP]).playerBoughtItem(MainCanvas.getInstance().shopController.getMaxUpgradeForWeapon(weaponIdx));
                           }
                       }
                       else if(purchase.getSku().equals("feature.special_offer.molotov")){
                           if(MainCanvas.specialOffer != null){
                               MainCanvas.specialOffer.destroy();
                           }
                           // Same sequence for weapon slot 8 and the molotov flag.
                           int weaponIdx = 8;
                           MainCanvas.getInstance().shopController.upgradeWeaponToMax(weaponIdx);//molotov
                           if(MainCanvas.prem_special_offer_molotov_purchased == false){
                               Tracking.trackFirstSpecialOffer(weaponIdx);
                               MainCanvas.prem_special_offer_molotov_purchased = true;
                           }
                           Tracking.trackSpecialOffer(weaponIdx);
                           Tracking.trackSpecialOfferPurchases(weaponIdx, "confirmed");
                           MainCanvas.getInstance().saveAnalyticsStuff();
                           if(MainCanvas.screens[MainCanvas.SCREEN_SHOP]!=null){
                               ((ScreenShop)MainCanvas.screens[MainCanvas.SCREEN_SHOP]).playerBoughtItem(MainCanvas.getInstance().shopController.getMaxUpgradeForWeapon(weaponIdx));
                           }
                       }
                       else if (purchase.getSku().equals("feature.special_offer.all_weapons")) {
                           if (MainCanvas.specialOffer != null) {
                               MainCanvas.specialOffer.destroy();
                           }
                           // Unlike the single-weapon branches, this work goes through
                           // runOnUiThread. If this callback is not already on the UI thread, the
                           // runnable is queued and may run after the saveGame and
                           // premiumItemBought calls below.
                           InlogicMidletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   MainCanvas.getInstance().shopController.upgradeAllWeaponsToMax();
                                   if (MainCanvas.prem_special_offer_all_weapons_purchased == false) {
                                       // 999 is the tracking id used for the all-weapons bundle
                                       // instead of a single weapon slot.
                                       Tracking.trackFirstSpecialOffer(999);
                                       MainCanvas.prem_special_offer_all_weapons_purchased = true;
                                   }
                                   Tracking.trackSpecialOffer(999);
                                   Tracking.trackSpecialOfferPurchases(999, "confirmed");
                                   MainCanvas.getInstance().saveAnalyticsStuff();
                                   // No single weapon applies here, so the shop screen receives
                                   // null instead of an upgrade.
                                   if (MainCanvas.screens[MainCanvas.SCREEN_SHOP] != null) {
                                       ((ScreenShop) MainCanvas.screens[MainCanvas.SCREEN_SHOP]).playerBoughtItem(null);
                                   }
                               }

                           });
                       }
                       // Runs after any weapon-offer branch, including SKUs that matched none of
                       // them, as long as the shop controller exists.
                       MainCanvas.getInstance().saveGame();
                   }
                }
                // Called for every successful consumption, coins and revive included.
                MainCanvas.premiumItemBought();
            } else {
                // Only one screen leaves its payment state: the premium screen is checked first,
                // so the shop screen is notified only when no premium screen exists.
                complain("Error while consuming: " + result);
                if (MainCanvas.screens[MainCanvas.SCREEN_PREMIUM] != null){
                    ((ScreenPremium) MainCanvas.screens[MainCanvas.SCREEN_PREMIUM]).onlyReturnedFromPayment();
                }
                else if (MainCanvas.screens[MainCanvas.SCREEN_SHOP] != null){
                    ((ScreenShop) MainCanvas.screens[MainCanvas.SCREEN_SHOP]).onlyReturnedFromPayment();
                }
            }
        }
    };

    /**
     * Only prints to standard output; it does not show any message to the player.
     */
    void complain(String message) {
        System.out.println("Error: " + message);
    }


    /**
     * Order matters: the key must be decoded before the helper is built, and the inventory query
     * can only start inside the setup callback, because setup is asynchronous.
     */
    @Override
    public void init() {
        // The decoded string is used as the billing public key for the helper created next.
        base64EncodedPublicKey = ObscuredSharedPreferences.decryptKey("oHHXXNw5IwbN9xgkFHL2hqLMG1L2eR+KC6xKOM3D9eiBJfajxodfrACUAyjvm5OkQb2We+mgu27uTl3qkJUF8kddbTOFHLYn+hg6y5+NOQES9ygitxZRgTn14wXeTsy77ZVK758wm20sXn0YrcBoI6rL02b4nIiToe0+iQbeV0BP4zjs4dq++oQojwhUJJyZat7u8FkoCHqD8Lgjl04rD+oJJlvvOA4tUPCAgayiTo9/3BkEc1gK98wf9h7IlCMohigpnoYj7hrq7+zPmmRxIJdJRdhVO2YVZ/hCIa73VvVfZiMvy2qI4RzU1KIBCtGZuM4QeToJ5J8grsNLZNbySc7w9qJTvKMn8hUXgDccTeFSaEBbg9ZewM3/3eUSB54hS5NwnQ+a1L4fZM9Nt9GzDfFj9IbJbKSmaxWBD6Yx2F6dlFmN1zFegK54Humbv91VXKeu9wEifsSXNigF3wdFzMwl0yqD0G9CYu80EXHyRn85W51oTRcC7b5Jwb23it07zhZRQKRKoSeDQTLS0HtUww==");
        mHelper = new IabHelper(InlogicMidletActivity.DEFAULT_ACTIVITY, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // As in the other callbacks, flagEndAsync comes first, here before
                // queryInventoryAsync may be started.
                mHelper.flagEndAsync();

                // On setup failure the "tried" flag is still set so callers can tell the attempt
                // finished, but in-app stays unavailable and isInited() stays false.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    System.out.println("In-app Billing setup failed: " + result);
                    setInAppAvailable(false);
                    setInventoryTriedToFill(true);
                    return;
                }
                System.out.println("In-app Billing is set up OK");
                // The true argument asks the helper for item details as well as owned purchases;
                // the SKU list must contain every SKU whose price or pending purchase the
                // inventory listener reads.
                setInAppAvailable(true);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                mHelper.queryInventoryAsync(true, Arrays.asList(
                            "coins.premium.1",
                            "coins.premium.2",
                            "coins.premium.3",
                            "feature.revive",
                            "feature.special_offer",
                            "feature.special_offer.palica",
                            "feature.special_offer.kaktus",
                            "feature.special_offer.sekera",
                            "feature.special_offer.kolt",
                            "feature.special_offer.rumcajs",
                            "feature.special_offer.puska",
                            "feature.special_offer.rotacnak",
                            "feature.special_offer.dvojpistol",
                            "feature.special_offer.molotov",
                            "feature.special_offer.all_weapons"), mGotInventoryListener);
            }
        });
    }

    @Override
    public void destroy() {
        // Clears the inventory listener and disposes the helper; any exception from dispose is
        // swallowed so shutdown goes on. Afterwards mHelper is null, which makes the purchase and
        // consume listeners return early.
        try{
            mGotInventoryListener = null;
            if (mHelper != null){
                mHelper.dispose();
                mHelper = null;
            }
        }catch (Exception e){}
        try{
            mGotInventoryListener = null;
            if (mHelper != null){
                mHelper.dispose();
                mHelper = null;
            }
        }catch (Exception e){}
    }

    /**
     * Nothing is refreshed on resume; prices and pending purchases are read only by the query
     * started in init().
     */
    @Override
    public void onResume() {

    }

    /**
     * Results go to the billing helper first. If it claims the result, flagEndAsync is called and
     * true is returned. Otherwise the result goes to MainCanvas.callbackManager when present and
     * false is returned. False is also returned when the helper was never created or already
     * disposed.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {


        // Pass on the activity result to the helper for handling
        if (mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                if (MainCanvas.callbackManager != null){
                    MainCanvas.callbackManager.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                mHelper.flagEndAsync();
                return true;
            }
        }
        return false;
    }

    @Override
    public void fillVirtualGoodsAmount() {
        // Fixed coin amounts per pack, set locally rather than read from the store; only the three
        // coin SKUs get an amount.
        MainCanvas.virtualGoodsAmounts.put("coins.premium.1", 20000);
        MainCanvas.virtualGoodsAmounts.put("coins.premium.2", 100000);
        MainCanvas.virtualGoodsAmounts.put("coins.premium.3", 500000);

    }

    /**
     * Left empty because prices come from the inventory callback, which writes
     * MainCanvas.virtualGoodsPrices directly.
     */
    @Override
    public void fillVirtualGoodsPrices() {

    }

    @Override
    public boolean isInited() {
        // Both parts are needed: setup success sets the first flag, and only an inventory query
        // with no pending consumption sets the second.
        return (isInAppAvailable() && isInventoryFilled());
    }

    @Override
    public void buyVirtualGoods(String itemName) {
        // A fresh 36-character random payload is made for each purchase and passed to the purchase
        // flow; this method does not keep it.
        RandomString randomString = new RandomString(36);
        String payload = randomString.nextString();
        try{
            // Needs init() to have created mHelper. Any exception, including a helper not yet set
            // up or already disposed, is only printed, so no listener fires and no screen is told.
            mHelper.launchPurchaseFlow(InlogicMidletActivity.DEFAULT_ACTIVITY, itemName,
                    RC_REQUEST, mPurchaseFinishedListener, payload);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getCurrencySymbol() {
        return "";
    }

    /**
     * Returns true when no unconsumed purchase exists for the SKU. When one exists, it starts
     * consumeAsync with the same purchase looked up again and returns false, which stops the &&
     * chain in the inventory listener.
     */
    private boolean consumeWaiting(Inventory inventory, String premName) {
        Purchase prem_palicaPurchase = inventory.getPurchase(premName);
        boolean noPremiumSpecialWaiting = true;
        if (prem_palicaPurchase != null && verifyDeveloperPayload(prem_palicaPurchase)) {
            System.out.println("Mame " + premName+ ", ktory este nebol consumovany. Consuming it.");
            mHelper.consumeAsync(inventory.getPurchase(premName), mConsumeFinishedListener);
            noPremiumSpecialWaiting = false;
        }
        return noPremiumSpecialWaiting;
    }

    /**
     * Only prints the index of a SKU whose details were missing; it does not call Tracking.
     */
    private void trackIfNull(SkuDetails item, int idx) {
        if (item == null) {
            System.out.println("ERROR: the item "+idx +" is null");
        }
    }
}
