/*
 * One test walks SettingsActivity through the specialty, caller-ID, name-style, date-style and
 * language choices. Each choice is checked where it is read: the "savedsettings" preferences, the
 * userdata table, DateUtil's formatting, MainActivity's patient rows and the restarted activity's
 * locale. The class installs the service binding itself before MainActivity is built.
 */
package com.belvotro.MedRecords;

import android.Manifest;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvotro.MedRecords.data.DBProvider;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.utilities.DateUtil;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab stores each choice under the key its readers read. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void choicesAreStoredAndShown() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // Creates the user row with _id 1 first, so the specialty choice has a userdata row whose
        // code can be checked.
        new DBProvider(app).createUser(1, "", "", "", 0, 0, 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences saved = app.getSharedPreferences("savedsettings", 0);

        ((Spinner) settings.findViewById(R.id.settings_specialty)).setSelection(2);
        // Spinner selection callbacks are posted to the main looper, so it is run before the
        // stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, saved.getInt("specialty", 0));
        // Opens the database file directly with raw SQL, so the stored code is checked without
        // going through the provider.
        try (Cursor c = app.openOrCreateDatabase("clinicmdrecords.db", 0, null)
                .rawQuery("SELECT userspecialtycode FROM userdata WHERE _id = 1", null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
        // Without READ_PHONE_STATE, choosing the top caller-ID position requests that permission
        // and leaves "callerid" at CALLERID_OFF; once the permission is granted, choosing the
        // middle position is stored at once.
        settings.findViewById(R.id.radio_callerid_top).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(SettingsActivity.CALLERID_OFF, saved.getInt("callerid", -1));
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        settings.findViewById(R.id.radio_callerid_middle).performClick();
        assertEquals(SettingsActivity.CALLERID_MIDDLE, saved.getInt("callerid", -1));

        settings.findViewById(R.id.radio_namestyle2).performClick();
        // Date style 2 stores the pattern "MM/dd/yyyy", which DateUtil then uses;
        // GregorianCalendar months start at 0, so month 11 is December and the text comes out
        // month first.
        settings.findViewById(R.id.radio_datestyle2).performClick();
        assertEquals("MM/dd/yyyy", saved.getString("datestyle", ""));
        assertEquals("12/31/2024", new DateUtil(app).getDateText(new GregorianCalendar(2024, 11, 31).getTime()));

        ContentValues patient = new ContentValues();
        patient.put("firstname", "Mona");
        patient.put("lastname", "Haddad");
        patient.put("gender", 2);
        app.getContentResolver().insert(PatientContract.PatientProfiles.CONTENT_URI, patient);
        ServiceBinding.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        // The list loads in the background, so this polls up to 100 times at 20 ms intervals,
        // about two seconds, until a row appears.
        for (int i = 0; i < 100 && list.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = list.getAdapter().getView(0, null, list);
        // Name style 2, chosen above, puts the last name first.
        assertEquals("Haddad Mona", ((TextView) row.findViewById(R.id.name)).getText().toString());

        // Choosing French finishes the settings screen and starts it again; the restarted
        // activity, built from the captured intent, must use a French configuration.
        settings.findViewById(R.id.radio_lang_fr).performClick();
        assertTrue(settings.isFinishing());
        Intent again = shadowOf(settings).getNextStartedActivity();
        SettingsActivity back = Robolectric.buildActivity(SettingsActivity.class, again).setup().get();
        assertEquals("fr", back.getResources().getConfiguration().locale.getLanguage());
    }
}
