/*
 * Drives the today's-clinic window of MainActivity against rows stored with the VisitsTestBase
 * helpers. The tests check that only visits dated today are listed, that a long press changes a
 * row's status and its place in the queue, that a status-4 row refuses the change, that search
 * narrows the list, and that the FAB leads to a new visit for a picked patient. Long presses call
 * the list's item-long-click listener directly and then idle the main looper, so the reloaded rows
 * are in place before the next assertion.
 */
package com.belvotro.MedRecords.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.belvotro.MedRecords.MainActivity;
import com.belvotro.MedRecords.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Today's clinic window (TodayVisitsFragment, DBProvider.waitVisit). */
@RunWith(RobolectricTestRunner.class)
public class TodayVisitsFragmentTest extends VisitsTestBase {

    /**
     * Finds the first row whose patientname equals name and fires the long-click listener on it
     * with a null view; the test fails if no row matches.
     */
    private static void longPress(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(name(list, i))) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, list.getAdapter().getItemId(i));
                // Idling lets loaders on the main looper deliver the reloaded rows before the
                // caller asserts; without it the assertions would read the old cursor.
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void todaysVisitsQueueSearchAndAdd() {
        long p = patient("Mona");
        visit(p, "Mona Haddad", today(), 0);
        visit(p, "Sami Haddad", today(), 0);
        // Dated the day before today, so it must stay out of the today list, which is why the
        // count below is 2.
        visit(p, "Old Haddad", today() - DAY, 0);
        MainActivity a = open(new Intent().putExtra(MainActivity.EXTRA_WINDOW, MainActivity.WINDOW_TODAYCLINIC));
        ListView list = a.findViewById(R.id.visitslist);
        assertEquals(2, list.getAdapter().getCount());

        // Pressing a status-0 row sets its status to 2 and moves it to the front, where its queue
        // number text reads 1.
        longPress(list, "Sami Haddad");
        assertEquals(a.getString(R.string.visit_status_changes), ShadowToast.getTextOfLatestToast());
        assertEquals("Sami Haddad", name(list, 0));
        Cursor row = (Cursor) list.getAdapter().getItem(0);
        assertEquals(2, row.getInt(row.getColumnIndex("status")));
        assertEquals("1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.visitqnumber)).getText().toString());

        SearchView search = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.app_bar_search).getActionView();
        // Lowercase "mona" still finds the one Mona Haddad row, so the search here does not depend
        // on letter case.
        search.setQuery("mona", false);
        assertEquals(1, list.getAdapter().getCount());

        pickPatientWithFab(a, p, "Mona Haddad");
    }

    @Test
    public void remoteSearchBeforeItsData() {
        // The local extra set to false selects the remote source; the dialog shown on opening is
        // dismissed with back, and a search before any remote data arrives must leave the list
        // empty instead of failing.
        MainActivity a = open(new Intent().putExtra(MainActivity.EXTRA_WINDOW, MainActivity.WINDOW_TODAYCLINIC).putExtra("local", false));
        ShadowDialog.getLatestDialog().onBackPressed();
        SearchView search = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.app_bar_search).getActionView();
        search.setQuery("mona", false);
        assertEquals(0, ((ListView) a.findViewById(R.id.visitslist)).getAdapter().getCount());
    }

    @Test
    public void queueNumbersFollowPressesAndClosedGoLast() {
        long p = patient("Mona");
        visit(p, "A", today(), 0);
        visit(p, "B", today(), 0);
        // C starts with status 4; pressing it is refused with the can't-change-status toast, and
        // it stays at the end of the list.
        visit(p, "C", today(), 4);
        visit(p, "D", today(), 0);
        MainActivity a = open(new Intent().putExtra(MainActivity.EXTRA_WINDOW, MainActivity.WINDOW_TODAYCLINIC));
        ListView list = a.findViewById(R.id.visitslist);
        String cant = a.getString(R.string.toast_cant_change_status);

        longPress(list, "C");
        assertEquals(cant, ShadowToast.getTextOfLatestToast());
        longPress(list, "B");
        longPress(list, "A");
        // Press order sets the queue: B, pressed first, gets queue number 1 and A, pressed second,
        // gets 2; the unpressed D follows, and C with status 4 is last.
        String[] order = {"B", "A", "D", "C"};
        for (int i = 0; i < order.length; i++) assertEquals(order[i], name(list, i));
        Cursor second = (Cursor) list.getAdapter().getItem(1);
        assertEquals(2, second.getInt(second.getColumnIndex("qnumber")));
        // A second press on B is refused as well, and its queue number stays 1.
        longPress(list, "B");
        assertEquals(cant, ShadowToast.getTextOfLatestToast());
        Cursor first = (Cursor) list.getAdapter().getItem(0);
        assertEquals(1, first.getInt(first.getColumnIndex("qnumber")));
    }
}
