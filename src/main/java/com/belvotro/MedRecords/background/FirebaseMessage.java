/*
 * Plain holder for one message exchanged between devices, with a getter and a setter for each of
 * its ten fields. The payload lives in rawdata as a string whose encoding datatype names.
 * DecryptedFirebaseMessage reads these getters to parse that payload and builds new instances
 * through the ten-argument constructor.
 */
package com.belvotro.MedRecords.background;

public class FirebaseMessage {
    /**
     * Defaults kept by the no-argument constructor until setters run; rawdata and rawdataextra
     * start null there, whereas DecryptedFirebaseMessage starts its rawdata non-null.
     */
    private int appversion=5;
    private int databaseversion =1;
    private int messenger=1;

    private long id=0;
    private int window=0; // window code
    private int returncode; // return code
    private int messagetype; // message type code
    private int datatype; // data type code
    private String rawdata; // actual string data
    private String rawdataextra; // actual string of extra data

    public FirebaseMessage() {
    }
    /**
     * Parameter order differs from DecryptedFirebaseMessage's nine-argument constructor: messenger
     * comes second and databaseversion before window, so positional calls must match this list
     * exactly.
     */
    public FirebaseMessage(int appversion,int messenger,int databaseversion, int window, int returncode, long id,
                          int messagetype, int datatype, String rawdata, String rawdataextra) {
        this.appversion=appversion;
        this.databaseversion = databaseversion;
        this.returncode = returncode;
        this.messagetype = messagetype;
        this.datatype = datatype;
        this.rawdata = rawdata;
        this.id = id;
        this.rawdataextra = rawdataextra;
        this.window = window;
        this.messenger=messenger;
    }
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setWindow(int window) {
        this.window = window;
    }
    public int getWindow() {
        return window;
    }

    public int getDatabaseversion() {
        return databaseversion;
    }

    public int getMessenger() {
        return messenger;
    }

    public int getReturncode() {
        return returncode;
    }

    public int getMessagetype() {
        return messagetype;
    }

    public void setDatabaseversion(int databaseversion) {
        this.databaseversion = databaseversion;
    }

    public void setMessenger(int messenger) {
        this.messenger = messenger;
    }

    public void setReturncode(int returncode) {
        this.returncode = returncode;
    }

    public void setMessagetype(int messagetype) {
        this.messagetype = messagetype;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public void setRawdata(String rawdata) {
        this.rawdata = rawdata;
    }

    public void setRawdataextra(String rawdataextra) {
        this.rawdataextra = rawdataextra;
    }

    public int getDatatype() {
        return datatype;
    }

    public int getAppversion() {
        return appversion;
    }

    public void setAppversion(int appversion) {
        this.appversion = appversion;
    }

    public String getRawdata() {
        return rawdata;
    }

    public String getRawdataextra() {
        return rawdataextra;
    }
}
