// Stand-in for the Facebook SDK's AccessToken: set once the stand-in's login succeeds.
package com.facebook;

public final class AccessToken
{
	private static AccessToken current;

	public static AccessToken getCurrentAccessToken()
	{
		return current;
	}

	/**
	 * Only keeps the token in memory, unlike the SDK, which also caches it.
	 */
	public static void setCurrentAccessToken(AccessToken token)
	{
		current = token;
	}
}
