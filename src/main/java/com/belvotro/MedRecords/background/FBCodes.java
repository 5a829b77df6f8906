/*
 * Integer and string codes shared by both ends of the message exchange: the window a message
 * concerns, its message type, how rawdata is encoded, and which order or query it carries.
 */
package com.belvotro.MedRecords.background;

public final class FBCodes {

    // window codes
    public static final int WINDOW_MAINMENU = 0;
    public static final int WINDOW_TODAYCLINIC = 1;
    public static final int WINDOW_FILESCATALOG = 2;
    public static final int WINDOW_EDITFILE = 3;
    public static final int WINDOW_VISITS = 4;
    public static final int WINDOW_EDITVISITS = 5;
    public static final int WINDOW_GALLERY = 6;

    // message type codes
    public static final int MESSAGETYPE_HANDSHAKE = 0;
    public static final int MESSAGETYPE_ORDER = 1;
    /**
     * Not final, so this is not a compile-time constant: it cannot be a switch case label, and an
     * assignment anywhere changes it for every reader.
     */
    public static int MESSAGETYPE_REQUEST = 2;
    public static final int MESSAGETYPE_QUERY = 3;
    public static final int MESSAGETYPE_DATA = 4;
    public static final int MESSAGETYPE_TOAST = 100;

    // datatype codes
    public static final int DATATYPE_CURSER=1;
    public static final int DATATYPE_VALUES=2;
    public static final int DATATYPE_ORDERCODE=3;

    // order codes
    public static final int ORDER_TODAYCLINIC_WAIT = 11;
    public static final int ORDER_FILE_SAVE = 32;
    public static final int ORDER_VISIT_SAVE = 52;

    // query codes
    public static final int QUERY_TODAYCLINIC_VISITS=10;
    public static final int QUERY_CATALOG_FILES=21;
    public static final int QUERY_FILE=31;
    public static final int QUERY_VISITS_ALL = 41;
    public static final int QUERY_VISITS = 42;
    public static final int QUERY_VISIT=51;

    //Query order codes
    public static final String CODE_ORDER_WAIT = "wait";
    public static final String CODE_QUERY_FILES = "files";
    public static final String CODE_QUERY_FILE = "singlefile";
    public static final String CODE_QUERY_VISITS_ALL = "allvisits";
    public static final String CODE_QUERY_TODAYVISITS = "todayvisits";
    public static final String CODE_QUERY_VISITS = "patientvisits";
    public static final String CODE_QUERY_VISIT = "visit";

}
