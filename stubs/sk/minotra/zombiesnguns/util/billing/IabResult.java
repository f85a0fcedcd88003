// Store stand-in: the result of a call to the billing stand-in IabHelper (0 = success).
package sk.minotra.zombiesnguns.util.billing;

public class IabResult
{
	private final int response;
	private final String message;

	IabResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess()
	{
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public String toString()
	{
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
