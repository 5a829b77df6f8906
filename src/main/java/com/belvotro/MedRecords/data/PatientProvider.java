package com.belvotro.MedRecords.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

/**
 * {@link ContentProvider} for Patients app.
 */
public class PatientProvider extends ContentProvider {

    /**
     * Tag for the log messages
     */
    public static final String LOG_TAG = PatientProvider.class.getSimpleName();
    /**
     * URI matcher code for the content URI for the patients table
     */
    private static final int PATIENTS = 200;

    /**
     * URI matcher code for the content URI for a single patient in the patients table
     */
    private static final int PATIENT_ID = 201;
    /**
     * URI matcher code for the content URI for the visits table
     */
    private static final int ALLVISITS = 203;
    /**
     * URI matcher code for the content URI for the visits table under a single patient
     */
    private static final int VISITS_PATIENT = 204;
    /**
     * URI matcher code for the content URI for a single visit in the visits table
     */
    private static final int VISIT_ID = 205;
    /**
     * URI Matcher object to match a content URI to a corresponding code.
     * The input passed into the constructor represents the code to return for the root URI.
     * It's common to use NO_MATCH as the input for this case.
     * Initialize the UriMatcher object, where a URI ending in '/#' will map to
     * the URI_CODE.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * URI matcher code for the content URI for the pets table
     */
    private static final int PETS = 100;
    /**
     * URI matcher code for the content URI for a single pet in the pets table
     */
    private static final int PET_ID = 101;

    static {
        // The calls to addURI() go here, for all of the content URI patterns that the provider
        // should recognize.
        sUriMatcher.addURI("com.belvotro.MedRecords", "patients", PATIENTS);
        // The "#" wildcard matches only a numeric path segment, and ContentUris.parseId reads the
        // last segment as the row ID, so "patients/42" selects ID 42.
        sUriMatcher.addURI("com.belvotro.MedRecords", "patients/#", PATIENT_ID);
        sUriMatcher.addURI("com.belvotro.MedRecords", "visits", ALLVISITS);
        sUriMatcher.addURI("com.belvotro.MedRecords", "visits/#", VISIT_ID);
        // UriMatcher compares segment by segment, so "visits/patient/7" matches only this pattern
        // and never "visits/#". The "#" here is a patient ID, not a visit ID.
        sUriMatcher.addURI("com.belvotro.MedRecords", "visits/patient/#", VISITS_PATIENT);
        // Pet URIs share this authority but are served from a separate database helper.
        sUriMatcher.addURI("com.belvotro.MedRecords", "pets", PETS);
        sUriMatcher.addURI("com.belvotro.MedRecords", "pets/#", PET_ID);
    }

    /**
     * Database helper object
     */
    private PatientDbHelper mDbHelper;
    private PatientDbHelper petDbHelper;

    @Override
    public boolean onCreate() {
        // Create and initialize the database helpers to gain access to the databases.
        mDbHelper = new PatientDbHelper(getContext());
        // Both helpers are created only here, so query, insert, update and delete depend on
        // onCreate having run first.
        petDbHelper = new PatientDbHelper(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        // Get readable database
        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        // Both databases are opened on every query, even when the URI targets only patients or
        // visits.
        SQLiteDatabase petDb = petDbHelper.getReadableDatabase();
        // This cursor will hold the result of the query
        Cursor cursor;

        // Figure out if the URI matcher can match the URI to a specific code
        int match = sUriMatcher.match(uri);
        // In the ID cases below, the caller's selection and arguments are replaced by "_id=?", not
        // combined with it.
        switch (match) {
            case PATIENTS:
                // Query the from the table with the given projection, selection, selection arguments, and sort order
                cursor = database.query("patientprofiles", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case PATIENT_ID:
                // Query a single patient given by the ID in the URI
                selection = "_id=?";
                // For example, "patients/42" gives the arguments {"42"}.
                selectionArgs = new String[]{
                        String.valueOf(ContentUris.parseId(uri))};

                // Perform the query the from the table with the given projection,
                // selection,selection arguments, and sort order
                cursor = database.query("patientprofiles", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ALLVISITS:
                // Query the from the table with the given projection, selection,
                // selection arguments, and sort order
                cursor = database.query("clinicvisits", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case VISIT_ID:
                // Query a single visit given by the ID in the URI
                selection = "_id=?";
                selectionArgs = new String[]{
                        String.valueOf(ContentUris.parseId(uri))};

                // Perform the query the from the table with the given projection,
                // selection,selection arguments, and sort order
                cursor = database.query("clinicvisits", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case VISITS_PATIENT:
                // The sort order decides the query. Null or exactly "visitdatemillis DESC" returns
                // every visit of the patient. "visitdatemillis DESC, _id DESC" uses the caller's
                // own selection. Any other sort order returns at most one row.
                if (sortOrder == null) {
                    // Query the visits of the patient given by the ID in the URI
                    selection = "patientid=?";
                    selectionArgs = new String[]{
                            String.valueOf(ContentUris.parseId(uri))};

                    // Perform the query the from the table with the given projection,
                    // selection,selection arguments, and sort order
                    cursor = database.query("clinicvisits", projection, selection, selectionArgs, null, null, sortOrder);
                } else if ("visitdatemillis DESC".equals(sortOrder)) {
                    // Query the visits of the patient given by the ID in the URI
                    selection = "patientid=?";
                    selectionArgs = new String[]{
                            String.valueOf(ContentUris.parseId(uri))};

                    // Perform the query the from the table with the given projection,
                    // selection,selection arguments, and sort order
                    cursor = database.query("clinicvisits", projection, selection, selectionArgs, null, null, sortOrder);
                } else if ("visitdatemillis DESC, _id DESC".equals(sortOrder)) {
                    // This branch keeps the caller's selection and arguments and ignores the ID in
                    // the URI.
                    cursor = database.query("clinicvisits", projection, selection, selectionArgs,
                            null, null, sortOrder);
                } else {
                    // Query the latest visit of the patient given by the ID in the URI
                    selection = "patientid=?";
                    // The "1" limit makes this branch return only the first row under the caller's
                    // sort order.
                    selectionArgs = new String[]{
                            String.valueOf(ContentUris.parseId(uri))};

                    // Perform the query the from the table with the given projection,
                    // selection,selection arguments, and sort order, limited to one row
                    cursor = database.query("clinicvisits", projection, selection, selectionArgs, null, null, sortOrder, "1");
                }
                break;

            case PETS:
                // Pet rows are read from the pet database.
                cursor = petDb.query("pets", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case PET_ID:
                // The ID from the URI replaces any selection the caller passed.
                selection = "_id=?";
                selectionArgs = new String[]{
                        String.valueOf(ContentUris.parseId(uri))
                };

                cursor = petDb.query("pets", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            default:
                // Unknown URIs throw here. Insert returns null, update returns -1 and delete
                // returns 0 for the same input.
                throw new IllegalArgumentException("Cannot query unknown URI " + uri);
        }
        // Set notification URI on the Cursor,
        // so we know what content URI the Cursor was created for.
        // If the data at this URI changes, then we know we need to update the Cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        // The caller owns the cursor and must close it.
        return cursor;
    }

    // Inserts new data with the given ContentValues
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case PATIENTS:
                return insertPatient(uri, contentValues);
            case ALLVISITS:
                return insertVisit(uri, contentValues);
            // Patient visits go into the same table as ALLVISITS. The patient ID in the URI is not
            // copied into the values, so "patientid" must already be set in them.
            case VISITS_PATIENT:
                return insertVisit(uri, contentValues);
            default:
                // Unmatched URIs return null without inserting or throwing.
                return null;
        }
    }

    private Uri insertPatient(Uri uri, ContentValues values) {
        // Check that the name is not null
        String name = values.getAsString("firstname");
        // Only a missing or null first name is rejected. An empty string is accepted.
        if (name == null) {
            return null;
        }

        // Check that the gender is valid
        Integer gender = values.getAsInteger("gender");
        // Gender is required on insert, while updatePatient checks it only when the key is
        // present.
        if (gender == null || !PatientContract.PatientProfiles.isValidGender(gender)) {
            return null;
        }

        // Check that the weight is greater than or equal to 0 kg
        Integer weight = values.getAsInteger("weight");
        // Weight is optional. A missing or null weight and 0 are accepted, and only negative
        // values are rejected.
        if (weight != null && weight < 0) {
            return null;
        }

        // Get writeable database
        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        // Perform the insertion
        long id = database.insert("patientprofiles", null, values);
        // If the ID is -1, then the insertion failed. Log an error and return null.
        if (id == -1) {
            // SQLiteDatabase.insert returns -1 on failure instead of throwing.
            Log.e(LOG_TAG, "Failed to insert row for " + uri);
            return null;
        }

        // Notify all listeners that the data at the given URI has changed
        getContext().getContentResolver().notifyChange(uri, null);

        // once we know the ID of the  new row in the table,
        // return the new URI with the ID appended to the end of it
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * No field is checked here, so any constraint lies with the table itself.
     */
    private Uri insertVisit(Uri uri, ContentValues values) {
        // The visit values are read but not validated
        Long patientid = values.getAsLong("patientid");
        values.getAsInteger("visittype");
        values.getAsString("visitdate");

        // Get writeable database
        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        // Perform the insertion
        long id = database.insert("clinicvisits", null, values);

        // If the ID is -1, then the insertion failed. Log an error and return null.
        if (id == -1) {
            Log.e(LOG_TAG, "Failed to insert row for " + uri);
            return null;
        }

        // Notify all listeners that the data at the given URI has changed
        getContext().getContentResolver().notifyChange(uri, null);

        // Notify related listeners that the data with these URIs has potentially changed
        getContext().getContentResolver().notifyChange(PatientContract.ClinicVisits.CONTENT_URI, null);
        // Listeners on a single patient's visits, for example the CONTENT_URI_PATIENTVISITS URI
        // with 7 appended, are notified only when the values carry "patientid".
        if (patientid != null) {
            Uri patientVisitsUri = ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI_PATIENTVISITS, patientid);
            getContext().getContentResolver().notifyChange(patientVisitsUri, null);
        }

        // once we know the ID of the  new row in the table,
        // return the new URI with the ID appended to the end of it
        return ContentUris.withAppendedId(uri, id);
    }

    // Updates the data at the given selection and selection arguments,
    // with the new ContentValues.
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Only patient and visit URIs can be updated. VISITS_PATIENT and pet URIs fall to the
        // default.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case PATIENTS:
                return updatePatient(uri, contentValues, selection, selectionArgs);
            case PATIENT_ID:
                // For the PATIENT_ID code, extract out the ID from the URI,
                // so we know which row to update. Selection will be "_id=?" and selection
                // arguments will be a String array containing the actual ID.
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                return updatePatient(uri, contentValues, selection, selectionArgs);
            case ALLVISITS:
                return updateVisit(uri, contentValues, selection, selectionArgs);
            case VISIT_ID:
                // For the VISIT_ID code, extract out the ID from the URI,
                // so we know which row to update. Selection will be "_id=?" and selection
                // arguments will be a String array containing the actual ID.
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                return updateVisit(uri, contentValues, selection, selectionArgs);
            default:
                // Unknown URIs return -1 rather than throwing, so callers that test for "> 0"
                // treat this as no update.
                return -1;
        }
    }

    // Update profiles in the database with the given ContentValues
    private int updatePatient(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // If the  key is present,
        // check that the name value is not null.
        if (values.containsKey("firstname")) {
            String name = values.getAsString("firstname");
            if (name == null) {
                // A failed check returns 0, the same result as no matching rows, so callers cannot
                // tell the two apart.
                return 0;
            }
        }

        // If the key is present,
        // check that the gender value is valid.
        if (values.containsKey("gender")) {
            Integer gender = values.getAsInteger("gender");
            if (gender == null || !PatientContract.PatientProfiles.isValidGender(gender)) {
                return 0;
            }
        }

        // If the key is present,
        // check that the weight value is valid.
        if (values.containsKey("weight")) {
            // Check that the weight is greater than or equal to 0 kg
            Integer weight = values.getAsInteger("weight");
            if (weight != null && weight < 0) {
                return 0;
            }
        }

        // If there are no values to update
        if (values.size() == 0) {
            // Empty values return 0 without opening the database. This check runs after
            // validation, so an invalid key still returns 0 first.
            return 0;
        }

        // Get writeable database
        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        // Perform the update on the database and get the number of rows affected
        int rowsUpdated = database.update("patientprofiles", values, selection, selectionArgs);
        // Listeners are notified only when at least one row changed.
        if (rowsUpdated != 0) {
            // Notify all listeners that the data at the given URI has changed
            getContext().getContentResolver().notifyChange(uri, null);

            // Notify related listeners that the data with these URIs has potentially changed
            getContext().getContentResolver().notifyChange(PatientContract.PatientProfiles.CONTENT_URI, null);
        }

        // Return the number of rows updated
        return rowsUpdated;
    }

    // Update events in the database with the given ContentValues
    private int updateVisit(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Get writeable database
        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        // Perform the update on the database and get the number of rows affected
        int rowsUpdated = database.update("clinicvisits", values, selection, selectionArgs);

        // If any changes were actually made, do the following
        if (rowsUpdated != 0) {
            // Notify all listeners that the data at the given URI has changed
            getContext().getContentResolver().notifyChange(uri, null);

            // Notify related listeners that the data with these URIs has potentially changed
            getContext().getContentResolver().notifyChange(PatientContract.ClinicVisits.CONTENT_URI, null);
            // The per-patient notification uses "patientid" from the new values. An update that
            // does not set it does not reach listeners on that patient's visits URI.
            Long patientid = values.getAsLong("patientid");
            if (patientid != null) {
                Uri patientVisitsUri = ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI_PATIENTVISITS, patientid);
                getContext().getContentResolver().notifyChange(patientVisitsUri, null);
            }
        }

        // Return the number of rows updated
        return rowsUpdated;
    }

    // Deletes data in the database at the given selection and selection arguments.
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The writable database is opened before matching, even for URIs that are then ignored.
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int rowsDeleted = 0;
        // There is no default case. Unmatched URIs, including VISITS_PATIENT and pet URIs, delete
        // nothing, return 0 and send no notification.
        switch (match) {
            case PATIENTS:
                // Delete all rows that match the selection and selection args
                rowsDeleted = database.delete("patientprofiles", selection, selectionArgs);
                break;
            case PATIENT_ID:
                // Delete a single row given by the ID in the URI
                selection = "_id=?";
                selectionArgs = new String[]{
                        String.valueOf(ContentUris.parseId(uri))
                };
                rowsDeleted = database.delete("patientprofiles", selection, selectionArgs);
                break;
            case ALLVISITS:
                // Delete all rows that match the selection and selection args
                rowsDeleted = database.delete("clinicvisits", selection, selectionArgs);
                break;
            case VISIT_ID:
                // Delete a single row given by the ID in the URI
                selection = "_id=?";
                selectionArgs = new String[]{
                        String.valueOf(ContentUris.parseId(uri))
                };
                rowsDeleted = database.delete("clinicvisits", selection, selectionArgs);
                break;
        }

        // If 1 or more rows were deleted, then notify all listeners that the data at the
        // given URI has changed
        if (rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);

            // Notify related listeners that the data with these URIs has potentially changed
            switch (match) {
                // Deletes by ID also notify the table URI, so list views refresh. A table-wide
                // delete already notified that URI above.
                case PATIENT_ID:
                    getContext().getContentResolver().notifyChange(PatientContract.PatientProfiles.CONTENT_URI, null);
                    break;
                case VISIT_ID:
                    getContext().getContentResolver().notifyChange(PatientContract.ClinicVisits.CONTENT_URI, null);
                    break;
            }
        }

        // Return the number of rows deleted
        return rowsDeleted;
    }

    // returns the MIME type of data for the content URI.
    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case PATIENTS:
                return "vnd.android.cursor.dir/com.belvotro.MedRecords/patients";
            case PATIENT_ID:
                return "vnd.android.cursor.item/com.belvotro.MedRecords/patients";
            case ALLVISITS:
                return "vnd.android.cursor.dir/com.belvotro.MedRecords/visits";
            case VISIT_ID:
                return "vnd.android.cursor.item/com.belvotro.MedRecords/visits";
            case VISITS_PATIENT:
                return "vnd.android.cursor.dir/com.belvotro.MedRecords/visits";
            default:
                // This throws IllegalStateException, whereas query throws IllegalArgumentException
                // for the same unknown URI.
                throw new IllegalStateException("Unknown URI " + uri + " with match " + match);
        }
    }
}
