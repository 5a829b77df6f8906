package com.belvotro.MedRecords.containers;

import android.content.Context;

import com.belvotro.MedRecords.R;

import java.util.ArrayList;

/**
 * The patient file's field list. It is VisitDataRecyclerAdapter with the patient's spinner (gender,
 * from array_gender_options) and date (birthdate) in place of the visit's type and date.
 */
public class FileDataRecyclerAdapter extends VisitDataRecyclerAdapter {

    long patientId;

    /**
     * The field titles are the items' column names, in the items' order.
     */
    public FileDataRecyclerAdapter(Context context, ArrayList<DataSheetItem> data) {
        super(context, data);
        spinnerOptions = R.array.array_gender_options;
        spinnerColumn = "gender";
        dateColumn = "birthdate";
        ArrayList<String> columns = new ArrayList<>();
        for (DataSheetItem item : data) {
            columns.add(item.getColumnName());
        }
        setFieldtitles(columns);
    }

    public FileDataRecyclerAdapter(Context context, long patientId, ArrayList<DataSheetItem> data, ArrayList<String> fieldTitles) {
        this(context, data);
        this.patientId = patientId;
        setFieldtitles(fieldTitles);
    }
}
