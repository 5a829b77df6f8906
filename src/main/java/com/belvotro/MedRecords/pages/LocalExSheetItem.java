/*
 * Holds one field of an exam or patient sheet: its column name, title, display type, unit, and its
 * current value as text plus a spinner choice. The constructors turn the stored entry into the
 * content string that the adapter edits and that getValues reads back.
 */
package com.belvotro.MedRecords.pages;

import com.google.android.gms.common.util.Strings;

public class LocalExSheetItem {
    // field types
    public static final int NORMAL_TYPE = 1;
    public static final int NORMAL_Singleline_TYPE = 2;
    public static final int SPINNER_TYPE = 3;
    public static final int DATE_TYPE = 4;
    public static final int UNIT_TYPE = 5;
    public static final int TIME_TYPE = 6;

    // entry types
    public static final int STRING_ENTRY = 11;
    public static final int INTEGER_ENTRY = 12;

    /**
     * Column this field maps to; callers match it against cursor columns and ContentValues keys.
     */
    String columnName;
    boolean editable = true;
    String title = "";
    String content = "";
    String unit = "";
    String stringEntry = "" ;
    int integerEntry = 0 ;
    int type = NORMAL_TYPE;
    int choice = 0;
    int entryType = STRING_ENTRY;

    // spinner list
    Strings[] spinnerlist;

    // constructors
    public LocalExSheetItem(){}

    /**
     * Content comes from the entry type: STRING_ENTRY copies stringEntry, INTEGER_ENTRY turns an
     * integerEntry of 72 into "72", and any other entry type leaves content empty. For
     * SPINNER_TYPE, integerEntry also becomes the initial choice.
     */
    public LocalExSheetItem(String columnName, String title,int entryType, String stringEntry, int integerEntry, int type, String unit){
        this.columnName = columnName;
        this.entryType=entryType;
        this.integerEntry=integerEntry;
        this.stringEntry=stringEntry;
        this.type=type;
        this.unit=unit;
        this.title=title;
        spinnerlist=null;
        // extract entry   type
        if (entryType==STRING_ENTRY){
            content=stringEntry;
        }else if (entryType==INTEGER_ENTRY){
            content=String.valueOf(integerEntry);
        }
        // mark initial choice
        if(type==SPINNER_TYPE){
            choice=integerEntry;
        }
    }
    // constructor with a list
    public LocalExSheetItem(String columnName, String title,int entryType, String stringEntry, int integerEntry, int type, String unit, Strings [] spinnerlist){
        this.columnName = columnName;
        this.entryType=entryType;
        this.integerEntry=integerEntry;
        this.stringEntry=stringEntry;
        this.type=type;
        this.unit=unit;
        this.title=title;
        this.spinnerlist=spinnerlist;
        // extract entry   type
        if (entryType==STRING_ENTRY){
            content=stringEntry;
        }else if (entryType==INTEGER_ENTRY){
            content=String.valueOf(integerEntry);
        }
        // mark initial choice
        if(type==SPINNER_TYPE){
            choice=integerEntry;
        }

    }

    // encapsulation getters and setters
    public void setContent(String content) {
        // Leaves choice and the entries given to the constructor unchanged.
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getContent() {
        return content;
    }

    public String getUnit() {
        return unit;
    }

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public int getEntryType() {
        return entryType;
    }
}
