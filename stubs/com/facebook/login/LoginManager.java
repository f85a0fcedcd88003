// Stand-in for the Facebook SDK's LoginManager: a login answers its registered callback on the UI
// thread (see FacebookSdk for how a test makes it cancel).
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager
{
	private static LoginManager instance;
	private FacebookCallback<LoginResult> callback;

	public static synchronized LoginManager getInstance()
	{
		if (instance == null)
		{
			instance = new LoginManager();
		}
		return instance;
	}

	/** As in the SDK, a later registration replaces the earlier callback. */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		this.callback = callback;
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
	{
		// Ignores activity and permissions and opens no login screen, which the SDK would launch.
		FacebookSdk.answer(callback, new LoginResult());
	}
}
