package com.belvotro.MedRecords.containers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvotro.MedRecords.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The patient file's field list. It is VisitDataRecyclerAdapter with the patient's spinner (gender,
 * from array_gender_options) and date (birthdate) in place of the visit's type and date.
 */
public class FileDataRecyclerAdapter extends VisitDataRecyclerAdapter {

    long patientId;
    // The fields shown while extended mode is off; the switch shows the others too.
    static final List<String> IMPORTANT = Arrays.asList("firstname", "lastname", "gender", "age", "phone", "mobile");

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

    @Override
    public void onBindViewHolder(BlockViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        boolean shown = extended || IMPORTANT.contains(filedataitems.get(position).getColumnName());
        holder.itemView.setVisibility(shown ? View.VISIBLE : View.GONE);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                shown ? ViewGroup.LayoutParams.WRAP_CONTENT : 0));
    }
}
