/*
 * Builds and runs a modal purchase-offer dialog. The constructor loads the localized button labels
 * and derives spacing from the screen height. It then pre-renders the whole table (header, face
 * image, offer icon strip and price line) into one bitmap, computes screen-space rectangles for
 * the accept button and the close icon, and moves the shared selector onto the accept button. Each
 * frame, update advances the selector and paint blits the bitmap, then draws the button states and
 * the selector. A press followed by a release on the same control either starts a purchase or logs
 * a decline and sets destroyed.
 */
package sk.minotra.zombiesnguns;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.zombiesandguns.R;
import sk.minotra.zombiesnguns.fx.SoundManager;
import sk.minotra.zombiesnguns.graphics.Rendering2D;
import sk.minotra.zombiesnguns.util.Rectangle;
import sk.minotra.zombiesnguns.util.Tools;
import sk.minotra.zombiesnguns.util.tracking.Tracking;

public class SpecialOffer {

	public static final int TYPE_WEAPON = 0;
	public static final int TYPE_COINS = 1;
	public static final int TYPE_ALL_WEAPONS = 2;
	
	Image tableImg = null;
	int tableX = 0;
	int tableY = 0;
	/**
	 * One of the TYPE_ constants, or -1 until the constructor runs; it selects the face image,
	 * price key, icon layout and what accepting does.
	 */
	int type = -1;
	/**
	 * For TYPE_WEAPON this is a weapon index; on accept, 0 to 8 each map to a virtual good. For
	 * TYPE_COINS it is the coin amount shown after the plus sign.
	 */
	public int offerIdx = -1;
	
	Rectangle yesButton = null;
	Rectangle noButton = null;
	String plus = "+";
	char coinsOfferTxt[];
	int plusW;
	/**
	 * These English defaults stay in use when the localized lookup in the constructor throws.
	 */
	char yes[] = "YES".toCharArray();
	char no[] = "NO".toCharArray();
	
	public boolean destroyed = false;
	private Image cancelImg = null;
	
	/**
	 * The selector position from before the dialog opened, restored when the dialog is declined.
	 */
	int oldSelectorX = 0;
	int oldSelectorY = 0;
	Rectangle specialOfferAbsolute = null;
	
	MainCanvas mc;
	
	/** Top & Bottom offset*/
	int mainOffset;
	/** 2x Top & Bottom offset*/
	int mainOffset2x;
	/** 4x Top & Bottom offset*/
	int mainOffset4x;
	
	//constructor
	public SpecialOffer(int duration, int type, int idx){		
		
		// Both type and offerIdx must be set before generateSpecialOfferImage, which branches on
		// them.
		this.type = type;
		offerIdx = idx;
		
		mc = MainCanvas.getInstance();
		
		// Any failure in the text lookup is printed and the label arrays above are kept.
		try {
			yes = Resources.resTexts[0].getHashedString(5).toCharArray();
			no = Resources.resTexts[0].getHashedString(6).toCharArray();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// For example, a height of 480 gives offsets of 6, 12 and 24 pixels.
		mainOffset = MainCanvas.HEIGHT / 80; mainOffset2x = mainOffset * 2; mainOffset4x = mainOffset * 4;
		
		yesPressed = noPressed = false;
		
		// Images created during generation use ARGB_8888; the previous config is put back
		// afterwards so later images are unaffected.
		Bitmap.Config defConfig = Image.getImageConfig();
		Image.setImageConfig(Bitmap.Config.ARGB_8888);
		
		generateSpecialOfferImage(duration);
		
		Image.setImageConfig(defConfig);
	}
		
	/**
	 * Lays out the table in one pass. The widest of the price line, the icon strip and the button
	 * row fixes the content width, and the table is sized around it. It then draws into tableImg,
	 * centers the table on screen and derives the button rectangles in screen coordinates.
	 */
	private final void generateSpecialOfferImage(int duration){
		
		char special_offer[] = "SPECIAL OFFER!".toCharArray();
		String onlyFor = "ONLY FOR";
		try {
			if (type == TYPE_ALL_WEAPONS) {
				special_offer = Resources.resTexts[0].getHashedString("VIP_OFFER").toCharArray();
			} else
				special_offer = Resources.resTexts[0].getHashedString("SPECIAL_OFFER").toCharArray();
			
			onlyFor = Resources.resTexts[0].getHashedString("ONLY_FOR");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		int special_offerH = mc.mainFontBig.getHeight();
		// The header band is one big-font line plus eight offsets, e.g. 30 + 48 = 78 pixels at
		// offset 6.
		int special_offerAreaH = special_offerH + mainOffset4x * 2;
		
		String kstichImg = ""; 
		cancelImg = Resources.createImage(Resources.graphicsDisplayDir + "zrusit.png");

		switch (type) {
		case TYPE_WEAPON:
			kstichImg = "ksicht_3.png";
			break;
		case TYPE_COINS:
			kstichImg = "ksicht_hosteska.png";
			break;
		case TYPE_ALL_WEAPONS:
			kstichImg = "ksicht_3.png";
			break;
		}
		Image ksichtImg = Resources.createImage(Resources.graphicsDisplayDir + kstichImg);
		int ksichtW = ksichtImg.getWidth();
		int ksichtH = ksichtImg.getHeight();
		
		// This may still be null here; it is read again after image 174 is loaded below.
		Image offer_pretekajuca_batohImg = Resources.resImgs[174];
		int offer_pretekajuca_batohH = 0;
		
		// The price key follows type; weapon indices other than 3 to 8, and coin offers, keep the
		// default key.
		String skuString = "feature.special_offer";

		switch (type) {
		case TYPE_WEAPON:
			String skuId = "feature.special_offer";
			if(offerIdx == 3){
				skuId = "feature.special_offer.kolt";
			}else if(offerIdx == 4){
				skuId = "feature.special_offer.rumcajs";
			}else if(offerIdx == 5){
				skuId = "feature.special_offer.puska";
			}else if(offerIdx == 6){
				skuId = "feature.special_offer.rotacnak";
			}else if(offerIdx == 7){
				skuId = "feature.special_offer.dvojpistol";
			}else if(offerIdx == 8){
				skuId = "feature.special_offer.molotov";
			}
			
			skuString = skuId;
			
			break;

		case TYPE_COINS:
			skuString = "feature.special_offer";
			
			break;
		case TYPE_ALL_WEAPONS:
			skuString = "feature.special_offer.all_weapons";
			
			break;
		}
		
		char forPrize[] = (onlyFor + " " + MainCanvas.getInstance().getPriceOfVirtualGood(skuString)).toCharArray();
		
		// currency symbol is the last character of the price
		char currencySymbol[] = "$".toCharArray();
		try {
			// The last character of the price string is used as the currency symbol; if the lookup
			// or substring throws, "$" stays.
			currencySymbol = MainCanvas.getInstance().getPriceOfVirtualGood(skuString).substring(MainCanvas.getInstance().getPriceOfVirtualGood(skuString).length() - 1).toCharArray();
		} catch (Exception e) {
		}
		
		int forPrizesW = mc.mainFontBig.stringWidth(forPrize);
		int forPrizesH = mc.mainFontBig.getHeight();
		
		if(Resources.resImgs[174] == null){
			Resources.loadImage(174);
		}
		offer_pretekajuca_batohImg = Resources.resImgs[174];
		
		int extToLeftAreaW = 0;
		int extToLeftAreaH = 0;
		
		Image forPrizeIcon = null;
		plusW = mc.mainFontBig.stringWidth(plus.toCharArray());
		
		// Image 206 is loaded on demand because its size is needed in every layout branch.
		if(Resources.resImgs[206] == null){
			Resources.loadImage(206);
		}
		int motytlikW = Resources.resImgs[206].getWidth();
		int motytlikH = Resources.resImgs[206].getHeight();
		
		switch (type) {
		case TYPE_WEAPON:
			// The weapon strip is the weapon's max-upgrade image, then a gap, then three copies of
			// image 206 at the right edge, one image height above, at and below the middle. Its
			// height is at least three times image 206's height.
			Resources.loadImage(mc.shopController.getMaxUpgradeForWeapon(offerIdx).img_unlocked_idx);
			Image sprZbranImg = Resources.resImgs[mc.shopController.getMaxUpgradeForWeapon(offerIdx).img_unlocked_idx];
			extToLeftAreaH = sprZbranImg.getHeight();
			if (motytlikH * 3 > extToLeftAreaH) extToLeftAreaH = motytlikH * 3;
			extToLeftAreaW = sprZbranImg.getWidth() + mainOffset2x + motytlikW;
			
			forPrizeIcon = Image.createImage(extToLeftAreaW, extToLeftAreaH);
			
			Graphics icGrph = forPrizeIcon.getGraphics();
			
			icGrph.drawImage(sprZbranImg, 0, extToLeftAreaH / 2, 36);			
			
			for (int i = 0; i < 3; i++) {
				switch (i) {
				case 0:
					icGrph.drawImage(Resources.resImgs[206], extToLeftAreaW, (extToLeftAreaH / 2) - Resources.resImgsH[206], 40);
					break;
				case 1:
					icGrph.drawImage(Resources.resImgs[206], extToLeftAreaW, (extToLeftAreaH / 2), 40);
					break;
				case 2:
					icGrph.drawImage(Resources.resImgs[206], extToLeftAreaW, (extToLeftAreaH / 2) + Resources.resImgsH[206], 40);
					break;
				}
			}
			
			
			break;
        
		case TYPE_COINS:
			// The height grows to the font height if that is taller, but extToLeftAreaH2 is taken
			// from the image height first. For example, an image of 40 and a font of 50 give an
			// area 50 high with items placed at y 20.
			extToLeftAreaH = offer_pretekajuca_batohH = offer_pretekajuca_batohImg.getHeight();
			int extToLeftAreaH2 = extToLeftAreaH / 2;
			
			if (mc.mainFontBig.getHeight() > extToLeftAreaH) extToLeftAreaH = mc.mainFontBig.getHeight();
			
			coinsOfferTxt = Tools.addThousandsSeparator(offerIdx + "").toCharArray();
			
			// The width is the plus sign, a gap, the coin image, a gap and the formatted amount.
			extToLeftAreaW = plusW + mainOffset2x + offer_pretekajuca_batohImg.getWidth() + mainOffset2x + mc.mainFontBig.stringWidth(coinsOfferTxt);
			forPrizeIcon = Image.createImage(extToLeftAreaW, extToLeftAreaH);
			
			Graphics icGrph1 = forPrizeIcon.getGraphics();
			
			mc.mainFontBig.drawString(icGrph1, plus.toCharArray(), 0, extToLeftAreaH2, 36);
			
			icGrph1.drawImage(offer_pretekajuca_batohImg, plusW + mainOffset2x, extToLeftAreaH2, 36);			
			mc.mainFontBig.drawString(icGrph1, coinsOfferTxt, plusW + mainOffset2x + offer_pretekajuca_batohImg.getWidth() + mainOffset2x, extToLeftAreaH2, 36);
			
			break;
			
		case TYPE_ALL_WEAPONS:
			// ALL WEAPONS
			
			Resources.loadImage(318);
			// Same sizing as the weapon strip, but it draws only image 318 with no side images.
			Image sprZbranImg15 = Resources.resImgs[318];
			extToLeftAreaH = sprZbranImg15.getHeight();
			if (motytlikH * 3 > extToLeftAreaH) extToLeftAreaH = motytlikH * 3;
			extToLeftAreaW = sprZbranImg15.getWidth() + mainOffset2x + motytlikW;
			
			forPrizeIcon = Image.createImage(extToLeftAreaW, extToLeftAreaH);
			
			Graphics icGrph15 = forPrizeIcon.getGraphics();
			
			icGrph15.drawImage(sprZbranImg15, 0, extToLeftAreaH / 2, 36);			
			break;
		}

		int buttonH = mc.mainFont.getHeight() + mainOffset2x * 2;
		int okButtonW = mc.mainFont.stringWidth(yes) + mainOffset4x * 2;
		// Both button widths come from the yes label width plus eight offsets.
		int buttonW = mc.mainFont.stringWidth(yes) + mainOffset4x * 2;
		
		int areaBelowBtnsW = mainOffset4x + okButtonW + buttonW;
		
		// The content width is the largest of the three, e.g. price 200, strip 150 and buttons 180
		// give 200.
		int mainDialogW = forPrizesW;
		if (extToLeftAreaW > mainDialogW) mainDialogW = extToLeftAreaW;
		if (areaBelowBtnsW > mainDialogW) mainDialogW = areaBelowBtnsW;
		
		// Left margin, face, gap, content and two margins; with offset 6, a face of 100 and
		// content of 200, that is 24+100+24+200+48 = 396.
		int areaAboveBtnsLeftW = mainOffset4x + ksichtW + mainOffset4x + mainDialogW + mainOffset4x * 2;
		// The height stacks the top margin, the header band, the icon strip, the price line and
		// the button row with their gaps.
		int areaAboveBtnsLeftH = mainOffset4x + special_offerAreaH + extToLeftAreaH + mainOffset2x + forPrizesH + mainOffset2x + mainOffset2x + buttonH + mainOffset2x;
		
		int areaBelowBtnsLeftH = areaAboveBtnsLeftH - special_offerAreaH;
		int areaAboveBtnsLeftY = special_offerAreaH;
		// The face is placed at the vertical middle of the area below the header.
		int areaBelowBtnsLeftY = areaAboveBtnsLeftY + (areaBelowBtnsLeftH / 2);
		
		int areaAboveBtnsRightX = mainOffset4x + ksichtW + mainOffset4x;
		int areaAboveBtnsRightW = mainDialogW + mainOffset4x * 2;
		// The center of the content column; the icon, price line and accept button are all
		// centered on this x.
		int areaAboveBtnsRightCenterX = areaAboveBtnsRightX + (areaAboveBtnsRightW / 2);
		
		int tableW = areaAboveBtnsLeftW;
		int tableH = areaAboveBtnsLeftH;
		tableImg = Image.createImage(tableW, tableH);
		Graphics grph = tableImg.getGraphics();
				
		// A solid fill goes under the skin, which is painted next.
		grph.setColor(0x47331C);
		grph.fillRect(0, 0, tableW, tableH);
				
		Rectangle wholeBg = new Rectangle(0, 0, tableW, tableH);	
		Rectangle specialOfferAreaRect = new Rectangle(0, 0, tableW, special_offerAreaH);
		
		Rendering2D.paintImageFromSkin3HV(grph, Resources.resSprs[5], wholeBg);
		Rendering2D.paintImageFromSkin3HVNoBottom(grph, Resources.resSprs[13], specialOfferAreaRect);
		mc.mainFontBig.drawString(grph, special_offer, specialOfferAreaRect.getCenterX(), specialOfferAreaRect.getCenterY(), 96);
		// Three copies of image 206 flank each side of the header text, stepping outward by its
		// width.
		if(type == TYPE_ALL_WEAPONS) {
			for(int i = 0; i < 3; i++) {
				grph.drawImage(Resources.resImgs[206], specialOfferAreaRect.getCenterX() - mc.mainFontBig.stringWidth(special_offer) / 2 - mainOffset2x - Resources.resImgsW[206] * i, specialOfferAreaRect.getCenterY(), 40);
			}
			for(int i = 0; i < 3; i++) {
				grph.drawImage(Resources.resImgs[206], specialOfferAreaRect.getCenterX() + mc.mainFontBig.stringWidth(special_offer) / 2 + mainOffset2x + Resources.resImgsW[206] * i, specialOfferAreaRect.getCenterY(), 36);
			}
		}

		grph.drawImage(ksichtImg, mainOffset4x, areaBelowBtnsLeftY, 36);
		grph.drawImage(forPrizeIcon, areaAboveBtnsRightCenterX, areaAboveBtnsLeftY + mainOffset4x, 80);
		mc.mainFontBig.drawString(grph, forPrize, areaAboveBtnsRightCenterX, mainOffset4x + areaAboveBtnsLeftY + forPrizeIcon.getHeight() + mainOffset4x, 80);
		// The currency symbol is redrawn in the smaller font one line below the price text, one
		// space width in from its right end.
		mc.mainFont.drawString(grph, currencySymbol, forPrizesW / 2 + areaAboveBtnsRightCenterX - mc.mainFontBig.stringWidth(" ".toCharArray()), mainOffset4x + areaAboveBtnsLeftY + forPrizeIcon.getHeight() + mainOffset4x + mc.mainFontBig.getHeight(), 66);
		
		// This must agree with paint, which draws tableImg at (WIDTH2, HEIGHT2), because the
		// button rectangles below are in screen coordinates.
		tableX = MainCanvas.WIDTH2 - tableW / 2;
		tableY = MainCanvas.HEIGHT2 - tableH / 2;

		specialOfferAbsolute = new Rectangle(specialOfferAreaRect, tableX, tableY);
		
		// The accept button is centered under the content column, one offset above the table
		// bottom.
		yesButton = new Rectangle(tableX + areaAboveBtnsRightCenterX - okButtonW / 2, tableY + tableH - mainOffset2x - buttonH, buttonW, buttonH);
		// The close hit area is twice the cancel image in each direction and sits at the top-right
		// corner, reaching half the image height above the table.
		noButton = new Rectangle(tableX + tableW - mainOffset2x - cancelImg.getWidth() * 2 + cancelImg.getWidth() / 4, tableY + mainOffset2x - cancelImg.getHeight() / 2, cancelImg.getWidth() * 2, cancelImg.getHeight() * 2);
		
		//--- Save previous selector's position
		oldSelectorX = MainCanvas.selector.x;
		oldSelectorY = MainCanvas.selector.y;
		
		Rectangle selectorTarget;
		// The target is offset by -DIVIDER_VALID_X because paint translates by +DIVIDER_VALID_X
		// before drawing the selector, so it lands on the button.
		selectorTarget = new Rectangle(yesButton, -MainCanvas.DIVIDER_VALID_X, 0);
		
		selectorTarget.setIdlePosition(selectorTarget.x, selectorTarget.y);
		MainCanvas.selector.moveOnDDAto(selectorTarget);
	}
	
	/**
	 * Only the shared selector animates; the table itself is static.
	 */
	public void update() {
		MainCanvas.selector.update();
	}

	/**
	 * The accept button uses the other skin while pressed, and the selector is drawn last so it
	 * sits on top.
	 */
	public void paint(Graphics g) {
		if (tableImg != null) {
			g.drawImage(tableImg, MainCanvas.WIDTH2, MainCanvas.HEIGHT2, 96);
			
			if(yesPressed){
				Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], yesButton);
			}else{
				Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[13], yesButton);
			}
			
			mc.mainFont.drawString(g, yes, yesButton.getCenterX(), yesButton.getCenterY(), 96);
			noButton.drawImageInCenter(g, cancelImg);
		}
		
		g.translate(MainCanvas.DIVIDER_VALID_X, 0);
		MainCanvas.selector.paint(g);
		g.translate(-MainCanvas.DIVIDER_VALID_X, 0);
	}
	
	/**
	 * After this call, paint skips the table and the pointer handlers ignore input, because both
	 * check tableImg or yesButton for null.
	 */
	public void destroyStuff(){
		tableImg = null;
		yesButton = null;
		noButton = null;
	}
	
	boolean yesPressed = false;
	boolean noPressed = false;
	
	/**
	 * A press only arms a flag; the action fires on release.
	 */
	void pointerPressed(int x, int y, int ID) {
		if(destroyed == false){
			if (yesButton != null){
				if (yesButton.contains(x, y)){
					
					yesPressed = true;
					MainCanvas.selector.push();
				}else if (noButton.contains(x, y)){
					
					noPressed = true;
				}
			}
		}
	}
	
	void pointerReleased(int x, int y, int ID, int cnt){
		// Once destroyed, a release only releases the selector push.
		if(destroyed){
			MainCanvas.selector.unPush();
		}else{
			if (yesButton != null) {
				// It needs both a press and a release on the button, so a drag that starts
				// elsewhere does not buy.
				if (yesButton.contains(x, y) && yesPressed) {
					MainCanvas.selector.unPush();
					
					SoundManager.playSfx(R.raw.dialog2);
					
					if(type == TYPE_WEAPON){
						Tracking.trackSpecialOfferPurchases(offerIdx, "true");
						// Maps the weapon index to its virtual good; an index outside 0 to 8 buys
						// nothing.
						switch(offerIdx){
						case 0:
							mc.buyVirtualGood("feature.special_offer.palica");
							break;
						case 1:
							mc.buyVirtualGood("feature.special_offer.kaktus");
							break;
						case 2:
							mc.buyVirtualGood("feature.special_offer.sekera");
							break;
						case 3:
							mc.buyVirtualGood("feature.special_offer.kolt");
							break;
						case 4:
							mc.buyVirtualGood("feature.special_offer.rumcajs");
							break;
						case 5:
							mc.buyVirtualGood("feature.special_offer.puska");
							break;
						case 6:
							mc.buyVirtualGood("feature.special_offer.rotacnak");
							break;
						case 7:
							mc.buyVirtualGood("feature.special_offer.dvojpistol");
							break;
						case 8:
							mc.buyVirtualGood("feature.special_offer.molotov");
							break;
						}
					}else if(type == TYPE_ALL_WEAPONS) {
						Tracking.trackSpecialOfferPurchases(999, "true");
						mc.buyVirtualGood("feature.special_offer.all_weapons");
					}
				} else if(noButton.contains(x, y) && noPressed){
					Tracking.trackSpecialOfferPurchases(offerIdx, "false");
					SoundManager.playSfx(R.raw.dialog1);
					MainCanvas.selector.moveOnDDAto(oldSelectorX, oldSelectorY);
					destroyed = true;
				}
			}
				
			// The flags are cleared on every release, so each action needs a fresh press.
			yesPressed = noPressed = false;
		}
	}
	
	/**
	 * This only sets the flag; tableImg and the button rectangles are kept.
	 */
	public void destroy(){
		destroyed = true;
	}
}
