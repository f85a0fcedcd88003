// Stand-in for the J2ME host: MIDP record enumeration, over the record ids a store held when asked.
package javax.microedition.rms;

public class RecordEnumeration
{
	private final int[] ids;
	private int next;

	RecordEnumeration(int[] ids)
	{
		this.ids = ids;
	}

	public int nextRecordId() throws RecordStoreException
	{
		if (next >= ids.length)
		{
			// MIDP throws InvalidRecordIDException here; this stub throws its parent,
			// RecordStoreException.
			throw new RecordStoreException("no more records");
		}
		return ids[next++];
	}
}
