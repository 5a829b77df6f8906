/*
 * Supplies a fixed ophthalmology examination sheet: an ordered array of column keys and, built
 * from it, one LocalExSheetItem per key. The integer constants name input and entry types for
 * sheet items; every item built here uses the string-entry type.
 */
package com.belvotro.MedRecords.data;

import com.belvotro.MedRecords.pages.LocalExSheetItem;

import java.util.ArrayList;

public class ExtraLocalExSheets {
    public static final int NORMAL_TYPE = 1;
    public static final int NORMAL_Singleline_TYPE = 2;
    public static final int SPINNER_TYPE = 3;
    public static final int DATE_TYPE = 4;
    public static final int UNIT_TYPE = 5;
    public static final int TIME_TYPE = 6;
    public static final int STRING_ENTRY = 11;
    public static final int INTEGER_ENTRY = 12;
    public static final int DOUBLE_ENTRY = 13;

    public static String[] getOphthalmologySheetColumns() {
        String[] newcolumns = {"va","bcva","rapd","orbit","lids","conj", "cornea","ac","iris","lens","vitreous","fundus","retina"};

        return newcolumns;
    }

    /**
     * Items follow the column array order, with each key used as both of the first two arguments.
     * va and bcva share one branch through stacked case labels. They differ from the rest only by
     * the default text "1.0" and by 2 in place of 1 in the sixth argument.
     */
    public static ArrayList<LocalExSheetItem> getOphthalmologyLocalExSheetItems(){
        ArrayList<LocalExSheetItem> localExSheetItems = new ArrayList<>();
        String[] columns = ExtraLocalExSheets.getOphthalmologySheetColumns();

        for(String column : columns){
            switch (column){
                case "va":
                    case "bcva":
                        localExSheetItems.add(
                                new LocalExSheetItem(column, column,ExtraLocalExSheets.STRING_ENTRY,"1.0",
                                        0, 2,"", null));
                        break;
                    default:
                        localExSheetItems.add(
                                new LocalExSheetItem(column, column,ExtraLocalExSheets.STRING_ENTRY,"",
                                        0, 1,"", null));
            }
        }

        return localExSheetItems;
    }

}
