/*
 * Purchase confirmation dialog that shows a message with confirm and cancel buttons and, when
 * asked, a terms button. Every button gets the same click listener, so that listener must tell the
 * buttons apart by view id.
 */
package sk.minotra.zombiesnguns.inapp.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import sk.minotra.zombiesandguns.R;

public class ConfirmDialog extends ZombieDialog {
	private TextView viewMessage;
	private Button viewButtonTerms;
	private Button viewButtonLeft;
	private Button viewButtonRight;
	private String message;
	private View.OnClickListener listener;
	private boolean terms;
	
	/**
	 * Only package code can build this dialog; the views are set up after the super call because
	 * that call installs the layout that findViewById searches.
	 */
	ConfirmDialog(Context context, int theme, View layout, String message, String sku, boolean terms,
			View.OnClickListener listener) {
		super(context, theme, layout, sku);
		this.message = message;
		this.listener = listener;
		this.terms = terms;
		initViews();
	}
	
	private void initViews(){
		
		viewMessage = (TextView) findViewById(R.id.tv_message);
		viewMessage.setTypeface(getFont());
		viewMessage.setText(message);
		
		// The flag must match the inflated layout: with true, the layout needs a btn_terms view;
		// with false, that id is never looked up, so a layout without it still works.
		if (terms) {
			viewButtonTerms = (Button) findViewById(R.id.btn_terms);
			viewButtonTerms.setText(Texts.getText(Texts.TEXT_TERMS));
			viewButtonTerms.setTypeface(getFont());
			viewButtonTerms.setOnClickListener(listener);
		}
		
		// The cancel button sits on the left and the confirm button on the right, and they get the
		// BACK-style "CANCEL" and "CONFIRM" labels.
		viewButtonLeft = (Button) findViewById(R.id.btn_cancel);
		viewButtonRight = (Button) findViewById(R.id.btn_confirm);
		
		
		String textOk = Texts.getText(Texts.TEXT_CONFIRM_OK);
		String textCanc = Texts.getText(Texts.TEXT_CONFIRM_BACK);
		
		viewButtonRight.setText(textOk);
		viewButtonLeft.setText(textCanc);
		
		viewButtonLeft.setTypeface(getFont());
		viewButtonRight.setTypeface(getFont());
		
		viewButtonLeft.setOnClickListener(listener);
		viewButtonRight.setOnClickListener(listener);
	}
}
