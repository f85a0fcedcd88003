/*
 * Shows the coin-package shop in two sections: on the left a vendor picture and an info or message
 * window, and on the right, drawn shifted by MainCanvas.DIVIDER_VALID_X, up to three purchasable
 * packages. beforeShow lays everything out and loads resources. fillPremiumItems builds the
 * packages either there or later from inventoryWasFilled, and until the inventory is filled the
 * screen stays in MODE_SYNCHRONIZING. A message queued through forcedText puts the screen in
 * MODE_TEXTUAL, where keys or the OK button step through the messages. Modes requested through
 * setMode are applied by update only after paint has seen them pending, and exiting completes in
 * update once the back button has slid out.
 */
package sk.minotra.zombiesnguns;

import android.annotation.SuppressLint;

import com.google.android.gms.analytics.HitBuilders;

import inlogic.android.app.InlogicMidletActivity;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.zombiesandguns.R;
import sk.minotra.zombiesnguns.fx.SoundManager;
import sk.minotra.zombiesnguns.graphics.GFont;
import sk.minotra.zombiesnguns.graphics.Rendering2D;
import sk.minotra.zombiesnguns.screen.IScreen;
import sk.minotra.zombiesnguns.text.PreparedText;
import sk.minotra.zombiesnguns.util.Keys;
import sk.minotra.zombiesnguns.util.Rectangle;
import sk.minotra.zombiesnguns.util.Tools;

/**
 * Implements the screen lifecycle and input callbacks, and TimerDelegate so that fireTimer can
 * rearm the vendor timer every cycle.
 */
public class ScreenPremium implements IScreen, TimerDelegate {

  
  /**
   * Recomputed in beforeShow as the right width minus four mainOffsets and the font height plus
   * four mainOffsets; inventoryWasFilled computes local copies with the same formulas.
   */
  public static int packageW = 0;
  public static int packageH = 0;
  /**
   * A one-shot message: initTextualData moves it into textualData and clears it, so a value set
   * before the screen shows makes the next beforeShow open in MODE_TEXTUAL.
   */
  public static String forcedText = null;

  /**
   * NORMAL lets packages be chosen; TEXTUAL replaces the info window with the queued message and
   * an OK button; SYNCHRONIZING is used while the inventory is not filled and shows progress or
   * failure text depending on MainCanvas.isConnected.
   */
  private static final int MODE_NORMAL = 0;
  private static final int MODE_TEXTUAL = 1;
  private static final int MODE_SYNCHRONIZING = 2;

  int mode = MODE_NORMAL;
  /**
   * Spacing unit for all layout, HEIGHT_R / 80, e.g. 480 px gives 6.
   */
  int mainOffset = 0;

  Rectangle[] menuSoftKeyItems = new Rectangle[1];

  /**
   * 0 draws the back button with sprite 1 instead of sprite 0; -1 means not highlighted.
   */
  private int pushedSoftItem = -1;
  /**
   * Index of the selected package, -1 while none; keyReleased does not attempt a purchase while it
   * is negative.
   */
  private int selectedItem = -1;

  MainCanvas mc;

  /**
   * Set when the back key starts the exit animations; update switches screens once the back
   * button's animation has ended.
   */
  boolean endingAnimation = false;

  Vector<PreparedText> pt = new Vector<PreparedText>(3);

  /**
   * Holds two entries per package: the virtual-good id string at index 2*i and its Rectangle at
   * 2*i+1. prices, amounts, pt and additionalTextAreas hold one entry per package in the same
   * order.
   */
  Vector rectangles = new Vector(3*2);
  Vector prices = new Vector(3);
  Vector amounts = new Vector(3);
  /**
   * Number of packages, rectangles.size() / 2; stays 0 until fillPremiumItems runs, so every
   * package loop does nothing before then.
   */
  int rectangleLen = 0;

  char[] screenChar;

  Vector<Rectangle> additionalTextAreas = new Vector<Rectangle>(3);
  
  char[] plusSign = "+ ".toCharArray();

  /**
   * Runs 3000 ms cycles, rearmed in fireTimer; paint uses its elapsedTime to decide when image 212
   * is drawn over the vendor.
   */
  Timer ociTimer = null;
  
  /**
   * Lets the vendor greeting play at most once per show, after the vendor has slid in.
   */
  boolean vendorSfxPlay = true;
  
  int WIDTH_L=0, HEIGHT_L=0, WIDTH2_L=0, HEIGHT2_L=0;
  int WIDTH_R=0, HEIGHT_R=0, WIDTH2_R=0, HEIGHT2_R=0;

  Rectangle shopTitleBackground = null;
  Rectangle itemsBackground = null;
  int itemsAreaY = 0;

  public int fromScreen = -1;

  private char[] okText;

  private Rectangle vendorImageArea = null;
  Rectangle vendorBackground = null;
  int imgVendorIdx = 0;
  int vendorEyesOffsetX = 0;
  int vendorEyesOffsetY = 0;
  
  Image savePercentageSmallImage = null;
  Image savePercentageBigImage = null;

  /**
   * Discount labels for packages 3 and 2; null when price parsing failed, in which case paint
   * leaves out that badge.
   */
  char[] discountBigCharArr = "".toCharArray();
  char[] discountSmallCharArr = "".toCharArray();

  private char[] coinsTextChar;
  int coinsW;

  private Rectangle podkladMince = null;
  PreparedText premiumContentIsSynchronizing = null;
  PreparedText premiumContentFailed = null;

  long modeDelay;
  /**
   * -1 means nothing pending; while this or screenToSet is set, update and paint skip their normal
   * work and only run the handshake that applies the mode.
   */
  int modeToSet = -1;
  int screenToSet = -1;
  Object paramToSet = null;
  
  
  private int spaceCharWidth;
  /**
   * Set by a touch on the OK button so that it is drawn with the pushed skin; prepareTexts clears
   * it for each new message.
   */
  private boolean textualButtonPushed = false;

  private Rectangle textualWindow = null;
  private Rectangle textualWindowText = null;
  private Rectangle textualOkButton = null;

  /**
   * Queue of messages for MODE_TEXTUAL; only the head element is shown.
   */
  private Vector textualData = new Vector(0, 1);

  private PreparedText textPT = null;

  private int upgradeButtonH = 0;

  private int infoWindowX = 0;
  private int infoWindowY = 0;
  private int infoWindowH = 0;
  private int infoWindowW = 0;

  private Rectangle infoWindow = null;
  private Rectangle infoWindowTextArea = null;

  private PreparedText infoWindowText;
  
  int scoreTmpY = 0;
  Rectangle tmpRect = null;
  int plusSignW;
  
  /**
   * Handshake flag: paint sets it when it sees a pending change, and update applies modeToSet only
   * after that, so the switch lands between two frames.
   */
  private boolean paintAfterSetDone = false;
  
  GFont discountBigFont;
  GFont discountSmallFont;

  public ScreenPremium(MainCanvas mainCanvas) {
    this.mc = mainCanvas;
  }

  /**
   * Before the method runs, pending deferral state from an earlier show is cleared. Layout is then
   * computed from the canvas sizes and each element is set to slide in from off-screen, with the
   * packages built only if the inventory is already filled. Finally the starting mode is chosen.
   */
  @SuppressLint("UseValueOf")
  @Override
  public void beforeShow(int fromScreen, int canvasLW, int canvasLH, int canvasRW, int canvasRH) {
    // The analytics screen view is reported only when a tracker exists.
    if(InlogicMidletActivity.gaTracker!=null){
      InlogicMidletActivity.gaTracker.setScreenName("Coins");
      InlogicMidletActivity.gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    
    
    this.fromScreen = fromScreen;                 
    
    // Halves are taken by shifting right, e.g. 801 >> 1 = 400.
    WIDTH_L = canvasLW; 
    HEIGHT_L = canvasLH;
    WIDTH2_L = canvasLW >> 1;
    HEIGHT2_L = canvasLH >> 1;
    WIDTH_R = canvasRW; 
    HEIGHT_R = canvasRH;
    WIDTH2_R = canvasRW >> 1;
    HEIGHT2_R = canvasRH >> 1;

    // Clears the screen-switch and handshake state left from a previous show.
    paintAfterSetDone = false;
    screenToSet = -1;
    paramToSet = null;
    
    mc.checkConnection();

    // If an earlier fill attempt ended without an inventory, the tried flag is cleared and init is
    // called again so the store is queried anew.
    if (!MainCanvas.getInstance().getPurchaseHandler().isInventoryFilled() && MainCanvas.getInstance().getPurchaseHandler().isInventoryTriedToFill()) {
      MainCanvas.getInstance().getPurchaseHandler().setInventoryTriedToFill(false);
      MainCanvas.getInstance().getPurchaseHandler().init();
    }

    // Offsets for image 212 exist for two resolutions only; other sizes keep whatever values the
    // fields already hold (0 on first show).
    if (MainCanvas.WIDTH == 800 && MainCanvas.HEIGHT == 480) {
      vendorEyesOffsetX = 54;
      vendorEyesOffsetY = 42;
    } else if (MainCanvas.WIDTH == 640 && MainCanvas.HEIGHT == 360) {
      vendorEyesOffsetX = 37;
      vendorEyesOffsetY = 30;
    }


    mainOffset = HEIGHT_R / 80;


    imgVendorIdx = 216;


    // Image 174 is drawn beside every package amount and beside the coin total.
    Resources.loadImages(new int[]{68, 174, imgVendorIdx, 212, 313});
    Resources.loadSprites(
      new int[]{0, 1, 5, 13, 22, 21, 17});
    Resources.loadGFonts(new int[]{7, 8});

    discountBigFont = Resources.resGFonts[7];
    discountSmallFont = Resources.resGFonts[8];

    // The badge images are loaded directly rather than by index, so afterHide recycles them
    // separately.
    savePercentageSmallImage = Resources.createImage(Resources.graphicsDisplayDir + "papier_01.png");
    savePercentageBigImage = Resources.createImage(Resources.graphicsDisplayDir + "papier_02.png");

    plusSignW = mc.mainFont.stringWidth(plusSign);
    coinsW = Resources.resImgsW[174];

    MainCanvas.moveBgDividerToY(-MainCanvas.bgDividerH);
    MainCanvas.lockTitleOnDivider = false;
    MainCanvas.moveTitleOut();

    // These fallbacks stay in use if a lookup throws; screenChar is assigned first, so a failure
    // there leaves both fallbacks in place.
    String synchronizingText = "SYNCHRONIZING";
    String errorText = "ERROR";
    
    try {
      screenChar = Resources.resTexts[0].getHashedString("PREMIUM_TITLE").toCharArray();
      synchronizingText = Resources.resTexts[0].getHashedString("SYNCHRONIZING_PREMIUM");
      errorText = Resources.resTexts[0].getHashedString("SYNCHRONIZING_PREMIUM_FAIL");
      
    } catch (Throwable e) {
      e.printStackTrace();
    }

    premiumContentIsSynchronizing = new PreparedText(mc.mainFont);
    premiumContentFailed = new PreparedText(mc.mainFont);
    

    // The title bar takes 1000/1426 of the right width and is centred, e.g. 1426 px gives 1000 px.
    int shopTitleBackgroundW = WIDTH_R * 1000 / 1426;
    shopTitleBackground = new Rectangle(WIDTH2_R - (shopTitleBackgroundW >> 1), 0, shopTitleBackgroundW, (mc.mainFont.getHeight() + mainOffset * 4));
    shopTitleBackground.setIdlePosition(shopTitleBackground.x, shopTitleBackground.y);

    // Packages start below the title with one mainOffset and one divider line of gap; the
    // background reaches up by the same amount so it covers from the title down to
    // SECTION_DIVIDER_Y.
    itemsAreaY = shopTitleBackground.getBottom() + mainOffset * 1 + MainCanvas.DIVIDER_LINE_W;
    itemsBackground = new Rectangle(0, itemsAreaY - mainOffset - (MainCanvas.DIVIDER_LINE_W), WIDTH_R, (MainCanvas.SECTION_DIVIDER_Y - itemsAreaY + mainOffset + (MainCanvas.DIVIDER_LINE_W)));
    itemsBackground.setIdlePosition(itemsBackground.x, itemsBackground.y);
    itemsBackground.animateFromRightOutScreen();
    
    // Both status texts wrap to the background width minus eight mainOffsets.
    premiumContentIsSynchronizing.prepareText(synchronizingText, itemsBackground.width - mainOffset*8);
    premiumContentFailed.prepareText(errorText, itemsBackground.width - mainOffset*8);

    screenTitleArea = new Rectangle(0, 0, WIDTH_R, (mc.mainFont.getHeight() + mainOffset));
    screenTitleArea.setIdlePosition(screenTitleArea.x, screenTitleArea.y);

    // The back button sits in the bottom-right corner, GREEN_BUTTON_OFFSET from both edges, and is
    // sized from sprite 0.
    menuSoftKeyItems[0] = new Rectangle(WIDTH_R - MainCanvas.GREEN_BUTTON_OFFSET - Resources.resSprsW[0], HEIGHT_R - MainCanvas.GREEN_BUTTON_OFFSET - Resources.resSprsH[0], Resources.resSprsW[0], Resources.resSprsH[0]);
    menuSoftKeyItems[0].setIdlePosition(menuSoftKeyItems[0].x, menuSoftKeyItems[0].y);

    packageW = WIDTH_R - mainOffset * 4;
    packageH = mc.mainFont.getHeight() + mainOffset * 4;

    // For image 216 at 197 px height, the vendor background starts 26 px above the image bottom so
    // the two overlap.
    int vendorBottomOffset = 0;
    if (imgVendorIdx == 216) {
      switch (Resources.resImgsH[imgVendorIdx]) {
        case 197:
          vendorBottomOffset = 26;
          break;
      }
    }

    ociTimer = new Timer(3000, this);
    ociTimer.start();

    // The vendor image is centred horizontally in the left section, two mainOffsets from the top.
    vendorImageArea = new Rectangle(WIDTH2_L - (Resources.resImgsW[imgVendorIdx] >> 1), mainOffset * 2, Resources.resImgsW[imgVendorIdx], Resources.resImgsH[imgVendorIdx]);
    vendorImageArea.setIdlePosition(vendorImageArea.x, vendorImageArea.y);

    // The backdrop is three DIVIDER_ONE_PART units wide and runs from the vendor's adjusted bottom
    // to SECTION_DIVIDER_Y.
    vendorBackground = new Rectangle(0, vendorImageArea.getBottom() - vendorBottomOffset, MainCanvas.DIVIDER_ONE_PART * 3, MainCanvas.SECTION_DIVIDER_Y - (vendorImageArea.getBottom () - vendorBottomOffset));
    vendorBackground.setIdlePosition(vendorBackground.x, vendorBackground.y);

    vendorImageArea.animateFromLeftOutScreen();
    vendorBackground.animateFromLeftOutScreen();


    Rectangle tmpRectangle = null;
    // Packages are built only when the inventory is already available; otherwise
    // inventoryWasFilled builds them later. A null result means no packages exist.
    if (MainCanvas.getInstance().getPurchaseHandler().isInventoryFilled()) {
      tmpRectangle = fillPremiumItems(packageW, packageH);
    }

    //animate divider
    mc.moveSectionDividerToEnd();
    mc.moveDividerToCenter();

    String txt = "N/A";
    try {
      txt = Resources.resTexts[0].getHashedString("PREMIUM_INFO");
    } catch (Throwable e) {
      e.printStackTrace();
    }


    infoWindowX = mainOffset;
    infoWindowW = MainCanvas.DIVIDER_ONE_PART * 3 - mainOffset * 2;

    infoWindowText = new PreparedText(mc.mainFont);
    infoWindowText.prepareText(txt, infoWindowW - (mainOffset * 2));

    int textH = infoWindowText.getTextHeight();

    // Example with HEIGHT_L 480 and mainOffset 6: 24000 / 109 = 220, minus 12 gives 208. The
    // window's bottom is kept mainOffset above SECTION_DIVIDER_Y, and text taller than the window
    // grows it upward instead.
    infoWindowH = HEIGHT_L * 50 / 109 - mainOffset * 2;
    infoWindowY = MainCanvas.SECTION_DIVIDER_Y - mainOffset - infoWindowH;
    if ((mainOffset * 2 + textH) > infoWindowH) {
      infoWindowH = mainOffset * 2 + textH;
      infoWindowY = MainCanvas.SECTION_DIVIDER_Y - mainOffset - infoWindowH;
    }

    infoWindow = new Rectangle(infoWindowX, infoWindowY,
            infoWindowW, infoWindowH);
    infoWindow.setIdlePosition(infoWindow.x, infoWindow.y);

    infoWindowTextArea = new Rectangle(infoWindowX + mainOffset,
            infoWindowY + mainOffset,
            infoWindowW - (mainOffset * 2),
            infoWindowH - (mainOffset * 2));
    infoWindowTextArea.setIdlePosition(infoWindowTextArea.x, infoWindowTextArea.y);

    infoWindow.animateFromLeftOutScreen();
    infoWindowTextArea.animateFromLeftOutScreen();


    okText = "OK".toCharArray();


    //upgrade
    upgradeButtonH = mc.mainFont.getHeight() + mainOffset * 4;

    textPT = new PreparedText(mc.mainFont);

    // Must run after textPT, okText, upgradeButtonH and the info window geometry are set, because
    // prepareTexts uses all of them.
    initTextualData();

    if (textualData.size() == 0) {
      mode = MODE_NORMAL;
      if ((textualData.size() == 0) && tmpRectangle != null) {
        // Only the last iteration acts. It places the selector 20 px left and 10 px up from the
        // bottom-right corner of the last package's resting position, because the package itself
        // is still off-screen sliding in.
        for (int i = 0; i < rectangleLen; i++) {
          Rectangle itemRect = ((Rectangle) rectangles.elementAt((i * 2) + 1));

          if (i == rectangleLen - 1) {
            MainCanvas.selector.moveOnDDAto(itemRect.getIdlePositionX() + itemRect.width - 20, itemRect.getIdlePositionY() + itemRect.height - 10);
            selectedItem = (rectangleLen - 1);
            break;
          }
        }
      }
    } else {
      mode = MODE_TEXTUAL;
    }



    //restart menu music
    if (fromScreen == MainCanvas.SCREEN_GAME && MainCanvas.soundManager.IsSoundOn()) {
      MainCanvas.soundManager.Stop();
      try {
        Thread.sleep(20);
      } catch (Exception e) {
      }

      MainCanvas.soundManager.Play(Sounds.SOUND_MENU_MUSIC, -1);
    }

    // Coin total with thousands separators; playerBoughtCoins rebuilds it after a purchase.
    coinsTextChar = (Tools.addThousandsSeparator(mc.shopController.coins + "") + " ").toCharArray();
    
    // The coin backdrop is 160 px wide at the left edge, centred vertically on the back button's
    // resting centre.
    podkladMince = new Rectangle(MainCanvas.GREEN_BUTTON_OFFSET,
            menuSoftKeyItems[0].getIdlePositionY() + (menuSoftKeyItems[0].height >> 1) - (Resources.resSprsH[17] >> 1),
            160,
            Resources.resSprsH[17]);

    podkladMince.setIdlePosition(podkladMince.x, podkladMince.y);
    podkladMince.animateFromDownOutScreen();


    // Checked last, so a missing inventory overrides the normal or textual mode chosen above.
    if (!MainCanvas.getInstance().getPurchaseHandler().isInventoryFilled()) {
      mode = MODE_SYNCHRONIZING;
    }
    
    vendorSfxPlay = true;

  }

  /**
   * Returns how far the current package's price per coin differs from the reference package's, as
   * a whole percentage. Example: 500 coins for 4.00 against 100 for 1.00 gives 4 / 1 * 100 = 400
   * reference-priced coins, a difference of 100, and round(100 / 500 * 100) = 20.
   */
  public int getPercentageDiscount(int currentItemCount, float currentItemPrice, int referenceItemCount, float referenceItemPrice) {
    // The cast truncates the coin difference toward zero before the percentage is taken.
    float iDiscountOnItem = (int) (currentItemCount - ((currentItemPrice / referenceItemPrice * referenceItemCount / 100) * 100));
    int iDiscountOnItemPerc = Math.round((iDiscountOnItem / currentItemCount) * 100);
    // Sign is dropped, so a package that is dearer per coin also yields a positive number.
    if (iDiscountOnItemPerc < 0) {
      iDiscountOnItemPerc *= -1;
    }
    return iDiscountOnItemPerc;
  }

  /**
   * Called once the store inventory arrives after the screen is already showing. The packages are
   * built then, and the switch to MODE_NORMAL, or to MODE_TEXTUAL while a text is queued, is
   * deferred through setMode.
   */
  public void inventoryWasFilled() {
    // Local copies shadow the static fields and use the same formulas as beforeShow.
    int packageW = WIDTH_R - mainOffset * 4;
    int packageH = mc.mainFont.getHeight() + mainOffset * 4;

    Rectangle tmpRectangle = fillPremiumItems(packageW, packageH);


    // Selector placement matches beforeShow: the resting corner of the last package.
    if (textualData.size() == 0) {


      if (tmpRectangle != null) {
        for (int i = 0; i < rectangleLen; i++) {
          Rectangle itemRect = ((Rectangle) rectangles.elementAt((i * 2) + 1));

          if (i == rectangleLen - 1) {
            MainCanvas.selector.moveOnDDAto(itemRect.getIdlePositionX() + itemRect.width - 20, itemRect.getIdlePositionY() + itemRect.height - 10);
            selectedItem = (rectangleLen - 1);
            break;
          }
        }
      }
    } else {
      mode = MODE_TEXTUAL;
    }

    // Until update applies this after the next paint, update and paint skip their normal work.
    setMode(textualData.size() == 0 ? MODE_NORMAL : MODE_TEXTUAL);
  }

  /**
   * Rebuilds the package list from scratch. When the purchase handler is inited, up to three
   * packages are stacked from itemsAreaY, with discount labels for packages 2 and 3 computed
   * against package 1. Everything then slides in from the right, and the method returns the last
   * package rectangle, or null if none was made.
   */
  @SuppressLint("UseValueOf")
  private Rectangle fillPremiumItems(final int packageW, final int packageH) {
    Rectangle packageRect1 = null;
    Rectangle packageRect2 = null;
    Rectangle packageRect3 = null;

    //clear inventory
    rectangles.removeAllElements();
    prices.removeAllElements();
    amounts.removeAllElements();
    additionalTextAreas.removeAllElements();
    pt.removeAllElements();
    
    //+pkg1
    if (mc.getPurchaseHandler().isInited()) {
      String tmpString = "";
      try {
        tmpString = Resources.resTexts[0].getHashedString("PREMIUM_PACKAGE_1");
      } catch (Throwable e) { }
      
      PreparedText tmpPt = new PreparedText(mc.mainFont);
      // Text wraps to the package width minus eight mainOffsets; packages 2 and 3 also subtract
      // their badge width so text stays clear of the badge.
      tmpPt.prepareText(tmpString, packageW - (mainOffset * 4) - (mainOffset * 4));
      
      // Height is two mainOffsets of padding, the title row packageH, and the wrapped text
      // measured with a line height of the font height minus 5.
      packageRect1 = new Rectangle(mainOffset * 2, itemsAreaY, packageW, 
              (mainOffset * 2) + packageH + tmpPt.getTextHeight(mc.mainFont.getHeight() - 5));
      packageRect1.setIdlePosition(packageRect1.x, packageRect1.y);
      
      rectangles.addElement("coins.premium.1");
      rectangles.addElement(packageRect1);
      prices.addElement(mc.getPriceOfVirtualGood("coins.premium.1").toCharArray());
      amounts.addElement((" " + Tools.addThousandsSeparator(mc.getAmountOfVirtualGood("coins.premium.1"))).toCharArray());
      additionalTextAreas.add(getAdditionalTextArea(packageRect1, packageW, tmpPt));
      pt.add(tmpPt);
    }

    //+pkg2
    if (mc.getPurchaseHandler().isInited()) {
      String tmpString = "";
      try {
        tmpString = Resources.resTexts[0].getHashedString("PREMIUM_PACKAGE_2");
      } catch (Throwable e) { }
      
      PreparedText tmpPt = new PreparedText(mc.mainFont);
      tmpPt.prepareText(tmpString, packageW - (mainOffset * 4) - (savePercentageSmallImage.getWidth()) - (mainOffset * 4));
      
      try {
        // Tools.getPriceFromString pulls the number out of the store price string, and the comma
        // is swapped for a dot so that Float.valueOf accepts decimal commas. Any failure nulls the
        // label.
        float refPrice = Float.valueOf(Tools.getPriceFromString(mc.getPurchaseHandler().getVirtualGoodPrice("coins.premium.1")).replace(',', '.'));
        float itemPrice = Float.valueOf(Tools.getPriceFromString(mc.getPurchaseHandler().getVirtualGoodPrice("coins.premium.2")).replace(',', '.'));
        int refCount = mc.getPurchaseHandler().getVirtualGoodCoinsAmout("coins.premium.1");
        int itemCount = mc.getPurchaseHandler().getVirtualGoodCoinsAmout("coins.premium.2");
        discountSmallCharArr = ("-" + getPercentageDiscount(itemCount, itemPrice, refCount, refPrice) + "%").toCharArray();
      } catch (Exception e) {
        discountSmallCharArr = null;
      }
      
      // Placed one mainOffset under package 1; without package 1 it starts at itemsAreaY with x
      // and top padding of one mainOffset instead of two.
      if (packageRect1 != null) {
        packageRect2 = new Rectangle(mainOffset * 2, packageRect1.getBottom() + mainOffset, packageW, (mainOffset * 2) + packageH + tmpPt.getTextHeight(mc.mainFont.getHeight() - 5));
      } else {
        packageRect2 = new Rectangle(mainOffset, itemsAreaY, packageW, (mainOffset) + packageH + tmpPt.getTextHeight(mc.mainFont.getHeight() - 5));
      }
      
      packageRect2.setIdlePosition(packageRect2.x, packageRect2.y);
      
      rectangles.addElement("coins.premium.2");
      rectangles.addElement(packageRect2);
      prices.addElement(mc.getPriceOfVirtualGood("coins.premium.2").toCharArray());
      amounts.addElement((" " + Tools.addThousandsSeparator(mc.getAmountOfVirtualGood("coins.premium.2"))).toCharArray());
      additionalTextAreas.add(getAdditionalTextArea(packageRect2, packageW, tmpPt));
      pt.add(tmpPt);
    }

    //+pkg3
    if (mc.getPurchaseHandler().isInited()) {
      // Text and discount preparation share one try; tmpPt is added to pt only when preparation
      // gets that far.
      PreparedText tmpPt = null;
      try {
        String tmpString = Resources.resTexts[0].getHashedString("PREMIUM_PACKAGE_3");
        tmpPt = new PreparedText(mc.mainFont);
        tmpPt.prepareText(tmpString, packageW - (mainOffset * 4) - (savePercentageBigImage.getWidth()) - (mainOffset * 4));
        try {
          float refPrice = Float.valueOf(Tools.getPriceFromString(mc.getPurchaseHandler().getVirtualGoodPrice("coins.premium.1")).replace(',', '.'));
          float itemPrice = Float.valueOf(Tools.getPriceFromString(mc.getPurchaseHandler().getVirtualGoodPrice("coins.premium.3")).replace(',', '.'));
          int refCount = mc.getPurchaseHandler().getVirtualGoodCoinsAmout("coins.premium.1");
          int itemCount = mc.getPurchaseHandler().getVirtualGoodCoinsAmout("coins.premium.3");
          discountBigCharArr = ("-" + getPercentageDiscount(itemCount, itemPrice, refCount, refPrice) + "%").toCharArray();
        } catch (Exception e) {
          discountBigCharArr = null;
        }
        
        pt.add(tmpPt);
      } catch (Throwable e) {
        e.printStackTrace();
      }
      
      // Built from packageRect2, or else packageRect1, with a vertical offset of that package's
      // height plus the gap, then given its own text-based height.
      if (packageRect2 != null) {
        packageRect3 = new Rectangle(packageRect2, 0, packageRect2.height + (mainOffset * 1));
        packageRect3.height = (mainOffset * 2) + packageH + tmpPt.getTextHeight(mc.mainFont.getHeight() - 5);
      } else {
        if (packageRect1 == null) {
          packageRect3 = new Rectangle(mainOffset, itemsAreaY, packageW, (mainOffset) + packageH + tmpPt.getTextHeight(mc.mainFont.getHeight() - 5));
        } else {
          packageRect3 = new Rectangle(packageRect1, 0, packageRect1.height + (mainOffset * 2));
          packageRect3.height = (mainOffset * 2) + packageH + tmpPt.getTextHeight(mc.mainFont.getHeight() - 5);
        }
      }
      
      packageRect3.setIdlePosition(packageRect3.x, packageRect3.y);
      
      rectangles.addElement("coins.premium.3");
      rectangles.addElement(packageRect3);
      prices.addElement(mc.getPriceOfVirtualGood("coins.premium.3").toCharArray());
      amounts.addElement((" " + Tools.addThousandsSeparator(mc.getAmountOfVirtualGood("coins.premium.3"))).toCharArray());
      additionalTextAreas.add(getAdditionalTextArea(packageRect3, packageW, tmpPt));
    }

    //animate all Rectangles
    rectangleLen = (rectangles.size() / 2);

    Rectangle tmpRectangle = null;
    for (int i = 0; i < rectangleLen; i++) {
      tmpRectangle = (((Rectangle) rectangles.elementAt((i * 2) + 1)));

      // The selector is moved before animateFromRightOutScreen runs, while the current coordinates
      // still equal the resting ones.
      if (i == rectangleLen - 1) {
        MainCanvas.selector.moveOnDDAto(tmpRectangle.getRight() - 20, tmpRectangle.getBottom() - 10);
        selectedItem = (rectangleLen - 1);
      }

      tmpRectangle.animateFromRightOutScreen();
    }

    menuSoftKeyItems[0].animateFromRightOutScreen();
    screenTitleArea.animateFromRightOutScreen();
    shopTitleBackground.animateFromRightOutScreen();
    
    return tmpRectangle;
  }

  /**
   * Defers the change: update copies modeToSet into mode only after paint has set
   * paintAfterSetDone.
   */
  private void setMode(int mode) {
    this.modeToSet = mode;
  }

  /**
   * The text area sits four mainOffsets inside the package, below the top padding plus one
   * big-font line used for the amount. It is eight mainOffsets narrower than the package, and it
   * slides in from the right with its package.
   */
  Rectangle getAdditionalTextArea(Rectangle rect, int packageW, PreparedText pt) {
    Rectangle additionalTextArea = new Rectangle(rect.x + mainOffset * 4, rect.y + mainOffset * 2 + mc.mainFontBig.getHeight(), packageW - mainOffset * 8, pt.getTextHeight(mc.mainFont.getHeight() - 5));
    additionalTextArea.setIdlePosition(additionalTextArea.x, additionalTextArea.y);
    additionalTextArea.animateFromRightOutScreen();
    return additionalTextArea;
  }

  /**
   * With no forcedText the queue is empty, elementAt(0) in prepareTexts throws, and the exception
   * is swallowed, leaving the window rectangles from any earlier message untouched.
   */
  public void initTextualData() {
    textualData.removeAllElements();

    if (forcedText != null) {
      textualData.addElement(forcedText);
      forcedText = null;
    }

    try {
      prepareTexts();
    } catch (Exception e) {
    }
  }

  /**
   * Lays out the message window, text area and OK button for the head of textualData, and points
   * the selector at the button.
   */
  public void prepareTexts() {
    textPT.prepareText((String) textualData.elementAt(0), infoWindowW - (mainOffset * 2));

    int textH = textPT.getTextHeight();
    // Example: mainOffset 6, text 60 px and button 40 px give 36 + 60 + 40 = 136. If that fits the
    // info window (e.g. 208), the info window's rectangle is reused; otherwise the window grows
    // upward from SECTION_DIVIDER_Y.
    int windowH = mainOffset * 6 + textH + upgradeButtonH;

    if (windowH <= infoWindowH) {
      textualWindowText = new Rectangle(infoWindowX + mainOffset,
              infoWindowY + mainOffset,
              infoWindowW - (mainOffset * 2),
              textH);
    } else {
      textualWindowText = new Rectangle(infoWindowX + mainOffset,
              MainCanvas.SECTION_DIVIDER_Y - mainOffset * 5 - textH - upgradeButtonH,
              infoWindowW - (mainOffset * 2),
              textH);
    }
    textualWindowText.setIdlePosition(textualWindowText.x, textualWindowText.y);

    if (windowH <= infoWindowH) {
      textualWindow = new Rectangle(infoWindowX, infoWindowY,
              infoWindowW, infoWindowH);
    } else {
      textualWindow = new Rectangle(infoWindowX, MainCanvas.SECTION_DIVIDER_Y - windowH - mainOffset,
              infoWindowW, windowH);
    }
    textualWindow.setIdlePosition(textualWindow.x, textualWindow.y);

    // The button is the OK text width plus four mainOffsets, centred, with its bottom two
    // mainOffsets above the window bottom.
    int errorButtonW = mc.mainFont.charsWidth(okText, 0, okText.length) + mainOffset * 4;
    textualOkButton = new Rectangle(
            textualWindow.getIdlePositionX() + (textualWindow.width >> 1) - (errorButtonW >> 1),
            textualWindow.getIdlePositionY() + textualWindow.height - upgradeButtonH - mainOffset * 2,
            errorButtonW,
            upgradeButtonH);

    // The selector is painted with a +DIVIDER_VALID_X translation, while the message window is
    // not, so a copy shifted by -DIVIDER_VALID_X makes the selector land on the button.
    Rectangle tmpRect = new Rectangle(textualOkButton, -MainCanvas.DIVIDER_VALID_X, 0);
    tmpRect.setIdlePosition(tmpRect.x, tmpRect.y);
    MainCanvas.selector.moveOnDDAtoIdlePos(tmpRect);
    textualOkButton.setIdlePosition(textualOkButton.x, textualOkButton.y);

    textualWindowText.animateFromLeftOutScreen();
    textualWindow.animateFromLeftOutScreen();
    textualOkButton.animateFromLeftOutScreen();

    textualButtonPushed = false;
  }

  /**
   * Drops the shown message and lays out the next one, returning true. When only one message
   * remains it returns false and leaves that message queued.
   */
  public boolean nextStartTexts() {
    boolean retVal = true;

    if (textualData.size() > 1) {
      textualData.removeElementAt(0);

      try {
        prepareTexts();
      } catch (Exception e) {
      }
    } else {
      retVal = false;
    }

    return retVal;
  }

  @Override
  public void afterHide() {
    // Releases what beforeShow loaded: the two badge bitmaps, the indexed images and sprites, and
    // fonts 7 and 8.
    Resources.recycleBitmap(savePercentageSmallImage);
    Resources.recycleBitmap(savePercentageBigImage);
    savePercentageSmallImage = null;
    savePercentageBigImage = null;
 
    Resources.freeImage(68);
    Resources.freeImages(new int[]{imgVendorIdx, 212, 313});
    Resources.freeSprites(
            new int[]{0, 1, 5, 13, 22, 21, 17});

    discountBigFont = null;
    discountSmallFont = null;
    
    Resources.freeGFonts(new int[]{7, 8});
  }
  
  Rectangle screenTitleArea;
  
  /**
   * Writes the message to standard output.
   */
  public void tr(String message) {
    System.out.println(message);
  }

  /**
   * Payment flow came back without a purchase: only the pushed selector is released.
   */
  public void onlyReturnedFromPayment() {
    tr("RETURNED");
    MainCanvas.selector.unPush();
  }

  /**
   * Credits the coins, rebuilds the coin text shown in paint, releases the selector, and saves the
   * game.
   */
  public void playerBoughtCoins(int amount) {
    tr("BOUGHT");
    mc.shopController.addMoney(amount, false, true);    
    coinsTextChar = (Tools.addThousandsSeparator(mc.shopController.coins + "") + " ").toCharArray();
    MainCanvas.selector.unPush();
    
    MainCanvas.getInstance().saveGame();
  }

  @Override
  public void update(long lastRunLenght) {
    // While a change is pending, no animation advances; the mode is applied only once a paint has
    // run in this state.
    if (screenToSet != -1 || modeToSet != -1) {
      if (paintAfterSetDone) {
        paintAfterSetDone = false;
        this.mode = modeToSet;
        modeToSet = -1;
      }
      return;
    }

   
    MainCanvas.horizontal_divider_rect.updateAnimations();
    itemsBackground.updateAnimations();
    
    for (int i = 0; i < menuSoftKeyItems.length; i++) {
      menuSoftKeyItems[i].updateAnimations();
    }

    // Plays the greeting at most once per show, after the vendor slide-in ends; nothing plays when
    // getRandomUInt(3) returns 0, otherwise one of two clips is picked.
    if(vendorImageArea.animationEnded() && vendorSfxPlay){
      if(Common.getRandomUInt(3) > 0){
        switch(Common.getRandomUInt(2) + 1){
          case 1:{
            SoundManager.playSfx(R.raw.hosteska_hello_1);
            break;
          }
          case 2:{
            SoundManager.playSfx(R.raw.hosteska_hello_2);
            break;
          }          
        }        
      }
      vendorSfxPlay = false;
    }
    vendorImageArea.updateAnimations();
    vendorBackground.updateAnimations();

    infoWindow.updateAnimations();
    infoWindowTextArea.updateAnimations();
    if (podkladMince != null) podkladMince.updateAnimations();        
    if (textualOkButton != null) textualOkButton.updateAnimations();
    if(textualWindow != null) textualWindow.updateAnimations();
    mc.updateMoneyFlareGlow();
    if(textualWindowText != null) textualWindowText.updateAnimations();
    shopTitleBackground.updateAnimations();

    for (int i = 0; i < rectangleLen; i++) {
      ((Rectangle) rectangles.elementAt((i * 2) + 1)).updateAnimations();
    }

    // Advances the vendor timer; when it fires, fireTimer rearms it for another 3000 ms.
    ociTimer.update();

    for (Rectangle pckg : additionalTextAreas) {
      pckg.updateAnimations();
    }

    screenTitleArea.updateAnimations();  

    // Leaves the screen once the back button has slid out. Coming from the game returns to the
    // main menu. For any other origin not listed, no switch happens here.
    if (endingAnimation && menuSoftKeyItems[0].animationEnded()) {
      if (fromScreen == MainCanvas.SCREEN_SHOP) {
        mc.setActiveScreen(MainCanvas.SCREEN_SHOP, null);
        endingAnimation = false;
      } else if (fromScreen == MainCanvas.SCREEN_MENU_EQUIP) {
        mc.setActiveScreen(MainCanvas.SCREEN_MENU_EQUIP, null);
        endingAnimation = false;
      } else if (fromScreen == MainCanvas.SCREEN_GAME){
        mc.setActiveScreen(MainCanvas.SCREEN_MENU_EQUIP, null);
        endingAnimation = false;
      } else if (fromScreen == MainCanvas.SCREEN_ACHIEVEMENTS){
        mc.setActiveScreen(MainCanvas.SCREEN_ACHIEVEMENTS, null);
        endingAnimation = false;
      }
    }
    
    // Selector updates after all layout animations; repaint is empty, so drawing relies on the
    // canvas calling paint.
    MainCanvas.selector.update();
    repaint();
  }

  /**
   * Lets callers show the back button as pressed, for the same effect as keyPressed with the right
   * soft key.
   */
  public void highlightBackButton() {
    pushedSoftItem = 0;
  }

  public void unhighlightBackButton() {
    pushedSoftItem = -1;
  }

  @Override
  public void paint(Graphics g) {

    // A pending change makes paint draw nothing this frame and mark the handshake for update.
    if (screenToSet != -1 || modeToSet != -1) {
      paintAfterSetDone = true;
      return;
    }

    // Package area, title and back button are drawn in right-section coordinates.
    g.translate(MainCanvas.DIVIDER_VALID_X, 0);   
    
    g.setColor(0x47331C);
    
    g.fillRect(itemsBackground.x, itemsBackground.y, itemsBackground.width, itemsBackground.height);    
    
    g.setColor(MainCanvas.SECTION_DIVIDER_DARK_STRIPE_COLOR);
    g.fillRect(itemsBackground.x, itemsBackground.y, itemsBackground.width, MainCanvas.DIVIDER_LINE_W);
    
    // While synchronizing, the text depends on whether a connection is reported.
    if(mode == MODE_SYNCHRONIZING){
      if (MainCanvas.isConnected) {
        premiumContentIsSynchronizing.drawText(g, itemsBackground, 0, 96);
      } else {
        premiumContentFailed.drawText(g, itemsBackground, 0, 96);
      }
    }

    //cyklus
    int cnt = 0;
    for (int i = 0; i < rectangleLen; i++) {
      tmpRect = ((Rectangle) rectangles.elementAt((i * 2) + 1));

      // The third package uses the sprite 21 skin, the others sprite 22.
      if(i == 2){
        Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[21], tmpRect);
      } else {
        Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[22], tmpRect);
      
      }

      
      // Plus sign, coin icon and amount share one bottom line, each placed after the widths of the
      // previous ones; the price is drawn at the top-right.
      mc.mainFont.drawString(g, plusSign, tmpRect.x + (mainOffset * 4), tmpRect.y + mainOffset * 2 + (mc.mainFont.getHeight() >> 1), 36);

      g.drawImage(Resources.resImgs[174], tmpRect.x + (mainOffset * 4) + plusSignW, tmpRect.y + mainOffset * 2 + (mc.mainFont.getHeight() >> 1), 36);
      mc.mainFont.drawString(g, ((char[]) prices.elementAt(i)), tmpRect.getRight() - (mainOffset * 4), tmpRect.y + mainOffset, 24);
      mc.mainFontBig.drawString(g, ((char[]) amounts.elementAt(i)),tmpRect.x + (mainOffset * 4) + plusSignW + Resources.resImgsW[174], tmpRect.y + mainOffset * 2 + (mc.mainFont.getHeight() >> 1), 36);
      
      // cnt always equals i, indexing the per-package text and its area.
      pt.elementAt(cnt).drawTextWithLineH(g, additionalTextAreas.elementAt(cnt), 0, mc.mainFont.getHeight() - 5, 20);      

      //paint savepercentage image
      
      if (i == 1) {
        if (discountSmallCharArr != null) {
          // The label is centred on the badge, drawn at the bottom-right with offset (-10, 10):
          // for right edge 500 and badge width 80, x = 500 - 80 - 10 + 40 = 450.
          tmpRect.drawImageInBRWithOffset(g, savePercentageSmallImage, -10, 10);
          discountSmallFont.drawString(g, discountSmallCharArr, tmpRect.getRight() - savePercentageSmallImage.getWidth() - 10 + savePercentageSmallImage.getWidth() / 2, tmpRect.getBottom() - savePercentageSmallImage.getHeight() + 10 + savePercentageSmallImage.getHeight() / 2, 96);
        }
      } else if (i == 2) {
        if (discountBigCharArr != null) {
          tmpRect.drawImageInBRWithOffset(g, savePercentageBigImage, -10, 10);
          discountBigFont.drawString(g, discountBigCharArr, tmpRect.getRight() - savePercentageBigImage.getWidth() - 10 + savePercentageBigImage.getWidth() / 2, tmpRect.getBottom() - savePercentageBigImage.getHeight() + 10 + savePercentageBigImage.getHeight() / 2, 96);
        }
      }
      cnt++;
    }

    //paint sectionScreenTitle
    Rendering2D.paintImageFromSkin3HVNoTop(g, Resources.resSprs[5], shopTitleBackground);
    mc.mainFont.drawString(g, screenChar, shopTitleBackground.getCenterX(), shopTitleBackground.getCenterY(), 96);

    //paint menu buttons
    if (pushedSoftItem == 0) {
      Resources.resSprs[1].setFrame(6);
      Resources.resSprs[1].setPosition(menuSoftKeyItems[0].x, menuSoftKeyItems[0].y);
      Resources.resSprs[1].paint(g);
    } else {
      Resources.resSprs[0].setFrame(6);
      Resources.resSprs[0].setPosition(menuSoftKeyItems[0].x, menuSoftKeyItems[0].y);
      Resources.resSprs[0].paint(g);
    }

    //vendorBackground
    g.translate(-MainCanvas.DIVIDER_VALID_X, 0);

    // Translation undone; the vendor section is drawn in left-section coordinates.
    g.setColor(0x47331C);
    g.fillRect(vendorBackground.x, vendorBackground.y, vendorBackground.width, vendorBackground.height);
    g.setColor(MainCanvas.SECTION_DIVIDER_DARK_STRIPE_COLOR);
    g.fillRect(vendorBackground.x, vendorBackground.y, vendorBackground.width, MainCanvas.DIVIDER_LINE_W);

    vendorImageArea.drawImageInCenter(g, imgVendorIdx);

    // Image 212 appears only for a 200 ms window in each 3000 ms timer cycle.
    if (ociTimer.elapsedTime > 1300 && ociTimer.elapsedTime < 1500) {
      g.drawImage(Resources.resImgs[212], vendorImageArea.x + vendorEyesOffsetX, vendorImageArea.y + vendorEyesOffsetY, 0);
    }

    Tools.setFullClip(g);

    //paint info window
    if (mode == MODE_TEXTUAL) {
      // The message window replaces the info window while in MODE_TEXTUAL.
      if (textualWindow != null) {
        Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], textualWindow);
      }

      if (textualOkButton != null) {
        if (textualButtonPushed == false) {
          Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[13], textualOkButton);
        } else {
          Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], textualOkButton);
        }
      }

      if (textPT != null) {
        textPT.drawText(g, textualWindowText, 0, 96);
      }

      mc.mainFont.drawString(g, okText, textualOkButton.getCenterX(), textualOkButton.getCenterY(), 96);
    } else {

      Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[5], infoWindow);
      infoWindowText.drawText(g, infoWindowTextArea, 0, 20);
    }

    // Dividers are drawn after both sections so they lie on top of them.
    mc.paintHorizonstalSectionDivider(g);
    mc.paintDivider(g);
    
    //paint coins
    Rendering2D.paintImageFromSkin3H(g, Resources.resSprs[17], podkladMince);
    mc.paintMoneyFlare(g, podkladMince, coinsTextChar);
    mc.mainFont.drawString(g, coinsTextChar, podkladMince.getRight(), podkladMince.getCenterY(), 40);

    mc.resetBlink(g);
    // The coin icon is inset one space width from the backdrop's left edge and vertically centred;
    // the total is right-aligned at the backdrop's right edge.
    spaceCharWidth = mc.mainFont.stringWidth(" ".toCharArray());
    g.drawImage(Resources.resImgs[174], podkladMince.x + spaceCharWidth, podkladMince.getCenterY() - (Resources.resImgsH[174] >> 1), 0);

    //paint selector
    g.translate(MainCanvas.DIVIDER_VALID_X, 0);
    // The selector is drawn in right-section coordinates, matching the shift applied in
    // prepareTexts.
    MainCanvas.selector.paint(g);
    g.translate(-MainCanvas.DIVIDER_VALID_X, 0);    

    // A screen switch requested during this frame marks the handshake so that update can act on
    // it.
    if (screenToSet != -1) {
      paintAfterSetDone = true;
    }
  }

  @Override
  public void keyPressed(int keyCode) {
    // Up and down actions are only acted on in keyReleased.
    if (Keys.isActionGeneratedByKey(2, keyCode) || Keys.isActionGeneratedByKey(1, keyCode)) {
      // left/right are handled on release
    } else {
      if (Keys.isFKRight(keyCode)) {
        if (mode != MODE_TEXTUAL) {
          pushedSoftItem = 0;
        }
      } else if (Keys.isActionGeneratedByKey(5, keyCode)) {
        MainCanvas.selector.push();
      }
    }

  }

  @Override
  public void keyReleased(int keyCode) {
    int i;
    // In message mode any key advances the queue; after the last message the screen returns to
    // normal mode with the last package selected.
    if ((this.mode != MODE_NORMAL) && (this.mode != MODE_SYNCHRONIZING)) {
      if (!nextStartTexts()) {
        mode = MODE_NORMAL;
        for (i = 0; i < rectangleLen; i++) {
          Rectangle tmpRectangle = ((Rectangle) rectangles.elementAt((i * 2) + 1));

          if (i == rectangleLen - 1) {
            MainCanvas.selector.moveOnDDAto(tmpRectangle.getIdlePositionX() + tmpRectangle.width - 20, tmpRectangle.getIdlePositionY() + tmpRectangle.height - 10);
            selectedItem = (rectangleLen - 1);
            break;
          }
        }
      }
      SoundManager.playSfx(R.raw.dialog2);
      MainCanvas.selector.unPush();
    } else if (Keys.isFKRight(keyCode)) {

      // Starts every exit animation; update switches screens once the back button's animation has
      // ended.
      for (i = 0; i < rectangleLen; i++) {
        ((Rectangle) rectangles.elementAt((i * 2) + 1)).animateToRightOutScreen();
      }

      menuSoftKeyItems[0].animateToRightOutScreen();
      screenTitleArea.animateToRightOutScreen();
      shopTitleBackground.animateToRightOutScreen();
      itemsBackground.animateToRightOutScreen();
      vendorImageArea.animateToLeftOutScreen();
      vendorBackground.animateToLeftOutScreen();
      infoWindow.animateToLeftOutScreen();
      infoWindowTextArea.animateToLeftOutScreen();
      for (Rectangle pckg : additionalTextAreas) pckg.animateToRightOutScreen();
      podkladMince.animateToDownOutScreen();
      endingAnimation = true;
      
      mc.moveSectionDividerOut();
      mc.moveDividerOut();
      
      if(Common.getRandomUInt(3) > 0){
        SoundManager.playSfx(R.raw.hosteska_byebye);
      }
    } else if (Keys.isActionGeneratedByKey(1, keyCode) && rectangleLen > 0) {
      // Selection wraps around at both ends. Without packages, while the store is synchronizing,
      // there is nothing to select.
      selectedItem--;
      // Selection wraps, e.g. moving up from 0 with three packages lands on 2.
      if (selectedItem < 0) {
        selectedItem = rectangleLen - 1;
      }
      Rectangle tmpRectangle = ((Rectangle) rectangles.elementAt((selectedItem * 2) + 1));
      MainCanvas.selector.moveOnDDAto(tmpRectangle.getRight() - 20, tmpRectangle.getBottom() - 10);
    } else if (Keys.isActionGeneratedByKey(2, keyCode) && rectangleLen > 0) {
      selectedItem++;
      if (selectedItem >= rectangleLen) {
        selectedItem = 0;
      }
      Rectangle tmpRectangle = ((Rectangle) rectangles.elementAt((selectedItem * 2) + 1));
      MainCanvas.selector.moveOnDDAto(tmpRectangle.getRight() - 20, tmpRectangle.getBottom() - 10);
    } else if (Keys.isActionGeneratedByKey(5, keyCode)) {
      // Nothing to buy, or a purchase that did not start, releases the selector push at once.
      if (selectedItem < 0 || !mc.buyVirtualGood((String) rectangles.elementAt(selectedItem * 2))) {
        MainCanvas.selector.unPush();
      }
    }
    // Any release clears the back button highlight.
    pushedSoftItem = -1;

  }

  @Override
  public void repaint() { }

  @Override
  public void pointerPressed(int x, int y, int ID) {
    // In message mode only the OK button reacts, forwarding key 12 to the canvas.
    MainCanvas.pressedFromTouch = true;
    int i, tx;
    if (mode != MODE_NORMAL && mode != MODE_SYNCHRONIZING) {
      if (textualOkButton != null) {
        if (textualOkButton.contains(x, y)) {
          textualButtonPushed = true;
          mc.keyPressed(12);

        }
      }
    } else {
      // Touch x is shifted into right-section coordinates to match the package and back button
      // rectangles.
      tx = x - MainCanvas.DIVIDER_VALID_X;
      if (menuSoftKeyItems[0].contains(tx, y)) {
        pushedSoftItem = 0;
        mc.keyPressed(-7);
      }

      for (i = 0; i < rectangleLen; i++) {
        Rectangle tmpRectangle = ((Rectangle) rectangles.elementAt((i * 2) + 1));
        if (tmpRectangle.contains(tx, y)) {
          // Tapping the already-selected package pushes the selector; the release then completes
          // the purchase.
          if (selectedItem == i) {
            MainCanvas.selector.push();
          }
        }
      }
    }

  }

  @Override
  public void pointerDragged(int x, int y, int ID, int cnt) { }

  @Override
  public void pointerReleased(int x, int y, int ID, int cnt) {
    MainCanvas.releasedFromTouch = true;
    int i, tx;
    if ((this.mode != MODE_NORMAL) && (this.mode != MODE_SYNCHRONIZING)) {
      // Releasing after the OK button was pressed forwards key 12 release to the canvas.
      if (textualButtonPushed){
        mc.keyReleased(12);
      }

      tx = x - MainCanvas.DIVIDER_VALID_X;
      for (i = 0; i < rectangleLen; i++) {
        Rectangle tmpRectangle = ((Rectangle) rectangles.elementAt((i * 2) + 1));
        // Tapping a package in message mode buys it directly and switches to normal mode without
        // showing the remaining messages.
        if (tmpRectangle.contains(tx, y)) {
          selectedItem = i;
          MainCanvas.selector.moveOnDDAto(tmpRectangle.getRight() - 20, tmpRectangle.getBottom() - 10);

          SoundManager.playSfx(R.raw.coins_select);

          mc.buyVirtualGood((String) rectangles.elementAt(selectedItem * 2));
          mode = MODE_NORMAL;
          return;
        }
      }
    } else {
      tx = x - MainCanvas.DIVIDER_VALID_X;
      // The back key pressed by touch is released here with its sound.
      if (Keys.isKeyPressed(-7)) {
        SoundManager.playSfx(R.raw.coins_back);
        mc.keyReleased(-7);
      }
      for (i = 0; i < rectangleLen; i++) {
        Rectangle tmpRectangle = ((Rectangle) rectangles.elementAt((i * 2) + 1));
        if (tmpRectangle.contains(tx, y)) {
          // First tap on a package selects it, with its own voice clip for package index 2; a
          // second tap pushes and buys through key 12.
          if (selectedItem != i) {
            selectedItem = i;
            MainCanvas.selector.moveOnDDAto(tmpRectangle.getRight() - 20, tmpRectangle.getBottom() - 10);
            if (i == 2) {
              SoundManager.playSfx(R.raw.hosteska_goodchoice);
            } else {
              SoundManager.playSfx(R.raw.dialog2);
            }
          } else {                         
            MainCanvas.selector.push();
            mc.keyReleased(12);      
            SoundManager.playSfx(R.raw.coins_select);
          }
        }
      }
    }
  }

  @Override
  public void fireTimer(int tag) {
    // Rearms the timer for another 3000 ms cycle, so image 212 keeps recurring; the tag is not
    // used.
    ociTimer.reset(3000, this);
    ociTimer.start();
  }
}
