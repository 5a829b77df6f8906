/*
 * Creates the app's SQLite database on first open and tells the framework which schema version it
 * holds. The constructor passes the file name and version to SQLiteOpenHelper, which opens the
 * file only when a database is first requested. When no file exists yet, the framework calls
 * onCreate, which builds and runs seven CREATE TABLE statements in turn: userdata,
 * patientprofiles, clinicvisits, templates, images, voicenotes and localexsheets. Column names
 * come from the PatientContract inner classes, so renaming a constant there changes the schema
 * built here. onUpgrade is the only other hook, and its body runs nothing.
 */
package com.belvotro.MedRecords.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper for patients app. Manages database creation and version management.
 */

public class PatientDbHelper extends SQLiteOpenHelper {

    public static final String LOG_TAG = "PatientDbHelper";
//Const
    public static final String DATABASE_NAME="clinicmdrecords.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in an existing file to decide
     * between onCreate, onUpgrade and onDowngrade. It is kept apart from
     * PatientContract.DATABASE_VERSION; both are 1.
     */
    private static final int DATABASE_VERSION=1;
    /**
     * Name of the last column of every table except userdata, which has its own databasev column.
     * It is declared DEFAULT 1, so rows inserted without it store 1.
     */
    private static final String DATABASE_VERSION_TITLE="dbversion";

    /**
     * A null cursor factory means queries return the framework's default cursors. No file is
     * opened or created here; that waits for the first getReadableDatabase or getWritableDatabase
     * call.
     */
    public PatientDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Create the tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // One string is reused for all seven statements. Each block assigns it afresh before
        // execSQL, so nothing carries over from the table before, except in localexsheets, which
        // grows it with += style steps.
        String SQL_CREATE_TABLE;
        // Create userdata info
        SQL_CREATE_TABLE = "CREATE TABLE " + PatientContract.UserData.TABLE_NAME + " ("
                + PatientContract.UserData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PatientContract.UserData.COLUMN_USER_NAME + " TEXT, "
                + PatientContract.UserData.COLUMN_USER_EMAIL + " TEXT, "
                + PatientContract.UserData.COLUMN_USER_UID + " TEXT, "
                + PatientContract.UserData.COLUMN_USER_ACTIVEDATES + " TEXT, "
                + PatientContract.UserData.COLUMN_USER_LASTACCESSDATE + " TEXT, "
                + PatientContract.UserData.COLUMN_USER_LASTACCESSDEVICE + " TEXT, "
                + PatientContract.UserData.COLUMN_USER_SPECIALTY_NAME + " TEXT, "
                + PatientContract.UserData.COLUMN_USER_SPECIALTY_CODE + " INTEGER DEFAULT 0, "
                + PatientContract.UserData.COLUMN_USER_APKVERSION + " INTEGER DEFAULT 5, "
                + PatientContract.UserData.COLUMN_USER_DATABASEVERSION + " INTEGER DEFAULT 1, "
                + "extra1" + " TEXT, "
                + "extra2" + " TEXT, "
                + "extra3" + " INTEGER);";
        // execSQL takes a single statement, so each table gets its own call. In userdata, apkv
        // defaults to 5, databasev to 1 and the specialty code to 0 when an insert leaves them
        // out.
        db.execSQL(SQL_CREATE_TABLE);

        // Create Patients Table
        SQL_CREATE_TABLE = "CREATE TABLE " + PatientContract.PatientProfiles.TABLE_NAME + " ("
                + PatientContract.PatientProfiles._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_ID + " INTEGER, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_PRIVACY + " INTEGER NOT NULL DEFAULT 0, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_AVATAR + " INTEGER NOT NULL DEFAULT 0, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_PREFIX + " TEXT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_FIRST_NAME + " TEXT NOT NULL, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_LAST_NAME + " TEXT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_FULL_NAME + " TEXT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_GENDER + " INTEGER NOT NULL, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_BIRTH_DATE + " TEXT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_AGE + " INTEGER, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_NATIONAL_ID + " TEXT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_PHONE + " TEXT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_MOBILE + " TEXT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_MOBILE2 + " TEXT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_EMAIL + " TEXT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_ADRESS + " TEXT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_COMPANY + " TEXT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_OCCUPATION + " TEXT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_HEIGHT + " INTEGER NOT NULL DEFAULT 0, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_HEIGHT_UNIT + " INTEGER NOT NULL DEFAULT 0, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_WEIGHT + " INTEGER NOT NULL DEFAULT 0, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_WEIGHT_UNIT + " INTEGER NOT NULL DEFAULT 0, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_NOTES + " TEXT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_NOTES_FOR_NEXT_VISIT + " TEXT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_NOTES_TO_ASSISTANT + " TEXT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_LAST_DIAGNOSIS + " TEXT, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_LAST_VISIT_ID + " INTEGER DEFAULT 0, "
                + PatientContract.PatientProfiles.COLUMN_PATIENT_LAST_VISIT_DATE + " TEXT, "
                + "extra1" + " TEXT, "
                + "extra2" + " TEXT, "
                + "extra4" + " TEXT, "
                + "extra5" + " TEXT, "
                + "extra3" + " INTEGER, "
                + DATABASE_VERSION_TITLE + " INTEGER DEFAULT 1);";
        // firstname and gender are NOT NULL without a default, so an insert lacking either fails.
        // Height, weight and their unit columns default to 0. An omitted unit therefore reads back
        // as HEIGHT_UNIT_CENTIMETER or WEIGHT_UNIT_KG, the 0 codes in PatientContract. localid is
        // a plain INTEGER, separate from the autoincrement _id.
        db.execSQL(SQL_CREATE_TABLE);

        // Create Patient Visits Table
        SQL_CREATE_TABLE = "CREATE TABLE " + PatientContract.ClinicVisits.TABLE_NAME + " ("
                + PatientContract.ClinicVisits._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_ID + " INTEGER, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_PATIENT_ID + " INTEGER, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_PATIENT_NAME + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_DATE_CODE + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_DATETIME_MILLIS + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_DATE_MILLIS + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_TIME_MILLIS + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_TYPE + " INTEGER DEFAULT 0, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_NOTES_FOR_NEXT_VISIT + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_ASSISTANT_NOTES + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_DOCTOR_NOTES + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_CLINICAL_COMPLAINT + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_CLINICAL_DIAGNOSIS + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_CLINICAL_GENERAL + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_CLINICAL_LOCAL + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_CLINICAL_LOCAL_SHEETSTYPES + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_CLINICAL_LOCAL_SHEETSDATA + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_CLINICAL_REQUESTS + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_CLINICAL_TREATMENT + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_CLINICAL_NOTES + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_IMAGES + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_VOICENOTES + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_STATUS + " INTEGER DEFAULT 0, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_QNUMBER + " INTEGER, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_CLINIC_ID + " INTEGER DEFAULT 0, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_CLINIC_NAME + " TEXT, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_BILLING_PRICE + " INTEGER DEFAULT 0, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_BILLING_TYPE + " INTEGER DEFAULT 0, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_BILLING_PAYEDAMOUNT + " INTEGER DEFAULT 0, "
                + PatientContract.ClinicVisits.COLUMN_VISIT_BILLING_ISPAYED + " INTEGER DEFAULT 0 , "
                + "extra1" + " TEXT, "
                + "extra2" + " TEXT, "
                + "extra4" + " TEXT, "
                + "extra5" + " TEXT, "
                + "extra3" + " INTEGER, "
                + DATABASE_VERSION_TITLE + " INTEGER DEFAULT 1);";
        // visittype and status default to 0, which PatientContract maps to VISIT_OTHER and
        // VISIT_STATUS_PENDING. The date and time columns are TEXT, so ORDER BY on them compares
        // characters. For example, "900" sorts after "1000" because '9' is greater than '1'.
        db.execSQL(SQL_CREATE_TABLE);

        // Create Templates
        SQL_CREATE_TABLE = "CREATE TABLE " + PatientContract.Templates.TABLE_NAME + " ("
                + PatientContract.Templates._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PatientContract.Templates.COLUMN_TEMP_NAME + " TEXT, "
                + PatientContract.Templates.COLUMN_TEMP_TABLE + " TEXT, "
                + PatientContract.Templates.COLUMN_TEMP_TABLECOLUMN + " TEXT, "
                + PatientContract.Templates.COLUMN_TEMP_TYPE + " INTEGER DEFAULT 1, "
                + PatientContract.Templates.COLUMN_TEMP_CODING + " INTEGER DEFAULT 0, "
                + PatientContract.Templates.COLUMN_TEMP_CONTENT + " TEXT, "
                + PatientContract.Templates.COLUMN_TEMP_EXTRA + " TEXT, "
                + "extra1" + " TEXT, "
                + "extra2" + " TEXT, "
                + "extra3" + " INTEGER, "
                + DATABASE_VERSION_TITLE + " INTEGER DEFAULT 1);";
        // Each template row names a table and column by text. type defaults to 1 and coding to 0.
        db.execSQL(SQL_CREATE_TABLE);

        // Create Images table
        SQL_CREATE_TABLE = "CREATE TABLE " + PatientContract.VisitImages.TABLE_NAME + " ("
                + PatientContract.VisitImages._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PatientContract.VisitImages.COLUMN_IMG_NAME + " TEXT, "
                + PatientContract.VisitImages.COLUMN_IMG_CAPTION + " TEXT, "
                + PatientContract.VisitImages.COLUMN_IMG_PATIENTID + " INTEGER DEFAULT 0, "
                + PatientContract.VisitImages.COLUMN_IMG_PATIENTFIRSTNAME + " TEXT, "
                + PatientContract.VisitImages.COLUMN_IMG_PATIENTLASTNAME + " TEXT, "
                + PatientContract.VisitImages.COLUMN_IMG_VISITID + " INTEGER DEFAULT 0, "
                + PatientContract.VisitImages.COLUMN_IMG_SIZE + " INTEGER, "
                + PatientContract.VisitImages.COLUMN_IMG_TIME + " TEXT, "
                + PatientContract.VisitImages.COLUMN_IMG_DATA + " TEXT, "
                + PatientContract.VisitImages.COLUMN_IMG_THUMB + " TEXT, "
                + "extra1" + " TEXT, "
                + "extra2" + " TEXT, "
                + "extra3" + " INTEGER, "
                + DATABASE_VERSION_TITLE + " INTEGER DEFAULT 1);";
        // patientid and visitid default to 0, so an image inserted without them is linked to id 0.
        // The data and thumb columns are TEXT, so binary image content must be stored in a text
        // form.
        db.execSQL(SQL_CREATE_TABLE);

        // Create Voice Notes table
        SQL_CREATE_TABLE = "CREATE TABLE " + PatientContract.VisitVoiceNotes.TABLE_NAME + " ("
                + PatientContract.VisitVoiceNotes._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PatientContract.VisitVoiceNotes.COLUMN_VNOTE_NAME + " TEXT, "
                + PatientContract.VisitVoiceNotes.COLUMN_VNOTE_CAPTION + " TEXT, "
                + PatientContract.VisitVoiceNotes.COLUMN_VNOTE_PATIENTID + " INTEGER DEFAULT 0, "
                + PatientContract.VisitVoiceNotes.COLUMN_VNOTE_PATIENTFIRSTNAME + " TEXT, "
                + PatientContract.VisitVoiceNotes.COLUMN_VNOTE_PATIENTLASTNAME + " TEXT, "
                + PatientContract.VisitVoiceNotes.COLUMN_VNOTE_VISITID + " INTEGER DEFAULT 0, "
                + PatientContract.VisitVoiceNotes.COLUMN_VNOTE_SIZE + " INTEGER, "
                + PatientContract.VisitVoiceNotes.COLUMN_VNOTE_TIME + " TEXT, "
                + PatientContract.VisitVoiceNotes.COLUMN_VNOTE_DATA + " TEXT, "
                + "extra1" + " TEXT, "
                + "extra2" + " TEXT, "
                + "extra3" + " INTEGER, "
                + DATABASE_VERSION_TITLE + " INTEGER DEFAULT 1);";
        // Same layout as the images table, without a thumbnail column. Links default to 0 in the
        // same way.
        db.execSQL(SQL_CREATE_TABLE);

        // Create local ex sheets data table
        SQL_CREATE_TABLE = "CREATE TABLE " + PatientContract.LocalExSheets.TABLE_NAME + " ("
                + PatientContract.LocalExSheets._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PatientContract.LocalExSheets.COLUMN_PATIENT_ID + " INTEGER DEFAULT 0, "
                + PatientContract.LocalExSheets.COLUMN_VISIT_ID + " INTEGER DEFAULT 0, "
                + PatientContract.LocalExSheets.COLUMN_VISITDATETIME + " TEXT, "
                + PatientContract.LocalExSheets.COLUMN_SHEETTYPE + " INTEGER DEFAULT 0, "
                + PatientContract.LocalExSheets.COLUMN_SHEETNAME + " TEXT, ";

        //Add sheet data columns
        for (int index=1;index<=40;index++) {
            // Adds the forty columns data1 to data40, which match COLUMN_DATA1 to COLUMN_DATA40 in
            // PatientContract. For example, index 1 appends "data1 TEXT, ". Every piece ends with
            // a comma because more columns always follow.
            SQL_CREATE_TABLE=SQL_CREATE_TABLE+"data" + index + " TEXT, ";
        }
        // The comma left after data40 is followed by extra1, so the column list stays well formed.
        // The closing ");" ends the statement.
        SQL_CREATE_TABLE=SQL_CREATE_TABLE
                + "extra1" + " TEXT, "
                + "extra2" + " TEXT, "
                + "extra3" + " INTEGER, "
                + DATABASE_VERSION_TITLE + " INTEGER DEFAULT 1);";
        // If any execSQL here throws, the tables not yet created are never reached. The framework
        // runs onCreate inside a transaction and writes the version only after it returns.
        db.execSQL(SQL_CREATE_TABLE);

    }

    /**
     * SQLiteOpenHelper calls this when DATABASE_VERSION is higher than the stored version, passing
     * both numbers. The body runs no statements, so raising the version leaves existing files with
     * the tables onCreate first built.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {


    }
}
