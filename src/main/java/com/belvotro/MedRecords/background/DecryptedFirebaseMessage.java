/*
 * Converts between the wire form of a message and Android data objects. Built from ContentValues
 * or a Cursor, it serializes them with CursorJSONUtil into rawdata. Built from a FirebaseMessage,
 * it copies each field and, when datatype says so, parses rawdata back into a Cursor or
 * ContentValues. getMessage rebuilds a FirebaseMessage from the stored fields, so only the string
 * travels while the parsed objects are read through getReceivedCursor or getReceivedValues.
 */
package com.belvotro.MedRecords.background;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvotro.MedRecords.utilities.CursorJSONUtil;

import java.util.ArrayList;

public class DecryptedFirebaseMessage {
    /**
     * Defaults kept by the no-argument constructor; the ContentValues and Cursor constructors
     * override only databaseVersion (to 0), and the nine-argument constructor has no messenger
     * parameter, so messenger stays 1 there.
     */
    private int appversion=5;
    private int databaseVersion=1;
    private int messenger = 1;

    private int window = 0;
    private long id=0;
    private int returncode;
    private int messagetype;
    private int datatype;
    private String rawdata = "empty";
    private String rawdataextra;
    /**
     * Field initializers run before any constructor body, so this converter already exists when
     * the constructors below call it.
     */
    CursorJSONUtil cursorJSONUtil = new CursorJSONUtil();

    /**
     * Filled only by the FirebaseMessage constructor, and only one of the two depending on
     * datatype; null in every other case.
     */
    private ContentValues receivedValues;
    private Cursor receivedCursor;

    private ArrayList<String> arrayList;
    public ContentValues returndata_Values;
    public Cursor returndata_Cursor;

    public DecryptedFirebaseMessage() {
    }

    public DecryptedFirebaseMessage(int appversion, int databaseVersion,int window, int returncode, long id,
                          int messagetype, int datatype, String rawdata, String rawdataextra) {
        this.appversion = appversion;
        this.databaseVersion = databaseVersion;
        this.returncode = returncode;
        this.id = id;
        this.messagetype = messagetype;
        this.datatype = datatype;
        this.rawdata = rawdata;
        this.window = window;
        this.rawdataextra = rawdataextra;

    }
    /**
     * Leaves datatype 0, so a message built here, sent through getMessage and rebuilt on the other
     * side is not parsed into a Cursor or ContentValues there.
     */
    public DecryptedFirebaseMessage(ContentValues values) {
        this.databaseVersion = 0;
        this.messagetype = 0;
        this.datatype = 0;
        this.rawdata = cursorJSONUtil.convertValuestoString(values);
        this.rawdataextra = "";
    }
    public DecryptedFirebaseMessage(Cursor cursor) {
        this.databaseVersion = 0;
        this.messagetype = 0;
        this.datatype = 0;
        this.rawdata = cursorJSONUtil.convertCursortoString(cursor);
        this.rawdataextra = "";
    }

    public DecryptedFirebaseMessage(FirebaseMessage message) {
        this.databaseVersion=message.getDatabaseversion();
        this.window=message.getWindow();
        this.messenger=message.getMessenger();
        this.messagetype=message.getMessagetype();
        this.datatype=message.getDatatype();
        this.rawdata=message.getRawdata();
        this.id=message.getId();
        this.returncode=message.getReturncode();
        // DATATYPE_CURSER (1) yields a Cursor and DATATYPE_VALUES (2) a ContentValues; any other
        // code, such as DATATYPE_ORDERCODE (3), keeps only the raw string.
        if(this.datatype==FBCodes.DATATYPE_CURSER){
         this.receivedCursor = cursorJSONUtil.convertStringtoCursor(message.getRawdata());
        }
        else if(this.datatype==FBCodes.DATATYPE_VALUES){
            this.receivedValues = cursorJSONUtil.convertStringtoValues(message.getRawdata());
        }

        this.rawdataextra=message.getRawdataextra();
        this.appversion=message.getAppversion();

    }
    /**
     * Arguments follow FirebaseMessage's constructor order, with messenger second and
     * databaseVersion third.
     */
    public FirebaseMessage getMessage(){
        return new FirebaseMessage(appversion,messenger,databaseVersion,window,returncode,
                id,messagetype,datatype,rawdata,rawdataextra);
    }

    public Cursor getReceivedCursor() {
        return receivedCursor;
    }


    public int getWindow() {
        return window;
    }

    public int getReturncode() {
        return returncode;
    }

    public int getMessagetype() {
        return messagetype;
    }

    public int getDatatype() {
        return datatype;
    }

    public long getId() {
        return id;
    }

    public String getRawdata() {
        return rawdata;
    }

    public String getRawdataextra() {
        return rawdataextra;
    }

    public ContentValues getReceivedValues() {
        return receivedValues;
    }

    public int getMessenger() {
        return messenger;
    }
}
