/*
 * Reuses the ScreenSounds question screen with its own question and labels. On a choice it loads
 * that language's texts, builds the shop and achievements, and opens the menu.
 */
package sk.minotra.zombiesnguns;

/**
 * Offers the languages whose texts ship (first button English, second Slovak), loads the chosen
 * one, creates the shop and the achievements and opens the menu.
 */
public class ScreenLanguages extends ScreenSounds
{
	static final String[] LANGUAGES = { "en", "sk" };

	public ScreenLanguages(MainCanvas mainCanvas)
	{
		super(mainCanvas);
	}

	String[] texts()
	{
		return new String[] { Resources.text("LANGUAGE_QUESTION"), Resources.text("LANG_EN"), Resources.text("LANG_SK") };
	}

	void choose(int button)
	{
		// The button index picks from LANGUAGES, so button 0 loads en.
		Resources.loadTexts(LANGUAGES[button]);
		mc.initShopController();
		mc.initAchievements();
		// MainCanvas turns this into SCREEN_ACHIEVEMENTS after a sheriff notification start.
		mc.setActiveScreen(MainCanvas.SCREEN_MENU_EQUIP, null);
	}
}
