// Stand-in for the Heyzap SDK's IncentivizedAd: no ad network is reached; fetching does nothing.
package com.heyzap.sdk.ads;

public final class IncentivizedAd
{
	public static void fetch()
	{
	}
}
