/*
 * Saves and loads game data in one RMS record store through static state that all callers share.
 * openMode in read mode (1) copies a whole record into memory and closes the store at once. In
 * write mode (2) it prepares a reusable in-memory buffer. Callers then use readFrom or openReader,
 * or writeTo or openWriter, and a write takes effect only when commit stores the buffer into the
 * chosen record. Each accessor checks the mode first and throws IOException on a mismatch.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreUtil {
   private static String storeName = "kxyfyhceshi";
   private static ByteArrayOutputStream writeBuffer;
   private static DataOutputStream dataOut;
   private static ByteArrayInputStream readBuffer;
   private static DataInputStream dataIn;
   /**
    * 0 is idle, 1 read and 2 write. After a successful read the mode stays 1 until the next
    * openMode.
    */
   private static byte mode = 0;
   /**
    * RMS record ids start at 1, and as a byte the id cannot go above 127.
    */
   private static byte recordId;
   private static final byte[] emptyRecord = new byte[1];
   private static RecordStore recordStore;

   public static void setStoreName(String name) {
      storeName = name;
   }

   public static DataOutputStream openWriter() throws IOException {
      if(mode != 2) {
         throw new IOException("mode is not write!");
      } else {
         return dataOut;
      }
   }

   public static DataInputStream openReader() throws IOException {
      if(mode != 1) {
         throw new IOException("mode is not read!");
      } else {
         return dataIn;
      }
   }

   public static final boolean open(byte newMode) {
      return openMode(newMode, (byte)1);
   }

   public static final boolean openMode(byte newMode, byte id) {
      // Zero and negative ids are refused before mode or the store is touched.
      if(id <= 0) {
         return false;
      } else {
         recordId = id;
         // mode is set before the switch, and every failing branch puts it back to 0.
         mode = newMode;
         switch(newMode) {
         case 1:
            try {
               openStore();
               // Asking for id 3 when only two records exist fails here instead of reaching
               // getRecord.
               if(recordStore.getNumRecords() < id) {
                  recordStore.closeRecordStore();
                  mode = 0;
                  return false;
               }

               readBuffer = new ByteArrayInputStream(recordStore.getRecord(id));
               dataIn = new DataInputStream(readBuffer);
               recordStore.closeRecordStore();
               return true;
            } catch (RecordStoreFullException ex) {
               ex.printStackTrace();
            } catch (RecordStoreNotFoundException ex) {
               ex.printStackTrace();
            } catch (RecordStoreNotOpenException ex) {
               ex.printStackTrace();
            } catch (InvalidRecordIDException ex) {
               ex.printStackTrace();
            } catch (RecordStoreException ex) {
               ex.printStackTrace();
            }

            closeStore();
            mode = 0;
            return false;
         case 2:
            // The 5120-byte buffer is created once and reset on later writes, so reopening for
            // write drops any data that was not committed.
            if(writeBuffer == null) {
               writeBuffer = new ByteArrayOutputStream(5120);
            } else {
               writeBuffer.reset();
            }

            dataOut = new DataOutputStream(writeBuffer);
            return true;
         default:
            mode = 0;
            return false;
         }
      }
   }

   public static final boolean hasRecords() {
      try {
         openStore();
         // Any store error is treated as having no saved data.
         boolean found = recordStore.getNumRecords() > 0;
         recordStore.closeRecordStore();
         return found;
      } catch (RecordStoreFullException ex) {
         return false;
      } catch (RecordStoreNotFoundException ex) {
         return false;
      } catch (RecordStoreException ex) {
         return false;
      }
   }

   public static final void writeTo(Persistable target) throws IOException {
      if(mode != 2) {
         throw new IOException("mode is not write!");
      } else {
         target.save(dataOut);
      }
   }

   public static final void readFrom(Persistable target) throws IOException {
      if(mode != 1) {
         throw new IOException("mode is not read!");
      } else {
         target.load(dataIn);
      }
   }

   public static final void commit() {
      try {
         byte id = recordId;
         if(mode != 2) {
            throw new IOException("mode is not write!");
         } else if(id <= 0) {
            throw new IOException("\u8bb0\u5f55\u5e93 1\u5f00\u59cb!");
         } else {
            try {
               openStore();
               byte[] data = writeBuffer.toByteArray();

               // pad the store with placeholder records until the target id exists
               while(recordStore.getNumRecords() < id) {
                  // With two records and id 4, records 3 and 4 are added as one-byte placeholders,
                  // and record 4 is then overwritten with the buffer.
                  recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
               }

               recordStore.setRecord(id, data, 0, data.length);
               recordStore.closeRecordStore();
               // A successful save returns to idle, so another write needs a new openMode.
               mode = 0;
               return;
            } catch (RecordStoreFullException ex) {
               ex.printStackTrace();
            } catch (RecordStoreNotFoundException ex) {
               ex.printStackTrace();
            } catch (RecordStoreException ex) {
               ex.printStackTrace();
            }

            // On failure the store is closed, the mode goes back to idle and the error surfaces as
            // IOException.
            closeStore();
            mode = 0;
            throw new IOException("\u8bb0\u5f55\u4fdd\u5b58\u5931\u8d25!");
         }
      } catch (Throwable ex) { throw rethrow(ex); }
   }

   private static void openStore() throws RecordStoreException {
      recordStore = RecordStore.openRecordStore(storeName, true);
   }

   private static void closeStore() {
      try {
         recordStore.closeRecordStore();
      } catch (Exception ex) {
         ;
      }
   }

   public static void deleteStore() {
      try {
         RecordStore.deleteRecordStore(storeName);
      } catch (RecordStoreFullException ex) {
         ;
      } catch (RecordStoreNotFoundException ex) {
         ;
      } catch (RecordStoreNotOpenException ex) {
         ;
      } catch (RecordStoreException ex) {
         ;
      }
   }

   /**
    * The cast to the inferred type lets commit throw a checked IOException without declaring it.
    * The RuntimeException return type only lets callers write throw rethrow(ex).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
      throw (T)ex;
   }
}
