/*
 * Drives MainActivity to check where Back, Delete and a configuration change leave the user. Each
 * test opens the activity on a window chosen through EXTRA_WINDOW, moves into a form or record,
 * and then checks the toolbar title and the list contents. Patients and visits are seeded by the
 * inherited patient and visit helpers. Every UI action is followed by idle, so posted main-looper
 * work such as fragment swaps and list loads finishes before the assertions run. confirm accepts
 * the newest dialog and follows each step that asks before discarding or deleting.
 */
package com.belvotro.MedRecords.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.belvotro.MedRecords.MainActivity;
import com.belvotro.MedRecords.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Back and Delete in MainActivity's windows land on the list the user came from. */
@RunWith(RobolectricTestRunner.class)
public class WindowHistoryTest extends VisitsTestBase {

    /**
     * The toolbar title is the only marker the tests use to tell which screen is showing, so a
     * window that forgets to set its title looks like the wrong screen.
     */
    private static String title(MainActivity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Takes the latest dialog, so it must run right after the action that shows the confirmation;
     * idle then lets the resulting delete or navigation finish before the caller asserts.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void backFromAnUnsavedNewFormReturnsToItsList() {
        long mona = patient("Mona");
        MainActivity files = open(new Intent().putExtra(MainActivity.EXTRA_WINDOW, MainActivity.WINDOW_FILES));
        // The fab opens a new, empty patient form; with nothing typed, Back must return to the
        // files list without a prompt, which is why no confirm follows here.
        files.findViewById(R.id.fab).performClick();
        idle();
        files.onBackPressed();
        idle();
        // isFinishing being false shows Back was handled inside the activity rather than closing
        // it.
        assertFalse(files.isFinishing());
        assertEquals(files.getString(R.string.patient_files), title(files));

        MainActivity visits = open(new Intent().putExtra(MainActivity.EXTRA_WINDOW, MainActivity.WINDOW_VISITS));
        pickPatientWithFab(visits, mona, "Mona Haddad");
        ((android.widget.Spinner) visits.findViewById(R.id.fileitem_spinner)).setSelection(3);
        // Setting the spinner to position 3 changes the new visit form, so Back now asks for
        // confirmation, and only after it is accepted does the visits list return.
        visits.onBackPressed();
        confirm();
        assertFalse(visits.isFinishing());
        assertEquals(visits.getString(R.string.clinic_visits), title(visits));
    }

    @Test
    public void deletingARecordReturnsToItsList() {
        long mona = patient("Mona");
        // Seeds one visit for Mona dated a day after today, so the visits list has a row to
        // delete.
        visit(mona, "Mona Haddad", today() + DAY, 0);
        MainActivity files = open(new Intent().putExtra(MainActivity.EXTRA_WINDOW, MainActivity.WINDOW_FILES));
        ListView patients = files.findViewById(R.id.list);
        // Passing the adapter's id for row 0 makes the click open Mona's file as a real tap would.
        patients.performItemClick(null, 0, patients.getAdapter().getItemId(0));
        idle();
        // Delete asks first; once confirmed, the files list must come back, now with no rows.
        menu(files, R.id.action_delete);
        confirm();
        assertEquals(files.getString(R.string.patient_files), title(files));
        assertEquals(0, ((ListView) files.findViewById(R.id.list)).getAdapter().getCount());

        MainActivity visits = open(new Intent().putExtra(MainActivity.EXTRA_WINDOW, MainActivity.WINDOW_VISITS));
        ListView list = visits.findViewById(R.id.visitslist);
        // The visits list carries header rows, so the first visit sits at getHeaderViewsCount,
        // while its id is taken from rows(list) at index 0.
        list.performItemClick(null, list.getHeaderViewsCount(), rows(list).getItemId(0));
        idle();
        menu(visits, R.id.action_delete);
        confirm();
        assertEquals(visits.getString(R.string.clinic_visits), title(visits));
        assertEquals(0, rows((ListView) visits.findViewById(R.id.visitslist)).getCount());
    }

    @Test
    public void aRotatedPatientFileShowsThatPatientAndTheOldScreenUnbinds() {
        patient("Mona");
        // setup runs the activity through create, start and resume; keeping the controller is what
        // allows recreate below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.EXTRA_WINDOW, MainActivity.WINDOW_FILES)).setup();
        idle();
        ListView patients = controller.get().findViewById(R.id.list);
        patients.performItemClick(null, 0, patients.getAdapter().getItemId(0));
        idle();
        // recreate destroys the activity and builds a new one as on rotation; the new instance
        // must reopen the same patient file rather than the list.
        MainActivity file = controller.recreate().get();
        idle();
        assertEquals(file.getString(R.string.patient_file), title(file));
        assertEquals("Mona Haddad", ((TextView) file.findViewById(R.id.fullname_textview)).getText().toString());
        // Exactly one bound service connection must remain, showing that the destroyed instance
        // released its binding and only the new one holds it.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}
