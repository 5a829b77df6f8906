/*
 * Drives FilesCatalogActivity and PatientEditorActivity through the content provider, checking the
 * result intents they set and the intents they start. The first test follows one patient from
 * select mode through opening, editing and deleting the file, then creates a new file and opens
 * its visits. The second checks how blank numbers are saved, the prompt that Up shows for unsaved
 * changes, and unbinding on destroy. The last two open remote screens ("local" false) before any
 * reply arrives.
 */
package com.belvotro.MedRecords;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.belvotro.MedRecords.data.PatientContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FilesCatalogActivity, its select mode, and PatientEditorActivity. */
@RunWith(RobolectricTestRunner.class)
public class PatientScreensTest extends PatientsTestBase {

    @Test
    public void catalogSelectModeAndEditorActivity() {
        addPatient("Ann", "Lee", "111");
        // In select mode a row click ends the activity with RESULT_OK and returns the patient's
        // name, the row's id as "patientID" and "local" true, instead of opening the file.
        FilesCatalogActivity select = Robolectric.buildActivity(FilesCatalogActivity.class,
                new Intent(app, FilesCatalogActivity.class).putExtra("selectmode", true)).setup().get();
        settle();
        ListView list = select.findViewById(R.id.list);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals("Ann Lee", result.getStringExtra("patientName"));
        assertEquals(list.getAdapter().getItemId(0), result.getLongExtra("patientID", 0));
        assertTrue(result.getBooleanExtra("local", false));

        // Without select mode the same click starts PatientEditorActivity, and that intent is
        // captured so the editor can be built from it.
        FilesCatalogActivity catalog = Robolectric.buildActivity(FilesCatalogActivity.class).setup().get();
        settle();
        list = catalog.findViewById(R.id.list);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent open = shadowOf(catalog).getNextStartedActivity();
        assertEquals(PatientEditorActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<PatientEditorActivity> file = Robolectric.buildActivity(PatientEditorActivity.class, open).setup();
        settle();
        RecyclerView rv = file.get().findViewById(R.id.filesdata_recyclerview);
        // Edit is chosen before typing; saving then writes "Leeds" into the lastname column of the
        // only row.
        shadowOf(file.get()).clickMenuItem(R.id.action_edit);
        type(rv, file.get().getString(R.string.lastname), "Leeds");
        shadowOf(file.get()).clickMenuItem(R.id.action_save);
        Cursor c = patients();
        c.moveToFirst();
        assertEquals("Leeds", c.getString(c.getColumnIndex("lastname")));
        shadowOf(file.get()).clickMenuItem(R.id.action_delete);
        // Delete asks for confirmation; the positive button confirms it, and settle lets the
        // deletion finish before the count is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, patients().getCount());

        // The catalog's fab starts an activity with the "window" extra set to 3.
        catalog.findViewById(R.id.fab).performClick();
        assertEquals(3, shadowOf(catalog).getNextStartedActivity().getIntExtra("window", 0));
        // An editor intent with no data URI opens a blank file; saving both names shows the insert
        // toast and adds exactly one row.
        PatientEditorActivity blank = Robolectric.buildActivity(PatientEditorActivity.class,
                new Intent(app, PatientEditorActivity.class)).setup().get();
        settle();
        rv = blank.findViewById(R.id.filesdata_recyclerview);
        type(rv, blank.getString(R.string.firstname), "Sara");
        type(rv, blank.getString(R.string.lastname), "Nour");
        shadowOf(blank).clickMenuItem(R.id.action_save);
        assertTrue(ShadowToast.showedToast(blank.getString(R.string.editor_insert_pet_successful)));
        assertEquals(1, patients().getCount());
        // Both the open-visits button and the new-visit menu item start VisitEditorActivity, and
        // the new visit carries the _id of the row that was just inserted, so the editor keeps the
        // new id after saving.
        blank.findViewById(R.id.openvisits).performClick();
        assertEquals(VisitEditorActivity.class.getName(), shadowOf(blank).getNextStartedActivity().getComponent().getClassName());
        shadowOf(blank).clickMenuItem(R.id.action_new_visit);
        Intent newVisit = shadowOf(blank).getNextStartedActivity();
        assertEquals(VisitEditorActivity.class.getName(), newVisit.getComponent().getClassName());
        c = patients();
        c.moveToFirst();
        assertEquals(c.getLong(0), newVisit.getLongExtra("patientID", 0));
    }

    @Test
    public void editorSavesBlankNumbersAsksOnUpAndUnbinds() {
        ActivityController<PatientEditorActivity> c = Robolectric.buildActivity(PatientEditorActivity.class,
                new Intent(app, PatientEditorActivity.class)).setup();
        settle();
        PatientEditorActivity blank = c.get();
        // Bound connections are counted after setup, so the destroy below is expected to release
        // exactly this editor's one connection.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        RecyclerView rv = blank.findViewById(R.id.filesdata_recyclerview);
        type(rv, blank.getString(R.string.firstname), "Sara");
        type(rv, blank.getString(R.string.lastname), "Nour");
        // Age is left empty, and the saved row must hold 0 in the age column.
        type(rv, blank.getString(R.string.age), "");
        shadowOf(blank).clickMenuItem(R.id.action_save);
        Cursor p = patients();
        p.moveToFirst();
        assertEquals(0, p.getInt(p.getColumnIndex("age")));

        shadowOf(blank).clickMenuItem(R.id.action_edit);
        type(rv, blank.getString(R.string.firstname), "Sarah");
        // After an unsaved change, Up shows a dialog and must not finish the activity.
        shadowOf(blank).clickMenuItem(android.R.id.home);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(blank.isFinishing());

        // Tearing the editor down removes one bound connection.
        c.pause().stop().destroy();
        assertEquals(bound - 1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void remoteFileBeforeReplyWithSavedAutoLanguage() throws IOException {
        // savedsettings.xml is written straight into the shared_prefs folder before the editor is
        // built, so it starts with applanguage set to "auto"; the test expects that to resolve to
        // English.
        File dir = new File(app.getDataDir(), "shared_prefs");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "savedsettings.xml"))) {
            w.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                    + "<map><string name=\"applanguage\">auto</string></map>\n");
        }
        // The remote file with id 7 gets no reply in the test; after choosing edit, Back must
        // still finish the editor.
        PatientEditorActivity file = Robolectric.buildActivity(PatientEditorActivity.class,
                new Intent(app, PatientEditorActivity.class).putExtra("local", false)
                        .setData(ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, 7))).setup().get();
        settle();
        assertEquals("en", file.getResources().getConfiguration().getLocales().get(0).getLanguage());
        shadowOf(file).clickMenuItem(R.id.action_edit);
        file.onBackPressed();
        assertTrue(file.isFinishing());
    }

    @Test
    public void remoteCatalogSearchBeforeListAndRebindOnRestart() {
        // A remote catalog searched before its list arrives must show an empty list.
        ActivityController<FilesCatalogActivity> c = Robolectric.buildActivity(FilesCatalogActivity.class,
                new Intent(app, FilesCatalogActivity.class).putExtra("local", false)).setup();
        settle();
        Toolbar toolbar = c.get().findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.app_bar_search).getActionView()).setQuery("ann", false);
        assertEquals(0, ((ListView) c.get().findViewById(R.id.list)).getAdapter().getCount());

        int bound = shadowOf(app).getBoundServiceConnections().size();
        // Stopping releases one connection; restart and resume must bind again and bring the count
        // back.
        c.pause().stop();
        assertEquals(bound - 1, shadowOf(app).getBoundServiceConnections().size());
        c.restart().resume();
        settle();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }
}
