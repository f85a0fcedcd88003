// Stand-in for the Facebook SDK's ShareDialog: the signed-in user's share answers the registered
// callback on the UI thread (see FacebookSdk for how a test makes it cancel).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity)
	{
	}

	public static boolean canShow(Class<?> contentType)
	{
		return contentType == ShareLinkContent.class;
	}

	/** As in the SDK, a later registration replaces the earlier callback. */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback)
	{
		this.callback = callback;
	}

	public void show(ShareLinkContent content)
	{
		// Content is ignored and no dialog opens, where the SDK would show its share dialog.
		FacebookSdk.answer(callback, new Sharer.Result());
	}
}
