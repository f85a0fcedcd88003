/*
 * Outcome dialog that shows a message with a BACK button and, optionally, an ENTER CODE button,
 * both reporting to one listener.
 */
package sk.minotra.zombiesnguns.inapp.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import sk.minotra.zombiesandguns.R;

public class ResultDialog extends ZombieDialog {
	private TextView viewMessage;
	private Button viewButtonLeft;
	private Button viewButtonRight;
	private String message;
	private View.OnClickListener listener;
	
	/**
	 * When bOk is true the dialog keeps only the left BACK button; when it is false both buttons
	 * show.
	 */
	ResultDialog(Context context, int theme, View layout, String message, String sku, View.OnClickListener listener, boolean bOk) {
		super(context, theme, layout, sku);
		this.message = message;
		this.listener = listener;
		initViews(bOk);
	}
	
	private void initViews(boolean bOk){
		viewMessage = (TextView) findViewById(R.id.tv_message);
		viewMessage.setTypeface(getFont());
		viewMessage.setText(message);
		viewButtonRight = (Button) findViewById(R.id.btn_right);
		viewButtonRight.setTypeface(getFont());
		
		// The right button reads "ENTER CODE" and the left one "BACK".
		viewButtonRight.setText(Texts.getText(Texts.TEXT_RESULT_SECOND));
		viewButtonRight.setOnClickListener(listener);
		
		viewButtonLeft = (Button) findViewById(R.id.btn_left);
		viewButtonLeft.setTypeface(getFont());
		
		viewButtonLeft.setText(Texts.getText(Texts.TEXT_RESULT_OK));
		viewButtonLeft.setOnClickListener(listener);
		
		if (bOk) {
			// GONE rather than INVISIBLE, so the hidden button also takes no layout space.
			viewButtonRight.setVisibility(Button.GONE);
		}
	}
}
