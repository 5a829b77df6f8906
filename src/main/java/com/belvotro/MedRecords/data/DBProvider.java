/*
 * Runs direct SQLite reads and writes through a PatientDbHelper for clinic visits, queue numbers,
 * text templates, patient lookups, images and the user record. Visit methods share two rules:
 * visits in the closed or missed status are not changed, and a new queue number is one more than
 * the highest already given on the same day. Several query methods return a Cursor left on its
 * first row, or null when nothing matched, and the caller then owns it. The image list methods
 * close the cursor they get from getVisitImages. insertTemplates reports its outcome with Toast
 * messages built from the stored context.
 */
package com.belvotro.MedRecords.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.containers.VisitImage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class DBProvider {
    /**
     * Source of both readable and writable database handles; each method asks it for a handle on
     * every call instead of keeping one open.
     */
    private PatientDbHelper mDbHelper;
    /**
     * Used to build the Toast messages and their string resources in insertTemplates.
     */
    Context context;

    public DBProvider(Context context){
        this.context = context;
        mDbHelper = new PatientDbHelper(context);
    }

    /**
     * Returns the status column of the clinicvisits row with this _id, or -1 when no row has that
     * id.
     */
    public int getVisitStatus(long visitID){
        SQLiteDatabase db= mDbHelper.getReadableDatabase();
        int status = -1;

        String[] projection = {
                "_id",
                "status"
        };

        String selection = "_id"+"=?";
        String[] selectionargs = {String.valueOf(visitID)};

        Cursor cursor= db.query("clinicvisits", projection, selection, selectionargs, null, null, null);

        if(cursor.moveToFirst()){
            status=cursor.getInt(cursor.getColumnIndex("status"));
        }

        return status;
    }

    /**
     * Reads the current status first, because a visit in the closed or missed status is left as it
     * is and false is returned. Otherwise the new status is written to the row with this _id, and
     * the result is true unless update reports -1.
     */
    public boolean setVisitStatus(long visitID, int status){
        boolean result= false;
        SQLiteDatabase db= mDbHelper.getReadableDatabase();
        int visitStatus = -1;
        String[] allCols = {
                "_id",
                "status"
        };

        String where = "_id"+ "=?";
        String[] whereArgs = {String.valueOf(visitID)};

        Cursor cursor = db.query("clinicvisits", allCols, where, whereArgs, null, null, null);

        if(cursor.moveToFirst()){
            visitStatus=cursor.getInt(cursor.getColumnIndex("status"));
        }

        //visits with status 4 or 5 keep their status
        if((visitStatus== PatientContract.ClinicVisits.VISIT_STATUS_CLOSED)||
                (visitStatus== PatientContract.ClinicVisits.VISIT_STATUS_MISSED)){
            return false;
        }else{
            //change visit status
            ContentValues statusChange = new ContentValues();
            statusChange.put("status", status);

            long outCome = mDbHelper.getWritableDatabase().update("clinicvisits", statusChange, where, whereArgs);

            if(outCome!=-1){
                result= true;
            }
        }
        return result;
    }

    /**
     * Puts a visit into the waiting queue for the day given by todayCal and returns its new queue
     * number, or 0 when nothing was assigned. One pass over all of that day's visits finds the
     * highest queue number and the target visit's status and number. Example: with numbers 1 and 3
     * and the target unnumbered, the target gets 4, is set to waiting, and 4 is returned. A target
     * that is already numbered, closed, missed or absent from that day returns 0 without any
     * write.
     */
    public int waitVisit(long visitID, long todayCal){
        int qnum=0;
        SQLiteDatabase db= mDbHelper.getReadableDatabase();
        int visitStatus = -1;
        int maxqnum=0;
        int visitQ=0;
        boolean foundVisit= false;
        String[] allCols = {
                "_id",
                "qnumber",
                "status"
        };

        // Matches the today-visits loader, which also selects on visitdate equal to a millisecond
        // value as text, so the same todayCal value finds the same rows.
        String where = "visitdate"+ "=?";
        String[] whereArgs = {String.valueOf(todayCal)};

        Cursor cursor = db.query("clinicvisits", allCols, where, whereArgs, null, null, null);

        if(cursor.moveToFirst()){
            //get last qnum of the day
            for(int i=0; i<cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // An empty or null qnumber counts as 0, meaning not yet queued.
                if(TextUtils.isEmpty(cursor.getString(1))) {
                    qnum = 0;
                }else {
                    qnum = cursor.getInt(1);
                }

                if(maxqnum<qnum){
                    maxqnum=qnum;
                }
                //get current visit qnum
                if(cursor.getInt(0)==visitID){
                    // The target's status and number are read in the same pass that finds the
                    // day's maximum, so the maximum includes the target's own number.
                    visitStatus = cursor.getInt(2);
                    visitQ=qnum;
                    foundVisit=true;
                }
            }
            //check visit status
            if((visitStatus== PatientContract.ClinicVisits.VISIT_STATUS_CLOSED)||
                    (visitStatus== PatientContract.ClinicVisits.VISIT_STATUS_MISSED)){
                return 0;
            }else if((visitQ==0)&&(foundVisit)){
                //set visit status to 2 and give it the next queue number
                ContentValues statusChange = new ContentValues();
                statusChange.put("status", PatientContract.ClinicVisits.VISIT_STATUS_WAITING);
                statusChange.put("qnumber", maxqnum+1);

                String selection = "_id" + "=?";
                String[] selectionargs = {String.valueOf(visitID)};

                long outCome = mDbHelper.getWritableDatabase().update("clinicvisits", statusChange, selection, selectionargs);
                if(outCome==-1){
                    return 0;
                }else
                    return maxqnum+1;
            }
        }

        return 0;
    }

    /**
     * Returns the queue number of the clinicvisits row whose _id equals the argument, assigning
     * one if it has none. The day is chosen by the visitdateformat text, and the new number is the
     * highest among that day's rows plus one. Example: numbers 1, 2 and 5, with the target at 0,
     * give 6. Unlike waitVisit, the status is neither read nor changed.
     */
    public int setVisitQNumber(long localid, String visitdateformat){
        SQLiteDatabase db= mDbHelper.getReadableDatabase();
        int qNum=0;
        int maxQ = 0;

        String[] projection = {
                "_id",
                "qnumber"
        };

        String selection = "visitdateformat" + "=?";
        String[] selectionargs = {visitdateformat};

        Cursor cursor = db.query("clinicvisits", projection, selection ,selectionargs, null, null, null);
        if(cursor.moveToFirst()){
            for(int i=0; i<cursor.getCount(); i++){
                cursor.moveToPosition(i);
                // The argument is compared with the _id column here and in the update below.
                if(cursor.getInt(1)>maxQ){
                    maxQ = cursor.getInt(1);
                }
                if(cursor.getInt(0) == localid ){
                    qNum= cursor.getInt(cursor.getColumnIndex("qnumber"));
                }
            }

        }

        // A row that already has a positive number keeps it, so repeated calls return the same
        // number without writing.
        if(qNum>0){
            return qNum;
        }else{
            ContentValues statusChange = new ContentValues();
            // A row with this _id that is not among that day's rows still gets the day's highest
            // number plus one.
            qNum = maxQ+1;
            statusChange.put("qnumber", qNum);

            String where = "_id" + "=?";
            String[] whereArgs = {String.valueOf(localid)};

            long outCome = mDbHelper.getWritableDatabase().update("clinicvisits", statusChange, where, whereArgs);

            // update returns the number of rows changed, so 0 means no visit has this id.
            if(outCome<1){
                return 0;
            }
        }
        return qNum;
    }

    /**
     * Returns the names of templates whose tablecolumn equals templateType, sorted alphabetically;
     * the list is empty when none match.
     */
    public ArrayList<String> getTemplates(String tables, String templateType) {

        ArrayList<String> templates = new ArrayList<String>();
        SQLiteDatabase db= mDbHelper.getReadableDatabase();
        String[] allCols = {
                "_id",
                "name"
        };

        String[] selectionArgs = {templateType};

        Cursor cursor = db.query("templates", allCols, "tablecolumn"+"=?", selectionArgs, null, null, "name"+" ASC");
        if(cursor.moveToFirst()){
            for (int i = 0; i< cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                templates.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        }
        return templates;
    }

    /**
     * Looks a template up by name alone. If several rows share the name, moveToLast makes the last
     * row returned supply the content. An unknown name gives an empty string.
     */
    public String getTemplate(String tables, String templateType, String templatename) {

        SQLiteDatabase db= mDbHelper.getReadableDatabase();
        String[] allCols = {
                "_id",
                "content"
        };

        String selection = "name" +"=?";
        String [] selectionArgs = {templatename};

        Cursor cursor = db.query("templates", allCols, selection, selectionArgs, null, null, null);
        if(cursor.moveToLast()){
            return cursor.getString(cursor.getColumnIndex("content"));
        }
        return "";
    }

    /**
     * Deletes every template row with this name, whatever its type, and returns how many rows were
     * removed.
     */
    public int deleteTemplate(String tables, String templateType, String templatename) {
        SQLiteDatabase db= mDbHelper.getWritableDatabase();

        String selection = "name" +"=?";
        String [] selectionArgs = {templatename};

        return db.delete("templates",selection,selectionArgs);
    }

    /**
     * Template names stay unique across all types: an existing name shows a warning Toast and
     * returns false before any insert.
     */
    public boolean insertTemplates(String tables, String templateType, String templatename, String content) {

        SQLiteDatabase db= mDbHelper.getReadableDatabase();
        String[] allCols = {
                "_id",
                "name"
        };

        String where = "name" + "=?";
        String[] whereArgs = {templatename};

        Cursor cursor = db.query("templates", allCols, where, whereArgs, null, null, null);
        //check if a template with this name already exists
        if(cursor.moveToFirst()){
            Toast.makeText(context, context.getString(R.string.warn_temp_samename), Toast.LENGTH_SHORT).show();
            return false;
        }else{//else create a new template record
            SQLiteDatabase dbw= mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // tablecolumn receives templateType, which is the value getTemplates filters on.
            values.put("tablename", tables);
            values.put("tablecolumn", templateType);
            values.put("name", templatename);
            values.put("content", content);

            // Insert a new row for the template in the database, returning the ID of that new row.
            long newRowId = dbw.insert("templates", null, values);
            //check if template added succesfully
            if (newRowId == -1) {
                Toast.makeText(context, context.getString(R.string.failed_temp_add), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                Toast.makeText(context, context.getString(R.string.success_temp_add), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
    }

    /**
     * Returns an outer list holding two inner lists with the same entries: each patient's first
     * and last names joined with no separator, in first-name order. For example, Ann and Lee
     * become AnnLee in both lists. With no patients the outer list is empty, rather than holding
     * two empty lists.
     */
    public ArrayList<ArrayList<String>> getPatientList(int type, String filter) {
        SQLiteDatabase db= mDbHelper.getReadableDatabase();
        String[] allCols = {"_id", "firstname", "lastname"};

        //return a cursor with patientid, firstname, lastname,
        Cursor cusor= db.query("patientprofiles", allCols, null, null, null, null, "firstname"+" ASC");

        ArrayList<ArrayList<String>> patientList = new ArrayList<>();
        ArrayList<String> patientList1 = new ArrayList<>();
        ArrayList<String> patientList2 = new ArrayList<>();
        String firstName, lastName;

        if(cusor.moveToFirst()){
            for(int i=0; i<cusor.getCount(); i++){
                cusor.moveToPosition(i);
                //no need for ids in this loader
                firstName = cusor.getString(cusor.getColumnIndex("firstname"));
                lastName = cusor.getString(cusor.getColumnIndex("lastname"));

                patientList2.add(firstName+lastName);
                patientList1.add(firstName+lastName);
            }

            patientList.add(patientList1);
            patientList.add(patientList2);
        }
        //send the patientlist
        return patientList;
    }

    /**
     * Selects image rows by visit when visitId is nonzero, and by patient otherwise. The returned
     * cursor is left on its first row, or is null when nothing matched, and the caller must close
     * it.
     */
    public Cursor getVisitImages(int type, long visitId, long patientId) {

        SQLiteDatabase db= mDbHelper.getReadableDatabase();
        String[] allCols = {"_id", "imgname", "imgcaption", "imgdata", "imgthumb", "imgdate"};
        String where;
        String[] whereArgs;

        //check if the images are for a visit or a patient (long term)
        //visitid has first priority and if not available pick the patientid
        if(visitId==0){
            where= "imgpatientid"+"=?";
            whereArgs= new String[]{String.valueOf(patientId)};
        }else{
            where= "imgvisitid"+"=?";
            whereArgs= new String[]{String.valueOf(visitId)};
        }

        Cursor cursor = db.query("images", allCols, where, whereArgs, null, null, null);

        //get all images of this visitid
        //create a cursor for their image blob data and thumbnails

        if(cursor.moveToFirst()){
            return cursor;
        }else{
            return null;
        }
    }

    /**
     * Decodes the imgdata blob of one image row into a Bitmap, returning null when no row has this
     * id. The cursor is closed as soon as the blob has been read.
     */
    public Bitmap getImage(int imageId){
        Bitmap image = null;
        SQLiteDatabase db= mDbHelper.getReadableDatabase();
        String[] allCols = {"imgdata"};
        String where= "_id"+"=?";
        String[] whereArgs= {String.valueOf(imageId)};

        //get the image data of this image id
        Cursor cursor = db.query("images", allCols, where, whereArgs, null, null, null);

        //retrieve byte array form database and create an image from it
        if(cursor.moveToFirst()){
            byte[] imageArray = cursor.getBlob(0);
            cursor.close();
            image = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
            return image;
        }
        // Reached only when no row matched.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return image;
    }

    /**
     * Turns every image row for the visit, or for the patient when visitId is 0, into a VisitImage
     * holding decoded full-size and thumbnail bitmaps. Returns null, never an empty list, when
     * there are no images.
     */
    public ArrayList<VisitImage> getVisitImagesList(int type, long visitId, long patientId) {

        Cursor cursor= getVisitImages(0, visitId, patientId);
        ArrayList<VisitImage> imagesList;

        if(cursor!=null){
            imagesList= new ArrayList<VisitImage>();
            //check if there are images returned from the db
            if(cursor.moveToFirst()){
                //if true fill the returned images in a arraylist
                //create an image item class
                String imageName, imageCaption;
                long imageDate;
                Bitmap pic,picTh;
                byte[] picArray, picThArray;

                for (int i = 0; i< cursor.getCount(); i++) {
                    //create VisitImage class members one by one
                    // and add them to the list
                    cursor.moveToPosition(i);
                    imageName= cursor.getString(cursor.getColumnIndex("imgname"));
                    imageCaption= cursor.getString(cursor.getColumnIndex("imgcaption"));
                    imageDate= cursor.getLong(cursor.getColumnIndex("imgdate"));
                    picArray = cursor.getBlob(cursor.getColumnIndex("imgdata"));
                    // A null blob gives a null bitmap rather than an exception, so rows without a
                    // stored thumbnail still load.
                    pic = getImageFromCursorBlob(picArray);
                    picThArray = cursor.getBlob(cursor.getColumnIndex("imgthumb"));
                    picTh = getImageFromCursorBlob(picThArray);

                    imagesList.add(new VisitImage(imageName, imageCaption, imageDate, pic, picTh));
                }
                //close the cursor from this list
                cursor.close();
                //return the returned arraylist
                return imagesList;
            }
        }
        return null;
    }

    /**
     * Passing 0 as visitId forces the patient path in getVisitImages. This returns every image
     * stored with this imgpatientid, including ones saved with a visit id, since saveimage writes
     * both columns. Returns null when there are none.
     */
    public ArrayList<VisitImage> getFileImagesList(int type, long patientId) {

        Cursor cursor= getVisitImages(0, 0, patientId);
        ArrayList<VisitImage> imagesList;

        if(cursor!=null){
            imagesList= new ArrayList<VisitImage>();
            //check if there are images returned from the db
            if(cursor.moveToFirst()){
                //if true fill the returned images in a arraylist
                //create an image item class
                String imageName, imageCaption;
                long imageDate;
                Bitmap pic,picTh;
                byte[] picArray, picThArray;

                for (int i = 0; i< cursor.getCount(); i++) {
                    //create VisitImage class members one by one
                    // and add them to the list
                    cursor.moveToPosition(i);
                    imageName= cursor.getString(cursor.getColumnIndex("imgname"));
                    imageCaption= cursor.getString(cursor.getColumnIndex("imgcaption"));
                    imageDate= cursor.getLong(cursor.getColumnIndex("imgdate"));
                    picArray = cursor.getBlob(cursor.getColumnIndex("imgdata"));
                    pic = getImageFromCursorBlob(picArray);
                    picThArray = cursor.getBlob(cursor.getColumnIndex("imgthumb"));
                    picTh = getImageFromCursorBlob(picThArray);

                    imagesList.add(new VisitImage(imageName, imageCaption, imageDate, pic, picTh));
                }
                //close the cursor from this list
                cursor.close();
                //return the returned arraylist
                return imagesList;
            }
        }
        return null;
    }

    /**
     * BitmapFactory also returns null for bytes it cannot decode, so callers get null in both
     * cases.
     */
    public Bitmap getImageFromCursorBlob(byte[] byteArray){
        if(byteArray!=null) {
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }else {
            return null;
        }
    }

    /**
     * PNG is lossless, so the quality argument of 0 does not change the stored bytes.
     */
    private byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // images are stored as PNG
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Encodes the bitmap to PNG bytes and inserts one images row linked to both the visit and the
     * patient. A visitid of 0 leaves the image reachable only through the patient query. Returns
     * false when insert reports -1.
     */
    public boolean saveimage(Bitmap picToSave, String imgCaption, String imgName, long visitid, long patientid, long imgdate, int imgtype) {

        byte[] input = getBitmapAsByteArray(picToSave);

        //Create a ContentValues object where column names are the keys,
        //and image data is the value.
        ContentValues values = new ContentValues();
        values.put("imgname", imgName);
        values.put("imgcaption", imgCaption);
        values.put("imgvisitid", visitid);
        values.put("imgpatientid", patientid);
        values.put("imgdata", input);
        values.put("imgdate", imgdate);

        //Get a writable database.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long retNum = db.insert("images", null, values);
        if(retNum!=-1) {
            return true;
        }else
            return false;
    }

    /**
     * Reads all userdata rows with no filter. The cursor is on the first row, or is null when the
     * table is empty, and the caller must close it.
     */
    public Cursor getUserData(  long type ) {

        Cursor cursor= null;
        String where = null;
        String[] whereArgs = null;
        SQLiteDatabase db= mDbHelper.getReadableDatabase();
        String[] allCols = {"username", "useremail", "useruid", "useractivedates",
                "userlastdate", "userlastdevice"};
        //return a cursor with the stored user data
        cursor = db.query("userdata", allCols, where, whereArgs, null, null, null);

        if(cursor.moveToFirst()){
            return cursor;
        }else{
            return null;
        }
    }

    /**
     * Inserts a user row. The _id argument is not put, so the database assigns the row id, and the
     * result is true unless insert reports -1.
     */
    public boolean createUser(long _id, String username, String useremail, String userUID,
                                long activedates,
                                long lastdate,
                                long lastdevice) {

            SQLiteDatabase dbw= mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("useremail", useremail);
            values.put("useruid", userUID);
            values.put("useractivedates", activedates);
            values.put("userlastdate", lastdate);
            values.put("userlastdevice", lastdevice);

            // Insert a new row for user in the database, returning the ID of that new row.
            long newRowId = dbw.insert("userdata", null, values);
            //check if user added succesfully
            if (newRowId == -1) {
                return false;
            } else {
                return true;
            }
    }

    // Always updates the user row with id 1
    public boolean setUserData(long _id, String username, String useremail, String userUID,
                            long activedates,
                            long lastdate,
                            long lastdevice) {

        SQLiteDatabase db= mDbHelper.getWritableDatabase();
        String where = "_id" + "=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = String.valueOf(1L);

        //only given values are updated
        ContentValues values= new ContentValues();
        // Strings are written only when non-null and the long fields only when nonzero, so 0
        // cannot be stored through this method. For example, passing only lastdate changes
        // userlastdate plus the two fixed fields below.
        if(username!=null){
            values.put("username", username);
        }if(userUID!= null){
            values.put("useruid", userUID);
        }if(useremail!= null){
            values.put("useremail", useremail);
        }if(activedates!=0){
            values.put("useractivedates", activedates);
        }if(lastdate!=0){
            values.put("userlastdate", lastdate);
        }if(lastdevice!=0){
            values.put("userlastdevice", lastdevice);
        }
        // Every call also writes these fixed apkv and databasev values, so the value set is never
        // empty.
        values.put("apkv", 5);
        values.put("databasev", 1);

        long newRowId = db.update("userdata", values, where, whereArgs);

        //check success or failuire
        return newRowId != -1;
    }

    // Always updates the user row with id 1
    public boolean setUserSpecialty( long userID, int specialty, String specialtyName) {

        boolean newRowId;

        ContentValues values= new ContentValues();
        SQLiteDatabase db= mDbHelper.getWritableDatabase();
        String where = "_id" + "=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = String.valueOf(1L);

        values.put("userspecialtycode", specialty);
        values.put("userspecialtyname", specialtyName);

        // True unless update returns -1.
        newRowId = db.update("userdata", values, where, whereArgs)
                == -1 ? false : true;

        //check success or failuire
        return newRowId;
    }

    //Search patient database using a phone number only
    public Cursor getPatientCallerIDData( String args) {
        SQLiteDatabase db= mDbHelper.getReadableDatabase();
        String where = "mobile" +" LIKE ? OR "+
                "phone" +" LIKE ? OR "+
                "mobile2"+" LIKE ?" ;
        String[] allCols = {"_id", "firstname", "lastname"
                , "age", "gender", "occupation"
                , "lastdiagnosis", "lastvisitid"};
        // Spaces and plus signs are removed and a leading % is added, so any number ending in
        // these digits matches in any of the three phone columns. For example, "+20 100 123"
        // becomes "%20100123" and matches a stored "0020100123". Stored values are compared as
        // they are, so the digits must appear unbroken at the end.
        String value = "%"+args.replace(" ", "").replace("+", "");
        String[] whereArgs = {value, value, value};

        // The cursor is on the first match, or null is returned, and the caller closes it.
        Cursor cursor = db.query("patientprofiles", allCols, where, whereArgs, null, null, null);

        //return the matching profiles if any
        if(cursor.moveToFirst()){
            return cursor;
        }
        return null;
    }

    /**
     * Updates a patient's summary fields. lastdiagnosis is written only when non-empty, and
     * lastvisitid and lastvisitdate only for a nonzero visitID. notesfornextvisit is always
     * written, so an empty or null value replaces what was stored.
     */
    public boolean updatePatientLasts(long patientID, long visitID, long visitDate, String lastdiagnosis, String notesfornext) {
        SQLiteDatabase db= mDbHelper.getWritableDatabase();
        String where = "_id" + "=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = String.valueOf(patientID);

        ContentValues cvs= new ContentValues();
        if(!TextUtils.isEmpty(lastdiagnosis))
            cvs.put("lastdiagnosis", lastdiagnosis);
        if(visitID!=0){
            cvs.put("lastvisitid", visitID);
            cvs.put("lastvisitdate", visitDate);
        }
        cvs.put("notesfornextvisit", notesfornext);

        return db.update("patientprofiles", cvs, where, whereArgs) == -1 ? false : true;
    }
}
