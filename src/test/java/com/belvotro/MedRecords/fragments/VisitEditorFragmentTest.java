/*
 * Drives the visit editor window of MainActivity, whose fields are RecyclerView rows: position 0
 * holds the visit type spinner, 1 the date text that opens a date dialog, 2 the time text with its
 * TimePicker, and 3 the notes. Tests fill these rows, save or delete through toolbar items with
 * VisitsTestBase.menu, then read the stored visit back with visits() to check its columns. Other
 * tests check which stored visits stay read-only, when back asks before discarding changes, and
 * which pickers stay hidden on a new visit.
 */
package com.belvotro.MedRecords.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belvotro.MedRecords.MainActivity;
import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.utilities.CalendarExtras;
import com.belvotro.MedRecords.utilities.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The visit editor window (VisitEditorFragment with VisitDataRecyclerAdapter). */
@RunWith(RobolectricTestRunner.class)
public class VisitEditorFragmentTest extends VisitsTestBase {

    /**
     * Forces a measure and layout of the recycler at a fixed 1000 by 5000 size, so the rows are
     * laid out and their view holders can be found by adapter position.
     */
    private static View row(MainActivity a, int position) {
        RecyclerView rows = a.findViewById(R.id.filesdata_recyclerview);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 5000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean visible(MainActivity a, int id) {
        // Reports whether a toolbar item is visible; the tests use the save item's visibility to
        // tell whether the editor allows changes.
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    @Test
    public void newVisitSavedReopenedUpdatedAndDeleted() {
        long p = patient("Mona");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("window", 5).putExtra("patientID", p).putExtra("patientName", "Mona Haddad")).setup();
        MainActivity a = c.get();
        idle();
        ((Spinner) row(a, 0).findViewById(R.id.fileitem_spinner)).setSelection(2);
        row(a, 1).findViewById(R.id.fileitem_content_textview).performClick();
        // Builds tomorrow from the visible-day value, so the date set in the dialog is saved as
        // today() + DAY.
        Calendar tomorrow = CalendarExtras.createVisibleDateCal(today() + DAY).getCalendar();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dialogDatePickerCalender)).updateDate(
                tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogok).performClick();
        row(a, 2).findViewById(R.id.fileitem_content_textview).performClick();
        // Clicking the time text shows the picker in row 2, and row() is called again after the
        // click to read it from the laid-out row.
        TimePicker time = row(a, 2).findViewById(R.id.timepicker);
        time.setHour(10);
        time.setMinute(30);
        menu(a, R.id.action_save);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.editor_insert_visit_successful)));
        Cursor v = visits();
        assertEquals(1, v.getCount());
        v.moveToFirst();
        assertEquals(2, v.getInt(v.getColumnIndex("visittype")));
        assertEquals(today() + DAY, v.getLong(v.getColumnIndex("visitdate")));
        // 10:30 as milliseconds since midnight: (10 × 60 + 30) × 60 000 = 37 800 000.
        assertEquals(37800000, v.getLong(v.getColumnIndex("visittime")));
        // visitdatemillis is the visible date plus the time of day, so it equals the sum of the
        // two columns checked above.
        assertEquals(today() + DAY + 37800000, v.getLong(v.getColumnIndex("visitdatemillis")));
        // A new visit is saved with status 0 and with the patient name passed in the intent
        // extras.
        assertEquals(0, v.getInt(v.getColumnIndex("status")));
        assertEquals("Mona Haddad", v.getString(v.getColumnIndex("patientname")));
        assertEquals(new DateUtil().createTextFromDate(tomorrow.getTime()), v.getString(v.getColumnIndex("visitdateformat")));
        // Saved, the rows are read-only: the date text opens no date dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        // The latest dialog is the same one as before the click, which shows the saved rows are
        // read-only.
        row(a, 1).findViewById(R.id.fileitem_content_textview).performClick();
        assertEquals(shown, ShadowDialog.getLatestDialog());

        // Back from another app: the saved visit is shown again, and a new save updates it.
        c.pause().stop().restart().start().resume();
        idle();
        // Edit is chosen first because the saved visit's rows are shown read-only.
        menu(a, R.id.action_edit);
        ((Spinner) row(a, 0).findViewById(R.id.fileitem_spinner)).setSelection(3);
        menu(a, R.id.action_save);
        v = visits();
        // Still one row: the second save updated the same visit instead of inserting another.
        assertEquals(1, v.getCount());
        v.moveToFirst();
        assertEquals(3, v.getInt(v.getColumnIndex("visittype")));

        menu(a, R.id.action_openfile);
        // The open-file action adds a fragment tagged FILE to the activity.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("FILE"));
    }

    @Test
    public void deleteAsksFirst() {
        long id = visit(patient("Mona"), "Mona Haddad", today() + DAY, 0);
        MainActivity a = open(new Intent().putExtra("window", 5)
                .setData(ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI, id)));
        menu(a, R.id.action_delete);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the visit; the positive button, on a second delete, removes it
        // and shows the delete toast.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, visits().getCount());
        menu(a, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowToast.showedToast(a.getString(R.string.visit_editor_delete_visit_successful)));
        assertEquals(0, visits().getCount());
    }

    @Test
    public void closedAndPastVisitsStayLocked() {
        long p = patient("Mona");
        // "past" is yesterday with status 0, "closed" tomorrow with status 4, and "coming"
        // tomorrow with status 1; only the last may be edited.
        long[] ids = {visit(p, "past", today() - DAY, 0), visit(p, "closed", today() + DAY, 4),
                visit(p, "coming", today() + DAY, 1)};
        boolean[] editable = {false, false, true};
        for (int i = 0; i < ids.length; i++) {
            MainActivity a = open(new Intent().putExtra("window", 5)
                    .setData(ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI, ids[i])));
            menu(a, R.id.action_edit);
            assertEquals(editable[i], visible(a, R.id.action_save));
            // The spinner in row 0 is shown only when the visit is editable, matching the save
            // item's visibility.
            assertEquals(editable[i], row(a, 0).findViewById(R.id.fileitem_spinner).getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Presses back and reports whether a dialog is showing afterwards; a null latest dialog counts
     * as not asked.
     */
    private static boolean askedToDiscard(MainActivity a) {
        a.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        return ask != null && ask.isShowing();
    }

    @Test
    public void backAsksToDiscardOnlyAfterAnEdit() {
        long p = patient("Mona");
        Intent stored = new Intent().putExtra("window", 5)
                .setData(ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI, visit(p, "Mona Haddad", today() + DAY, 0)));
        // Leaving a stored visit that was only opened, or a new visit just saved, must not ask
        // before discarding.
        assertFalse(askedToDiscard(open(stored)));
        MainActivity saved = open(new Intent().putExtra("window", 5).putExtra("patientID", p).putExtra("patientName", "Mona Haddad"));
        menu(saved, R.id.action_save);
        assertFalse(askedToDiscard(saved));

        MainActivity retyped = open(stored);
        menu(retyped, R.id.action_edit);
        ((Spinner) row(retyped, 0).findViewById(R.id.fileitem_spinner)).setSelection(3);
        // Changing the spinner after choosing edit counts as an edit, so back asks.
        assertTrue(askedToDiscard(retyped));
        MainActivity redated = open(stored);
        menu(redated, R.id.action_edit);
        row(redated, 1).findViewById(R.id.fileitem_content_textview).performClick();
        // Confirming the date dialog counts as an edit even though the date was left as it was.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogok).performClick();
        assertTrue(askedToDiscard(redated));
    }

    @Test
    public void newVisitShowsItsDateAndTimeAndNoStrayPickers() {
        MainActivity a = open(new Intent().putExtra("window", 5).putExtra("patientID", patient("Mona")).putExtra("patientName", "Mona Haddad"));
        // A new visit shows today's visible date in the date row and time 0 in the time row.
        assertEquals(new DateUtil(a).getDateText(CalendarExtras.createVisibleDateCal(today()).getDate()),
                ((TextView) row(a, 1).findViewById(R.id.fileitem_content_textview)).getText().toString());
        assertEquals(DateUtil.getTimeInText(0), ((TextView) row(a, 2).findViewById(R.id.fileitem_content_textview)).getText().toString());
        // The notes take text on several lines.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                ((TextView) row(a, 3).findViewById(R.id.fileitem_content_text)).getInputType());
        // In rows 0 to 2 neither date picker, the time picker nor the content button may be
        // visible until the user asks for one.
        for (int position = 0; position < 3; position++) {
            for (int id : new int[]{R.id.visitDatePickerCalender, R.id.visitDatePicker, R.id.timepicker, R.id.fileitem_content_button}) {
                assertEquals(View.GONE, row(a, position).findViewById(id).getVisibility());
            }
        }
    }
}
