// Store stand-in: a product of the billing stand-in's catalogue with its price.
package sk.minotra.zombiesnguns.util.billing;

public class SkuDetails
{
	private final String price;

	SkuDetails(String price)
	{
		this.price = price;
	}

	public String getPrice()
	{
		return price;
	}
}
