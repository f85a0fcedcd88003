/*
 * Called by a screen's animation code when its entry or leave animation finishes, so the listener
 * can take the next step.
 */
package sk.minotra.zombiesnguns.screen;

/**
 * Told when a screen's entry or leave animation has ended; from is the screen's SCREEN_* id.
 */
public interface ScreenAnimationsDelegate
{
	void startAnimationEnded(int from);

	void endAnimationEnded(int from);
}
