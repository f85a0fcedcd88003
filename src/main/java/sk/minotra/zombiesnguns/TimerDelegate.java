/*
 * One implementer can tell its timers apart by the tag.
 */
package sk.minotra.zombiesnguns;

/**
 * Receives the tag of a Timer that has run out.
 */
public interface TimerDelegate
{
	void fireTimer(int tag);
}
