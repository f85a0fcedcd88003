/*
 * A record store handler implements this. save writes the state, load must read it back in the
 * same field order, and setDefault writes the first record; rmsName lets one handler serve several
 * stores.
 */
package sk.minotra.zombiesnguns.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes and reads the record that RMSConnect keeps for the store rmsName.
 */
public interface RMSHandler
{
	void save(DataOutputStream dos, String rmsName) throws IOException;

	void load(DataInputStream dis, String rmsName) throws IOException;

	void setDefault(DataOutputStream dos, String rmsName) throws IOException;
}
