/*
 * Code entry dialog with a message, a text field and an ENTER button. The typed code is read later
 * through getInsertedCode, which DialogFactory.getInsertedUnlockCode calls on the current dialog.
 */
package sk.minotra.zombiesnguns.inapp.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import sk.minotra.zombiesandguns.R;

public class UnlockDialog extends ZombieDialog {
	private TextView viewMessage;
	private Button viewButton;
	private EditText viewInsertArea;
	private String message;
	private View.OnClickListener listener;
	
	UnlockDialog(Context context, int theme, View layout, String message, String sku, View.OnClickListener listener) {
		super(context, theme, layout, sku);
		this.message = message;
		this.listener = listener;
		initViews();
	}
	
	private void initViews(){
		viewMessage = (TextView) findViewById(R.id.tv_message);
		viewMessage.setTypeface(getFont());
		viewMessage.setText(message);
		viewInsertArea = (EditText) findViewById(R.id.et_code);
		viewButton = (Button) findViewById(R.id.btn_right);
		viewButton.setTypeface(getFont());
		
		viewButton.setText(Texts.getText(Texts.TEXT_UNLOCK_OK));
		viewButton.setOnClickListener(listener);
	}

	/**
	 * Returns the field text exactly as typed, untrimmed, and an empty string when nothing was
	 * entered.
	 */
	public String getInsertedCode(){
		return viewInsertArea.getText().toString();
	}
}
