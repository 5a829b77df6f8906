/*
 * Builds Android CursorLoader objects for the patient and clinic-visit screens, choosing what to
 * build from the integer loader ids declared at the top. The three-argument overload serves ids
 * that need a record id: one patient, one visit, or one patient's visits. It appends that id to a
 * content URI. The two-argument overload serves list ids over the whole patient or visit tables.
 * Each branch picks a column projection, selection and sort order, stores the new loader in the
 * shared field and returns it.
 */
package com.belvotro.MedRecords.data;

import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;

import com.belvotro.MedRecords.utilities.CalendarExtras;

public class CursorLoadersLocal {
    /**
     * The three-argument overload handles ids 3, 5 and 6, and the two-argument overload handles
     * ids 1, 2 and 4.
     */
    public static final int LOADER_TODAYVISITS
            = 0x00000001;
    public static final int LOADER_CATALOGFILES
            = 0x00000002;
    public static final int LOADER_FILE
            = 0x00000003;
    public static final int LOADER_VISITS_ALL
            = 0x00000004;
    public static final int LOADER_VISITS
            = 0x00000005;
    public static final int LOADER_VISIT
            = 0x00000006;


    /**
     * Holds the loader from the latest matching branch in either overload. It starts null, so
     * passing an id to the overload that does not handle it, before any loader was built, returns
     * null.
     */
    private CursorLoader mCursorLoader = null;

    public CursorLoadersLocal() {}

    // Unknown ids return the last created loader
    public CursorLoader getCursorLoader(Context context, int id, long loadId) {
        if(id== LOADER_FILE){
            //retrieve a single patient profile
            String[] projection = {
                    "_id",
                    "localid",
                    "prefix",
                    "firstname",
                    "lastname",
                    "fullname",
                    "gender",
                    "age",
                    "natid",
                    "birthdate",
                    "phone",
                    "mobile",
                    "mobile2",
                    "adress",
                    "email",
                    "weight",
                    "height",
                    "wtu",
                    "htu",
                    "company",
                    "occupation",
                    "notes",
                    "notesfornextvisit"
            };
            // Here loadId is the patient's row id; appending it to the profiles URI addresses that
            // single row, so no selection or sort order is needed.
            Uri patientUri = ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, loadId);

            mCursorLoader=new CursorLoader(context,
                    patientUri,
                    projection,
                    null,
                    null,
                    null);
            return mCursorLoader;

        }else if (id== LOADER_VISITS) {
            //retrieve all visits of a patient
            //loadId value is the patient id
            String[] projection = {
                    "_id",
                    "visitdate",
                    "visitdateformat",
                    "visitdatemillis",
                    "patientname",
                    "visittype",
                    "status",
                    "localid",
                    "patientid"
            };

            Uri patientVisitsUri = ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI_PATIENTVISITS, loadId);

            // Newest visits come first because the sort is descending on visitdatemillis.
            mCursorLoader=new CursorLoader(context,
                    patientVisitsUri,
                    projection,
                    null,
                    null,
                    "visitdatemillis" + " DESC" );
            return mCursorLoader;
        }else if (id== LOADER_VISIT) {
            //retrieve a single clinic visit
            String[] projection = {
                    "_id",
                    "localid",
                    "patientid",
                    "status",
                    "patientname",
                    "visitdateformat",
                    "visitdatemillis",
                    "visitdate",
                    "visittime",
                    "visittype",
                    "anotes"
            };

            // Here loadId is the visit row id, appended to the visits URI to address one row.
            Uri currentVisitUri = ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI, loadId);

            mCursorLoader=new CursorLoader(context,
                    currentVisitUri,
                    projection,
                    null,
                    null,
                    null);
            return mCursorLoader;
        }

        return mCursorLoader;
    }

    // Unknown ids return the last created loader
    public CursorLoader getCursorLoader(Context context, int id) {
        //return a list of patients in the local database
        if((id== LOADER_CATALOGFILES) ) {
            // The catalog reads every patient profile, unfiltered and in the provider's default
            // order.
            String[] projection = {
                    "_id",
                    "firstname",
                    "lastname",
                    "age",
                    "localid",
                    "natid",
                    "gender",
                    "occupation",
                    "phone",
                    "mobile",
                    "mobile2",
                    "notes",
                    "notesfornextvisit"
            };

            mCursorLoader = new CursorLoader(context,
                    PatientContract.PatientProfiles.CONTENT_URI,
                    projection,
                    null,
                    null,
                    null);
            return mCursorLoader;
        }else if(id== LOADER_TODAYVISITS){
            //return a list of today's clinic visits
            String[] projection = {
                    "_id",
                    "visitdate",
                    "visittime",
                    "visitdatemillis",
                    "patientname",
                    "visittype",
                    "status",
                    "localid",
                    "qnumber",
                    "patientid"
            };

            // Only visits whose visitdate column holds exactly this millisecond value, passed as a
            // text argument, are returned, so a visit stored with any other value for today does
            // not appear.
            String todayCal = String.valueOf(CalendarExtras.createTodayCal().getVisibleTimeInMillis());
            String clause = "visitdate" + "=?";
            String[] whereArgs = {todayCal};

            // Sort keys apply in order. Rows with status 4 get key 2 and sink below all others.
            // Among the rest, rows with no qnumber follow numbered ones, then qnumber ascends,
            // then visit time, then _id settles ties. Example: A (q 2), B (no q), C (q 1) and D
            // (status 4, q 1) come out as C, A, B, D.
            String orderBy = "CASE WHEN " + "status" + " = " + 4 + " THEN 2 ELSE 0 END, "
                    + "CASE WHEN " + "qnumber" + " IS NULL THEN 1 ELSE 0 END, "
                    + "qnumber" + " ASC, "
                    + "visitdatemillis" + " ASC, "
                    + "_id" + " ASC";

            mCursorLoader = new CursorLoader(context,
                    PatientContract.ClinicVisits.CONTENT_URI,
                    projection,
                    clause,
                    whereArgs,
                    orderBy);
            return mCursorLoader;
        }else if(id== LOADER_VISITS_ALL){
            //retrieve all visits in clinic
            String[] projection = {
                    "_id",
                    "visitdate",
                    "visitdateformat",
                    "visittime",
                    "visitdatemillis",
                    "patientname",
                    "visittype",
                    "status",
                    "localid",
                    "patientid"
            };

            // Lists all clinic visits, newest first, with no date filter.
            mCursorLoader = new CursorLoader(context,
                    PatientContract.ClinicVisits.CONTENT_URI,
                    projection,
                    null,
                    null,
                    "visitdatemillis" + " DESC" );
            return mCursorLoader;
        }
        return mCursorLoader;
    }

}
