/*
 * Plays the assistant against a doctor who is online. goOnline allows the assistant, signs the
 * doctor in and presses connect, after which the doctor's service answers messages on the
 * session's fromclient node. ask writes one message there and polls fromserver for the reply;
 * query and order build on it to check that each query name returns rows from the local provider
 * and each order inserts rows. session and returncode are per-test state, and session must be set
 * by goOnline before any ask.
 */
package com.belvotro.MedRecords.online;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.belvotro.MedRecords.OnlineDatabase;
import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.background.DecryptedFirebaseMessage;
import com.belvotro.MedRecords.background.FBCodes;
import com.belvotro.MedRecords.background.FirebaseMessage;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.utilities.CalendarExtras;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The doctor goes online and answers the assistant's queries and orders from the local database. */
public class OnlineDoctorTest extends OnlineTestBase {
    /**
     * Stays null until goOnline sets it, so ask used before going online writes to the wrong path.
     */
    private String session;
    /**
     * Pre-incremented in ask, so successive messages never carry the same return code.
     */
    private int returncode;

    static FirebaseMessage message(int type, int window, int datatype, String rawdata, long id) {
        FirebaseMessage msg = new FirebaseMessage();
        msg.setMessagetype(type);
        msg.setWindow(window);
        msg.setDatatype(datatype);
        msg.setRawdata(rawdata);
        msg.setId(id);
        return msg;
    }

    /** Writes a message to fromclient as the assistant's service does and waits for the answer in fromserver. */
    private FirebaseMessage ask(FirebaseMessage msg) throws InterruptedException {
        // Clearing fromserver first keeps the loop from mistaking the previous answer for this
        // one.
        tree(session + "/fromserver").setValue(null);
        msg.setReturncode(++returncode);
        tree(session + "/fromclient").setValue(msg);
        FirebaseMessage answer = null;
        // Polls with real sleeps, up to 500 times 10 ms, about five seconds; if no answer arrives
        // in that time, assertNotNull fails the test.
        for (int i = 0; i < 500 && answer == null; i++) {
            Thread.sleep(10);
            answer = read(session + "/fromserver", FirebaseMessage.class);
        }
        assertNotNull(answer);
        return answer;
    }

    private Cursor query(String what, int window, long id) throws InterruptedException {
        // Queries travel as DATATYPE_ORDERCODE with the query name in rawdata; the reply decodes
        // into a cursor moved to its first row, so callers can read columns at once.
        Cursor c = new DecryptedFirebaseMessage(ask(message(FBCodes.MESSAGETYPE_QUERY, window, FBCodes.DATATYPE_ORDERCODE, what, id))).getReceivedCursor();
        c.moveToFirst();
        return c;
    }

    private FirebaseMessage order(int window, long id, ContentValues values) throws InterruptedException {
        // Orders carry ContentValues packed by DecryptedFirebaseMessage; with id 0, as used below,
        // the doctor's side inserts a new row.
        FirebaseMessage msg = new DecryptedFirebaseMessage(values).getMessage();
        msg.setMessagetype(FBCodes.MESSAGETYPE_ORDER);
        msg.setWindow(window);
        msg.setDatatype(FBCodes.DATATYPE_VALUES);
        msg.setId(id);
        return ask(msg);
    }

    /** The doctor, who allows the assistant, signs in and goes online. */
    private OnlineDatabase goOnline() {
        String doctorUid = uid(DOCTOR), assistantUid = uid(ASSISTANT);
        Map<String, Object> assistant = new HashMap<>();
        assistant.put("email", ASSISTANT);
        // The allowedusers entry must exist before going online, since connecting checks it.
        tree("users/usersuid/" + doctorUid + "/allowedusers/mainassistants/" + assistantUid).setValue(assistant);
        OnlineDatabase screen = signIn(DOCTOR);
        screen.findViewById(R.id.btn_connecttouser).performClick();
        OnlineAssistantsTest.confirm();
        // The same session path the assistant's side uses, so fromclient and fromserver here are
        // the nodes the assistant writes and reads.
        session = "sessions/servers/" + doctorUid + "/session" + assistantUid;
        return screen;
    }

    @Test
    public void goOnlineAnswerQueriesAndOrdersGoOffline() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues patient = new ContentValues();
        patient.put("firstname", "Mona");
        patient.put("gender", 2);
        long patientId = ContentUris.parseId(resolver.insert(PatientContract.PatientProfiles.CONTENT_URI, patient));
        ContentValues visit = new ContentValues();
        visit.put("patientid", patientId);
        visit.put("visittype", 1);
        visit.put("visitdate", CalendarExtras.createTodayCal().getVisibleTimeInMillis());
        long visitId = ContentUris.parseId(resolver.insert(PatientContract.ClinicVisits.CONTENT_URI, visit));

        Button connect = goOnline().findViewById(R.id.btn_connecttouser);
        // Going online sets serverstat to true and turns the button into its Go offline form.
        assertEquals(true, read(session + "/serverstat"));
        assertEquals("Go offline", connect.getText().toString());

        // Each query name is checked through one column read by index, e.g. column 1 of files is
        // the first name, so a change to the loaders' column order moves these indexes.
        assertEquals("Mona", query("files", FBCodes.WINDOW_FILESCATALOG, 0).getString(1));
        assertEquals(String.valueOf(patientId), query("todayvisits", FBCodes.WINDOW_TODAYCLINIC, 0).getString(9));
        assertEquals("Mona", query("singlefile", FBCodes.WINDOW_EDITFILE, patientId).getString(3));
        assertEquals(1, query("allvisits", FBCodes.WINDOW_VISITS, 0).getCount());
        assertEquals(1, query("patientvisits", FBCodes.WINDOW_VISITS, patientId).getCount());
        assertEquals(String.valueOf(patientId), query("visit", FBCodes.WINDOW_EDITVISITS, visitId).getString(2));

        patient.put("firstname", "Sami");
        patient.put("age", 30);
        // An EDITFILE order with id 0 inserts a second patient, Sami; the reply carries the new
        // row's id, which singlefile then reads back.
        FirebaseMessage reply = order(FBCodes.WINDOW_EDITFILE, 0, patient);
        assertEquals("editor_insert_pet_successful", reply.getRawdata());
        assertEquals("Sami", query("singlefile", FBCodes.WINDOW_EDITFILE, reply.getId()).getString(3));
        // Sending the same visit values again adds a second visit for the patient, so
        // patientvisits now counts 2.
        reply = order(FBCodes.WINDOW_EDITVISITS, 0, visit);
        assertEquals("editor_insert_visit_successful", reply.getRawdata());
        assertEquals(2, query("patientvisits", FBCodes.WINDOW_VISITS, patientId).getCount());
        // The wait order on the visit returns today's clinic cursor, in which that visit now has
        // queue number 1.
        Cursor today = new DecryptedFirebaseMessage(ask(message(FBCodes.MESSAGETYPE_ORDER, FBCodes.WINDOW_TODAYCLINIC, FBCodes.DATATYPE_ORDERCODE, "wait", visitId))).getReceivedCursor();
        today.moveToFirst();
        assertEquals("1", today.getString(today.getColumnIndex("qnumber")));

        // Pressing the button again sets serverstat to false and restores Go online.
        connect.performClick();
        idle();
        assertEquals(false, read(session + "/serverstat"));
        assertEquals("Go online", connect.getText().toString());
    }

    @Test
    public void anOrderEndsTheEarlierQuerysUpdates() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues patient = new ContentValues();
        patient.put("firstname", "Mona");
        patient.put("gender", 2);
        Uri patientUri = resolver.insert(PatientContract.PatientProfiles.CONTENT_URI, patient);
        ContentValues visit = new ContentValues();
        visit.put("patientid", ContentUris.parseId(patientUri));
        visit.put("visittype", 1);
        visit.put("visitdate", CalendarExtras.createTodayCal().getVisibleTimeInMillis());
        long visitId = ContentUris.parseId(resolver.insert(PatientContract.ClinicVisits.CONTENT_URI, visit));
        goOnline();
        assertEquals("Mona", query("files", FBCodes.WINDOW_FILESCATALOG, 0).getString(1));
        // Both the files query and the wait order are answered before the local edit below.
        ask(message(FBCodes.MESSAGETYPE_ORDER, FBCodes.WINDOW_TODAYCLINIC, FBCodes.DATATYPE_ORDERCODE, "wait", visitId));

        // The doctor edits the file at the desk: the files query is over, so nothing more is sent.
        tree(session + "/fromserver").setValue(null);
        patient.put("firstname", "Nour");
        // Had the files query still been watched, this update would produce a new answer; the loop
        // pumps the looper for about a second and fromserver must stay empty.
        resolver.update(patientUri, patient, null, null);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNull(read(session + "/fromserver"));
    }

    @Test
    public void typedMessageReachesTheOtherPhone() {
        OnlineDatabase screen = goOnline();
        Object before = read(session + "/fromserver");
        // With the message field empty, send writes nothing to fromserver.
        screen.findViewById(R.id.btn_sendmessage).performClick();
        assertEquals(before, read(session + "/fromserver"));
        ((EditText) screen.findViewById(R.id.txt_messageToSend)).setText("Next patient, please");
        screen.findViewById(R.id.btn_sendmessage).performClick();
        // A typed message goes out as a toast message whose text sits in rawdataextra and is read
        // back through DecryptedFirebaseMessage.
        FirebaseMessage sent = read(session + "/fromserver", FirebaseMessage.class);
        assertEquals(FBCodes.MESSAGETYPE_TOAST, sent.getMessagetype());
        assertEquals("Next patient, please", new DecryptedFirebaseMessage(sent).getRawdataextra());
        // The same message from the assistant's phone shows here.
        tree(session + "/fromclient").setValue(sent);
        // A message written to fromclient is shown as a toast on this phone.
        idle();
        assertEquals("Next patient, please", ShadowToast.getTextOfLatestToast());
    }
}
