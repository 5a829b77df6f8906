/*
 * Converts Android Cursors and ContentValues to JSON text and back. Three shapes are used: a bare
 * array of row objects, a {"columns","data"} wrapper for one cursor or one ContentValues, and a
 * {"main":[wrappers]} list for several cursors. Decoding builds MatrixCursors whose cells are
 * Strings or null. Their columns come either from the JSON or from the columnNames field, which
 * the constructors set and convertStringtoCursor replaces, so that call changes what later
 * getCursorFromString and one-argument getCursorFromArray calls produce. Reading methods move the
 * given cursor to its first row and leave it after the last.
 */
package com.belvotro.MedRecords.utilities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CursorJSONUtil {

    /**
     * Columns, in order, of the cursors built by getCursorFromString and one-argument
     * getCursorFromArray; JSON keys outside this list are dropped, and absent keys give null
     * cells.
     */
    String[] columnNames;
    public CursorJSONUtil(){
        columnNames = new String[]{
                "_id",
                "breed",
                "name"
        };
    }

    public CursorJSONUtil(String[] names){
        columnNames = names;

    }

    /**
     * Encodes each row as an object keyed by column name, with every value read as text, e.g. a
     * row with _id 1 gives [{"_id":"1"}]. An empty cursor yields "[]". When two columns share a
     * name, the later column's value wins because put replaces the key.
     */
    public String getStringFromCursor(Cursor cursor){
        JSONArray resultSet    = new JSONArray();
        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for( int i=0 ;  i< totalColumn ; i++ )
            {
                if( cursor.getColumnName(i) != null )
                {
                    // A column whose read throws is left out of this row, and the walk carries on
                    // with the next column.
                    try
                    {
                        if( cursor.getString(i) != null )
                        {
                            Log.d("TAG_NAME", cursor.getString(i) );
                            rowObject.put(cursor.getColumnName(i) , cursor.getString(i) );
                        }
                        else
                        {
                            // A null cell becomes an empty string here, so null and "" cannot be
                            // told apart after a round trip.
                            rowObject.put( cursor.getColumnName(i) ,  "" );
                        }
                    }
                    catch( Exception e )
                    {
                        Log.d("TAG_NAME", e.getMessage()  );
                    }
                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }
        return resultSet.toString();
    }

    /**
     * Decodes a bare row array against columnNames. Text that is not a JSON array is reported and
     * gives an empty cursor that still has the columns.
     */
    public Cursor getCursorFromString(String data){
        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String[] values = new String[columnNames.length];
        MatrixCursor matrixCursor= new MatrixCursor(columnNames);
        if (jsonArray != null) {
            for (int i=0;i<jsonArray.length();i++){
                try {
                    JSONObject jsonObject= jsonArray.getJSONObject(i);
                    values= new String[columnNames.length];
                    for (int j=0; j<columnNames.length; j++){
                        // optString also returns numbers and booleans as text, so every cursor
                        // cell is a String; a missing key gives null. An element that is not an
                        // object adds no row.
                        values[j]= jsonObject.optString(columnNames[j], null);

                    }
                    matrixCursor.addRow(values);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return matrixCursor;
    }

    /**
     * Same row reading as getStringFromCursor but returns the array, and a null value stays a JSON
     * null. Column errors are dropped without logging.
     */
    public JSONArray getArrayFromCursor(Cursor cursor){
        JSONArray resultSet    = new JSONArray();
        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for( int i=0 ;  i< totalColumn ; i++ )
            {
                if( cursor.getColumnName(i) != null )
                {
                    try
                    {
                        if( cursor.getString(i) != null )
                        {
                            rowObject.put(cursor.getColumnName(i) , cursor.getString(i) );
                        }
                        else
                        {
                            rowObject.put( cursor.getColumnName(i) ,  JSONObject.NULL );
                        }
                    }
                    catch( Exception e )
                    {
                    }
                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }
        return resultSet;
    }
    /**
     * Same decoding as getCursorFromString, but from a parsed array. Because addRow sits outside
     * the try, an element that is not an object still adds a row: it holds the previous row's
     * values, or all nulls when it is the first.
     */
    public Cursor getCursorFromArray(JSONArray jsonArray){


        String[] values = new String[columnNames.length];
        MatrixCursor matrixCursor= new MatrixCursor(columnNames);
        if (jsonArray != null) {
            for (int i=0;i<jsonArray.length();i++){
                try {
                    JSONObject jsonObject= jsonArray.getJSONObject(i);
                    values= new String[columnNames.length];
                    for (int j=0; j<columnNames.length; j++){
                        // isNull is true both for a missing key and for JSON null, and both give a
                        // null cell; any other value is turned to text by getString, so 5 becomes
                        // "5".
                        values[j]= jsonObject.isNull(columnNames[j]) ? null : jsonObject.getString(columnNames[j]);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                matrixCursor.addRow(values);
            }
        }
        return matrixCursor;
    }

    /**
     * Same as the one-argument form, but with the columns passed in, so columnNames is neither
     * read nor changed.
     */
    public Cursor getCursorFromArray(String[] columns, JSONArray jsonArray){


        String[] values = new String[columns.length];
        MatrixCursor matrixCursor= new MatrixCursor(columns);
        if (jsonArray != null) {
            for (int i=0;i<jsonArray.length();i++){
                try {
                    JSONObject jsonObject= jsonArray.getJSONObject(i);
                    values= new String[columns.length];
                    for (int j=0; j<columns.length; j++){
                        values[j]= jsonObject.isNull(columns[j]) ? null : jsonObject.getString(columns[j]);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                matrixCursor.addRow(values);
            }
        }
        return matrixCursor;
    }


    /**
     * Copies four fixed keys. The first missing or unconvertible key stops the copy, and the keys
     * already put are kept. getInt coerces, so 12.7 and "12" both give 12.
     */
    public ContentValues getValuesFromJSON(JSONObject jsonObject){
        ContentValues contentValues= new ContentValues();
        try {
            contentValues.put("name", jsonObject.getString("name"));
            contentValues.put("breed", jsonObject.getString("breed"));
            contentValues.put("gender", jsonObject.getInt("gender"));
            contentValues.put("weight", jsonObject.getInt("weight"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentValues;

    }

    /**
     * Output is {"columns":[keys],"data":{key:value}}. String, Integer, Long, Double, Float and
     * Boolean values and nulls go into data. Other types are still listed in columns.
     */
    public String convertValuestoString(ContentValues contentValues) {
        ArrayList<String> keys= new ArrayList<>();
        keys.addAll(contentValues.keySet());
        JSONObject dataobject= new JSONObject();
        for (String key: keys){
            // Each branch keeps the Java type so that convertStringtoValues can read the JSON
            // number or boolean back as such, e.g. put("age",3) gives
            // {"columns":["age"],"data":{"age":3}}.
            if (contentValues.get(key) instanceof String) {
                try {
                    dataobject.put(key, contentValues.getAsString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (contentValues.get(key) instanceof Integer) {
                try {
                    dataobject.put(key, contentValues.getAsInteger(key));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (contentValues.get(key) instanceof Long) {
                try {
                    dataobject.put(key, contentValues.getAsLong(key));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (contentValues.get(key) instanceof Double) {
                try {
                    dataobject.put(key, contentValues.getAsDouble(key));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (contentValues.get(key) instanceof Float || contentValues.get(key) instanceof Boolean || contentValues.get(key) == null) {
                try {
                    // A Java null would remove the key from data, so JSONObject.NULL is stored to
                    // keep it as an explicit null.
                    dataobject.put(key, contentValues.get(key) == null ? JSONObject.NULL : contentValues.get(key));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
        JSONObject bothobjects= new JSONObject();
        // Columns follow the keySet's iteration order, the same order the data loop used.
        JSONArray columnnamesarray=new JSONArray(keys);

            try {
                bothobjects.put("columns",columnnamesarray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        try {
            bothobjects.put("data",dataobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bothobjects.toString();
    }

    /**
     * Wraps the column names and the getArrayFromCursor rows, e.g.
     * {"columns":["_id"],"data":[{"_id":"1"}]}. Values are text, so numbers come back as strings
     * after decoding.
     */
    public String convertCursortoString(Cursor cursor) {
        JSONObject bothobjects= new JSONObject();
        JSONArray columnnamesarray=new JSONArray(Arrays.asList(cursor.getColumnNames()));

        try {
            bothobjects.put("columns",columnnamesarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            bothobjects.put("data",getArrayFromCursor(cursor));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bothobjects.toString();
    }

    /**
     * Reverses convertCursortoString. Returns null when the text is not JSON, or when it lacks
     * "columns" or "data" as arrays; a column name that cannot be read is skipped.
     */
    public Cursor convertStringtoCursor(String string){
        try {
            JSONObject bothobjects= new JSONObject(string);
            JSONArray columnnamesarray=bothobjects.getJSONArray("columns");
            ArrayList<String> columns= new ArrayList<>();
            for (int i = 0; i<columnnamesarray.length();i++){
                try {
                    columns.add(columnnamesarray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This must be set before getCursorFromArray runs, because that call reads
            // columnNames; the new columns also stay in place for later calls on this object.
            this.columnNames= columns.toArray(new String[columns.size()]);


            JSONArray dataobject=bothobjects.getJSONArray("data");

            return getCursorFromArray(dataobject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }



    }

    /**
     * Reverses convertValuestoString. It never returns null: bad JSON or a missing part gives an
     * empty result.
     */
    public ContentValues convertStringtoValues(String databsstring ){
      ContentValues contentValues= new ContentValues();
        try {
            JSONObject bothobjects= new JSONObject(databsstring);
            JSONArray columnnamesarray=bothobjects.getJSONArray("columns");
            ArrayList<String> columns= new ArrayList<>();
            for (int i = 0; i<columnnamesarray.length();i++){
                try {
                    columns.add(columnnamesarray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject dataobject=bothobjects.getJSONObject("data");


            for (String column:columns){
                // A JSON null comes back as a null value. A column listed but absent from data is
                // skipped.
                if (dataobject.opt(column) == JSONObject.NULL){
                    contentValues.putNull(column);
                }
                else if (dataobject.opt(column) instanceof Boolean){
                    contentValues.put(column,dataobject.getBoolean(column));
                }
                else if (dataobject.opt(column) instanceof Integer){
                    contentValues.put(column,dataobject.getInt(column));
                }
                else if (dataobject.opt(column) instanceof Long){
                    contentValues.put(column,dataobject.getLong(column));
                }
                else if (dataobject.opt(column) instanceof Double){
                    contentValues.put(column,dataobject.getDouble(column));
                }
                else if (dataobject.opt(column) instanceof String){
                    contentValues.put(column,String.valueOf(dataobject.get(column)));
                }
            }



            return contentValues;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Encodes each cursor the way convertCursortoString does and collects them under "main". A
     * null list gives null, and an empty list gives {"main":[]}. Every cursor is left after its
     * last row.
     */
    public String convertCursorstoString(ArrayList<Cursor> cursors) {
        JSONArray mainarray= new JSONArray();
        JSONObject mainobject= new JSONObject();


        if (cursors ==null){
            return null;
        }
        if (cursors.size()>0) {
            for (Cursor cursor : cursors) {
                JSONObject bothobjects= new JSONObject();
                JSONArray columnnamesarray=new JSONArray(Arrays.asList(cursor.getColumnNames()));

                try {
                    bothobjects.put("columns",columnnamesarray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    bothobjects.put("data",getArrayFromCursor(cursor));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mainarray.put(bothobjects);

            }

        }

        try {
            mainobject.put("main",mainarray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mainobject.toString();
    }

    /**
     * Reverses convertCursorstoString using each entry's own columns, so columnNames is not
     * changed. Null or empty text gives null, and bad top-level JSON gives an empty list. When
     * parsing fails partway, the cursors already built are returned.
     */
    public ArrayList<Cursor>convertStringtoCursors(String databsstring ){
        if (databsstring==null){
            return null;
        }

        if(TextUtils.isEmpty(databsstring)){
            return null;
        }

        ArrayList<Cursor> cursors= new ArrayList<>();

        try {
            JSONObject mainobject= new JSONObject(databsstring);
            JSONArray mainarray=mainobject.getJSONArray("main");

            for (int i=0;i<mainarray.length();i++) {
            JSONObject bothobjects= mainarray.getJSONObject(i);

            JSONArray columnnamesarray=bothobjects.getJSONArray("columns");

            ArrayList<String> columns= new ArrayList<>();
            for (int j = 0; j<columnnamesarray.length();j++){
                columns.add(columnnamesarray.getString(j));
            }
            JSONArray dataobject=bothobjects.getJSONArray("data");
            cursors.add(getCursorFromArray(columns.toArray(new String[columns.size()]),dataobject));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cursors;
    }


    /**
     * Builds a one-row cursor with one column per key, in keySet order. getAsString turns numbers
     * and booleans to text and keeps null, e.g. {age=3} gives a column age holding "3".
     */
    public Cursor convertValuestoCursor(ContentValues contentValues) {

        ArrayList<String> keys= new ArrayList<>();
        keys.addAll(contentValues.keySet());
        String[] columns=keys.toArray(new String[keys.size()]);
        String[] values = new String[keys.size()];
        MatrixCursor matrixCursor= new MatrixCursor(columns);

            for (int i=0;i<keys.size();i++){
              values[i]=contentValues.getAsString(columns[i]);

            }

            matrixCursor.addRow(values);
        return matrixCursor;
    }
}
