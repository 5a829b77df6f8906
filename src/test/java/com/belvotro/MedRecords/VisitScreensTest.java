/*
 * Tests VisitEditorActivity, TodayClinic and Visits_Activity. The first test creates a visit,
 * finds it in the clinic list, changes its status with a long click, searches, reopens and deletes
 * it, and opens the deleted visit again. It ends by checking that Visits_Activity hands off to
 * MainActivity's visits window. The second test searches a remote clinic before its data arrives
 * and checks that no connections stay bound after stop.
 */
package com.belvotro.MedRecords;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.belvotro.MedRecords.fragments.VisitsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VisitEditorActivity, TodayClinic and Visits_Activity on their own. */
@RunWith(RobolectricTestRunner.class)
public class VisitScreensTest extends VisitsTestBase {

    @Test
    public void newVisitListedQueuedReopenedDeleted() {
        long patientId = patient("Mona");
        VisitEditorActivity editor = Robolectric.buildActivity(VisitEditorActivity.class, new Intent()
                .putExtra("patientID", patientId).putExtra("patientName", "Mona Haddad")).setup().get();
        idle();
        RecyclerView rows = editor.findViewById(R.id.filesdata_recyclerview);
        // The RecyclerView is given a fixed size and laid out so that it creates its view holders;
        // without this, the lookup by position finds no holder.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 4000);
        // Clicking the content of position 1 opens a dialog, and its OK button accepts the value;
        // the saved visit date is later expected to equal today().
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fileitem_content_textview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogok).performClick();
        // Up with the picked date unsaved asks first; "keep editing" stays.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button keeps editing, so the editor must not finish.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(editor.isFinishing());
        // Saves by passing the menu item from the editor's topmenu straight to
        // onOptionsItemSelected.
        editor.onOptionsItemSelected(editor.topmenu.findItem(R.id.action_save));
        Cursor c = visits();
        assertTrue(c.moveToFirst());
        assertEquals(today(), c.getLong(c.getColumnIndex("visitdate")));

        TodayClinic clinic = Robolectric.buildActivity(TodayClinic.class).setup().get();
        idle();
        ListView list = clinic.findViewById(R.id.visitslist);
        assertEquals(1, list.getAdapter().getCount());
        // The long-click listener is called directly with a null view; it shows the
        // visit_status_changes toast and is expected to set status 2 and queue number 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0));
        idle();
        assertEquals(clinic.getString(R.string.visit_status_changes), ShadowToast.getTextOfLatestToast());
        c = visits();
        c.moveToFirst();
        assertEquals(2, c.getInt(c.getColumnIndex("status")));
        assertEquals(1, c.getInt(c.getColumnIndex("qnumber")));
        SearchView search = (SearchView) ((Toolbar) clinic.findViewById(R.id.toolbar)).getMenu().findItem(R.id.app_bar_search).getActionView();
        // "zzz" matches nothing, and "mona" matches the patient Mona despite the case, bringing
        // the one row back.
        search.setQuery("zzz", false);
        assertEquals(0, list.getAdapter().getCount());
        search.setQuery("mona", false);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        // A row click starts VisitEditorActivity for that visit, and the reopened editor must show
        // the visit_initial text.
        Intent open = shadowOf(clinic).getNextStartedActivity();
        VisitEditorActivity reopened = Robolectric.buildActivity(VisitEditorActivity.class, open).setup().get();
        idle();
        assertEquals(reopened.getString(R.string.visit_initial), ((android.widget.TextView) reopened.findViewById(R.id.agetextview)).getText().toString());
        reopened.onOptionsItemSelected(reopened.topmenu.findItem(R.id.action_delete));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, visits().getCount());
        assertTrue(reopened.isFinishing());
        // The deleted visit opened again: no row arrives, Back closes the editor, and the closed
        // editor lets go of the service.
        ActivityController<VisitEditorActivity> gone = Robolectric.buildActivity(VisitEditorActivity.class, open).setup();
        idle();
        gone.get().onBackPressed();
        assertTrue(gone.get().isFinishing());
        // Unbound connections are counted before teardown, so destroy is expected to add exactly
        // one.
        int unbound = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size();
        gone.pause().stop().destroy();
        assertEquals(unbound + 1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

        Visits_Activity visitsScreen = Robolectric.buildActivity(Visits_Activity.class, new Intent().putExtra("local", true)).setup().get();
        // Visits_Activity at once starts an activity with EXTRA_WINDOW set to WINDOW_VISITS.
        assertEquals(MainActivity.WINDOW_VISITS, shadowOf(visitsScreen).getNextStartedActivity().getIntExtra(MainActivity.EXTRA_WINDOW, 0));
    }

    @Test
    public void remoteClinicSearchesBeforeItsDataAndUnbindsOnStop() {
        ActivityController<TodayClinic> c = Robolectric.buildActivity(TodayClinic.class, new Intent().putExtra("local", false)).setup();
        idle();
        SearchView search = (SearchView) ((Toolbar) c.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.app_bar_search).getActionView();
        search.setQuery("mona", false);
        assertEquals(0, ((ListView) c.get().findViewById(R.id.visitslist)).getAdapter().getCount());
        // Stop, restart and a second stop must leave no bound connections in the application.
        c.pause().stop().restart();
        idle();
        c.stop();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}
