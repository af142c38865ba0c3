/*
 * Reads and writes single records of the platform record store through in-memory data streams. A
 * write is staged with beginWrite and finished with commitRecord, and only one staged write can
 * exist at a time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class RecordStoreUtil
{
  private static ByteArrayOutputStream pendingOutput;

  public static DataInputStream readRecord(String recordName, int recordNumber)
  {
    DataInputStream input = null;
    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore(recordName, false);
      // Record ids start at 1, so record number 0 is id 1; getRecord returns a byte copy, which
      // keeps the stream usable after the store closes.
      byte[] buf = store.getRecord(recordNumber + 1);

      if ((buf != null) && (buf.length != 0)) input = new DataInputStream(new ByteArrayInputStream(buf));
      return input;
    }
    catch (Exception e)
    {
    }
    finally
    {
      try
      {
        if (store != null) store.closeRecordStore();
      }
      catch (Exception ignored)
      {
      }
    }
    return input;
  }

  public static DataOutputStream beginWrite()
  {
    if (pendingOutput != null) return null;
    return new DataOutputStream(pendingOutput = new ByteArrayOutputStream());
  }

  public static boolean commitRecord(DataOutputStream stream, String recordName, int recordNumber, boolean override)
  {
    ByteArrayOutputStream output = pendingOutput;
    // The pending buffer is released before any store work, so even a failed commit lets the next
    // beginWrite start.
    pendingOutput = null;
    byte[] buf = output.toByteArray();
    try
    {
      // Deleting first makes the record be added fresh; deleting a missing store throws, and that
      // is ignored.
      if (override) RecordStore.deleteRecordStore(recordName);
    }
    catch (Exception ignored)
    {
    }

    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore(recordName, true);
    }
    catch (Exception e)
    {
      return false;
    }
    try
    {
      try
      {
        // setRecord throws for an id that does not exist yet, and addRecord then appends the data.
        store.setRecord(recordNumber + 1, buf, 0, buf.length);
      }
      catch (InvalidRecordIDException e)
      {
        store.addRecord(buf, 0, buf.length);
      }
      store.closeRecordStore();
      stream.close();
    } catch (Exception e) {
      try
      {
        store.closeRecordStore();
      }
      catch (Exception ignored)
      {
      }
      return false;
    }
    return true;
  }
}
