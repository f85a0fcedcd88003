// Store stand-in: the products that the billing stand-in's query answers. It never holds a
// purchase waiting for consumption: the stand-in keeps no purchases between calls.
package sk.minotra.zombiesnguns.util.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

	void addSkuDetails(String sku, SkuDetails details)
	{
		skuDetails.put(sku, details);
	}

	public SkuDetails getSkuDetails(String sku)
	{
		return skuDetails.get(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return null;
	}
}
