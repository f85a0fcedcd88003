/*
 * Stores one record in a named MIDP record store, with RMSHandler doing the byte encoding and
 * decoding through data streams. create() deletes any existing store, reopens it with creation
 * allowed and adds the handler's default data as a record. save() and load() open the existing
 * store, take the first id the enumeration yields, and then overwrite or read that record. Every
 * failure is swallowed; only load, delete and exist report a result, as a boolean.
 */
package sk.minotra.zombiesnguns.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RMSConnect {

	/**
	 * Id of the record last read, written or added; it stays -1 until save, load or create gets an
	 * id.
	 */
	private int rmsId = -1;
	private String rmsName;
	private RMSHandler handler;

	public RMSConnect(String name, RMSHandler newHandler) {
		rmsName = name;
		handler = newHandler;
	}

	public void save() {
		RecordStore state = null;
		try {
			state = RecordStore.openRecordStore(rmsName, false);
			RecordEnumeration rmse;

			rmse = state.enumerateRecords(null, null, false);

			// Only the first enumerated record is used; if the store is empty, nextRecordId
			// throws, the exception is swallowed and nothing is written.
			rmsId = rmse.nextRecordId();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			handler.save(dos, rmsName);
			state.setRecord(rmsId, baos.toByteArray(), 0,
					baos.toByteArray().length);
		} catch (Exception e) {
		} finally {
			try {
				// state is still null if opening failed; the resulting exception is caught here
				// and ignored.
				state.closeRecordStore();
			} catch (Throwable e) {
			}
		}
	}

	public boolean load() {
		boolean tmpResult = false;
		RecordStore state = null;
		try {

			state = RecordStore.openRecordStore(rmsName, false);
			RecordEnumeration rmse;
			rmse = state.enumerateRecords(null, null, false);
			rmsId = rmse.nextRecordId();
			byte[] data = state.getRecord(rmsId);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					data));

			handler.load(dis, rmsName);
			// Set only after the handler has finished reading, so a decoding exception leaves the
			// result false.
			tmpResult = true;
		} catch (Exception e) {
		} finally {
			try {
				state.closeRecordStore();
			} catch (Throwable e) {
			}
		}

		return tmpResult;
	}

	public final void create() {
		try {
			// Deleting first turns create into a reset: any saved data is dropped and replaced by
			// the handler defaults.
			RecordStore.deleteRecordStore(rmsName);
		} catch (Exception e) {
		} // not existing
		RecordStore state = null;
		try {
			state = RecordStore.openRecordStore(rmsName, true);
			// If the delete above failed, the old store is reopened with its records, and this
			// check stops a default record from being added next to them.
			if (state.getNumRecords() == 0) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				handler.setDefault(dos, rmsName);
				rmsId = state.addRecord(baos.toByteArray(), 0, baos
						.toByteArray().length);
			}
		} catch (Exception e) {
		} finally {
			try {
				state.closeRecordStore();
			} catch (Throwable e) {
			}
		}
	}

	public boolean delete() {
		boolean tmpResult = false;
		try {
			RecordStore.deleteRecordStore(rmsName);
			tmpResult = true;
		} catch (RecordStoreNotFoundException e) {
			// not existing counts as deleted
			tmpResult = true;
		} catch (RecordStoreException e) {

		}
		return tmpResult;
	}

	public boolean exist() {
		boolean tmpResult = false;
		RecordStore state = null;
		try {
			// Opening without creation serves as the existence test, so exist never creates the
			// store.
			state = RecordStore.openRecordStore(rmsName, false);
			tmpResult = true;
		} catch (RecordStoreNotFoundException e) {
			// not existing
		} catch (Exception e) {
			// any other failure still means the store is there
			tmpResult = true;
		} finally {
			try {
				state.closeRecordStore();
			} catch (Throwable e) {

			}
		}
		return tmpResult;
	}

}
