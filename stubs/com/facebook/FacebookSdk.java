// Stand-in for the Facebook Android SDK 4.x (no Facebook service is reached): it acts for a signed-in
// user whose login and share always complete. A test's own call can set testCancel to make the next
// answers cancel.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginResult;

public final class FacebookSdk
{
	public static boolean testCancel = false;

	/**
	 * Does nothing, while the SDK's version loads the app's Facebook settings.
	 */
	public static void sdkInitialize(Context context)
	{
	}

	/** Answers a login or share on the UI thread, as the SDK does after its activity returns. */
	public static <T> void answer(final FacebookCallback<T> callback, final T result)
	{
		final boolean cancel = testCancel;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (callback == null)
				{
					return;
				}
				if (cancel)
				{
					callback.onCancel();
				}
				else
				{
					if (result instanceof LoginResult)
					{
						AccessToken.setCurrentAccessToken(new AccessToken());
					}
					callback.onSuccess(result);
				}
			}
		});
	}
}
