package com.belvotro.MedRecords;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvotro.MedRecords.data.DBProvider;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.pages.DialogListviewfilter;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The clinical sheet of a visit, started as the visit editor's button starts it. */
@RunWith(RobolectricTestRunner.class)
public class ClinicalSheetTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    long patientId;
    ActivityController<VisitClinicalSheet> controller;

    Uri visit(long millis, String diagnosis) {
        ContentValues values = new ContentValues();
        values.put("patientid", patientId);
        values.put("visitdatemillis", String.valueOf(millis));
        values.put("diagnosis", diagnosis);
        return resolver.insert(PatientContract.ClinicVisits.CONTENT_URI, values);
    }

    VisitClinicalSheet openSheet() {
        ContentValues patient = new ContentValues();
        patient.put("firstname", "Mona");
        patient.put("lastname", "Haddad");
        patient.put("gender", 2);
        patientId = ContentUris.parseId(resolver.insert(PatientContract.PatientProfiles.CONTENT_URI, patient));
        visit(1000000L, "Old flu");
        Uri visitUri = visit(2000000L, "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitClinicalSheet.class);
        intent.setData(visitUri);
        intent.putExtra("patientID", patientId);
        intent.putExtra("patientName", "Mona Haddad");
        controller = Robolectric.buildActivity(VisitClinicalSheet.class, intent).setup();
        VisitClinicalSheet sheet = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    /** The page fragment of a tab, as the pager holds it. */
    static View page(VisitClinicalSheet sheet, int tab) {
        for (Fragment f : sheet.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("index", -1) == tab) return f.getView();
        }
        throw new AssertionError("no page " + tab);
    }

    @Test
    public void editedDiagnosisIsSavedToTheVisitBesideTheLastVisit() {
        VisitClinicalSheet sheet = openSheet();
        assertEquals(9, ((TabLayout) sheet.findViewById(R.id.clinicalsheet_tabs)).getTabCount());
        View diagnosis = page(sheet, 0);
        assertEquals("Old flu", ((TextView) diagnosis.findViewById(R.id.fraglast_text)).getText().toString());

        // A window over the sheet for a moment: paused and resumed, not stopped.
        controller.pause().resume();
        shadowOf(sheet).clickMenuItem(R.id.action_edit);
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = diagnosis.findViewById(R.id.fragsec1_edittext);
        field.requestFocus();
        field.setText("Migraine");
        shadowOf(sheet).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(sheet.getString(R.string.clinicalsheet_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("Migraine", ((TextView) diagnosis.findViewById(R.id.fragsec1_viewtext)).getText().toString());
        try (Cursor c = resolver.query(sheet.getIntent().getData(), null, null, null, null)) {
            c.moveToFirst();
            assertEquals("Migraine", c.getString(c.getColumnIndex("diagnosis")));
        }
        // The patient's last diagnosis (files list, caller ID) follows the saved sheet.
        try (Cursor c = resolver.query(ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, patientId), null, null, null, null)) {
            c.moveToFirst();
            assertEquals("Migraine", c.getString(c.getColumnIndex("lastdiagnosis")));
        }
    }

    /** Saves the field's text as a template under a name through the "save as template" dialog. */
    static void saveTemplate(View page, String name) {
        page.findViewById(R.id.btn_copy_template).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the template filter dialog, filters, and selects the first row shown. */
    static DialogListviewfilter pickTemplate(View page, String filter) {
        page.findViewById(R.id.btn_insert_template).performClick();
        DialogListviewfilter dialog = (DialogListviewfilter) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogfilter)).setText(filter);
        ListView list = dialog.alertdialog_Listview;
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return dialog;
    }

    @Test
    public void templatesAreSavedUnderUniqueNamesPickedThroughTheFilterAndDeleted() {
        VisitClinicalSheet sheet = openSheet();
        View page = page(sheet, 0);
        shadowOf(sheet).clickMenuItem(R.id.action_edit);
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = page.findViewById(R.id.fragsec1_edittext);
        field.requestFocus();
        field.setText("Tension headache");
        saveTemplate(page, "");
        assertEquals(sheet.getString(R.string.warn_temp_name), ShadowToast.getTextOfLatestToast());
        saveTemplate(page, "Headache");
        assertEquals(sheet.getString(R.string.success_temp_add), ShadowToast.getTextOfLatestToast());
        saveTemplate(page, "Zoster");
        field.setText("Something else");
        saveTemplate(page, "Headache");
        assertEquals(sheet.getString(R.string.warn_temp_samename), ShadowToast.getTextOfLatestToast());
        DBProvider db = new DBProvider(sheet);
        assertEquals(Arrays.asList("Headache", "Zoster"), db.getTemplates("clinicvisits", "diagnosis"));

        field.setText("");
        pickTemplate(page, "head").dialog_ok_btn.performClick();
        assertEquals("Tension headache", field.getText().toString());

        DialogListviewfilter dialog = pickTemplate(page, "zos");
        dialog.dialog_delete_btn.performClick();
        assertEquals(Arrays.asList("Headache"), db.getTemplates("clinicvisits", "diagnosis"));
        assertEquals(0, dialog.alertdialog_Listview.getAdapter().getCount());
    }

    /** On a phone-sized screen, where the sheet has room under the local tab's buttons. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void ophthalmologySheetOpensFromTheLocalTabAndItsValuesReachTheVisit() throws Exception {
        VisitClinicalSheet sheet = openSheet();
        TabLayout tabs = sheet.findViewById(R.id.clinicalsheet_tabs);
        tabs.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(sheet).clickMenuItem(R.id.action_edit);
        page(sheet, 3).findViewById(R.id.addextrasheet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = page(sheet, 3).findViewById(R.id.localexsheet_recyclerview);
        EditText va = items.getChildAt(0).findViewById(R.id.fileitem_content_text);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE, va.getInputType());
        va.requestFocus();
        va.setText("0.5");
        // Away to another app and back before saving: the sheet keeps what was entered.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(sheet).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();

        assertStoredSheet(sheet.getIntent().getData());

        // Reopened, the local tab shows the stored sheet, and a save keeps its values.
        VisitClinicalSheet again = Robolectric.buildActivity(VisitClinicalSheet.class, sheet.getIntent()).setup().get();
        ((TabLayout) again.findViewById(R.id.clinicalsheet_tabs)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        items = page(again, 3).findViewById(R.id.localexsheet_recyclerview);
        assertEquals("0.5", ((EditText) items.getChildAt(0).findViewById(R.id.fileitem_content_text)).getText().toString());
        shadowOf(again).clickMenuItem(R.id.action_edit);
        shadowOf(again).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertStoredSheet(sheet.getIntent().getData());
    }

    private void assertStoredSheet(Uri visit) throws Exception {
        try (Cursor c = resolver.query(visit, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("1", c.getString(c.getColumnIndex("cllocals")));
            JSONObject values = new JSONArray(c.getString(c.getColumnIndex("cllocalsheets"))).getJSONObject(0);
            assertEquals("0.5", values.getString("va"));
            assertEquals("1.0", values.getString("bcva"));
        }
    }
}
