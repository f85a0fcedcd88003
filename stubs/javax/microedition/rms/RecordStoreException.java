// Stand-in for the J2ME host: MIDP's record store error.
package javax.microedition.rms;

public class RecordStoreException extends Exception
{
	/**
	 * Only the message constructor exists, unlike MIDP, which also has a no-argument one.
	 */
	public RecordStoreException(String message)
	{
		super(message);
	}
}
