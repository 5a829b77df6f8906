/*
 * Drives the visits window of MainActivity: a list that can carry a month calendar as a header
 * view, with period buttons, a quick filter box, toolbar search and a FAB. Tests store visits
 * through VisitsTestBase, open the window, tap calendar days or buttons, and count rows in the
 * wrapped adapter, so header views never enter the counts. Others open the list from a patient's
 * file, use the remote source before it has data, check that a hidden calendar stays hidden after
 * a stop and restart, and check week and month bounds in a French locale.
 */
package com.belvotro.MedRecords.fragments;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvotro.MedRecords.MainActivity;
import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.data.PatientContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The visits window (VisitsFragment) with its month calendar, filters, search and FAB. */
@RunWith(RobolectricTestRunner.class)
public class VisitsFragmentTest extends VisitsTestBase {

    /** Taps a day of the month shown by the list's calendar and returns its cell. */
    private static View tapDay(MainActivity a, int day) {
        // Child 0 of the month view is skipped, so only the week rows after it are searched; the
        // first cell whose text equals the day number is clicked, and a missing day fails the
        // test.
        ViewGroup month = a.findViewById(R.id.calendar_month_view);
        for (int w = 1; w < month.getChildCount(); w++) {
            ViewGroup week = (ViewGroup) month.getChildAt(w);
            for (int d = 0; d < week.getChildCount(); d++) {
                TextView cell = (TextView) week.getChildAt(d);
                if (cell.getText().toString().equals(String.valueOf(day))) {
                    cell.performClick();
                    return cell;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    /**
     * Collects the patientname of every row into a set, so repeated names collapse; the period
     * test compares its size with the row count.
     */
    private static Set<String> shown(ListView list) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < rows(list).getCount(); i++) names.add(name(list, i));
        return names;
    }

    @Test
    public void listsMarksFiltersSearchesAndAddsVisits() {
        long mona = patient("Mona");
        visit(mona, "Mona Haddad", today(), 0);
        // Forty days back always falls before the first of the current month, since no month has
        // more than 31 days, so a tap on today matches only the visit dated today.
        visit(mona, "Mona Haddad", today() - 40 * DAY, 4);
        visit(patient("Sami"), "Sami Haddad", today() - 40 * DAY, 4);
        MainActivity a = open(new Intent().putExtra(MainActivity.EXTRA_WINDOW, MainActivity.WINDOW_VISITS));
        ListView list = a.findViewById(R.id.visitslist);
        assertEquals(3, rows(list).getCount());

        View todayCell = tapDay(a, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // The tapped day is marked with a ColorDrawable background.
        assertTrue(todayCell.getBackground() instanceof ColorDrawable);
        assertEquals(1, rows(list).getCount());
        assertEquals("Mona Haddad", name(list, 0));
        // The all button drops the day filter and brings back all three visits.
        a.findViewById(R.id.visits_all).performClick();
        assertEquals(3, rows(list).getCount());
        SearchView search = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.app_bar_search).getActionView();
        search.setQuery("sami", false);
        assertEquals(1, rows(list).getCount());
        // The search is cleared before the quick filter is tried, so the count of 1 comes from the
        // filter box alone.
        search.setQuery("", false);
        EditText quickFilter = a.findViewById(R.id.visitsfilter);
        quickFilter.setText("sami");
        assertEquals(1, rows(list).getCount());
        quickFilter.setText("");

        // FAB with no patient: pick one in the catalog's select mode, then a new visit opens for them.
        pickPatientWithFab(a, mona, "Mona Haddad");
    }

    @Test
    public void patientFileOpensThatPatientsVisits() {
        long mona = patient("Mona");
        visit(mona, "Mona Haddad", today(), 0);
        visit(mona, "Mona Haddad", today() - 40 * DAY, 4);
        visit(patient("Sami"), "Sami Haddad", today(), 0);
        MainActivity a = open(new Intent().putExtra(MainActivity.EXTRA_WINDOW, MainActivity.WINDOW_FILE)
                .setData(ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, mona)));
        // Opened from Mona's file, the list shows only her two visits and leaves out Sami's.
        a.findViewById(R.id.openvisits).performClick();
        idle();
        ListView list = a.findViewById(R.id.visitslist);
        assertEquals(2, rows(list).getCount());
        assertEquals("Mona Haddad", name(list, 1));
        // The FAB, with the patient already known from the file, opens a new visit for that
        // patient with no pick step.
        a.findViewById(R.id.fab).performClick();
        idle();
        assertEquals("Mona Haddad", ((TextView) a.findViewById(R.id.fullname_textview)).getText().toString());
    }

    @Test
    public void patientFileMenuOpensThatPatientsVisitsAndANewVisit() {
        long mona = patient("Mona");
        visit(mona, "Mona Haddad", today(), 0);
        visit(patient("Sami"), "Sami Haddad", today(), 0);
        MainActivity a = open(new Intent().putExtra(MainActivity.EXTRA_WINDOW, MainActivity.WINDOW_FILE)
                .setData(ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, mona)));
        menu(a, R.id.action_visits);
        ListView list = a.findViewById(R.id.visitslist);
        assertEquals(1, rows(list).getCount());
        assertEquals("Mona Haddad", name(list, 0));
        // Back returns from the visits list to the file, where the new-visit item opens the editor
        // titled for a new visit.
        a.onBackPressed();
        idle();
        menu(a, R.id.action_new_visit);
        assertEquals(a.getString(R.string.new_visit), ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Mona Haddad", ((TextView) a.findViewById(R.id.fullname_textview)).getText().toString());
    }

    @Test
    public void remoteListTakesDateTapPeriodAndSearchBeforeItsData() {
        MainActivity a = open(new Intent().putExtra(MainActivity.EXTRA_WINDOW, MainActivity.WINDOW_VISITS).putExtra("local", false));
        // The dialog shown on opening the remote list is dismissed; the date tap, week button and
        // filter must then all work on an empty list.
        ShadowDialog.getLatestDialog().onBackPressed();
        tapDay(a, 1);
        a.findViewById(R.id.visits_week).performClick();
        ((EditText) a.findViewById(R.id.visitsfilter)).setText("sami");
        assertEquals(0, rows((ListView) a.findViewById(R.id.visitslist)).getCount());
    }

    @Test
    public void hiddenCalendarStaysHiddenAfterReturnAndShowsOnceOnToggle() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.EXTRA_WINDOW, MainActivity.WINDOW_VISITS)).setup();
        idle();
        ListView list = c.get().findViewById(R.id.visitslist);
        View toggle = c.get().findViewById(R.id.visits_toggle_calenders_v);
        toggle.performClick();
        // After the toggle hid the calendar, a stop and restart must not bring the header back,
        // and a second toggle must add exactly one header.
        c.pause().stop().restart().resume();
        idle();
        assertEquals(0, list.getHeaderViewsCount());
        toggle.performClick();
        assertEquals(1, list.getHeaderViewsCount());
    }

    /** In a locale whose weeks start on Monday the week button still spans Sunday to Saturday. */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void periodButtonsAndDateTapKeepTheirBounds() {
        Calendar now = Calendar.getInstance();
        // Sunday of this week: on a Wednesday DAY_OF_WEEK is 4 and SUNDAY is 1, so 3 days are
        // taken off today.
        long weekStart = today() - (now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) * DAY;
        long monthStart = today() - (now.get(Calendar.DAY_OF_MONTH) - 1) * DAY;
        // Last day of this month: in a 30-day month that is monthStart plus 29 days.
        long monthEnd = monthStart + (now.getActualMaximum(Calendar.DAY_OF_MONTH) - 1) * DAY;
        long p = patient("Mona");
        // One visit on each bound and one just outside it, for the week and for the month.
        visit(p, "week first", weekStart, 0);
        visit(p, "week last", weekStart + 6 * DAY, 0);
        visit(p, "week before", weekStart - DAY, 0);
        visit(p, "week after", weekStart + 7 * DAY, 0);
        visit(p, "month first", monthStart, 0);
        visit(p, "month last", monthEnd, 0);
        visit(p, "month before", monthStart - DAY, 0);
        visit(p, "month after", monthEnd + DAY, 0);
        MainActivity a = open(new Intent().putExtra(MainActivity.EXTRA_WINDOW, MainActivity.WINDOW_VISITS));
        ListView list = a.findViewById(R.id.visitslist);

        a.findViewById(R.id.visits_week).performClick();
        Set<String> week = shown(list);
        assertTrue(week.contains("week first") && week.contains("week last"));
        assertTrue(!week.contains("week before") && !week.contains("week after"));
        a.findViewById(R.id.visits_month).performClick();
        Set<String> month = shown(list);
        assertTrue(month.contains("month first") && month.contains("month last"));
        assertTrue(!month.contains("month before") && !month.contains("month after"));

        // Day 1 is the month's first day, so the tap must keep "month first" and drop the day
        // before it.
        tapDay(a, 1);
        Set<String> day = shown(list);
        assertTrue(day.contains("month first"));
        assertTrue(!day.contains("month before"));
        // A set no smaller than the row count shows no visit name is listed twice for that day.
        assertEquals(day.size(), rows(list).getCount());
    }
}
