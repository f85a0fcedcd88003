/*
 * Contract between MainCanvas and each screen: beforeShow and afterHide bracket the time a screen
 * is shown, update advances it, and paint draws it. Input and repaint have empty defaults, so a
 * screen implements only what it handles.
 */
package sk.minotra.zombiesnguns.screen;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that MainCanvas shows, updates, paints and feeds with input; a screen that takes no
 * input and repaints nothing of its own keeps the empty defaults.
 */
public interface IScreen
{
	void beforeShow(int fromScreen, int leftW, int leftH, int rightW, int rightH);

	void afterHide();

	void update(long lastFrameMs);

	void paint(Graphics g);

	default void repaint()
	{
	}

	default void keyPressed(int keyCode)
	{
	}

	default void keyReleased(int keyCode)
	{
	}

	default void pointerPressed(int x, int y, int pointerId)
	{
	}

	default void pointerDragged(int x, int y, int pointerId, int numberOfPointers)
	{
	}

	default void pointerReleased(int x, int y, int pointerId, int numberOfPointers)
	{
	}
}
