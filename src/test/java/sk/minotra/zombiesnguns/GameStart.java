/*
 * A single JUnit test that works as a script runner. The GameDriver variable is replaced on
 * "restart", so every later step acts on the new start. show() is given the step's index plus one,
 * so the start's screenshot keeps number 00.
 */
package sk.minotra.zombiesnguns;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start command (see README): starts the game from its launcher activity, then runs the steps
 * of -Dsteps, separated by spaces: "X,Y" taps that point of the 800x480 screen, "back" presses
 * back, "wait:MS" lets the game run, "restart" starts the app again as after a quit. After the
 * start and after each step it writes the screen to target/start/NN.png and prints the active
 * screen, and whether the activity has finished.
 * -Dnotification=TYPE starts as from a notification.
 */
@RunWith(GameTestRunner.class)
public class GameStart
{
	@Test
	public void start() throws Exception
	{
		GameDriver game = GameDriver.start(System.getProperty("notification"));
		game.run(4000);
		show(game, 0, "start");
		// Without -Dsteps, splitting the trimmed empty string gives one empty element. The isEmpty
		// check skips it, so only the start is shown.
		String[] steps = System.getProperty("steps", "").trim().split("\\s+");
		for (int i = 0; i < steps.length; i++)
		{
			String step = steps[i];
			if (step.isEmpty())
			{
				continue;
			}
			if (step.equals("back"))
			{
				game.back();
			}
			else if (step.equals("restart"))
			{
				// A restart always starts normally, without the first start's notification type.
				game = GameDriver.start(null);
				game.run(4000);
			}
			else if (step.startsWith("wait:"))
			{
				// "wait:2000" runs the game for 2000 ms. Text after the colon that is not a number
				// throws NumberFormatException and ends the run.
				game.run(Long.parseLong(step.substring(5)));
			}
			else
			{
				// Any other step is read as X,Y, for example "400,240" for the centre. A step
				// without a comma fails with an index error.
				String[] xy = step.split(",");
				game.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			}
			// Every step, waits included, gets 1.5 s more so the screen settles before its
			// screenshot.
			game.run(1500);
			show(game, i + 1, step);
		}
	}

	private static void show(GameDriver game, int n, String step) throws Exception
	{
		File png = new File("target/start", String.format("%02d.png", n));
		game.screenshot(png);
		System.out.println("STEP " + n + " " + step + ": " + GameDriver.screenName() + " -> " + png
				+ (game.activity.isFinishing() ? " (the activity has finished)" : ""));
	}
}
