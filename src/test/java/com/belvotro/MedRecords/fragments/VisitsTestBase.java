/*
 * Shared fixture and helpers for the visit tests. Before each test the default time zone is set to
 * Asia/Kolkata and ServiceBinding.install runs; after each test the saved zone is restored. The
 * helpers store patients and visits through the content provider, open MainActivity with the given
 * extras, press toolbar items, run the main looper so loaders deliver, and read patient names from
 * a list's cursor rows, with any header wrapper taken off. pickPatientWithFab feeds back the
 * result the catalog would give when picking a patient, then checks the new visit's name.
 */
package com.belvotro.MedRecords.fragments;

import com.belvotro.MedRecords.ServiceBinding;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvotro.MedRecords.FilesCatalogActivity;
import com.belvotro.MedRecords.MainActivity;
import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.utilities.CalendarExtras;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the visit tests: a zone with an offset, the bound online service, stored rows. */
public abstract class VisitsTestBase {
    /**
     * One day in milliseconds; tests shift visible days by whole multiples of it.
     */
    protected static final long DAY = 86400000L;
    private TimeZone zone;

    @Before
    public void setUpVisits() {
        // The previous default zone is kept so restoreZone can put it back; otherwise the change
        // would carry over to later tests in the same JVM.
        zone = TimeZone.getDefault();
        // A zone off UTC, so visible (stored) times differ from epoch times.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        ServiceBinding.install();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    protected static long today() {
        // Start of today as a visible-time value, the form stored in visitdate; visit() adds 10:00
        // to it for visitdatemillis.
        return CalendarExtras.createTodayCal().getVisibleTimeInMillis();
    }

    protected static long patient(String first) {
        ContentValues v = new ContentValues();
        v.put("firstname", first);
        v.put("lastname", "Haddad");
        // The stored full name is the first name followed by " Haddad", the same form the tests
        // pass as the visit's patient name.
        v.put("fullname", first + " Haddad");
        v.put("gender", 1);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(PatientContract.PatientProfiles.CONTENT_URI, v));
    }

    /** A visit on the given visible day at 10:00. */
    protected static long visit(long patientId, String name, long day, int status) {
        ContentValues v = new ContentValues();
        v.put("patientid", patientId);
        v.put("patientname", name);
        v.put("visittype", 1);
        v.put("visitdate", day);
        // 10:00 as milliseconds since midnight: 10 × 3 600 000 = 36 000 000.
        v.put("visittime", 36000000);
        v.put("visitdatemillis", day + 36000000);
        v.put("status", status);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(PatientContract.ClinicVisits.CONTENT_URI, v));
    }

    protected static Cursor visits() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(PatientContract.ClinicVisits.CONTENT_URI,
                null, null, null, "_id");
    }

    /** The FAB with no patient: the catalog in select mode picks one, and a new visit opens for them. */
    protected static void pickPatientWithFab(MainActivity a, long patientId, String name) {
        a.findViewById(R.id.fab).performClick();
        // The FAB must start FilesCatalogActivity for a result with selectmode true.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FilesCatalogActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertTrue(pick.intent.getBooleanExtra("selectmode", false));
        // Sends back a result carrying the patient id, name and local set to true, so the new
        // visit opens for that patient.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra("patientID", patientId).putExtra("patientName", name).putExtra("local", true));
        idle();
        assertEquals(name, ((TextView) a.findViewById(R.id.fullname_textview)).getText().toString());
    }

    /** Runs the main looper until loaders working off it have delivered. */
    protected static void idle() {
        // Up to 20 rounds of draining the main looper with 20 ms sleeps between them, about 400 ms
        // in all, so results posted from other threads get a chance to arrive; an interrupt ends
        // the wait early.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    protected static MainActivity open(Intent extras) {
        // Copies both the extras and the data URI into an explicit intent for MainActivity;
        // putExtras alone would leave the URI behind.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(extras).setData(extras.getData());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        idle();
        return a;
    }

    protected static void menu(MainActivity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The visit rows a list shows, header views left out. */
    protected static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with header views wraps its adapter in a HeaderViewListAdapter, so the inner
        // adapter is returned to keep header views out of positions and counts.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    protected static String name(ListView list, int position) {
        Cursor c = (Cursor) rows(list).getItem(position);
        // Each row is a cursor, and a row's name is its patientname column.
        return c.getString(c.getColumnIndex("patientname"));
    }
}
