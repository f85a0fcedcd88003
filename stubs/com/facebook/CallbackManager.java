// Stand-in for the Facebook SDK's CallbackManager: the stand-in answers logins and shares itself, so
// no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public class CallbackManager
{
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The SDK's version returns true for its requests.
		return false;
	}

	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager();
		}
	}
}
