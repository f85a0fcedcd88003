/*
 * Checks text layout and text lookup without starting the game: PreparedText wrapping with a
 * GFont, and the Resources text tables looked up by index and by key in English and Slovak.
 */
package sk.minotra.zombiesnguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import inlogic.android.app.InlogicMidletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import sk.minotra.zombiesnguns.graphics.GFont;
import sk.minotra.zombiesnguns.text.PreparedText;

@RunWith(GameTestRunner.class)
public class EngineRulesTest
{
	@Before
	public void assets()
	{
		// Code that reaches for InlogicMidletActivity.DEFAULT_ACTIVITY, such as Tools.dpToPixels,
		// needs an activity, so a bare Robolectric one is set before each test.
		InlogicMidletActivity.DEFAULT_ACTIVITY = Robolectric.buildActivity(Activity.class).get();
	}

	@Test
	public void textWrapsAtGivenWidth()
	{
		GFont font = new GFont(0);
		PreparedText pt = new PreparedText(font);
		// Width of exactly two words: at that width four words wrap to two lines, and one pixel
		// less leaves one word per line.
		int w = font.stringWidth("aaa aaa".toCharArray());
		pt.prepareText("aaa aaa aaa aaa", w);
		assertEquals(2 * font.getHeight(), pt.getTextHeight());
		pt.prepareText("aaa aaa aaa aaa", w - 1);
		assertEquals(4 * font.getHeight(), pt.getTextHeight());
		pt.prepareText("one\ntwo", 1000);
		// A newline breaks the line, and the argument sets the height of each line: 2 lines times
		// 10.
		assertEquals(2 * 10, pt.getTextHeight(10));
	}

	@Test
	public void textsFoundByKeyAndIndexInBothLanguages()
	{
		Resources.loadTexts("en");
		assertEquals("YES", Resources.resTexts[0].getHashedString(5));
		assertEquals("NO", Resources.resTexts[0].getHashedString(6));
		assertEquals("ARMORY", Resources.resTexts[0].getHashedString("TITLE_ARMORY"));
		assertNull(Resources.resTexts[0].getHashedString("SHOP_22_0"));
		Resources.loadTexts("sk");
		assertEquals("ÁNO", Resources.resTexts[0].getHashedString(5));
		assertEquals("ZBROJNICA", Resources.resTexts[0].getHashedString("TITLE_ARMORY"));
	}
}
