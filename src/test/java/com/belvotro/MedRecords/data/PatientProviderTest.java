/*
 * Exercises the provider registered for patient and visit URIs through the app's ContentResolver
 * under Robolectric. One test walks a patient and a visit through insert, update, query and delete
 * by URI; the other checks that bad patient rows are turned away on insert and on update. The URI
 * each insert returns carries the row id, which later calls reuse directly or through
 * ContentUris.parseId for the visit's patientid and the per-patient visits URI.
 */
package com.belvotro.MedRecords.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Patients and visits by URI through the provider the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class PatientProviderTest {

    /**
     * Each test instance takes the resolver from the Robolectric application, so every call below
     * goes to the provider the manifest registers for these URIs.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Smallest patient row the tests need: first name, a fixed last name and a gender code;
     * refusesInvalidPatients removes firstname or passes other gender codes to get a row refused.
     */
    private static ContentValues patient(String firstName, int gender) {
        ContentValues values = new ContentValues();
        values.put("firstname", firstName);
        values.put("lastname", "Haddad");
        values.put("gender", gender);
        return values;
    }

    @Test
    public void insertReadUpdateDeletePatientAndVisit() {
        Uri uri = resolver.insert(PatientContract.PatientProfiles.CONTENT_URI, patient("Mona", 2));
        assertNotNull(uri);
        ContentValues change = new ContentValues();
        change.put("firstname", "Mina");
        // Updating by the item URI with no selection must touch exactly the one row the insert
        // created.
        assertEquals(1, resolver.update(uri, change, null, null));
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("Mina", c.getString(c.getColumnIndex("firstname")));
        }

        ContentValues visit = new ContentValues();
        // The visit links to its patient by the numeric id parsed from the patient's item URI.
        visit.put("patientid", ContentUris.parseId(uri));
        visit.put("visittype", 1);
        Uri visitUri = resolver.insert(PatientContract.ClinicVisits.CONTENT_URI, visit);
        // Appending the patient id to the per-patient visits URI selects only that patient's
        // visits, so the count is 1 for the single visit inserted.
        Uri patientVisits = ContentUris.withAppendedId(
                PatientContract.ClinicVisits.CONTENT_URI_PATIENTVISITS, ContentUris.parseId(uri));
        try (Cursor c = resolver.query(patientVisits, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        // The visit is deleted before its patient; the empty-table check after both deletes relies
        // on the provider holding no other patients at this point.
        assertEquals(1, resolver.delete(visitUri, null, null));
        assertEquals(1, resolver.delete(uri, null, null));
        try (Cursor c = resolver.query(PatientContract.PatientProfiles.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void refusesInvalidPatients() {
        ContentValues noName = patient("x", 1);
        noName.remove("firstname");
        // With firstname removed the insert is refused, and insert returns null instead of a URI.
        assertNull(resolver.insert(PatientContract.PatientProfiles.CONTENT_URI, noName));
        // Gender code 7 is refused on insert, while codes 1 and 2 are accepted elsewhere in this
        // file.
        assertNull(resolver.insert(PatientContract.PatientProfiles.CONTENT_URI, patient("Ali", 7)));
        Uri uri = resolver.insert(PatientContract.PatientProfiles.CONTENT_URI, patient("Ali", 1));
        // Updating a valid row to gender 9 changes nothing, so update reports 0 rows: the gender
        // check applies to updates as well as inserts.
        assertEquals(0, resolver.update(uri, patient("Ali", 9), null, null));
    }
}
