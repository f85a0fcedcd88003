/*
 * Builds and shows purchase dialogs on the UI thread, choosing a layout and a dialog class for
 * each DialogType. The last dialog created is kept in a static field, so other code can fetch it
 * or read the unlock code typed into it.
 */
package sk.minotra.zombiesnguns.inapp.dialog;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import inlogic.android.app.InlogicMidletActivity;

import sk.minotra.zombiesandguns.R;

public class DialogFactory {

	/**
	 * Holds only the most recent dialog; creating a new one replaces the reference without
	 * dismissing the earlier one here.
	 */
	private static Dialog dialog;
	
	/**
	 * Work is posted to the UI thread, so this may be called from the game thread, but it returns
	 * before the dialog exists; getDialog called right afterwards can still return the previous
	 * dialog or null.
	 */
	public static void showDialog(final DialogType type, final String message, final String sku, final View.OnClickListener listener) {
		InlogicMidletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = InlogicMidletActivity.DEFAULT_ACTIVITY.getLayoutInflater();
				int theme = android.R.style.Theme_Translucent_NoTitleBar;
				View layout;
				
				switch (type) {
				case RESULT_ONEBTN:
					layout = inflater.inflate(R.layout.dialog, null);
					// Both result types share one layout; the final true hides the second button,
					// leaving a single BACK button.
					dialog = new ResultDialog(InlogicMidletActivity.DEFAULT_ACTIVITY, theme, layout, message, sku, listener, true);
					dialog.show();
					break;
				case CONFIRM_WITH_TERMS:
					layout = inflater.inflate(R.layout.dialog_confirm, null);
					dialog = new ConfirmDialog(InlogicMidletActivity.DEFAULT_ACTIVITY, theme, layout, message, sku, true, listener);
					dialog.show();
					break;
				case CONFIRM:
					layout = inflater.inflate(R.layout.dialog_confirm_wo_terms, null);
					dialog = new ConfirmDialog(InlogicMidletActivity.DEFAULT_ACTIVITY, theme, layout, message, sku, false, listener);
					dialog.show();
					break;
				case PROGRESS:
					layout = inflater.inflate(R.layout.dialog_progress, null);
					dialog = new ProgressDialog(InlogicMidletActivity.DEFAULT_ACTIVITY, theme, layout, message, sku, listener);
					dialog.show();
					break;
				case CODE_UNLOCK:
					layout = inflater.inflate(R.layout.dialog_unlock, null);
					dialog = new UnlockDialog(InlogicMidletActivity.DEFAULT_ACTIVITY, theme, layout, message, sku, listener);
					dialog.show();
					break;
				case RESULT_TWOBTN:
					layout = inflater.inflate(R.layout.dialog, null);
					dialog = new ResultDialog(InlogicMidletActivity.DEFAULT_ACTIVITY, theme, layout, message, sku, listener, false);
					dialog.show();
					break;

				// An unhandled type shows nothing and leaves the stored dialog unchanged.
				default:
					break;
				}
			}
		});
	}

	public static Dialog getDialog(){
		return dialog;
	}

	public static String getInsertedUnlockCode(){
		// Returns null unless the last dialog shown is an UnlockDialog; otherwise it returns the
		// field's current text.
		if (dialog instanceof UnlockDialog) {
			return ((UnlockDialog)dialog).getInsertedCode();
		}
		return null;
	}
}
