// Stand-in for the store: Google Play in-app billing, in the shape of the TrivialDrive IabHelper
// that the game imports. No store is reached. Setup succeeds; a query answers the prices of the
// small catalogue below and no waiting purchases. A purchase answers unpaid: its activity result
// (RESULT_CANCELED, with the purchase's request code) comes back on the UI thread through the game's
// own MainCanvas.onDefaultActivityResult to handleActivityResult, and the listener gets a failure.
// Only a test's own setTestPaid call makes it answer paid for a product, and only setTestConsumeFails
// makes the consumption of a paid one fail. The public key is taken as it comes; nothing checks
// signatures.
package sk.minotra.zombiesnguns.util.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sk.minotra.zombiesnguns.MainCanvas;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final Map<String, String> CATALOGUE = new HashMap<String, String>();
	private static final Set<String> testPaid = new HashSet<String>();
	private static boolean testConsumeFails;

	static
	{
		CATALOGUE.put("coins.premium.1", "1.99 $");
		CATALOGUE.put("coins.premium.2", "7.99 $");
		CATALOGUE.put("coins.premium.3", "29.99 $");
		CATALOGUE.put("feature.revive", "0.99 $");
		CATALOGUE.put("feature.special_offer", "2.99 $");
		for (String weapon : new String[] { "palica", "kaktus", "sekera", "kolt", "rumcajs", "puska",
				"rotacnak", "dvojpistol", "molotov" })
		{
			CATALOGUE.put("feature.special_offer." + weapon, "2.99 $");
		}
		CATALOGUE.put("feature.special_offer.all_weapons", "9.99 $");
	}

	private final Handler ui = new Handler(Looper.getMainLooper());
	private int purchaseRequestCode = -1;
	private String purchaseSku;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey)
	{
	}

	/** A test's own call: the store answers paid (true) or unpaid (false, the default) for sku. */
	public static synchronized void setTestPaid(String sku, boolean paid)
	{
		if (paid)
		{
			testPaid.add(sku);
		}
		else
		{
			testPaid.remove(sku);
		}
	}

	/** A test's own call: the store fails (true) or completes (false, the default) each consumption. */
	public static synchronized void setTestConsumeFails(boolean fails)
	{
		testConsumeFails = fails;
	}

	private static synchronized boolean isTestPaid(String sku)
	{
		return testPaid.contains(sku);
	}

	public void enableDebugLogging(boolean enable)
	{
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// Repeated setup succeeds each time, unlike the real helper, which throws
		// IllegalStateException when it is already set up.
		ui.post(new Runnable()
		{
			public void run()
			{
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener)
	{
		final Inventory inventory = new Inventory();
		if (querySkuDetails && moreSkus != null)
		{
			for (String sku : moreSkus)
			{
				if (CATALOGUE.containsKey(sku))
				{
					inventory.addSkuDetails(sku, new SkuDetails(CATALOGUE.get(sku)));
				}
			}
		}
		ui.post(new Runnable()
		{
			public void run()
			{
				listener.onQueryInventoryFinished(
						new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, final int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload)
	{
		// A purchase started while another is pending replaces that purchase's code and listener,
		// unlike the real helper, which throws IllegalStateException while an async operation is
		// in progress.
		purchaseRequestCode = requestCode;
		purchaseSku = sku;
		purchaseListener = listener;
		final int resultCode = CATALOGUE.containsKey(sku) && isTestPaid(sku) ? Activity.RESULT_OK
				: Activity.RESULT_CANCELED;
		ui.post(new Runnable()
		{
			public void run()
			{
				MainCanvas.getInstance().onDefaultActivityResult(requestCode, resultCode, null);
			}
		});
	}

	/** True when the result answers this helper's purchase; the listener then gets its answer. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != purchaseRequestCode)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseRequestCode = -1;
		purchaseListener = null;
		if (listener != null)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
						new Purchase(purchaseSku));
			}
			else
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			}
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		final boolean fails;
		synchronized (IabHelper.class)
		{
			fails = testConsumeFails;
		}
		ui.post(new Runnable()
		{
			public void run()
			{
				listener.onConsumeFinished(purchase, fails ? new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error consuming sku "
						+ purchase.getSku()) : new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
			}
		});
	}

	/** Nothing runs in the background here, so there is no async operation to end. */
	public void flagEndAsync()
	{
	}

	public void dispose()
	{
		// Only the pending purchase is dropped, and later calls still answer, unlike the real
		// helper, which throws IllegalStateException once it has been disposed.
		purchaseRequestCode = -1;
		purchaseListener = null;
	}
}
