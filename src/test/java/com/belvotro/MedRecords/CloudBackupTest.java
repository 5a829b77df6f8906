/*
 * Drives SettingsActivity through a sign-in, then checks that backup copies the local database
 * file into a per-user folder tree under a JUnit temporary folder and that restore copies it back.
 * signedInSettings points the app's storage root at that folder through a system property, creates
 * user 1 and clicks the login button. confirm clicks a button and accepts the dialog it opens. The
 * property is cleared after each test, so no later test inherits this test's storage root.
 */
package com.belvotro.MedRecords;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belvotro.MedRecords.data.DBProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Backup to and restore from the storage stand-in after signing in. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {

    /**
     * TemporaryFolder gives each test a new empty root and deletes it afterwards, so
     * restoreWithNothingStoredFails never sees the backup written by backupThenRestore.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @After
    public void defaultStorage() {
        System.clearProperty("medrecords.storage.dir");
    }

    private SettingsActivity signedInSettings() {
        // Set before the user row and the activity exist, so all storage work done during setup
        // and the clicks lands under the temporary root.
        System.setProperty("medrecords.storage.dir", storage.getRoot().getPath());
        Context app = RuntimeEnvironment.getApplication();
        // A user row must exist before SettingsActivity starts; its text fields are empty strings
        // and its counters zero.
        new DBProvider(app).createUser(1, "", "", "", 0, 0, 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.backup_login).performClick();
        // Running the main looper's queued work lets the login click finish before returning, so
        // FirebaseAuth has a current user whose uid the backup path uses.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static void confirm(SettingsActivity settings, int button) {
        settings.findViewById(button).performClick();
        // The latest alert dialog is the one the click just opened; idling then runs the confirmed
        // action's queued work so its toast and file writes can be asserted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backupThenRestore() throws Exception {
        SettingsActivity settings = signedInSettings();
        String uid = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid();
        File db = settings.getDatabasePath("clinicmdrecords.db");
        confirm(settings, R.id.backup_btn);
        assertEquals(settings.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
        // For a uid "abc" this resolves to <root>/MedRecords/Users/abc/Backups/Clinic0/backup0.db.
        File stored = new File(storage.getRoot(), "MedRecords/Users/" + uid + "/Backups/Clinic0/backup0.db");
        assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(stored.toPath()));
        assertNotEquals(0, settings.getSharedPreferences("savedsettings", 0).getLong("lastbackup", 0));
        assertTrue(((TextView) settings.findViewById(R.id.backupstatus)).getText().toString().startsWith(settings.getString(R.string.lastbackup)));

        // Overwriting the stored copy with known text makes the restore visible: afterwards the
        // local database file must hold exactly these bytes.
        Files.write(stored.toPath(), "restored".getBytes());
        // A freshly built activity is needed so the restore button's visibility reflects the
        // backup that now exists.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.restore_btn).getVisibility());
        confirm(settings, R.id.restore_btn);
        assertEquals(settings.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
        assertEquals("restored", new String(Files.readAllBytes(db.toPath())));
    }

    @Test
    public void restoreWithNothingStoredFails() {
        SettingsActivity settings = signedInSettings();
        // The temporary root is empty here, so there is nothing to restore and the failure toast
        // must appear.
        confirm(settings, R.id.restore_btn);
        assertEquals(settings.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
    }
}
