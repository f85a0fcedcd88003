// Stand-in for the J2ME host: MIDP record store, kept as a file in the app's private storage.
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.midlet.MIDlet;

/** Every change is written to the file at once, so the records hold across runs. */
public class RecordStore
{
	private final File file;
	private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
	private int nextId = 1;

	private RecordStore(File file)
	{
		this.file = file;
	}

	private static File file(String name)
	{
		return new File(MIDlet.DEFAULT_ACTIVITY.getFilesDir(), "rms_" + name);
	}

	public static RecordStore openRecordStore(String name, boolean create) throws RecordStoreException
	{
		// Each open makes a new instance with its own copy of the records, unlike MIDP, which
		// returns the same object while that store is already open.
		RecordStore store = new RecordStore(file(name));
		if (store.file.exists())
		{
			store.read();
		}
		else if (create)
		{
			store.write();
		}
		else
		{
			throw new RecordStoreNotFoundException(name);
		}
		return store;
	}

	public static void deleteRecordStore(String name) throws RecordStoreException
	{
		File f = file(name);
		if (!f.exists())
		{
			throw new RecordStoreNotFoundException(name);
		}
		// The file is deleted even while a RecordStore instance still holds it, unlike MIDP, which
		// throws RecordStoreException for a store that is open.
		if (!f.delete())
		{
			throw new RecordStoreException("cannot delete " + name);
		}
	}

	/** Filter and comparator are not supported: the game passes null for both. */
	public RecordEnumeration enumerateRecords(Object filter, Object comparator, boolean keepUpdated)
	{
		int[] ids = new int[records.size()];
		int i = 0;
		for (Integer id : records.keySet())
		{
			ids[i++] = id;
		}
		return new RecordEnumeration(ids);
	}

	public int getNumRecords()
	{
		return records.size();
	}

	public int addRecord(byte[] data, int offset, int length) throws RecordStoreException
	{
		int id = nextId++;
		records.put(id, Arrays.copyOfRange(data, offset, offset + length));
		write();
		return id;
	}

	public void setRecord(int id, byte[] data, int offset, int length) throws RecordStoreException
	{
		record(id);
		records.put(id, Arrays.copyOfRange(data, offset, offset + length));
		write();
	}

	public byte[] getRecord(int id) throws RecordStoreException
	{
		return record(id).clone();
	}

	/** Nothing is left to write: changes are on file already. */
	public void closeRecordStore()
	{
	}

	private byte[] record(int id) throws RecordStoreException
	{
		byte[] r = records.get(id);
		if (r == null)
		{
			// MIDP throws InvalidRecordIDException for an unknown id; this stub throws plain
			// RecordStoreException.
			throw new RecordStoreException("no record " + id);
		}
		return r;
	}

	// File: next id, record count, then id, length and bytes of each record.
	private void read() throws RecordStoreException
	{
		try
		{
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try
			{
				nextId = in.readInt();
				for (int n = in.readInt(); n > 0; n--)
				{
					int id = in.readInt();
					byte[] r = new byte[in.readInt()];
					in.readFully(r);
					records.put(id, r);
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new RecordStoreException(e.toString());
		}
	}

	private void write() throws RecordStoreException
	{
		try
		{
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try
			{
				out.writeInt(nextId);
				out.writeInt(records.size());
				for (Map.Entry<Integer, byte[]> r : records.entrySet())
				{
					out.writeInt(r.getKey());
					out.writeInt(r.getValue().length);
					out.write(r.getValue());
				}
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new RecordStoreException(e.toString());
		}
	}
}
