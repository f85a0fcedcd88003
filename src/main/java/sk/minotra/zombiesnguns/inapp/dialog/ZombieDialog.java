/*
 * Base for the purchase dialogs: it sets up an untitled, full-screen, centred, wrap-content window
 * dimmed behind at 0.8, and stops touches outside from cancelling it. It remembers the sku, so
 * pressing Back closes the dialog and reports the purchase as finished without reward. Subclasses
 * call this constructor first and then look up their views in the layout installed here.
 */
package sk.minotra.zombiesnguns.inapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import inlogic.android.app.InlogicMidletActivity;

import sk.minotra.zombiesnguns.MainCanvas;

public abstract class ZombieDialog extends Dialog {
	private Context context;
	private String sku;
	
	ZombieDialog(Context context, int theme, View layout, String sku) {
		super(context, theme);
		this.context = context;
		this.sku = sku;
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(layout);
        getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setGravity(Gravity.CENTER);
        // With outside touches ignored, the dialog's buttons and Back are the only ways to leave
        // it.
        this.setCanceledOnTouchOutside(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        // Width and height wrap the content, and dimAmount 0.8 darkens the game behind the dialog;
        // setAttributes then applies the edited copy.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount=0.8f;
        
        getWindow().setAttributes(lp);
        
	}
	
	/**
	 * Scales by the display density; for example, a 100x40 bitmap at density 1.5 becomes 150x60
	 * after rounding.
	 */
	public Bitmap scaleImage(Bitmap realImage, boolean filter) {
        // scale by the display density
        Resources r = InlogicMidletActivity.DEFAULT_ACTIVITY.getResources();
        float factor = r.getDisplayMetrics().density;
        
        int width = Math.round(realImage.getWidth() * factor);
        int height = Math.round(realImage.getHeight() * factor);
        
        return Bitmap.createScaledBitmap(realImage, width, height,  filter);
    }
	
	public Typeface getFont(){
		// Each call loads a new Typeface from assets, and ConfirmDialog alone calls this up to
		// four times.
		return Typeface.createFromAsset(context.getAssets(), "fonts/ariblk.ttf");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.cancel();
		// Sends the sku this dialog was created with; for the revive sku this makes the game
		// screen treat the player as having refused the revive.
		MainCanvas.getInstance().getPurchaseHandler().finishPurchase(sku, false);
	}
}
