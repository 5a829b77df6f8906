package com.belvotro.MedRecords;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21 (patients): FilesCatalogActivity, its select mode, and PatientEditorActivity. */
@RunWith(RobolectricTestRunner.class)
public class PatientScreensTest extends PatientsTestBase {

    @Test
    public void catalogSelectModeAndEditorActivity() {
        addPatient("Ann", "Lee", "111");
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

        FilesCatalogActivity catalog = Robolectric.buildActivity(FilesCatalogActivity.class).setup().get();
        settle();
        list = catalog.findViewById(R.id.list);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent open = shadowOf(catalog).getNextStartedActivity();
        assertEquals(PatientEditorActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<PatientEditorActivity> file = Robolectric.buildActivity(PatientEditorActivity.class, open).setup();
        settle();
        RecyclerView rv = file.get().findViewById(R.id.filesdata_recyclerview);
        shadowOf(file.get()).clickMenuItem(R.id.action_edit);
        type(rv, file.get().getString(R.string.lastname), "Leeds");
        shadowOf(file.get()).clickMenuItem(R.id.action_save);
        Cursor c = patients();
        c.moveToFirst();
        assertEquals("Leeds", c.getString(c.getColumnIndex("lastname")));
        shadowOf(file.get()).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, patients().getCount());

        catalog.findViewById(R.id.fab).performClick();
        assertEquals(3, shadowOf(catalog).getNextStartedActivity().getIntExtra("window", 0));
        PatientEditorActivity blank = Robolectric.buildActivity(PatientEditorActivity.class,
                new Intent(app, PatientEditorActivity.class)).setup().get();
        settle();
        rv = blank.findViewById(R.id.filesdata_recyclerview);
        type(rv, blank.getString(R.string.firstname), "Sara");
        type(rv, blank.getString(R.string.lastname), "Nour");
        shadowOf(blank).clickMenuItem(R.id.action_save);
        assertTrue(ShadowToast.showedToast(blank.getString(R.string.editor_insert_pet_successful)));
        assertEquals(1, patients().getCount());
        blank.findViewById(R.id.openvisits).performClick();
        assertEquals(VisitEditorActivity.class.getName(), shadowOf(blank).getNextStartedActivity().getComponent().getClassName());
        shadowOf(blank).clickMenuItem(R.id.action_new_visit);
        Intent newVisit = shadowOf(blank).getNextStartedActivity();
        assertEquals(VisitEditorActivity.class.getName(), newVisit.getComponent().getClassName());
        c = patients();
        c.moveToFirst();
        assertEquals(c.getLong(0), newVisit.getLongExtra("patientID", 0));
    }
}
