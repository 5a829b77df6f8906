/*
 * Turns a mode, code, index, id and an optional data array into a JSON string for passing between
 * activities, and turns such a string back into fields. The three sending constructors set
 * sentCode and build messageToSend, and set isReadyToSend only if every put succeeds. The string
 * constructor fills the return fields and isReady. On receipt, the mode alone decides how the data
 * array is rebuilt: FILES and PROFILE give a Cursor with fixed column names, SAVE_PROFILE gives
 * ContentValues, and any other mode ignores the data.
 */
package com.belvotro.MedRecords.utilities;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * このクラスはActivity間の転送を行うデータクラスです。
 * 4つのコンストラクタがある：
 * 1) CursorもValueも付けないで送信する時
 * 2) Cursorを送信する時
 * 3) Valuesを送信する時の
 * 4) 受けた転送の時
 */
public class InterMessagesCoding {

    /**
     * Stays 0 until the receiving constructor decodes a data array into a Cursor (DATATYPE_CURSER)
     * or into ContentValues (DATATYPE_VALUES).
     */
    public  int dataType=0;
    public static int DATATYPE_CURSER=1;
    public static int DATATYPE_VALUES=2;
    public  int returnCode=0;
    public  int returnMode=0;
    public  int returnIndex=0;
    public  long returnId=0;
    /**
     * Set as soon as the four header fields parse and before the data is decoded, so it can be
     * true even when decoding the data then fails.
     */
    public  boolean isReady=false;
    public  int sentCode=0;
    public  boolean isReadyToSend=false;
    //SubActivity Messages Mode
    public static int PROFILE=2;
    /**
     * Of these modes, the receiving constructor decodes data only for FILES, PROFILE and
     * SAVE_PROFILE. With GET_FILES or GET_PROFILE, both data fields stay null.
     */
    public static int FILES=1;
    public static int GET_FILES=3;
    public static int GET_PROFILE=4;
    public static int SAVE_PROFILE=5;

    public String messageToSend;

    /**
     * The receiving constructor replaces this with an instance set up for the column list of the
     * mode.
     */
    CursorJSONUtil cursorJSONUtil=new CursorJSONUtil();

    public Cursor returndata_Cursor;
    public ContentValues returndata_Values;

    //空のコンストラクタ
    public InterMessagesCoding() {}

    /**
     * （送信用）1) CursorもValueも付けないで送信する時
     * @param mode: （必須）Message Mode
     * @param code: （必須）Message Code
     * @param index: （必須）Code Index
     * @param id: （必須）ID
     */
    public InterMessagesCoding(int mode, int code, int index, long id) {
        sentCode=code;
        JSONObject messageJSONObject=new JSONObject();
        try {
                messageJSONObject.put("mode",mode);
                messageJSONObject.put("code",code);
                messageJSONObject.put("index",index);
                messageJSONObject.put("id",id);
                // The receiver's optJSONArray check finds no array here, so it sets both data
                // fields to null.
                messageJSONObject.put("data",null);
                isReadyToSend=true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put threw, this string still holds the fields added before the failure, and
        // isReadyToSend stays false.
        messageToSend=messageJSONObject.toString();
    }

    /**
     * （送信用）2) Cursorを送信する時
     * @param mode: （必須）Message Mode
     * @param code: （必須）Message Code
     * @param index: （必須）Code Index
     * @param id: （必須）ID
     * @param data_Cursor: （必須）Cursor data
     */
    public InterMessagesCoding(int mode, int code, int index, long id, Cursor data_Cursor) {
        sentCode=code;
        JSONObject messageJSONObject=new JSONObject();
        try {
            messageJSONObject.put("mode",mode);
            messageJSONObject.put("code",code);
            messageJSONObject.put("index",index);
            messageJSONObject.put("id", id);
            messageJSONObject.put("data", cursorJSONUtil.getArrayFromCursor(data_Cursor));
            isReadyToSend=true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        messageToSend=messageJSONObject.toString();
    }

    /**
     * （送信用）3) Valuesを送信する時
     * @param mode: （必須）Message Mode
     * @param code: （必須）Message Code
     * @param index: （必須）Code Index
     * @param id: （必須）ID
     * @param dataArray: （必須）JSONArray of values
     */
    public InterMessagesCoding(int mode, int code, int index, long id, JSONArray dataArray) {
        sentCode=code;
        JSONObject messageJSONObject=new JSONObject();
        try {
            messageJSONObject.put("mode",mode);
            messageJSONObject.put("code",code);
            messageJSONObject.put("index",index);
            messageJSONObject.put("id",id);
            messageJSONObject.put("data",dataArray);
            isReadyToSend=true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        messageToSend=messageJSONObject.toString();
    }

    /**
     * （受け用）受け取ったメッセージのコードをする(JSONObject data)
     */
    public InterMessagesCoding(String JSONMessageString) {
        try {
            // Text that is not valid JSON, or that lacks mode, code, index or id, leaves isReady
            // false. Fields read before the failure keep their values.
            JSONObject messageJSONObject=new JSONObject(JSONMessageString);
            returnMode=messageJSONObject.getInt("mode");
            returnCode=messageJSONObject.getInt("code");
            returnIndex=messageJSONObject.getInt("index");
            returnId=messageJSONObject.getInt("id");
            messageJSONObject.optString("data");
            isReady=true;
            //メッセージに入ったデータをデコードします
            if (messageJSONObject.optJSONArray("data")!=null) {
                // Example: {"mode":1,"code":7,"index":0,"id":42,"data":[...]} has mode FILES, so
                // the array becomes a cursor with the columns _id, breed and name.
                if (returnMode==FILES) {
                    cursorJSONUtil=new CursorJSONUtil(new String[]{"_id", "breed", "name"});
                    dataType = DATATYPE_CURSER;
                } else if (returnMode==PROFILE) {
                    cursorJSONUtil=new CursorJSONUtil(new String[]{"_id", "name", "breed", "gender", "weight"});
                    dataType = DATATYPE_CURSER;
                } else if (returnMode==SAVE_PROFILE) {
                    cursorJSONUtil=new CursorJSONUtil();
                    dataType = DATATYPE_VALUES;
                }
                if (dataType == DATATYPE_CURSER) {
                    returndata_Cursor=cursorJSONUtil.getCursorFromArray(messageJSONObject.getJSONArray("data"));
                } else if (dataType == DATATYPE_VALUES) {
                    // Only the first object of the array is used. An empty array throws here,
                    // which leaves returndata_Values null.
                    returndata_Values=cursorJSONUtil.getValuesFromJSON(messageJSONObject.getJSONArray("data").getJSONObject(0));
                }
            } else {
                //そうでなければReturnCodeはデータへ行くところはない。コードだけを渡される
                returndata_Cursor=null;
                returndata_Values=null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isReady() {
        return isReady;
    }

    public long getReturnId() {
        return returnId;
    }

    public int getReturnMode() {
        return returnMode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public int getReturnIndex() {
        return returnIndex;
    }

    /**
     * Null unless a data array arrived with mode FILES or PROFILE.
     */
    public Cursor getReturndata_Cursor() {
        return returndata_Cursor;
    }

    public ContentValues getReturndata_Values() {
        return returndata_Values;
    }

    public int getSentCode() {
        return sentCode;
    }

    public boolean isReadyToSend() {
        return isReadyToSend;
    }

    public String getMessageToSend() {
        return messageToSend;
    }
}
