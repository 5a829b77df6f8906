/*
 * Runs the contact form against a local HTTP endpoint, started once per class, whose received
 * fields collect in the static FormEndpoint.FIELDS map. openFromSettings follows the Settings
 * contact button and builds ContactActivity from the intent it started. fill sets the four form
 * fields, and submit clicks send, drains the main looper and returns the latest toast. The tests
 * check that user data from DBProvider and shared preferences is posted alongside the form, that
 * invalid input posts nothing, that a stopped server yields the failure toast, and that the e-mail
 * button builds a mailto intent.
 */
package com.belvotro.MedRecords;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belvotro.MedRecords.data.DBProvider;
import com.sun.net.httpserver.HttpServer;

import formservice.FormEndpoint;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact form posted to the local form endpoint, its refusals, and the support e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    /**
     * Shared by all tests; one test stops it and restarts it on the same port, so the URL property
     * set once below stays valid.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startEndpoint() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // URL.
        server = FormEndpoint.start(0);
        // read once, where ContactActivity sets its URL
        System.setProperty("medrecords.contact.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Opens the contact screen from Settings' contact button, as a user does. */
    private static ContactActivity openFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.contact_us).performClick();
        // Building ContactActivity from this intent keeps whatever extras Settings put on it.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ContactActivity.class, started).setup().get();
    }

    private static void fill(ContactActivity contact, String name, String email, String subject, String message) {
        ((EditText) contact.findViewById(R.id.contact_form_name)).setText(name);
        ((EditText) contact.findViewById(R.id.contact_form_email)).setText(email);
        ((EditText) contact.findViewById(R.id.contact_form_subject)).setText(subject);
        ((EditText) contact.findViewById(R.id.contact_form_message)).setText(message);
    }

    private static String submit(ContactActivity contact) {
        contact.findViewById(R.id.contact_form_submit).performClick();
        // Idling runs the click's queued work, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void filledFormIsPostedWithUserDataAndSuccessToast() {
        Context app = RuntimeEnvironment.getApplication();
        // The 12 passed here is the value expected later as the posted active-dates text "12".
        new DBProvider(app).createUser(1, "Dr Nour", "nour@clinic.test", "uid-7", 12, 0, 0);
        app.getSharedPreferences("general", Context.MODE_PRIVATE).edit().putString("crashcode", "c42").commit();
        app.getSharedPreferences("purchasesstatus", Context.MODE_PRIVATE).edit().putBoolean("adfree", true).commit();
        // With a direct executor the AsyncTask's background work runs inline during the click,
        // while its result delivery stays queued on the paused main looper; that is why the
        // waiting dialog is still showing until the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ContactActivity contact = openFromSettings();
        // The "&" in the message must arrive intact in the single message field, so the posted
        // form body has to encode it rather than let it split the field.
        fill(contact, "Sami", "sami@mail.test", "Backup", "It fails & stops");

        contact.findViewById(R.id.contact_form_submit).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(waiting.isShowing());
        assertEquals("Message successfully sent!", ShadowToast.getTextOfLatestToast());
        assertEquals("Sami", FormEndpoint.FIELDS.get(ContactActivity.NAME_KEY));
        assertEquals("sami@mail.test", FormEndpoint.FIELDS.get(ContactActivity.EMAIL_KEY));
        assertEquals("Backup", FormEndpoint.FIELDS.get(ContactActivity.SUBJECT_KEY));
        assertEquals("It fails & stops", FormEndpoint.FIELDS.get(ContactActivity.MESSAGE_KEY));
        assertEquals("uid-7", FormEndpoint.FIELDS.get(ContactActivity.USERUID_KEY));
        assertEquals("nour@clinic.test", FormEndpoint.FIELDS.get(ContactActivity.USEREMAIL_KEY));
        assertEquals("12", FormEndpoint.FIELDS.get(ContactActivity.ACTIVEDATES_KEY));
        assertEquals("c42", FormEndpoint.FIELDS.get(ContactActivity.CRASHCODE_KEY));
        // The adfree flag set to true earlier arrives as the text "adfree", and the user level
        // arrives as an empty string.
        assertEquals("adfree", FormEndpoint.FIELDS.get(ContactActivity.ADFREE_KEY));
        assertEquals("", FormEndpoint.FIELDS.get(ContactActivity.USERLEVEL_KEY));
    }

    @Test
    public void emptyFieldAndBadEmailAreRefusedWithoutPosting() {
        // FIELDS is static and keeps entries from earlier tests, so it is cleared before asserting
        // that nothing is posted.
        FormEndpoint.FIELDS.clear();
        ContactActivity contact = openFromSettings();
        // An empty subject is rejected first; the next fill has all fields set but an e-mail with
        // no "@", which triggers the e-mail check instead.
        fill(contact, "Sami", "sami@mail.test", "", "Hello");
        assertEquals("All fields are mandatory.", submit(contact));
        fill(contact, "Sami", "sami-at-mail", "Backup", "Hello");
        assertEquals("Please enter a valid email.", submit(contact));
        assertTrue(FormEndpoint.FIELDS.isEmpty());
    }

    @Test
    public void postWithNothingListeningShowsFailureToast() throws Exception {
        // The inline executor makes the failed connection and its toast complete within submit's
        // idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ContactActivity contact = openFromSettings();
        fill(contact, "Sami", "sami@mail.test", "Backup", "Hello");
        int port = server.getAddress().getPort();
        // stop(0) closes the listener at once, so the post is refused.
        server.stop(0);
        try {
            assertEquals("There was some error in sending message. Please try again after some time.", submit(contact));
        } finally {
            // Restarting on the same port keeps the URL property, which is set only once per
            // class, pointing at a live server for later tests.
            server = FormEndpoint.start(port);
        }
    }

    @Test
    public void contactViaEmailStartsMailToSupportWithUserCode() {
        // The crash code stored here is expected inside the mail body's user code line.
        RuntimeEnvironment.getApplication().getSharedPreferences("general", Context.MODE_PRIVATE)
                .edit().putString("crashcode", "c42").commit();
        ContactActivity contact = openFromSettings();
        contact.findViewById(R.id.contact_via_email).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The address is followed by "?", so the subject and body travel as query parameters of
        // the mailto URI.
        assertTrue(mail.getData().getSchemeSpecificPart().startsWith("support@example.com?"));
        assertTrue(mail.getData().getSchemeSpecificPart().contains("Usercode (Please don't change this for better help): c42:WA"));
    }
}
