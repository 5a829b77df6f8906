/*
 * Plays the assistant's side of remote mode. connect signs in as the assistant, picks the doctor
 * and opens a remote MainMenu; the tests then open MainActivity windows and answer them by hand in
 * the doctor's place. request reads the last message the assistant wrote to the session's
 * fromclient node, and answer writes a cursor built from the local content provider back to
 * fromserver, so each window's query can first be checked and then fed. Writes and clicks are
 * followed by idle, so listeners and loaders run on the main looper before the assertions.
 */
package com.belvotro.MedRecords.online;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvotro.MedRecords.MainActivity;
import com.belvotro.MedRecords.MainMenu;
import com.belvotro.MedRecords.OnlineDatabase;
import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.background.DecryptedFirebaseMessage;
import com.belvotro.MedRecords.background.FBCodes;
import com.belvotro.MedRecords.background.FirebaseMessage;
import com.belvotro.MedRecords.data.CursorLoadersLocal;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.utilities.CalendarExtras;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The assistant connects to an online doctor and works on the doctor's records in remote mode. */
public class OnlineAssistantModeTest extends OnlineTestBase {
    /**
     * The session node both phones share: under the doctor's uid there is one session per
     * assistant uid, and fromclient, fromserver and serverstat sit below it.
     */
    private final String session = "sessions/servers/" + uid(DOCTOR) + "/session" + uid(ASSISTANT);

    /**
     * Builds the entry stored in the allowedusers and mydoctors lists; the e-mail is also used as
     * the username, which is why the doctors list shows DOCTOR itself.
     */
    static Map<String, Object> user(String email) {
        Map<String, Object> user = new HashMap<>();
        user.put("email", email);
        user.put("username", email);
        return user;
    }

    /** What the assistant's service last wrote to fromclient, as the doctor's service reads it. */
    private FirebaseMessage request() {
        return read(session + "/fromclient", FirebaseMessage.class);
    }

    /** Answers with a cursor message as the doctor's service does. */
    private void answer(Cursor cursor, int window, long id) {
        // DecryptedFirebaseMessage packs the cursor into a message body; the type DATA, the window
        // code and the id are then set so the assistant's side can route the reply to the window
        // that asked.
        FirebaseMessage msg = new DecryptedFirebaseMessage(cursor).getMessage();
        msg.setMessagetype(FBCodes.MESSAGETYPE_DATA);
        msg.setWindow(window);
        msg.setDatatype(FBCodes.DATATYPE_CURSER);
        msg.setId(id);
        // fromserver is the node the assistant's service listens on, and idle lets the resulting
        // list or form update run.
        tree(session + "/fromserver").setValue(msg);
        idle();
    }

    private static Cursor load(int loader, long id) {
        CursorLoadersLocal loaders = new CursorLoadersLocal();
        // An id of 0 picks the list form of the loader, with no row argument; any other id picks
        // the single-row form, e.g. LOADER_FILE with the patient id. loadInBackground is called
        // directly, so the cursor is ready on return.
        return (id == 0 ? loaders.getCursorLoader(RuntimeEnvironment.getApplication(), loader)
                : loaders.getCursorLoader(RuntimeEnvironment.getApplication(), loader, id)).loadInBackground();
    }

    /** Types into the form row at the given position as a user does: focus first, then text. */
    private static void type(RecyclerView form, int position, String text) {
        // The row's view holder only exists once it is laid out, so the list scrolls to it and the
        // looper runs 50 ms of pending layout; without this, findViewHolderForAdapterPosition can
        // return null.
        form.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        EditText field = form.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.fileitem_content_text);
        field.requestFocus();
        field.setText(text);
    }

    /** Signs in as the assistant of a doctor who is online, picks the doctor and connects; the menu it opens, if any. */
    private MainMenu connect(boolean allowed) {
        // The assistant is listed under the doctor's allowedusers only when allowed; the mydoctors
        // entry is written either way, so the doctor appears in the assistant's list in both
        // cases.
        if (allowed) tree("users/usersuid/" + uid(DOCTOR) + "/allowedusers/mainassistants/" + uid(ASSISTANT)).setValue(user(ASSISTANT));
        tree("users/usersuid/" + uid(ASSISTANT) + "/mydoctors/" + uid(DOCTOR)).setValue(user(DOCTOR));
        // serverstat true marks the doctor as online for this session, the same flag the doctor's
        // side sets when going online.
        tree(session + "/serverstat").setValue(true);

        OnlineDatabase screen = signIn(ASSISTANT);
        ((TabLayout) screen.findViewById(R.id.onlinemodetabs)).getTabAt(1).select();
        ListView doctors = screen.findViewById(R.id.userslist);
        // The doctor is expected at adapter position 1, the same position the click below uses.
        assertEquals(DOCTOR, doctors.getAdapter().getItem(1));
        doctors.performItemClick(null, 1, 0);
        screen.findViewById(R.id.btn_connecttouser).performClick();
        // Connecting asks for confirmation; after it is accepted, a permitted connection starts
        // MainMenu.
        OnlineAssistantsTest.confirm();

        Intent menuIntent = shadowOf(screen).getNextStartedActivity();
        // No started activity means the connection was refused, which connect reports as null.
        if (menuIntent == null) return null;
        // The menu must open in remote mode: the local extra must be false, and because the
        // default here is true, a missing extra fails.
        assertFalse(menuIntent.getBooleanExtra("local", true));
        assertTrue(screen.isFinishing());
        return Robolectric.buildActivity(MainMenu.class, menuIntent).setup().get();
    }

    @Test
    public void refreshedDoctorsListAsksForANewPick() {
        // Only the mydoctors entry is written, with no permission or serverstat, because this test
        // stops before connecting.
        tree("users/usersuid/" + uid(ASSISTANT) + "/mydoctors/" + uid(DOCTOR)).setValue(user(DOCTOR));
        OnlineDatabase screen = signIn(ASSISTANT);
        ((TabLayout) screen.findViewById(R.id.onlinemodetabs)).getTabAt(1).select();
        ((ListView) screen.findViewById(R.id.userslist)).performItemClick(null, 1, 0);
        // Picking the doctor is what enables the connect button.
        assertTrue(screen.findViewById(R.id.btn_connecttouser).isEnabled());
        // Changing the doctor's username refreshes the list, which must drop the earlier pick: no
        // checked row (-1) and a disabled connect button.
        tree("users/usersuid/" + uid(ASSISTANT) + "/mydoctors/" + uid(DOCTOR) + "/username").setValue("Dr Nour");
        idle();
        assertEquals(-1, ((ListView) screen.findViewById(R.id.userslist)).getCheckedItemPosition());
        assertFalse(screen.findViewById(R.id.btn_connecttouser).isEnabled());
    }

    @Test
    public void connectingNeedsTheDoctorsPermission() {
        // Without the allowedusers entry no menu opens, a toast gives the reason, and nothing is
        // written to fromclient.
        assertNull(connect(false));
        assertEquals("You are not allowed to access this database", ShadowToast.getTextOfLatestToast());
        assertNull(read(session + "/fromclient"));
    }

    @Test
    public void visitWindowsAskForTheirVisitsAndShowThem() {
        ContentValues visit = new ContentValues();
        // Patient id 3 is used directly. The visit is inserted locally so that load can answer the
        // assistant's query with a real row.
        visit.put("patientid", 3);
        visit.put("patientname", "Mona Haddad");
        visit.put("visittype", 1);
        visit.put("visitdate", CalendarExtras.createTodayCal().getVisibleTimeInMillis());
        long visitId = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(PatientContract.ClinicVisits.CONTENT_URI, visit));
        MainMenu menu = connect(true);
        menu.findViewById(R.id.mainmenu_todayclinic).performClick();
        // The today-clinic button starts a remote MainActivity whose first request must be the
        // todayvisits query.
        MainActivity today = Robolectric.buildActivity(MainActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("todayvisits", request().getRawdata());
        // Answering with the local today loader under WINDOW_TODAYCLINIC fills the remote list
        // with the single visit.
        answer(load(CursorLoadersLocal.LOADER_TODAYVISITS, 0), FBCodes.WINDOW_TODAYCLINIC, 0);
        assertEquals(1, ((ListView) today.findViewById(R.id.visitslist)).getCount());

        // A patient's visits window carries patient id 3 both as an extra and in the data URI; its
        // request must name patientvisits and carry id 3.
        Intent hers = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("local", false).putExtra("window", MainActivity.WINDOW_VISITS).putExtra("patientID", 3L).putExtra("patientName", "Mona Haddad")
                .setData(ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI_PATIENTVISITS, 3));
        Robolectric.buildActivity(MainActivity.class, hers).setup();
        idle();
        assertEquals("patientvisits", request().getRawdata());
        assertEquals(3, request().getId());

        // As the menu forwards it, e.g. from the caller-ID overlay's last-visit button.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("local", false).putExtra("window", MainActivity.WINDOW_VISIT)
                .setData(ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI, visitId));
        // Opening one visit by URI sends a visit query whose id is parsed from that URI; the
        // answer uses WINDOW_EDITVISITS so that it reaches the edit form.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        idle();
        FirebaseMessage query = request();
        assertEquals("visit", query.getRawdata());
        assertEquals(visitId, query.getId());
        answer(load(CursorLoadersLocal.LOADER_VISIT, visitId), FBCodes.WINDOW_EDITVISITS, visitId);
        assertEquals("Mona Haddad", ((TextView) main.findViewById(R.id.fullname_textview)).getText().toString());

        // A new visit saved remotely: the doctor's reply gives it an id, and the clinical sheet
        // button stays hidden, as for every remote visit.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("local", false).putExtra("window", MainActivity.WINDOW_VISIT).putExtra("patientID", 3L).putExtra("patientName", "Mona Haddad")).setup().get();
        idle();
        // Saving a visit that has no id yet sends an order with id 0; the doctor's reply is a
        // toast message that carries the new id, here visitId + 1.
        shadowOf(fresh).clickMenuItem(R.id.action_save);
        idle();
        assertEquals(0, request().getId());
        FirebaseMessage saved = new FirebaseMessage();
        saved.setMessagetype(FBCodes.MESSAGETYPE_TOAST);
        saved.setRawdata("editor_insert_visit_successful");
        saved.setId(visitId + 1);
        tree(session + "/fromserver").setValue(saved);
        idle();
        // Even after the reply supplies an id, the openvisits button must stay hidden in remote
        // mode.
        assertTrue(fresh.findViewById(R.id.openvisits).getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void connectThenBrowseAndSaveRemotely() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues patient = new ContentValues();
        patient.put("firstname", "Mona");
        patient.put("lastname", "Haddad");
        patient.put("fullname", "Mona Haddad");
        patient.put("gender", 2);
        patient.put("age", 40);
        long patientId = ContentUris.parseId(resolver.insert(PatientContract.PatientProfiles.CONTENT_URI, patient));
        MainMenu menu = connect(true);
        idle();
        // The files button must be enabled in remote mode before it is clicked.
        assertTrue(menu.findViewById(R.id.mainmenu_files).isEnabled());
        menu.findViewById(R.id.mainmenu_files).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        idle();

        assertEquals("files", request().getRawdata());
        ListView files = main.findViewById(R.id.list);
        // Before the doctor answers, the list is empty; the answer from the local catalog loader
        // gives it one row.
        assertEquals(0, files.getCount());
        answer(load(CursorLoadersLocal.LOADER_CATALOGFILES, 0), FBCodes.WINDOW_FILESCATALOG, 0);
        assertEquals(1, files.getCount());

        // Tapping the row sends a singlefile query with the patient's id; answering with
        // LOADER_FILE fills the file form.
        shadowOf(files).performItemClick(0);
        idle();
        FirebaseMessage query = request();
        assertEquals("singlefile", query.getRawdata());
        assertEquals(patientId, query.getId());
        answer(load(CursorLoadersLocal.LOADER_FILE, patientId), FBCodes.WINDOW_EDITFILE, patientId);
        assertEquals("Mona Haddad", ((TextView) main.findViewById(R.id.fullname_textview)).getText().toString());

        // Back returns to the files list, whose fab then opens a new, empty file form.
        main.onBackPressed();
        idle();
        main.findViewById(R.id.fab).performClick();
        idle();
        RecyclerView form = main.findViewById(R.id.filesdata_recyclerview);
        // Form rows 2 and 3 are typed; the assertion on the sent values below shows that row 2
        // feeds firstname.
        type(form, 2, "Sami");
        type(form, 3, "Nour");
        shadowOf(main).clickMenuItem(R.id.action_save);
        idle();
        // The save order goes to WINDOW_EDITFILE with id 0 because the file has no id yet.
        FirebaseMessage order = request();
        assertEquals(FBCodes.WINDOW_EDITFILE, order.getWindow());
        assertEquals(0, order.getId());
        ContentValues sent = new DecryptedFirebaseMessage(order).getReceivedValues();
        assertEquals("Sami", sent.getAsString("firstname"));
        // Acting as the doctor, the test inserts the sent values locally and replies with a toast
        // message whose id is the new row and whose rawdataextra is the text shown.
        long newId = ContentUris.parseId(resolver.insert(PatientContract.PatientProfiles.CONTENT_URI, sent));
        FirebaseMessage toast = new FirebaseMessage();
        toast.setMessagetype(FBCodes.MESSAGETYPE_TOAST);
        toast.setRawdata(new String("editor_insert_pet_successful"));
        toast.setRawdataextra("Patient saved");
        toast.setId(newId);
        tree(session + "/fromserver").setValue(toast);
        idle();
        assertEquals("Patient saved", ShadowToast.getTextOfLatestToast());

        // Editing and saving again must send newId, which shows the form kept the id from the
        // toast reply instead of still treating the file as new.
        shadowOf(main).clickMenuItem(R.id.action_edit);
        type(form, 2, "Samia");
        shadowOf(main).clickMenuItem(R.id.action_save);
        idle();
        assertEquals(newId, request().getId());
    }
}
