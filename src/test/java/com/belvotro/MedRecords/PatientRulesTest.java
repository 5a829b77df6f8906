/*
 * Checks FilterCursorWrapper directly on an in-memory MatrixCursor, then the save action on a
 * blank form and on a half-filled form in MainActivity window 3. It also checks that
 * SettingsActivity's unit radio buttons are written to the "savedsettings" preferences and read
 * back.
 */
package com.belvotro.MedRecords;

import android.content.Intent;
import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.RadioButton;

import com.belvotro.MedRecords.utilities.FilterCursorWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the patient screens rest on: search filter, blank-form and name checks, units. */
@RunWith(RobolectricTestRunner.class)
public class PatientRulesTest extends PatientsTestBase {

    /**
     * Reads column 0 of each row that moveToNext reaches, giving the ids the wrapper lets through,
     * in order.
     */
    static List<Long> ids(FilterCursorWrapper c) {
        List<Long> ids = new ArrayList<>();
        while (c.moveToNext()) ids.add(c.getLong(0));
        return ids;
    }

    @Test
    public void filterKeepsFirstMatchAndSearchesEveryColumn() {
        // The index array {1, 2} makes the wrapper search the firstname and phone columns, not
        // _id.
        MatrixCursor c = new MatrixCursor(new String[]{"_id", "firstname", "phone"});
        c.addRow(new Object[]{1, "Ann", "555"});
        c.addRow(new Object[]{2, "Bob", "123"});
        c.addRow(new Object[]{3, "Cy", "955"});
        // "55" matches the phones 555 and 955 but not 123, so rows 1 and 3 stay; "BO" finds "Bob",
        // so case is ignored; an empty text keeps all three rows.
        assertEquals(Arrays.asList(1L, 3L), ids(new FilterCursorWrapper(c, "55", new int[]{1, 2})));
        assertEquals(Arrays.asList(2L), ids(new FilterCursorWrapper(c, "BO", new int[]{1, 2})));
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(new FilterCursorWrapper(c, "", new int[]{1, 2})));
    }

    @Test
    public void blankFormIsDroppedAndBothNamesAreRequired() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("window", 3)).setup().get();
        settle();
        RecyclerView rv = a.findViewById(R.id.filesdata_recyclerview);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // Only an empty age is typed, so the form stays blank; the toast count taken before saving
        // must be the same after, so a blank form is dropped without any message.
        type(rv, a.getString(R.string.age), "");
        int toasts = ShadowToast.shownToastCount();
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // With a first name but no last name, save shows the warn_firstlastnames toast and writes
        // no row.
        type(rv, a.getString(R.string.firstname), "Sara");
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        assertEquals(a.getString(R.string.warn_firstlastnames), ShadowToast.getTextOfLatestToast());
        assertEquals(0, patients().getCount());
    }

    @Test
    public void unitChoicesAreStoredUnderTheirOwnKeys() {
        // Clicking pound and inch stores 1 under "weightunit" and 3 under "heightunit"; a second,
        // fresh SettingsActivity must show the same buttons checked, read back from those keys.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((RadioButton) s.findViewById(R.id.radio_weightunit_pound)).performClick();
        ((RadioButton) s.findViewById(R.id.radio_heightunit_inch)).performClick();
        assertEquals(1, app.getSharedPreferences("savedsettings", 0).getInt("weightunit", 0));
        assertEquals(3, app.getSharedPreferences("savedsettings", 0).getInt("heightunit", 0));
        s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((RadioButton) s.findViewById(R.id.radio_weightunit_pound)).isChecked());
        assertTrue(((RadioButton) s.findViewById(R.id.radio_heightunit_inch)).isChecked());
    }
}
