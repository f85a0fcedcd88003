/*
 * Tests Rectangle's slide animations, Timer's firing and ObscuredSharedPreferences on their own,
 * without starting the game. runToEnd counts the moments an animation turns from running to ended
 * over 100 updates. A result of 1 means it reached its end once and stayed there; 0 means it never
 * ended within 100 updates.
 */
package sk.minotra.zombiesnguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.SharedPreferences;
import sk.minotra.zombiesnguns.util.ObscuredSharedPreferences;
import sk.minotra.zombiesnguns.util.Rectangle;

@RunWith(GameTestRunner.class)
public class UtilRulesTest
{
	/** Polls like a screen does and counts the ticks on which the end is first seen. */
	private static int runToEnd(Rectangle r)
	{
		int endsSeen = 0;
		boolean ended = r.animationEnded();
		for (int tick = 0; tick < 100; tick++)
		{
			r.updateAnimations();
			if (r.animationEnded() && !ended)
			{
				endsSeen++;
			}
			ended = r.animationEnded();
		}
		return endsSeen;
	}

	@Test
	public void animationEndsOnItsTargetAndReportsTheEndOnce()
	{
		// The canvas size fixes where off-screen moves start and end. With height 480, the
		// downward exit ends at y 50 + 480 = 530.
		Rectangle.CANVAS_WIDTH = 800;
		Rectangle.CANVAS_HEIGHT = 480;
		Rectangle r = new Rectangle(100, 50, 40, 20);

		r.animateFromLeftOutScreen();
		assertFalse(r.animationEnded());
		// The slide starts with the right edge at or left of 0 and ends back at x 100, y 50.
		assertTrue(r.getRight() <= 0);
		assertEquals(1, runToEnd(r));
		assertEquals(100, r.x);
		assertEquals(50, r.y);

		r.animateToDownOutScreen();
		assertFalse(r.animationEnded());
		assertEquals(1, runToEnd(r));
		assertEquals(50 + 480, r.y);
		assertEquals(100, r.x);
	}

	@Test
	public void timerFiresOncePerStartAndKeepsItsTagWhenReArmed() throws Exception
	{
		final List<Integer> fired = new ArrayList<Integer>();
		final Timer[] timer = new Timer[1];
		// The delegate re-arms the timer on the first fire only. A second fire then shows that
		// reset keeps tag 7, and no third fire comes.
		TimerDelegate delegate = new TimerDelegate()
		{
			public void fireTimer(int tag)
			{
				fired.add(tag);
				if (fired.size() == 1)
				{
					timer[0].reset(100, this);
					timer[0].start();
				}
			}
		};
		timer[0] = new Timer(100, delegate, 7);
		// Not started yet, so even after 150 ms, more than the 100 ms period, update fires
		// nothing.
		Thread.sleep(150);
		timer[0].update();
		assertTrue(fired.isEmpty());

		timer[0].start();
		timer[0].update();
		assertTrue(fired.isEmpty());
		// Each pass waits past the period and calls update twice, so the second call shows a
		// period fires once. The first pass fires and re-arms, the second fires again, and the
		// last wait fires nothing.
		for (int i = 0; i < 2; i++)
		{
			Thread.sleep(150);
			timer[0].update();
			timer[0].update();
		}
		Thread.sleep(150);
		timer[0].update();
		assertEquals(2, fired.size());
		assertEquals(7, fired.get(0).intValue());
		assertEquals(7, fired.get(1).intValue());
	}

	@Test
	public void savedValuesReadBackEqualAndAreNotStoredPlain()
	{
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences plain = app.getSharedPreferences("util_test", 0);
		ObscuredSharedPreferences prefs = new ObscuredSharedPreferences(app, plain);
		prefs.edit().putInt("coins", 123456).putString("isPosted", "posted").putBoolean("premium", true).commit();

		assertEquals(123456, prefs.getInt("coins", -1));
		assertEquals("posted", prefs.getString("isPosted", null));
		assertTrue(prefs.getBoolean("premium", false));
		assertTrue(prefs.contains("coins"));
		assertFalse(prefs.contains("missing"));
		assertEquals(-1, prefs.getInt("missing", -1));
		// No stored value contains a plain form of the values put, and exactly one entry is stored
		// per key.
		for (Object stored : plain.getAll().values())
		{
			String s = String.valueOf(stored);
			assertFalse(s.contains("123456") || s.contains("posted") || s.contains("true"));
		}
		assertEquals(3, plain.getAll().size());
	}
}
