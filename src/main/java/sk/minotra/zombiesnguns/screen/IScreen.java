package sk.minotra.zombiesnguns.screen;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that MainCanvas shows, updates, paints and feeds with input.
 */
public interface IScreen
{
	void beforeShow(int fromScreen, int leftW, int leftH, int rightW, int rightH);

	void afterHide();

	void update(long lastFrameMs);

	void paint(Graphics g);

	void repaint();

	void keyPressed(int keyCode);

	void keyReleased(int keyCode);

	void pointerPressed(int x, int y, int pointerId);

	void pointerDragged(int x, int y, int pointerId, int numberOfPointers);

	void pointerReleased(int x, int y, int pointerId, int numberOfPointers);
}
