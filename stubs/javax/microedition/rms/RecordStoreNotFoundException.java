// Stand-in for the J2ME host: MIDP's error for a record store that does not exist.
package javax.microedition.rms;

public class RecordStoreNotFoundException extends RecordStoreException
{
	public RecordStoreNotFoundException(String name)
	{
		super(name);
	}
}
