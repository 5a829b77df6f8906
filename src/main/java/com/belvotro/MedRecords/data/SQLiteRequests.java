package com.belvotro.MedRecords.data;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * Static factories for CursorLoaders on the provider. The sort strings passed here must match the
 * exact strings that PatientProvider compares in its VISITS_PATIENT case.
 */
public class SQLiteRequests {
    public static CursorLoader basicFilesLoader(Context context) {
        // Columns to include in the resulting Cursor
        String[] projection = {
                "_id",
                "firstname",
                "lastname",
                "age",
                "localid", "natid",
                "gender", "occupation",
                "phone",
                "mobile",
                "mobile2",
                "notes",
                "lastdiagnosis", "notesfornextvisit"
        };
        return new CursorLoader(
                context,                             // Parent activity context,
                PatientContract.PatientProfiles.CONTENT_URI, // Table to query
                projection,                     // Projection to return
                null,                           // No selection clause
                null,                           // No selection arguments
                null);                          // Default sort order
    }

    public static CursorLoader basicPatientFileLoader(Context context, Uri currentPatientUri) {
        // Create a String array that contains all the columns listed below.
        String[] projection = {
                "_id", "localid", "prefix",
                "firstname", "lastname",
                "fullname", "gender",
                "age", "natid", "birthdate",
                "phone", "mobile", "mobile2",
                "adress", "email",
                "weight", "height", "wtu",
                "htu", "company",
                "occupation", "notes", "lastdiagnosis",
                "notesfornextvisit"
        };
        return new CursorLoader(context,   // Parent activity context
                currentPatientUri,         // Query the content URI for the current patient
                projection,             // Columns to include in the resulting Cursor
                null,                   // No selection clause
                null,                   // No selection arguments
                null);                  // Default sort order
    }

    public static CursorLoader basicVisitsLoader(Context context, Uri currentPatientUri) {
        String[] projection = {
                "_id", "visitdate", "visitdateformat",
                "visittime", "visitdatemillis", "patientname",
                "visittype", "status", "diagnosis",
                "localid", "patientid"
        };
        // With no patient URI, all visits from every patient are loaded, newest first.
        if (currentPatientUri == null) {
            return new CursorLoader(
                    context,
                    PatientContract.ClinicVisits.CONTENT_URI,
                    projection,
                    null,
                    null,
                    "visitdatemillis DESC");
        } else {
            // For a "visits/patient/#" URI, this exact sort string reaches the provider branch
            // that filters by the patient ID and returns all of that patient's visits. A different
            // string would return a single row.
            return new CursorLoader(
                    context,                        // Parent activity context
                    currentPatientUri,              // Query the content URI for the current patient
                    projection,                     // Columns to include in the resulting Cursor
                    null,                           // No selection clause
                    null,                           // No selection arguments
                    "visitdatemillis DESC");        // Sort by latest first
        }
    }

    public static CursorLoader basicPatientVisitLoader(Context context, Uri currentPatientUri) {
        String[] projection = {
                "_id", "localid", "status",
                "patientid", "patientname",
                "visitdateformat", "visitdatemillis",
                "visitdate", "visittime",
                "visittype", "diagnosis",
                "anotes"
        };

        // For a "visits/patient/#" URI, a null sort order returns all of the patient's visits in
        // no defined order. Any sort string other than the two the provider recognises would limit
        // the result to one row.
        return new CursorLoader(context,   // Parent activity context
                currentPatientUri,         // Query the content URI for the current patient
                projection,             // Columns to include in the resulting Cursor
                null,                   // No selection clause
                null,                   // No selection arguments
                null);
    }

    public static CursorLoader basicTodayVisitsLoader(Context context, long todayMillis) {
        String[] projection = {
                "_id", "visitdate", "visittime",
                "visitdatemillis", "patientname",
                "visittype", "status",
                "localid", "qnumber", "patientid"
        };
        String selection = "visitdate=?";
        // The millisecond value is passed as text and compared with the "visitdate" column as
        // stored.
        String[] selectionArgs = new String[]{String.valueOf(todayMillis)};
        // For example, rows with qnumber 3, null and 1, plus one row with status 4, come back as
        // 1, 3, null, then the status 4 row. Ties are broken by time, then by ID.
        return new CursorLoader(
                context,                        // Parent activity context
                PatientContract.ClinicVisits.CONTENT_URI, // Query the content URI
                projection,                     // Columns to include in the resulting Cursor
                selection,                      // Visits on the given date
                selectionArgs,                  // The given date
                // Visits with status 4 last, then queued before unqueued, by queue number, time and ID
                "CASE WHEN status = 4 THEN 2 ELSE 0 END, CASE WHEN qnumber IS NULL THEN 1 ELSE 0 END, "
                        + "qnumber ASC, visitdatemillis ASC, _id ASC");
    }
}
