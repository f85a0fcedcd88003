// Stand-in for the J2ME host: MIDP's exception for a MIDlet that cannot change state now.
package javax.microedition.midlet;

/**
 * Only the no-message constructor exists, unlike MIDP's class, which also takes a message.
 */
public class MIDletStateChangeException extends Exception
{
}
