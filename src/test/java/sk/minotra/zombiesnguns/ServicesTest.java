/*
 * Tests the in-app dialogs and the ad views through a started game. The dialog test walks
 * DialogType.values() and looks up its expected buttons by ordinal, so the button table must
 * follow the enum's order. It sets a special offer and the purchasing flag before it starts and
 * expects the back key to end both.
 */
package sk.minotra.zombiesnguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import sk.minotra.zombiesandguns.R;
import sk.minotra.zombiesnguns.inapp.dialog.DialogFactory;
import sk.minotra.zombiesnguns.inapp.dialog.DialogType;

/** Purchase dialogs and ads, from the running game. */
@RunWith(GameTestRunner.class)
public class ServicesTest
{
	@Test
	public void purchaseDialogsShowTheirViewsAndTheBackKeyDropsTheOffer()
	{
		GameDriver game = GameDriver.start();
		assertTrue(game.toMenu());
		MainCanvas.specialOffer = new SpecialOffer(10, SpecialOffer.TYPE_WEAPON, 3);
		SpecialOffer offer = MainCanvas.specialOffer;
		MainCanvas.purchasing = true;
		List<Integer> clicked = new ArrayList<>();
		// Every dialog's message and buttons must use this asset font.
		Typeface font = Typeface.createFromAsset(game.activity.getAssets(), "fonts/ariblk.ttf");
		// Per DialogType, in order: each shown button's id and label.
		Object[][] buttons = { { R.id.btn_left, "BACK" },
				{ R.id.btn_terms, "TERMS AND CONDITIONS", R.id.btn_cancel, "CANCEL", R.id.btn_confirm, "CONFIRM" },
				{ R.id.btn_cancel, "CANCEL", R.id.btn_confirm, "CONFIRM" }, { R.id.btn_cancel, "CANCEL" },
				{ R.id.btn_right, "ENTER" }, { R.id.btn_left, "BACK", R.id.btn_right, "ENTER CODE" } };
		for (DialogType type : DialogType.values())
		{
			// The listener records each clicked view's id, so clicks must arrive in the table's
			// order.
			DialogFactory.showDialog(type, "Buy " + type, "feature.special_offer.kolt", v -> clicked.add(v.getId()));
			game.run(50);
			Dialog d = DialogFactory.getDialog();
			assertTrue(d.isShowing());
			TextView message = d.findViewById(R.id.tv_message);
			assertEquals("Buy " + type, message.getText().toString());
			assertEquals(font, message.getTypeface());
			clicked.clear();
			List<Integer> shown = new ArrayList<>();
			for (int i = 0; i < buttons[type.ordinal()].length; i += 2)
			{
				TextView b = d.findViewById((Integer) buttons[type.ordinal()][i]);
				assertEquals(buttons[type.ordinal()][i + 1], b.getText().toString());
				assertEquals(font, b.getTypeface());
				b.performClick();
				shown.add(b.getId());
			}
			// Every listed button reached the listener, in order, with its own id.
			assertEquals(shown, clicked);
			if (type == DialogType.RESULT_ONEBTN)
			{
				// The one-button result hides btn_right.
				assertEquals(View.GONE, d.findViewById(R.id.btn_right).getVisibility());
			}
			if (type == DialogType.CODE_UNLOCK)
			{
				((EditText) d.findViewById(R.id.et_code)).setText("ZOMBIE42");
				assertEquals("ZOMBIE42", DialogFactory.getInsertedUnlockCode());
			}
			// Down and up are both sent, as a real back press would send them.
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertFalse(d.isShowing());
		}
		// Back on the dialogs cleared the purchasing flag and destroyed the offer.
		assertFalse(MainCanvas.purchasing);
		assertTrue(offer.destroyed);
	}

	@Test
	public void bannerFollowsTheScreensAndTheInterstitialReturnsToTheGame()
	{
		GameDriver game = GameDriver.start();
		assertTrue(game.toMenu());
		MainCanvas mc = X.mainCanvas;
		// The view with id 150679 is the AdView, as SlipsTest checks; its parent is the banner
		// layout, hidden in the menu.
		View banner = (View) game.activity.findViewById(150679).getParent();
		assertEquals(View.GONE, banner.getVisibility());
		InterstitialAd interstitial = mc.adMobFull.interstitial;
		assertTrue(interstitial.isLoaded());

		game.tap(GameDriver.menu().menuItems[2]);
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_GAME));
		ScreenGame sg = ScreenGame.getInstance();
		// A tap on the centre starts play, and the banner shows while playing.
		game.tap(400, 240);
		assertEquals(ScreenGame.MODE_PLAYING, sg.mode);
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Advances the game 100 ms per update until it leaves MODE_PLAYING. After back, the mode
		// must be MODE_LOST.
		while (sg.mode == ScreenGame.MODE_PLAYING)
		{
			sg.update(100);
		}
		game.back();
		assertEquals(ScreenGame.MODE_LOST, sg.mode);
		assertTrue(game.waitFor(sg.panel::animationEnded, 20000));
		// Tapping the loss panel returns to the menu, where the banner is hidden again.
		game.tap(400, 240);
		assertTrue(game.waitForScreen(MainCanvas.SCREEN_MENU_EQUIP));
		assertEquals(View.GONE, banner.getVisibility());
		// Shown and closed: the closed one is replaced by a fresh interstitial, and the loop goes on.
		assertNotSame(interstitial, mc.adMobFull.interstitial);
		assertTrue(game.waitFor(() -> !AdMob.returningFromAdMob, 5000));
	}
}
