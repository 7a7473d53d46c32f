/*
 * Keeps a five-entry high-score table in parallel name and score arrays and mirrors it in a record
 * store as a single record of name/score pairs. load reads that record back into the table. When
 * the store is missing or unreadable, load clears the table and writes it out through save, and
 * when the store is empty it writes the current table. save serializes every entry and replaces
 * the whole store. addScore inserts a score in descending order and saves straight away.
 */
package tank;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScoreStore {
   private static final String recordName = "DRTANK";

   StringBuffer names[];
   int scores[];
   /**
    * Used only as the loop counter when the table is cleared.
    */
   int index = 0;
   int size;

    public HighScoreStore() {
        size = 5;
        names = new StringBuffer[size];
        scores = new int[size];
        for (int i = 0; i < size; i++) {
            names[i] = new StringBuffer();
            scores[i] = 0;
        }
    }

    public void load() {
        RecordStore rs = null;
        byte[] byteArray;

        try {
            // Passing false makes a missing store throw instead of being created, so it lands in
            // the catch below and the table is reset.
            rs = RecordStore.openRecordStore(recordName,false);

            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                save();
                return;
            }

            // save deletes the store before adding one record, so that record gets id 1 in a fresh
            // store.
            byteArray = rs.getRecord(1);
            rs.closeRecordStore();
        }
        catch(RecordStoreException e) {
            try {
                if (rs != null) rs.closeRecordStore();
            }
            catch (RecordStoreException f) {

            }
            // Clears every slot from the last down to the first, then writes the empty table so
            // the next load finds a valid record.
            index = size - 1;
            while(index >= 0) {
                names[index].delete(0, names[index].length());
                scores[index] = 0;
                --index;
            }
            save();
            return;
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
        DataInputStream dis = new DataInputStream(bis);
        try
        {
            // Reads in the same order save writes, a UTF name then an int score for each slot; a
            // short record throws partway through.
            for (int i = 0; i < size; ++i) {
                names[i].delete(0, names[i].length());
                names[i].append(dis.readUTF());
                scores[i] = dis.readInt();
            }
        }
        catch (IOException e)
        {
            // A failed read can leave some slots already overwritten, so the whole table is
            // cleared rather than kept half-updated.
            index = size - 1;
            while(index >= 0) {
                names[index].delete(0, names[index].length());
                scores[index] = 0;
                --index;
            }
            save();
            return;
        }
    }

    public void save() {
        byte[] byteArray;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try  {
            for (int i = 0; i < size; ++i) {
                dos.writeUTF(names[i].toString());
                dos.writeInt(scores[i]);
            }
        }
        catch (IOException e) {
            // On an encoding error nothing is written and the stored record stays as it was.
            return;
        }
        byteArray = bos.toByteArray();

        try {
            // A store that does not exist throws here, which is ignored so the create below still
            // runs.
            RecordStore.deleteRecordStore(recordName);
        }
        catch (RecordStoreException e) {

        }

        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName,true);
            rs.addRecord(byteArray,0,byteArray.length);
            rs.closeRecordStore();
        }
        catch (RecordStoreException e) {
            try {
                if (rs != null) rs.closeRecordStore();
            }
            catch (RecordStoreException f) {

            }
            return;
        }
    }

    public void addScore(String name, int score) {
        boolean inserted = false;
        int i = 0;
        // Inserts at the first slot with a strictly lower score, so a tie stays behind the older
        // entry. Example: with 50,40,30,20,10 a new 35 stops at slot 2, giving 50,40,35,30,20, and
        // 10 drops off.
        while (!inserted && i < size) {
            if (score > scores[i]) {
                // Shifts from the bottom up so each entry is copied before it is overwritten;
                // names are copied as text because each slot keeps its own buffer.
                for (int k = size - 1; k > i; --k) {
                    scores[k] = scores[k - 1];
                    names[k].delete(0, names[k].length());
                    names[k].append(names[k - 1].toString());
                }
                names[i].delete(0, names[i].length());
                names[i].append(name);
                scores[i] = score;
                inserted = true;
            }
            ++i;
        }
        // Saves even when the score was too low to enter the table.
        save();
    }
}
