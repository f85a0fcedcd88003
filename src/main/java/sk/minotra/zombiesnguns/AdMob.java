/*
 * Shows Google Mobile Ads over the game activity. It uses either a smart banner inside a vertical
 * layout added on top of the content view, or an interstitial. The instance is its own ad
 * listener, so load results come back into onAdLoaded and onAdFailedToLoad. showAd and hideAd set
 * the shared shouldShow flag, and if an ad finishes loading while it is set, onAdLoaded shows it,
 * so a show request made before loading finishes is not lost. View work is posted to the UI thread
 * of InlogicMidletActivity.DEFAULT_ACTIVITY, which must be set before construction.
 */
package sk.minotra.zombiesnguns;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import inlogic.android.app.InlogicMidletActivity;

import sk.minotra.zombiesnguns.inapp.GameConfig;

public class AdMob extends AdListener {
	
	/**
	 * Ad unit id, kept so onAdClosed can build a replacement interstitial.
	 */
	String publisherID = null;
	
	/**
	 * == ADMOB SUPPORT == 
	 */
		private static final int BANNER = 0;
		private static final int FULL = 2;
		
		private LinearLayout  adOwnLayout;
		private AdView adOwnView;
		
		public InterstitialAd interstitial;
		
		/**
		 * Defaults to 0, which equals BANNER, so any non-null size other than AdSize.BANNER also
		 * takes the banner path.
		 */
		private int adSizeType;

		private boolean loaded = true;

		/**
		 * Static; set when an interstitial is closed so other code can react to coming back from
		 * the ad. Nothing in this class clears it.
		 */
		public static boolean returningFromAdMob = false;
		
		/**
		 * Reported by isVisible; set by the load callbacks, not by actually showing or hiding the
		 * view.
		 */
		private boolean isShown;

		int height = 0;

		boolean interstitialIsShowed = false;
		
		public boolean isVisible()
		{
			return isShown;
		}
		
		/**
		 * A null adSize selects an interstitial; any other size builds a banner view.
		 */
		public AdMob(Activity act, AdSize adSize, String publisherID) {
			if(adSize == AdSize.BANNER)
			{
				adSizeType = BANNER;
			}
			else if(adSize == null)
			{
				adSizeType = FULL;
			}
			initAdMob(act, adSize, publisherID);
		}

		
		public void initAdMob(final Activity act, AdSize adSize, final String publisherID)
		{
			tr("initAdMob() " + publisherID);
			this.publisherID = publisherID;
			// The banner is always requested as SMART_BANNER whatever size was passed. The layout
			// starts GONE and loads in the background until showAd or onAdLoaded makes it visible.
			if(adSize != null)
			{
				InlogicMidletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {

					public void run()
					{
						try
						{
							adOwnLayout = new LinearLayout(InlogicMidletActivity.DEFAULT_ACTIVITY);
							adOwnLayout.setOrientation(LinearLayout.VERTICAL);
			
							tr("findViewById 1");
							adOwnView = new AdView(InlogicMidletActivity.DEFAULT_ACTIVITY);
							adOwnView.setAdListener(getAdMob());
							
							tr("findViewById 2: " + adOwnView);
							
							adOwnView.setAdSize(AdSize.SMART_BANNER);
							adOwnView.setAdUnitId(publisherID);
							
							adOwnLayout.addView(adOwnView);
							LinearLayout.LayoutParams windowParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.FILL_PARENT
							);
							InlogicMidletActivity.DEFAULT_ACTIVITY.addContentView(adOwnLayout, windowParams);
							
							adOwnView.loadAd(getBannerAdRequest());
							// Hidden right after the load starts, so the banner only appears once
							// showAd or onAdLoaded asks for it.
							adOwnLayout.setVisibility(View.GONE);
						}
						catch (Exception e)
						{
							tr("initAdMob exception: " + e);
						}
					}
				});
				
			}
			else
			{
				InlogicMidletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {

					public void run()
					{
						interstitialIsShowed = false;
						interstitial = new InterstitialAd(act);
						interstitial.setAdUnitId(publisherID);
						interstitial.loadAd(getFullAdRequest());
						interstitial.setAdListener(getAdMob());
					}
					
				});
			}
		}

		public AdMob getAdMob() {
			return this;
		}
		public void startCache() {
			tr("startCache()");
			// Nothing to reload when ads are turned off or the banner view was never created.
			if ((adSizeType == BANNER && adOwnView == null) || !MainCanvas.shouldShowAdMob()) {
				return;
			}
			if (adSizeType == BANNER) {
				InlogicMidletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
		
					public void run()
					{
						// Gives the banner a fixed view id before requesting a fresh ad.
						adOwnView.setId(150679);
						adOwnView.loadAd(getBannerAdRequest());
					}
				});
			} else if (adSizeType == FULL) {
				InlogicMidletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
		
					public void run()
					{
						interstitial.loadAd(getFullAdRequest());
						interstitial.setAdListener(getAdMob());
					}
				});
			}
			
		}
		private AdRequest getFullAdRequest()
		{
			return new AdRequest.Builder().build();
		}
		private AdRequest getBannerAdRequest()
		{
			return new AdRequest.Builder().build();
		}
		/**
		 * Converts 50 dp to pixels with the display density, e.g. density 2.0 gives 100 px and
		 * density 1.5 gives 75 px.
		 */
		public int getBannerHeight()
		{
			return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, InlogicMidletActivity.DEFAULT_ACTIVITY.getResources().getDisplayMetrics()));
		}
		
		/**
		 * Shows the just-loaded ad only if showAd asked for it earlier. An interstitial is shown
		 * once and clears shouldShow, while a banner request stays pending.
		 */
		@Override
		public void onAdLoaded() {
			tr("onAdLoaded() - IN");
			try {
				if(MainCanvas.shouldShowAdMob())
				{
					if(adSizeType == FULL)
					{
						loaded = true;
						// tu dame show
						tr("    adSizeType == FULL");
						if(shouldShow)
						{
							try {
								InlogicMidletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
									public void run() {
										if (interstitial.isLoaded()) {
											tr("    interstitial.isReady() == TRUE");
											if (loaded) {
												tr("    adSizeType == FULL");
												interstitialIsShowed = true;
												interstitial.show();
												shouldShow = false;
											} else {
												tr("    adSizeType == FULL NOT LOADED");
											}
										} else {
											tr("    interstitial.isReady() == FALSE");
										}
									}
								});
							} catch (Exception eee) {
								tr("wat3: " + eee.toString());
								eee.printStackTrace();
							}
						}
					}
					else
					{
						if(adSizeType == BANNER)
						{
							loaded = true;
						}
						if(shouldShow)
						{
							if(adSizeType == BANNER)
							{
								// During gameplay the banner appears only in playing mode with
								// in-game ads enabled, passing the in-game y offset; other screens
								// pass offset 0.
								if(MainCanvas.activeScreenType == MainCanvas.SCREEN_GAME)
								{			
									ScreenGame sg = (ScreenGame) MainCanvas.screens[MainCanvas.SCREEN_GAME];
									if(sg != null && sg.mode == ScreenGame.MODE_PLAYING && GameConfig.ADMOB_IN_GAME)
									{
										showAdInWM(0, MainCanvas.adMobInGameYoffset);
									}
								}
								else
								{
									showAdInWM(0, 0);
								}
							}
						}
					}
				}
				
				// Set whenever the callback finishes without an exception, even if ads are
				// disabled or nothing was made visible.
				isShown = true;
			} catch (Exception e) {
				tr("    exception: " + e);
				isShown = false;
			}
			tr("onReceiveAd() - OUT");
		}
		/**
		 * Only switches the layout to visible; its placement comes from how initAdMob added it to
		 * the content view.
		 */
		private void showAdInWM(int xOffset, int yOffset) {
			tr("showAdInWM() - IN");
			InlogicMidletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tr("showAdInWM() - RUN IN");
					adOwnLayout.setVisibility(View.VISIBLE);
					
				}
			});
		}
		/**
		 * Removal from the parent is posted to the UI thread, while the AdView itself is destroyed
		 * at once on the calling thread.
		 */
		public void destroy() {
			
			InlogicMidletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (adOwnLayout != null && adOwnLayout.getParent() != null)
						((ViewGroup) adOwnLayout.getParent()).removeView(adOwnLayout);
				}
			});
			if (adOwnView != null)
				adOwnView.destroy();
		}
		
		private void hideAdInWM()
		{
			if(adSizeType == BANNER)
			{
				InlogicMidletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adOwnLayout.setVisibility(View.GONE);
					}
				});
				
			}
		}
		
		/**
		 * Pending show request; it lasts until hideAd runs or an interstitial is displayed, so a
		 * later onAdLoaded can act on it.
		 */
		boolean shouldShow = false;
		/**
		 * When ads are disabled the pending request is cleared and nothing is shown. A banner
		 * becomes visible straight away even if its ad hasn't arrived yet. An interstitial shows
		 * only if already loaded; otherwise onAdLoaded shows it later.
		 */
		public void showAd(int xOffset, int yOffset)
		{
			tr("showAd() - IN");
			if (!MainCanvas.shouldShowAdMob()) {
				shouldShow = false;
				tr ("showAd() - OUT");
				return;
			}
			
			tr("    showAd 2");
			shouldShow = true;
			if(adOwnView != null)
			{
				if(adSizeType == BANNER)
				{
					showAdInWM(xOffset, yOffset);
				}
			}
			if(adSizeType == FULL)
			{
				try {
					InlogicMidletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
						public void run() {
							if (interstitial.isLoaded()) {
								tr("    interstitial.isReady() == TRUE");
								if (loaded) {
									tr("    adSizeType == FULL");
									interstitialIsShowed = true;
									interstitial.show();
									shouldShow = false;
								} else {
									tr("    adSizeType == FULL NOT LOADED");
								}
							} else {
								tr("    interstitial.isReady() == FALSE");
							}
						}
					});
				} catch (Exception eee) {
					tr("wat3: " + eee.toString());
					eee.printStackTrace();
				}
				
			}
			
			tr("showAd() - OUT");
		}
		public void hideAd()
		{
			try
			{
				// Clearing the flag first stops a later onAdLoaded from showing the ad again.
				shouldShow = false;
				if(adOwnView != null)
				{
					if(adSizeType == BANNER)
					{
						hideAdInWM();
					}
				}
			}
			catch (Exception e)
			{
				
			}
			
		}

		/**
		 * Both branches only mark the ad as not shown; no reload is started here.
		 */
		@Override
		public void onAdFailedToLoad(int errorCode) {
			tr("onFailedToReceiveAd() - IN");

			if(adSizeType == FULL)
			{
				isShown = false;
				
			}
			else
			{
				String message = "empty";
				try {
					message = "onFailedToReceiveAd " + errorCode;
				} catch (Exception ee) {

				}

				try {
					isShown = false;
				} catch (Exception eee) {
					tr("error msg: " + message);
					tr("onFailedToReceiveAd e: " + eee);
				}
				tr("onFailedToReceiveAd() - OUT");
			}
		}
		
		@Override
		public void onAdOpened()
		{
			tr("onAdOpened()");
			return;
		}

		@Override
		public void onAdClosed()
		{
			tr("onAdClosed()");
			// A closed interstitial is replaced by a new instance that starts loading at once, so
			// the next showAd has one ready.
			if(adSizeType == FULL)
			{				
				interstitial = null;
				System.gc();
				interstitial = new InterstitialAd(InlogicMidletActivity.DEFAULT_ACTIVITY);
				interstitial.setAdUnitId(publisherID);
				interstitial.loadAd(getFullAdRequest());
				interstitial.setAdListener(getAdMob());
				returningFromAdMob = true;
				interstitialIsShowed = false;
				
			}
			return;
			
		}

		@Override
		public void onAdLeftApplication()
		{
		}

		/**
		 * Debug logging to standard output with an [ADMOB] prefix.
		 */
		private void tr(String tx)
		{
			System.out.println("[ADMOB] " + tx);
		}
		
		
		/**
		 * == ADMOB SUPPORT == 
		 */
		
}
