/*
 * Exercises MainActivity window 3, the patient file editor, using helpers inherited from
 * PatientsTestBase for the application, settling, typing into a field and reading the patients
 * table. open builds the activity on a patient URI, or null for a new file, menu fires a toolbar
 * action as a tap would, and shown reads the text a field displays. The tests cover insert,
 * reopen, edit and confirmed delete; unit labels taken from saved settings; the extended-fields
 * switch; the unsaved-changes dialog on back; and typed or loaded state surviving a stop and
 * restart, including when another patient's file was opened meanwhile.
 */
package com.belvotro.MedRecords;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.belvotro.MedRecords.data.PatientContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The patient file in MainActivity window 3. */
@RunWith(RobolectricTestRunner.class)
public class PatientFileTest extends PatientsTestBase {

    MainActivity open(android.net.Uri uri) {
        // Null data opens an empty form for a new patient; a content URI loads that row.
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("window", 3).setData(uri)).setup().get();
        settle();
        return a;
    }

    static void menu(MainActivity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        settle();
    }

    static String shown(MainActivity a, String title) {
        // field finds the row whose title matches, and the value is read from that row's content
        // text.
        return ((TextView) field(a.<RecyclerView>findViewById(R.id.filesdata_recyclerview), title)
                .findViewById(R.id.fileitem_content_text)).getText().toString();
    }

    @Test
    public void newSaveReopenEditAndDelete() {
        MainActivity a = open(null);
        RecyclerView rv = a.findViewById(R.id.filesdata_recyclerview);
        type(rv, a.getString(R.string.firstname), "Mona");
        type(rv, a.getString(R.string.lastname), "Haddad");
        type(rv, a.getString(R.string.weight), "70.5");
        menu(a, R.id.action_save);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.editor_insert_pet_successful)));
        Cursor c = patients();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The stored fullname joins first and last names with a space.
        assertEquals("Mona Haddad", c.getString(c.getColumnIndex("fullname")));
        // A delta of 0 requires the typed "70.5" to be stored as exactly 70.5.
        assertEquals(70.5, c.getDouble(c.getColumnIndex("weight")), 0);
        a.findViewById(R.id.openvisits).performClick();
        settle();
        // After a save, the visits button leads to a new-visit screen, shown by the toolbar title.
        assertEquals(a.getString(R.string.new_visit), ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());

        // Column 0 of the row is used as the id appended to the URI.
        MainActivity b = open(ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, c.getLong(0)));
        assertEquals("Mona Haddad", ((TextView) b.findViewById(R.id.fullname_textview)).getText().toString());
        assertEquals("70.5", shown(b, b.getString(R.string.weight)));
        menu(b, R.id.action_edit);
        type(b.<RecyclerView>findViewById(R.id.filesdata_recyclerview), b.getString(R.string.firstname), "Mina");
        menu(b, R.id.action_save);
        c = patients();
        c.moveToFirst();
        assertEquals("Mina", c.getString(c.getColumnIndex("firstname")));

        menu(b, R.id.action_delete);
        // Delete asks first; only the positive button removes the row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, patients().getCount());
    }

    @Test
    public void extendedSwitchUnitsAndUnsavedBack() {
        // With these saved settings, weight unit 1 shows pounds and height unit 2 shows feet.
        app.getSharedPreferences("savedsettings", 0).edit().putInt("weightunit", 1).putInt("heightunit", 2).commit();
        MainActivity a = open(ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI,
                ContentUris.parseId(addPatient("Ann", "Lee", "111"))));
        RecyclerView rv = a.findViewById(R.id.filesdata_recyclerview);
        assertEquals(a.getString(R.string.unit_pound), ((TextView) field(rv, a.getString(R.string.weight)).findViewById(R.id.fileitem_units_text)).getText().toString());
        assertEquals(a.getString(R.string.unit_foot), ((TextView) field(rv, a.getString(R.string.height)).findViewById(R.id.fileitem_units_text)).getText().toString());

        // The switch sits inside the action view of the app_bar_switch menu item, not in the
        // layout.
        Switch toggle = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.app_bar_switch).getActionView().findViewById(R.id.togglebtn);
        toggle.performClick();
        settle();
        assertEquals(a.getString(R.string.toast_extended_fields_shown), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, field(rv, a.getString(R.string.notes)).getVisibility());
        toggle.performClick();
        settle();
        assertEquals(a.getString(R.string.toast_important_fields_shown), ShadowToast.getTextOfLatestToast());
        // Toggling back hides the notes field again.
        assertEquals(View.GONE, field(rv, a.getString(R.string.notes)).getVisibility());

        Toolbar toolbar = a.findViewById(R.id.toolbar);
        a.findViewById(R.id.openvisits).performClick();
        settle();
        assertEquals(a.getString(R.string.clinic_visits), toolbar.getTitle().toString());
        // Back from the visits list returns to the file without finishing the activity.
        a.onBackPressed();
        settle();
        menu(a, R.id.action_edit);
        rv = a.findViewById(R.id.filesdata_recyclerview);
        type(rv, a.getString(R.string.firstname), "Anna");
        // Back with an unsaved edit opens a dialog: negative keeps the activity open, while
        // positive, two steps later, finishes it.
        a.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(!dialog.isShowing());
        assertTrue(!a.isFinishing());
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void editorKeepsItsPatientAndTypedFormOverAStop() {
        ActivityController<MainActivity> form = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("window", 3)).setup();
        settle();
        type(form.get().<RecyclerView>findViewById(R.id.filesdata_recyclerview), form.get().getString(R.string.firstname), "Mona");
        // A full stop and restart keeps the name typed into the new, not yet saved form.
        form.pause().stop().restart().resume();
        settle();
        assertEquals("Mona", shown(form.get(), form.get().getString(R.string.firstname)));

        long ann = ContentUris.parseId(addPatient("Ann", "Lee", "111"));
        long bob = ContentUris.parseId(addPatient("Bob", "Stone", "222"));
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("window", 3)
                        .setData(ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, ann))).setup();
        settle();
        // The first activity is stopped while a second one opens the other patient, and is then
        // resumed.
        first.pause().stop();
        open(ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, bob));
        first.restart().resume();
        settle();
        MainActivity a = first.get();
        // Editing and saving in the resumed activity must still change its own patient: the first
        // row gets the new last name and the second patient's row is untouched.
        menu(a, R.id.action_edit);
        type(a.<RecyclerView>findViewById(R.id.filesdata_recyclerview), a.getString(R.string.lastname), "Leeds");
        menu(a, R.id.action_save);
        Cursor c = patients();
        c.moveToFirst();
        assertEquals("Leeds", c.getString(c.getColumnIndex("lastname")));
        c.moveToNext();
        assertEquals("Bob Stone", c.getString(c.getColumnIndex("fullname")));
    }
}
