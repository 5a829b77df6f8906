/*
 * Checks that a MatrixCursor or a ContentValues put into a DecryptedFirebaseMessage comes back
 * equal after being turned into text and rebuilt. overTheWire takes the FirebaseMessage built by
 * the outgoing wrapper, sets the datatype code, and wraps it in a new DecryptedFirebaseMessage
 * that rebuilds the content.
 */
package com.belvotro.MedRecords.utilities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.belvotro.MedRecords.background.DecryptedFirebaseMessage;
import com.belvotro.MedRecords.background.FBCodes;
import com.belvotro.MedRecords.background.FirebaseMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The online messages carry cursors and rows of values as CursorJSONUtil text; both come back whole. */
@RunWith(RobolectricTestRunner.class)
public class CursorJSONUtilTest {

    private static DecryptedFirebaseMessage overTheWire(DecryptedFirebaseMessage out, int datatype) {
        FirebaseMessage msg = out.getMessage();
        // Each test passes the code that matches what it sent: CURSER for a cursor, VALUES for
        // values.
        msg.setDatatype(datatype);
        return new DecryptedFirebaseMessage(msg);
    }

    @Test
    public void cursorRoundTripKeepsRowsColumnsAndNulls() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "firstname", "age", "weight"});
        // Each row has a null in a different column, so nulls must keep their position.
        cursor.addRow(new Object[]{7L, "Mona", null, 61.5});
        cursor.addRow(new Object[]{8L, "Sami", 30, null});
        Cursor back = overTheWire(new DecryptedFirebaseMessage(cursor), FBCodes.DATATYPE_CURSER).getReceivedCursor();

        assertEquals(2, back.getCount());
        back.moveToFirst();
        // Looking up "_id" by name shows that column names survive, not just positions.
        assertEquals(7, back.getLong(back.getColumnIndex("_id")));
        assertEquals("Mona", back.getString(1));
        // A null cell reads as 0 through getInt but as null through getString, so the null itself
        // came back, not a zero.
        assertEquals(0, back.getInt(2));
        assertNull(back.getString(2));
        assertEquals(61.5, back.getDouble(3), 0);
        back.moveToNext();
        assertEquals(30, back.getInt(2));
        assertNull(back.getString(3));
    }

    @Test
    public void valuesRoundTripKeepsEachType() {
        ContentValues values = new ContentValues();
        values.put("firstname", "Mona");
        values.put("gender", 2);
        values.put("visitdate", 1700000000000L);
        values.put("weight", 61.5);
        values.put("lastname", "Haddad");
        ContentValues back = overTheWire(new DecryptedFirebaseMessage(values), FBCodes.DATATYPE_VALUES).getReceivedValues();

        // ContentValues equality compares the whole map, so an Integer that came back as a Long
        // would fail.
        assertEquals(values, back);
    }

    @Test
    public void valuesRoundTripKeepsNullsBooleansFloatsAndTheColumnsAfterThem() {
        ContentValues values = new ContentValues();
        values.put("firstname", "Mona");
        values.putNull("phone");
        // The boolean, float and null come before "lastname" so that any loss after them shows up.
        values.put("extended", true);
        values.put("height", 1.5f);
        values.put("lastname", "Haddad");
        ContentValues back = overTheWire(new DecryptedFirebaseMessage(values), FBCodes.DATATYPE_VALUES).getReceivedValues();

        // Five keys means the null "phone" entry was kept as a key.
        assertEquals(5, back.size());
        assertTrue(back.containsKey("phone"));
        assertNull(back.get("phone"));
        assertEquals(Boolean.TRUE, back.getAsBoolean("extended"));
        assertEquals(1.5f, back.getAsFloat("height"), 0);
        assertEquals("Mona", back.getAsString("firstname"));
        assertEquals("Haddad", back.getAsString("lastname"));
    }
}
