/*
 * Runs the caller-ID receiver under Robolectric by sending PHONE_STATE broadcasts about one stored
 * patient, then reading the overlay views held by Robolectric's window manager. setUp turns the
 * feature on and inserts the patient through the content provider. Each test rings a number, then
 * inspects or clicks the overlay, and the @After hook sends IDLE. The call helper then runs the
 * main looper for two seconds, because the overlay appears only after posted work runs, and 500 ms
 * is not enough.
 */
package com.belvotro.MedRecords.receivers;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvotro.MedRecords.MainMenu;
import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.data.PatientContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The caller-ID overlay for a patient's incoming call, driven by PHONE_STATE broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Uri patientUri;

    @Before
    public void setUp() {
        // A callerid value of 1 turns the overlay on; the suffix test shows that 2 centres it and
        // 0 turns it off.
        app.getSharedPreferences("savedsettings", 0).edit().putInt("callerid", 1).commit();
        ContentValues values = new ContentValues();
        values.put("firstname", "Mona");
        values.put("lastname", "Haddad");
        values.put("gender", 2);
        values.put("age", 40);
        values.put("phone", "055512345");
        // The incoming numbers the tests ring match by trailing digits: "+20 100 123" gives
        // 20100123 and "100123", both endings of this mobile.
        values.put("mobile", "0020100123");
        values.put("mobile2", "447700900123");
        values.put("lastdiagnosis", "Asthma");
        // The returned URI is kept to compare against intent data and to take the patient id for
        // the visit row.
        patientUri = app.getContentResolver().insert(PatientContract.PatientProfiles.CONTENT_URI, values);
    }

    @After
    public void endCall() {
        // JUnit runs this even after a failed assertion, so a call a test left ringing still ends.
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    private static Intent phoneState(String state, String number) {
        Intent intent = new Intent("android.intent.action.PHONE_STATE");
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        // IDLE and OFFHOOK calls pass null here, so the number extra is present but null.
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        return intent;
    }

    private void call(String state, String number) {
        app.sendBroadcast(phoneState(state, number));
        // Two seconds of main-looper time lets delayed work the receiver posted run before the
        // test looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private List<View> overlays() {
        // getViews lists every view added through the window manager, and the overlay is one of
        // them.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** Rings with the number and hangs up; gives the overlay shown meanwhile, or null. */
    private View ring(String number) {
        call(TelephonyManager.EXTRA_STATE_RINGING, number);
        // The overlay is taken before hanging up, because IDLE removes it from the window manager.
        View shown = overlays().isEmpty() ? null : overlays().get(0);
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        return shown;
    }

    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    /** Clicks an overlay button and gives the intent MainMenu hands on to MainActivity. */
    private Intent handedOn(int button) {
        overlays().get(0).findViewById(button).performClick();
        // The overlay click starts MainMenu from the application context, so the intent is read
        // off the application's shadow.
        Intent toMenu = shadowOf(app).getNextStartedActivity();
        // Only onCreate is run, and it is enough for MainMenu to start the next activity.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, toMenu).create().get();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void ringingShowsPatientAndCallEndRemovesIt() {
        call(TelephonyManager.EXTRA_STATE_RINGING, "+20 100 123");
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        assertEquals("Mona Haddad", text(overlay, R.id.callerid_name_txt));
        // The age field is the number, a space, then the localised years unit.
        assertEquals("40 " + app.getString(R.string.unit_years), text(overlay, R.id.callerid_agetextview));
        assertEquals("Asthma", text(overlay, R.id.callerid_lastdiagnosis));
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(0, overlays().size());
    }

    @Test
    public void answeringRemovesOverlayThroughAFreshReceiver() {
        call(TelephonyManager.EXTRA_STATE_RINGING, "0020100123");
        assertEquals(1, overlays().size());
        // The platform makes a new receiver object for each broadcast.
        new CallReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null));
        // Passing needs the overlay's handle to live outside the receiver instance that added it.
        assertEquals(0, overlays().size());
    }

    @Test
    public void answeringBeforeTheOverlayIsUpLeavesNone() {
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0020100123"));
        // Only 500 ms pass, so the overlay is still pending when OFFHOOK arrives and must not
        // appear later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        call(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals(0, overlays().size());
    }

    @Test
    public void matchesAnyPhoneBySuffixOnlyWhenLongEnoughAndTurnedOn() {
        assertNotNull(ring("055512345"));
        // Spaces and the plus sign are ignored: the digits 447700900123 equal mobile2.
        assertNotNull(ring("+44 7700 900123"));
        assertNotNull(ring("100123"));
        // "00123" ends both mobiles but has five digits, while the six-digit "100123" above
        // matched, so a minimum length lies between them.
        assertNull(ring("00123"));
        assertNull(ring("0999999999"));
        // namestyle 2 swaps the name order and callerid 2 centres the window.
        app.getSharedPreferences("savedsettings", 0).edit().putInt("namestyle", 2).putInt("callerid", 2).commit();
        View centred = ring("0020100123");
        assertEquals("Haddad Mona", text(centred, R.id.callerid_name_txt));
        assertEquals(Gravity.CENTER, ((WindowManager.LayoutParams) centred.getLayoutParams()).gravity);
        app.getSharedPreferences("savedsettings", 0).edit().putInt("callerid", 0).commit();
        assertNull(ring("0020100123"));
    }

    @Test
    public void buttonsOpenFileLastVisitAndGalleryAndDismiss() {
        ContentValues visit = new ContentValues();
        visit.put("patientid", ContentUris.parseId(patientUri));
        visit.put("visittype", 1);
        Uri visitUri = app.getContentResolver().insert(PatientContract.ClinicVisits.CONTENT_URI, visit);
        // The patient's lastvisitid is pointed at the new visit so the last-visit button has a
        // target.
        ContentValues last = new ContentValues();
        last.put("lastvisitid", ContentUris.parseId(visitUri));
        app.getContentResolver().update(patientUri, last, null, null);
        call(TelephonyManager.EXTRA_STATE_RINGING, "0020100123");

        // The same overlay stays up across all three clicks, since each handedOn call takes
        // overlays().get(0) again.
        Intent file = handedOn(R.id.callerid_openfile);
        assertEquals(3, file.getIntExtra("window", 0));
        assertEquals(patientUri, file.getData());
        Intent lastVisit = handedOn(R.id.callerid_openvisit);
        assertEquals(5, lastVisit.getIntExtra("window", 0));
        assertEquals(visitUri, lastVisit.getData());
        Intent gallery = handedOn(R.id.callerid_opengallery);
        assertEquals(6, gallery.getIntExtra("window", 0));
        assertEquals(patientUri, gallery.getData());

        // Dismiss removes the overlay while the call is still ringing, with no IDLE needed.
        overlays().get(0).findViewById(R.id.callerid_dismiss_btn).performClick();
        assertEquals(0, overlays().size());
    }

    @Test
    public void pastTheFreeDaysButtonsShowTheTrialMessage() {
        // With 15 active days and the default free days, the buttons are hidden and the trial
        // message is shown instead of starting an activity.
        app.getSharedPreferences("purchasesstatus", 0).edit().putLong("activedays", 15).commit();
        call(TelephonyManager.EXTRA_STATE_RINGING, "0020100123");
        View overlay = overlays().get(0);
        overlay.findViewById(R.id.callerid_openfile).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, overlay.findViewById(R.id.callerid_buttons).getVisibility());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.callerid_endtrialmsg).getVisibility());
        // The call is ended so the next ring builds a new overlay after the limit changes.
        call(TelephonyManager.EXTRA_STATE_IDLE, null);

        // Raising the free days to 15 lets 15 active days through, so the allowed range includes
        // equality.
        app.getSharedPreferences("configs", 0).edit().putInt("freecalleriddays", 15).commit();
        call(TelephonyManager.EXTRA_STATE_RINGING, "0020100123");
        overlays().get(0).findViewById(R.id.callerid_openfile).performClick();
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
