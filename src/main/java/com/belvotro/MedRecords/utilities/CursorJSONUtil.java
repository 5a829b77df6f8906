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

/**
 * Converts between cursors, ContentValues and JSON text. Without arguments the column list is _id,
 * breed, name.
 */
public class CursorJSONUtil {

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
     * Every column is read as a string and a null value becomes "". Rows come out in cursor order,
     * and the cursor is left after the last row.
     */
    public String getStringFromCursor(Cursor animalscursor){
        String result = null;
        JSONArray resultSet    = new JSONArray();
        JSONObject returnObj    = new JSONObject();
        // On an empty cursor moveToFirst leaves it after last, so the result is "[]".
        animalscursor.moveToFirst();

        while (animalscursor.isAfterLast() == false) {
            int totalColumn = animalscursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for( int i=0 ;  i< totalColumn ; i++ )
            {
                if( animalscursor.getColumnName(i) != null )
                {
                    try
                    {
                        if( animalscursor.getString(i) != null )
                        {
                            Log.d("TAG_NAME", animalscursor.getString(i) );
                            rowObject.put(animalscursor.getColumnName(i) , animalscursor.getString(i) );
                        }
                        else
                        {
                            rowObject.put( animalscursor.getColumnName(i) ,  "" );
                        }
                    }
                    catch( Exception e )
                    {
                        // A failing column is logged and left out of that row. The rest of the row
                        // is kept.
                        Log.d("TAG_NAME", e.getMessage()  );
                    }
                }
            }
            resultSet.put(rowObject);
            animalscursor.moveToNext();
        }
        result = resultSet.toString();
        return result;
    }

    /**
     * Expects a JSON array of objects keyed by columnNames. Text that does not parse gives an
     * empty cursor with those columns.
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
    public JSONArray getArrayFromCursor(Cursor animalscursor){
        JSONArray resultSet    = new JSONArray();
        JSONObject returnObj    = new JSONObject();
        animalscursor.moveToFirst();

        while (animalscursor.isAfterLast() == false) {
            int totalColumn = animalscursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for( int i=0 ;  i< totalColumn ; i++ )
            {
                if( animalscursor.getColumnName(i) != null )
                {
                    try
                    {
                        if( animalscursor.getString(i) != null )
                        {
                            rowObject.put(animalscursor.getColumnName(i) , animalscursor.getString(i) );
                        }
                        else
                        {
                            rowObject.put( animalscursor.getColumnName(i) ,  JSONObject.NULL );
                        }
                    }
                    catch( Exception e )
                    {
                    }
                }
            }
            resultSet.put(rowObject);
            animalscursor.moveToNext();
        }
        return resultSet;
    }
    public Cursor getCursorFromArray(JSONArray jsonArray){


        String[] values = new String[columnNames.length];
        MatrixCursor matrixCursor= new MatrixCursor(columnNames);
        if (jsonArray != null) {
            for (int i=0;i<jsonArray.length();i++){
                try {
                    JSONObject jsonObject= jsonArray.getJSONObject(i);
                    values= new String[columnNames.length];
                    for (int j=0; j<columnNames.length; j++){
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
     * Uses the given columns instead of the columnNames field, so the field is neither read nor
     * changed.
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
     * Reads exactly four keys. gender and weight are stored as ints. A missing or wrong-typed key
     * stops the puts after it, so the later keys are absent.
     */
    public ContentValues getValuesFromJSON(JSONObject jsonObject){
        ContentValues contentValues= new ContentValues();
        String[] columnNames= new String[]{
                "name",
                "breed",
                "gender",
                "weight",

        };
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
        ArrayList<String> columnNames1= new ArrayList<>();
        columnNames1.addAll(contentValues.keySet());
        JSONObject dataobject= new JSONObject();
        for (String columnName1: columnNames1){
            if (contentValues.get(columnName1) instanceof String) {
                try {
                    dataobject.put(columnName1, contentValues.getAsString(columnName1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (contentValues.get(columnName1) instanceof Integer) {
                try {
                    dataobject.put(columnName1, contentValues.getAsInteger(columnName1));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (contentValues.get(columnName1) instanceof Long) {
                try {
                    dataobject.put(columnName1, contentValues.getAsLong(columnName1));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (contentValues.get(columnName1) instanceof Double) {
                try {
                    dataobject.put(columnName1, contentValues.getAsDouble(columnName1));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (contentValues.get(columnName1) instanceof Float || contentValues.get(columnName1) instanceof Boolean || contentValues.get(columnName1) == null) {
                try {
                    dataobject.put(columnName1, contentValues.get(columnName1) == null ? JSONObject.NULL : contentValues.get(columnName1));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
        JSONObject bothobjects= new JSONObject();
        JSONArray columnnamesarray=new JSONArray(columnNames1);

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
     * Here data is an array of row objects, not one object. convertStringtoCursor reads this
     * shape, and convertStringtoValues does not.
     */
    public String convertCursortoString(Cursor cursor) {
        JSONObject bothobjects= new JSONObject();
        // Column names come from the cursor, so the output lists them even when the cursor has no
        // rows.
        JSONArray columnnamesarray=new JSONArray(Arrays.asList(cursor.getColumnNames()));

        try {
            bothobjects.put("columns",columnnamesarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Reads the cursor from its first row to its end.
            bothobjects.put("data",getArrayFromCursor(cursor));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bothobjects.toString();
    }

    /**
     * Returns null when the text is not an object with "columns" and "data" arrays.
     */
    public Cursor convertStringtoCursor(String string){
       Cursor cursor;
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
            // Must come before getCursorFromArray(dataobject), which builds the cursor from this
            // field. It also changes the columns used by later getCursorFromString calls on this
            // instance.
            this.columnNames= columns.toArray(new String[columns.size()]);


            JSONArray dataobject=bothobjects.getJSONArray("data");

            cursor=getCursorFromArray(dataobject);
            return cursor;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }



    }

    /**
     * Reads the shape made by convertValuestoString. Each value's JSON type picks the
     * ContentValues type, so a whole number comes back as an Integer or a Long depending on its
     * size.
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
        // On a parse error the values collected so far are returned, so the result may be empty or
        // partial.
        return contentValues;
    }

    /**
     * Output is {"main":[{"columns":[...],"data":[rows]}, ...]}, one entry per cursor in list
     * order. A null list gives null. An empty list gives {"main":[]}.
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
     * Null or empty text gives null rather than an empty list.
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
                Cursor cursor;
                JSONObject finobject= new JSONObject();

            JSONObject bothobjects= mainarray.getJSONObject(i);

            JSONArray columnnamesarray=bothobjects.getJSONArray("columns");

            ArrayList<String> columns= new ArrayList<>();
            for (int j = 0; j<columnnamesarray.length();j++){
                columns.add(columnnamesarray.getString(j));
            }
            JSONArray dataobject=bothobjects.getJSONArray("data");
            // Each cursor gets its own column list, so the cursors may have different columns.
            cursor=getCursorFromArray(columns.toArray(new String[columns.size()]),dataobject);

            cursors.add(cursor);
            }

        } catch (JSONException e) {
            // Cursors built before the error stay in the returned list.
            e.printStackTrace();
        }
        return cursors;
    }


    /**
     * Builds a one-row cursor with one column per key. All values are turned into strings. Empty
     * ContentValues give a row with no columns.
     */
    public Cursor convertValuestoCursor(ContentValues contentValues) {

        ArrayList<String> columnNames1= new ArrayList<>();
        columnNames1.addAll(contentValues.keySet());
        String[] columns=columnNames1.toArray(new String[columnNames1.size()]);
        String[] values = new String[columnNames1.size()];
        MatrixCursor matrixCursor= new MatrixCursor(columns);

            for (int i=0;i<columnNames1.size();i++){
              values[i]=contentValues.getAsString(columns[i]);

            }

            matrixCursor.addRow(values);
        return matrixCursor;
    }
}
