/*
 * One row of an editable data sheet: the database column it maps to, a title, a unit, the raw
 * entry and a display string. The full constructor derives content from the entry, formatting
 * numbers by column, and seeds the spinner choice. Later setters each change one field alone, so
 * content is not refreshed when the entry changes.
 */
package com.belvotro.MedRecords.containers;

public class DataSheetItem  {

    boolean editable=true;
    String columnName;
    String title="";
    String content="";
    String unit="";
    String stringEntry="";
    /**
     * Holds numeric entries as a double despite its name; getIntegerEntry truncates it toward zero
     * and getDoubleEntry returns it whole.
     */
    double integerEntry=0;
    long extralong1=0;
    long extralong2=0;
    int type=1;
    int choice=0;
    /**
     * Selects how the constructor fills content: STRING_ENTRY copies stringEntry, INTEGER_ENTRY
     * formats integerEntry, and any other value leaves content empty.
     */
    int entryType = STRING_ENTRY;

    public static final int NORMAL_TYPE = 1;
    public static final int NORMAL_Singleline_TYPE = 2;
    public static final int SPINNER_TYPE = 3;
    public static final int DATE_TYPE= 4;
    public static final int UNIT_TYPE = 5;
    public static final int TIME_TYPE = 6;
    public static final int STRING_ENTRY = 11;
    public static final int INTEGER_ENTRY = 12;

    public DataSheetItem() {
    }

    public DataSheetItem(String columnName, String title, int entryType,String stringEntry, double integerEntry, int type, String unit) {
        this.columnName = columnName;
        this.entryType = entryType;
        this.integerEntry = integerEntry;
        this.stringEntry = stringEntry;
        this.type = type;
        this.unit = unit;
        this.title = title;
        if(entryType==STRING_ENTRY){content=stringEntry;}
        else if(entryType==INTEGER_ENTRY){
            // weight and height keep their decimals
            if(!"weight".equals(columnName)&&!"height".equals(columnName)){
                // For other columns the cast drops the fraction, e.g. 72.6 becomes "72"; weight
                // and height go through String.valueOf(double), so 72.6 stays "72.6" and 70 shows
                // as "70.0".
                content=String.valueOf((int)integerEntry);
            }
            else {
                content=String.valueOf(integerEntry);
            }
        }

        // A spinner row stores its selected index in the same numeric entry, so an entry of 2.0
        // gives choice 2.
        if(type==SPINNER_TYPE){
            choice=(int)integerEntry;
        }
    }


    public long getExtralong1() {
        return extralong1;
    }

    public void setExtralong1(long extralong1) {
        this.extralong1 = extralong1;
    }

    public long getExtralong2() {
        return extralong2;
    }

    public void setExtralong2(long extralong2) {
        this.extralong2 = extralong2;
    }

    public void setContent(String content) {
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
    public int getIntegerEntry() {
        return (int)integerEntry;
    }

    public double getDoubleEntry() {
        return integerEntry;
    }

    public void setIntegerEntry(int integerEntry) {
        this.integerEntry = integerEntry;
    }

    public void setDoubleEntry(double integerEntry) {
        this.integerEntry = integerEntry;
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
