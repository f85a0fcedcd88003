// Store stand-in: a paid purchase answered by the billing stand-in IabHelper.
package sk.minotra.zombiesnguns.util.billing;

public class Purchase
{
	private final String sku;

	Purchase(String sku)
	{
		this.sku = sku;
	}

	public String getSku()
	{
		return sku;
	}
}
