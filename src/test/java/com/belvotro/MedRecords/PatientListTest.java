/*
 * Tests MainActivity opened with the "window" extra set to 2, where patients inserted through the
 * content resolver are listed. The first test covers the name style of each row, filtering from
 * the toolbar's SearchView, opening a row, deleting every entry and opening a blank form with the
 * fab. The second test covers rows whose views are reused and a search made on a remote list
 * before any remote data arrives. Each test builds the activity and then calls settle, so the
 * background loader queries are delivered before anything is asserted.
 */
package com.belvotro.MedRecords;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The patient list in MainActivity window 2. */
@RunWith(RobolectricTestRunner.class)
public class PatientListTest extends PatientsTestBase {

    /**
     * Asks the adapter for a fresh row with no view to reuse and reads its name text, so the
     * result shows how the adapter binds that position, whatever is on screen.
     */
    static String rowName(ListView list, int pos) {
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void listSearchOpenNewAndDeleteAll() {
        addPatient("Ann", "Lee", "111");
        addPatient("Bob", "Stone", "222");
        // The name style is committed before the activity is built so the list reads it during
        // setup; with style 2, "Ann" "Lee" is expected to show as "Lee Ann".
        app.getSharedPreferences("savedsettings", 0).edit().putInt("namestyle", 2).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("window", 2)).setup().get();
        settle();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Lee Ann", rowName(list, 0));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.app_bar_search).getActionView();
        // The lowercase query "stone" matches Bob's last name "Stone", so matching ignores case;
        // the count is checked without settle, so the adapter filters at once.
        search.setQuery("stone", false);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Stone Bob", rowName(list, 0));
        // An empty query brings back both rows.
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getCount());

        // Clicking position 1 opens that patient's file in the same activity, whose header shows
        // the fullname that addPatient stored as first and last name joined by a space.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        settle();
        assertEquals("Bob Stone", ((TextView) activity.findViewById(R.id.fullname_textview)).getText().toString());

        // Back returns from the file to the list before delete-all is chosen from the toolbar
        // menu.
        activity.onBackPressed();
        settle();
        toolbar.getMenu().performIdentifierAction(R.id.action_delete_all_entries, 0);
        settle();
        // Both the provider and the list shown must be empty after delete-all.
        assertEquals(0, patients().getCount());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());

        // The fab opens a blank file whose header shows the new_patient string instead of a name.
        activity.findViewById(R.id.fab).performClick();
        settle();
        assertEquals(activity.getString(R.string.new_patient), ((TextView) activity.findViewById(R.id.fullname_textview)).getText().toString());
    }

    @Test
    public void recycledRowAndSearchBeforeRemoteList() {
        // Ann gets a last diagnosis and Bob gets gender 0, so the two rows differ in the diagnosis
        // view and the row image.
        ContentValues diagnosis = new ContentValues();
        diagnosis.put("lastdiagnosis", "Flu");
        app.getContentResolver().update(addPatient("Ann", "Lee", "111"), diagnosis, null, null);
        ContentValues unknown = new ContentValues();
        unknown.put("gender", 0);
        app.getContentResolver().update(addPatient("Bob", "Stone", "222"), unknown, null, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("window", 2)).setup().get();
        settle();
        ListView list = activity.findViewById(R.id.list);
        // Row 0 is built from scratch and shows its diagnosis view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lastdiagnosis).getVisibility());
        // The same row view is passed back as the reused view for position 1, so binding must hide
        // the diagnosis view that row 0 made visible, and must leave no image for gender 0.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.lastdiagnosis).getVisibility());
        assertEquals(null, ((ImageView) row.findViewById(R.id.patientrowfileimg)).getDrawable());

        // With "local" set to false the list waits for remote data, and a query typed before that
        // data arrives must leave the list empty.
        MainActivity remote = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("window", 2).putExtra("local", false)).setup().get();
        settle();
        Toolbar toolbar = remote.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.app_bar_search).getActionView()).setQuery("ann", false);
        assertEquals(0, ((ListView) remote.findViewById(R.id.list)).getAdapter().getCount());
    }
}
