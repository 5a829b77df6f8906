package com.belvotro.MedRecords.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * API Contract for the patients app.
 */

public final class PatientContract {

//Const
    public static final String CONTENT_AUTHORITY="com.belvotro.MedRecords";

    /**
     * PatientDbHelper opens the database with its own private DATABASE_VERSION, not with this
     * constant. Changing only this value does not make SQLiteOpenHelper run onUpgrade.
     */
    public static final int DATABASE_VERSION=1;

    public static final int BLOCKER_TIME=5;
    public static final int BLOCKER_TIME2=10;
    public static final int BLOCKER_WAIT=5;
    public static final int BLOCKER_SPLIT=50;

    // Use CONTENT_AUTHORITY to create the base of all URI's which apps will use to contact the content provider.
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    // Possible paths (appended to base content URI for possible URI's)
    // For instance, content://com.belvotro.MedRecords/patients/ is a valid path for
    // looking at patient data.
    public static final String PATH_PATIENTS = "patients";
    /**
     * Path for visit lists and single visits. ClinicVisits.CONTENT_URI is built from it.
     */
    public static final String PATH_VISITS = "visits";
    /**
     * Same path that ClinicVisits.CONTENT_URI_PATIENTVISITS gets by appending "patient" to
     * CONTENT_URI. If one of them changes, the other must change too.
     */
    public static final String PATH_VISITS_PATIENT = "visits/patient";

    // Height Unit codes
    public static final int HEIGHT_UNIT_CENTIMETER = 0;
    /**
     * These codes are array indexes in getheightunitStringID, so their order must match that
     * array. The htu column defaults to 0, which makes centimeters the unit of any profile saved
     * without one.
     */
    public static final int HEIGHT_UNIT_METER = 1;
    public static final int HEIGHT_UNIT_FOOT = 2;
    public static final int HEIGHT_UNIT_INCH = 3;

    /**
     * Maps a height unit code to its key string, for example 2 to "unit_foot". Only 0 to 3 are
     * valid; any other code throws ArrayIndexOutOfBoundsException.
     */
    public static String getheightunitStringID(int unitcode) {
        //Return unit String
        String[] strUnits = {"unit_cm","unit_m","unit_foot","unit_inch"};
        // The array is rebuilt on every call.
        return strUnits[unitcode];
    }
    // Weight Unit codes
    public static final int WEIGHT_UNIT_KG = 0;
    /**
     * Used as array indexes in getweightunitStringID, and the wtu column defaults to 0
     * (kilograms). A code is valid only if it is 0 or 1.
     */
    public static final int WEIGHT_UNIT_POUND = 1;
    /**
     * Maps a weight unit code to its key string, for example 1 to "unit_pound". Any code other
     * than 0 or 1 throws ArrayIndexOutOfBoundsException.
     */
    public static String getweightunitStringID(int unitcode) {
        //Return unit String
        String[] strUnits = {"unit_kgs","unit_pound"};
        return strUnits[unitcode];
    }

    /**
     * Inner class that defines user data table
     */


    public  static final class UserData implements BaseColumns{
        // Table Name
        public final static String TABLE_NAME = "userdata";

        // Table Columns
        public final static String _ID = BaseColumns._ID;
        /**
         * PatientDbHelper.onCreate gives these columns their types. specialty code defaults to 0,
         * apkv to 5 and databasev to 1. Unlike the other tables, userdata has no dbversion column.
         */
        public final static String COLUMN_USER_NAME="username";
        public final static String COLUMN_USER_EMAIL="useremail";
        public final static String COLUMN_USER_UID="useruid";
        public final static String COLUMN_USER_ACTIVEDATES="useractivedates";
        public final static String COLUMN_USER_LASTACCESSDATE="userlastdate";
        public final static String COLUMN_USER_LASTACCESSDEVICE="userlastdevice";
        public final static String COLUMN_USER_SPECIALTY_NAME="userspecialtyname";
        public final static String COLUMN_USER_SPECIALTY_CODE="userspecialtycode";
        public final static String COLUMN_USER_APKVERSION="apkv";
        public final static String COLUMN_USER_DATABASEVERSION="databasev";
    }

    /**
     * Inner class that defines Visit Voice Notes table
     */

    public  static final class VisitVoiceNotes implements BaseColumns{
        // Table Name
        public final static String TABLE_NAME = "voicenotes";

        // Table Columns
        public final static String _ID = BaseColumns._ID;
        public final static String COLUMN_VNOTE_NAME="vnotename";
        public final static String COLUMN_VNOTE_CAPTION="vnotecaption";
        /**
         * Defaults to 0 in the schema, as vnotevisitid does, so a note saved without links carries
         * 0 instead of null.
         */
        public final static String COLUMN_VNOTE_PATIENTID="vnotepatientid";
        public final static String COLUMN_VNOTE_PATIENTFIRSTNAME="vnotefirstname";
        public final static String COLUMN_VNOTE_PATIENTLASTNAME="vnotelastname";
        public final static String COLUMN_VNOTE_VISITID="vnotevisitid";
        public final static String COLUMN_VNOTE_SIZE="vnotesize";
        /**
         * The constant is called TIME but the column is "vnotedate", stored as TEXT.
         */
        public final static String COLUMN_VNOTE_TIME="vnotedate";
        public final static String COLUMN_VNOTE_DATA="vnotedata";
    }

    /**
     * Inner class that defines visit images table
     */

    public  static final class VisitImages implements BaseColumns{
        // Table Name
        public final static String TABLE_NAME = "images";

        // Table Columns
        public final static String _ID = BaseColumns._ID;
        public final static String COLUMN_IMG_NAME="imgname";
        public final static String COLUMN_IMG_CAPTION="imgcaption";
        /**
         * Defaults to 0 in the schema, as imgvisitid does.
         */
        public final static String COLUMN_IMG_PATIENTID="imgpatientid";
        public final static String COLUMN_IMG_PATIENTFIRSTNAME="imgfirstname";
        public final static String COLUMN_IMG_PATIENTLASTNAME="imglastname";

        public final static String COLUMN_IMG_VISITID="imgvisitid";
        public final static String COLUMN_IMG_SIZE="imgsize";
        /**
         * The constant is called TIME but the column is "imgdate", stored as TEXT.
         */
        public final static String COLUMN_IMG_TIME="imgdate";
        public final static String COLUMN_IMG_DATA="imgdata";
        public final static String COLUMN_IMG_THUMB="imgthumb";
    }

    /**
     * Inner class that defines templates table
     */

    public  static final class Templates implements BaseColumns{
        // Table Name
        public final static String TABLE_NAME = "templates";

        // Table Columns
        public final static String _ID = BaseColumns._ID;
        /**
         * The column names here ("name", "type") are plain words. type defaults to 1 and coding
         * defaults to 0 in the schema.
         */
        public final static String COLUMN_TEMP_NAME="name";
        public final static String COLUMN_TEMP_TABLE="tablename";
        public final static String COLUMN_TEMP_TABLECOLUMN="tablecolumn";
        public final static String COLUMN_TEMP_TYPE="type";
        public final static String COLUMN_TEMP_CODING="coding";
        public final static String COLUMN_TEMP_CONTENT="content";
        public final static String COLUMN_TEMP_EXTRA="extra";
    }

    /**
     * Inner class that defines related external sheets table
     */

    public  static final class LocalExSheets implements BaseColumns{
        // Table Name
        public final static String TABLE_NAME = "localexsheets";

        // Table Columns
        public final static String _ID = BaseColumns._ID;
        /**
         * patientid, visitid and sheettype all default to 0 in the schema.
         */
        public final static String COLUMN_PATIENT_ID="patientid";
        public final static String COLUMN_VISIT_ID="visitid";
        public final static String COLUMN_VISITDATETIME="visitdatem";
        public final static String COLUMN_SHEETTYPE="sheettype";
        public final static String COLUMN_SHEETNAME="sheetname";

        /**
         * The columns data1 to data40 are not created one by one. A loop in onCreate generates
         * them as "data" + index for index 1 to 40. Adding a data41 constant here also needs that
         * loop's bound raised.
         */
        public final static String COLUMN_DATA1="data1";
        public final static String COLUMN_DATA2="data2";
        public final static String COLUMN_DATA3="data3";
        public final static String COLUMN_DATA4="data4";
        public final static String COLUMN_DATA5="data5";
        public final static String COLUMN_DATA6="data6";
        public final static String COLUMN_DATA7="data7";
        public final static String COLUMN_DATA8="data8";
        public final static String COLUMN_DATA9="data9";
        public final static String COLUMN_DATA10="data10";
        public final static String COLUMN_DATA11="data11";
        public final static String COLUMN_DATA12="data12";
        public final static String COLUMN_DATA13="data13";
        public final static String COLUMN_DATA14="data14";
        public final static String COLUMN_DATA15="data15";
        public final static String COLUMN_DATA16="data16";
        public final static String COLUMN_DATA17="data17";
        public final static String COLUMN_DATA18="data18";
        public final static String COLUMN_DATA19="data19";
        public final static String COLUMN_DATA20="data20";
        public final static String COLUMN_DATA21="data21";
        public final static String COLUMN_DATA22="data22";
        public final static String COLUMN_DATA23="data23";
        public final static String COLUMN_DATA24="data24";
        public final static String COLUMN_DATA25="data25";
        public final static String COLUMN_DATA26="data26";
        public final static String COLUMN_DATA27="data27";
        public final static String COLUMN_DATA28="data28";
        public final static String COLUMN_DATA29="data29";
        public final static String COLUMN_DATA30="data30";
        public final static String COLUMN_DATA31="data31";
        public final static String COLUMN_DATA32="data32";
        public final static String COLUMN_DATA33="data33";
        public final static String COLUMN_DATA34="data34";
        public final static String COLUMN_DATA35="data35";
        public final static String COLUMN_DATA36="data36";
        public final static String COLUMN_DATA37="data37";
        public final static String COLUMN_DATA38="data38";
        public final static String COLUMN_DATA39="data39";
        public final static String COLUMN_DATA40="data40";
    }



    /**
     * Inner class that defines clinic visits table
     */

    public  static final class ClinicVisits implements BaseColumns{
        // Table Name
        public final static String TABLE_NAME = "clinicvisits";

        // Table Columns
        public final static String _ID = BaseColumns._ID;
        /**
         * "localid" is its own column, separate from _ID. PatientProfiles uses the same column
         * name in another table.
         */
        public final static String COLUMN_VISIT_ID="localid";
        public final static String COLUMN_VISIT_PATIENT_NAME="patientname";

        public final static String COLUMN_VISIT_PATIENT_ID="patientid";
        public final static String COLUMN_VISIT_DATE_CODE="visitdateformat";
        /**
         * This column and the two below are declared TEXT even though they are named millis.
         * SQLite therefore compares and sorts them as text: "900" sorts after "1000". Parse or
         * CAST them before doing numeric work.
         */
        public final static String COLUMN_VISIT_DATETIME_MILLIS="visitdatemillis";
        public final static String COLUMN_VISIT_DATE_MILLIS="visitdate";
        public final static String COLUMN_VISIT_TIME_MILLIS="visittime";
        public final static String COLUMN_VISIT_TYPE="visittype";
        public final static String COLUMN_VISIT_STATUS="status";

        public final static String COLUMN_VISIT_QNUMBER="qnumber";
        public final static String COLUMN_VISIT_NOTES_FOR_NEXT_VISIT="notesfornext";
        public final static String COLUMN_VISIT_ASSISTANT_NOTES="anotes";
        public final static String COLUMN_VISIT_DOCTOR_NOTES="dnotes";
        public final static String COLUMN_VISIT_CLINICAL_COMPLAINT="clcomplaint";
        public final static String COLUMN_VISIT_CLINICAL_DIAGNOSIS="diagnosis";
        public final static String COLUMN_VISIT_CLINICAL_GENERAL="clgeneral";
        public final static String COLUMN_VISIT_CLINICAL_LOCAL="cllocal";
        public final static String COLUMN_VISIT_CLINICAL_LOCAL_SHEETSTYPES="cllocals";
        public final static String COLUMN_VISIT_CLINICAL_LOCAL_SHEETSDATA="cllocalsheets";
        public final static String COLUMN_VISIT_CLINICAL_REQUESTS="clrequests";
        public final static String COLUMN_VISIT_CLINICAL_TREATMENT="cltreat";
        public final static String COLUMN_VISIT_CLINICAL_NOTES="clnotes";

        public final static String COLUMN_VISIT_IMAGES="images";
        public final static String COLUMN_VISIT_VOICENOTES="vnotes";

        public final static String COLUMN_VISIT_CLINIC_ID="clinicid";
        public final static String COLUMN_VISIT_CLINIC_NAME="clinicname";
        public final static String COLUMN_VISIT_BILLING_PRICE="price";
        public final static String COLUMN_VISIT_BILLING_TYPE="billtype";
        public final static String COLUMN_VISIT_BILLING_PAYEDAMOUNT="payed";
        public final static String COLUMN_VISIT_BILLING_ISPAYED="ispayed";

     /**
     * Visit types
     */

        public  static final int VISIT_OTHER = 0;
        public  static final int VISIT_INITIAL = 1;
        public  static final int VISIT_CHECKUP = 2;
        public  static final int VISIT_FOLLOWUP = 3;
        public  static final int VISIT_PROCEDURE = 4;
        public  static final int VISIT_POSTSURGERY = 5;

        /**
         * Maps a visit type code from 0 to 5 to its key string, for example 3 to "visit_followup".
         * Any other code throws ArrayIndexOutOfBoundsException.
         */
        public static String getVisitType(int visitType) {
            //Return visit Type String
            String[] strVisitTypes = {"visit_other","visit_initial","visit_checkup", "visit_followup","visit_procedure","visit_postsurgery"};
            return strVisitTypes[visitType];
        }

        /**
         * Returns true for the six visit types, from OTHER (0) to POSTSURGERY (5), the codes
         * getVisitType has strings for.
         */
        public static boolean isValidVisit(int visittype) {
            if (visittype == VISIT_OTHER || visittype == VISIT_INITIAL || visittype == VISIT_CHECKUP
                    || visittype == VISIT_FOLLOWUP || visittype == VISIT_PROCEDURE || visittype == VISIT_POSTSURGERY) {
                return true;
            }
            return false;
        }

        /**
         * Visit status
         */

        public  static final int VISIT_STATUS_PENDING = 0;
        public  static final int VISIT_STATUS_OPEN = 1;
        public  static final int VISIT_STATUS_WAITING = 2;
        public  static final int VISIT_STATUS_ONHOLD = 3;
        public  static final int VISIT_STATUS_CLOSED = 4;
        public  static final int VISIT_STATUS_MISSED = 5;

        /**
         * Maps a visit status code from 0 to 5 to its key string, for example 4 to
         * "visitstatus_closed". Any other code throws ArrayIndexOutOfBoundsException.
         */
        public static String getVisitStatus(int visitStatus) {
            //Return visit status String
            String[] strVisitStatuses = {"visitstatus_pending","visitstatus_open","visitstatus_waiting", "visitstatus_onhold","visitstatus_closed","visitstatus_missed"};
            return strVisitStatuses[visitStatus];
        }

        /**
         * Each call returns a new array in code order, so position i holds the key for status code
         * i. Callers may modify the array without affecting later calls.
         */
        public static String[] getVisitStatusList() {
            //Return list of visit statuses
            String[] strVisitStatuses = {"visitstatus_pending","visitstatus_open","visitstatus_waiting", "visitstatus_onhold","visitstatus_closed","visitstatus_missed"};
            return strVisitStatuses;
        }
        /**
         * These are fixed English labels. They are separate from the keys that getVisitStatus and
         * getVisitStatusList return.
         */
        public  static final String VISIT_STATUS_PENDING_T = "Pending";
        public  static final String VISIT_STATUS_OPEN_T = "Open";
        public  static final String VISIT_STATUS_WAITING_T = "Waiting";
        public  static final String VISIT_STATUS_ONHOLD_T = "On hold";
        public  static final String VISIT_STATUS_CLOSED_T = "Closed";
        public  static final String VISIT_STATUS_MISSED_T = "Missed";

        /**
         * The MIME type of the {@link #CONTENT_URI} for a list of visits.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_VISITS;

        /**
         * The MIME type of the {@link #CONTENT_URI} for a single visit.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_VISITS;

        /**
         * The content URI to access the visits data for all patients in the provider
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, PATH_VISITS);

        /**
         * The content URI to access the visits data for a patient in the provider
         */
        public static final Uri CONTENT_URI_PATIENTVISITS = Uri.withAppendedPath(CONTENT_URI, "patient");
    }

    /**
     * Inner class that defines patients table
     */

    public  static final class PatientProfiles implements BaseColumns {
        // Table Name
        public final static String TABLE_NAME = "patientprofiles";

        // Table Columns
        public final static String _ID = BaseColumns._ID;
        /**
         * "localid" is stored separately from _ID and has no default or constraint.
         */
        public final static String COLUMN_PATIENT_ID = "localid";
        /**
         * firstname is NOT NULL with no default, so inserting a profile without it fails.
         */
        public final static String COLUMN_PATIENT_FIRST_NAME = "firstname";
        public final static String COLUMN_PATIENT_LAST_NAME = "lastname";
        public final static String COLUMN_PATIENT_PREFIX = "prefix";
        /**
         * privacy and avatar are NOT NULL with default 0, so they can be left out on insert.
         */
        public final static String COLUMN_PATIENT_PRIVACY = "privacy";
        public final static String COLUMN_PATIENT_AVATAR = "avatar";

        /**
         * fullname is a column of its own; the schema does not derive it from the prefix, first
         * name and last name.
         */
        public final static String COLUMN_PATIENT_FULL_NAME = "fullname";
        public final static String COLUMN_PATIENT_BIRTH_DATE = "birthdate";
        public final static String COLUMN_PATIENT_MOBILE = "mobile";
        public final static String COLUMN_PATIENT_MOBILE2 = "mobile2";

        public final static String COLUMN_PATIENT_PHONE = "phone";
        public final static String COLUMN_PATIENT_EMAIL = "email";
        public final static String COLUMN_PATIENT_WEIGHT = "weight";

        public final static String COLUMN_PATIENT_AGE = "age";
        /**
         * gender is NOT NULL with no default, so every insert must supply it.
         */
        public final static String COLUMN_PATIENT_GENDER = "gender";
        public final static String COLUMN_PATIENT_ADRESS = "adress";

        public final static String COLUMN_PATIENT_NATIONAL_ID = "natid";
        public final static String COLUMN_PATIENT_NOTES = "notes";
        public final static String COLUMN_PATIENT_NOTES_FOR_NEXT_VISIT = "notesfornextvisit";
        public final static String COLUMN_PATIENT_COMPANY = "company";
        public final static String COLUMN_PATIENT_OCCUPATION = "occupation";

        /**
         * height and weight are INTEGER NOT NULL DEFAULT 0, so a profile without them reads as 0.
         */
        public final static String COLUMN_PATIENT_HEIGHT = "height";
        public final static String COLUMN_PATIENT_HEIGHT_UNIT = "htu";
        public final static String COLUMN_PATIENT_WEIGHT_UNIT = "wtu";
        public final static String COLUMN_PATIENT_NOTES_TO_ASSISTANT = "notestoassistant";

        public final static String COLUMN_PATIENT_LAST_DIAGNOSIS = "lastdiagnosis";
        public final static String COLUMN_PATIENT_LAST_VISIT_ID = "lastvisitid";
        /**
         * Stored as TEXT. lastvisitid defaults to 0, not null, when no visit has been recorded.
         */
        public final static String COLUMN_PATIENT_LAST_VISIT_DATE = "lastvisitdate";

        /**
         * Possible values for the gender of the patient
         */
        public static final int GENDER_UNKNOWN = 0;
        /**
         * The gender column has no default, so one of these codes must always be written.
         */
        public static final int GENDER_MALE = 1;
        public static final int GENDER_FEMALE = 2;

        /**
         * Returns whether or not the given gender is {@link #GENDER_UNKNOWN}, {@link #GENDER_MALE},
         * or {@link #GENDER_FEMALE}.
         */
        public static boolean isValidGender(int gender) {
            // Any other integer, for example 3 or -1, is rejected.
            if (gender == GENDER_UNKNOWN || gender == GENDER_MALE || gender == GENDER_FEMALE) {
                return true;
            }
            return false;
        }

        /**
         * Both bounds are exclusive: 1 to 109 pass, while 0 and 110 fail.
         */
        public static boolean isValidAge(int age) {
            if (age > 0 && age < 110) {
                return true;
            }
            return false;
        }

        /**
         * The MIME type of the {@link #CONTENT_URI} for a list of patients.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PATIENTS;

        /**
         * The MIME type of the {@link #CONTENT_URI} for a single patient.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PATIENTS;

        /**
         * The content URI to access the patient data in the provider
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, PATH_PATIENTS);
    }

    /**
     * Inner class that defines the patients table
     */
    public  static final class PatientEntry implements BaseColumns{
        // Table Name
        public final static String TABLE_NAME = "patients";

        // Table Columns
        public final static String _ID = BaseColumns._ID;
        /**
         * This class uses PATH_PATIENTS, so its CONTENT_URI and MIME types are the same strings as
         * those of PatientProfiles.
         */
        public final static String COLUMN_PATIENT_NAME="name";
        public final static String COLUMN_PATIENT_BREED="breed";
        public final static String COLUMN_PATIENT_GENDER="gender";
        public final static String COLUMN_PATIENT_WEIGHT="weight";

        /**
         * Possible values for the gender of the patient
         */
        public static final int GENDER_UNKNOWN=0;
        /**
         * Same values as the gender codes in PatientProfiles.
         */
        public static final int GENDER_MALE=1;
        public static final int GENDER_FEMALE=2;

        /**
         * Returns whether or not the given gender is {@link #GENDER_UNKNOWN}, {@link #GENDER_MALE},
         * or {@link #GENDER_FEMALE}.
         */
        public static boolean isValidGender(int gender) {
            if (gender == GENDER_UNKNOWN || gender == GENDER_MALE || gender == GENDER_FEMALE) {
                return true;
            }
            return false;
        }

        /**
         * The MIME type of the {@link #CONTENT_URI} for a list of patients.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PATIENTS;

        /**
         * The MIME type of the {@link #CONTENT_URI} for a single patient.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PATIENTS;

        /**
         * The content URI to access the patient data in the provider
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, PATH_PATIENTS);

    }

    /**
     * Prevent from instantiating
     */
    private PatientContract(){}
}
