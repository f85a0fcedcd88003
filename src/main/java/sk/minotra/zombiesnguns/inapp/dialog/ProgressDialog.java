/*
 * Waiting dialog that shows a message, forces its spinner visible and offers one cancel button
 * wired to the caller's listener.
 */
package sk.minotra.zombiesnguns.inapp.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import sk.minotra.zombiesandguns.R;

public class ProgressDialog extends ZombieDialog{
	private TextView viewMessage;
	private Button viewButtonRight;
	private String message;
	private View.OnClickListener listener;
	ProgressDialog(Context context, int theme, View layout, String message, String sku,
					View.OnClickListener listener) {
		super(context, theme, layout, sku);
		this.message = message;
		this.listener = listener;
		initViews();
	}
	private void initViews(){
		viewMessage = (TextView) findViewById(R.id.tv_message);
		viewMessage.setTypeface(getFont());
		viewMessage.setText(message);
		// The spinner id comes from sk.minotra.j2ab.R, so dialog_progress must contain that id.
		ProgressBar progressBar = (ProgressBar) findViewById(sk.minotra.j2ab.R.id.progressBar1);
		// The spinner is made visible whatever its initial visibility in the layout.
		progressBar.setVisibility(View.VISIBLE);
		// Despite the field name, this is the btn_cancel view. TEXT_PROGRESS_BACK resolves to the
		// same "CANCEL" label as the confirm dialog's back button.
		viewButtonRight = (Button) findViewById(R.id.btn_cancel);
		viewButtonRight.setTypeface(getFont());
		viewButtonRight.setText(Texts.getText(Texts.TEXT_PROGRESS_BACK));
		viewButtonRight.setOnClickListener(listener);
	}
}
