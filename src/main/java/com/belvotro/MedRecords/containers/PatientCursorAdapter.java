package com.belvotro.MedRecords.containers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.SettingsActivity;

/**
 * {@link PatientCursorAdapter} is an adapter for a list or grid view
 * that uses a {@link Cursor} of patient data as its data source. This adapter knows
 * how to create list items for each row of patient data in the {@link Cursor}.
 */
public class PatientCursorAdapter extends CursorAdapter {
    /**
     * Name order for the list rows. 1 shows first name then last name, and any other value shows
     * last name first. It is read once in the constructor, so a changed setting only affects
     * adapters created afterwards.
     */
    int namestyle = SettingsActivity.NAMESTYLE_FirstLast;

    /**
     * Constructs a new {@link PatientCursorAdapter}.
     *
     * @param context The context
     * @param c       The cursor from which to get the data.
     */
    public PatientCursorAdapter(Context context, Cursor c) {
        // Flags 0 means the adapter registers no content observer of its own. New data must come
        // in through a new or swapped cursor.
        super(context, c, 0 /* flags */);
        SharedPreferences sharedPref = context.getSharedPreferences(
                "savedsettings", Context.MODE_PRIVATE);
        // If the key is missing, the default of 1 gives first-name-first.
        namestyle = sharedPref.getInt("namestyle", SettingsActivity.NAMESTYLE_FirstLast);
    }

    /**
     * Makes a new blank list item view. No data is set (or bound) to the views yet.
     *
     * @param context The app context
     * @param cursor  The cursor from which to get the data. The cursor is already
     *                moved to the correct position.
     * @param parent  The parent to which the new view is attached to
     * @return the newly created list item view.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing the parent lets its layout params apply. attachToRoot is false because the list
        // attaches the row itself.
        return LayoutInflater.from(context).inflate(
                R.layout.catalog_list_item, parent, false);
    }

    /**
     * This method binds the patient data (in the current row pointed to by cursor) to the given
     * list item layout. For example, the name for the current patient can be set on the name
     * TextView in the list item layout.
     *
     * @param view    Existing view, returned earlier by newView() method
     * @param context app context
     * @param cursor  The cursor from which to get the data. The cursor is already moved to the
     *                correct row.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find individual views that we want to modify in the list item layout
        TextView nameTextView = view.findViewById(R.id.name);
        TextView summaryTextView = view.findViewById(R.id.summary);
        TextView ageTextView = view.findViewById(R.id.agetextview);
        ImageView patientrowImageView = view.findViewById(R.id.patientrowfileimg);
        TextView lastDiagnosisTextView = view.findViewById(R.id.lastdiagnosis);

        // Find the columns of patient attributes that we're interested in
        int nameColumnIndex = cursor.getColumnIndex("firstname");
        int lastNameColumnIndex = cursor.getColumnIndex("lastname");
        int ageColumnIndex = cursor.getColumnIndex("age");
        int occupationColumnIndex = cursor.getColumnIndex("occupation");
        int genderColumnIndex = cursor.getColumnIndex("gender");
        int note1ColumnIndex = cursor.getColumnIndex("notes");
        int note2ColumnIndex = cursor.getColumnIndex("notesfornextvisit");
        int lastDiagnosisColumnIndex = cursor.getColumnIndex("lastdiagnosis");

        // getColumnIndex returns -1 for a column the cursor lacks, so these reads require the
        // projection to include every one of these columns. Only lastdiagnosis is treated as
        // optional below.
        String patientName = cursor.getString(nameColumnIndex);
        String patientlastName = cursor.getString(lastNameColumnIndex);
        // getInt turns a NULL age into 0, so 0 stands for "no age" in the check further down.
        String patientAge = String.valueOf(cursor.getInt(ageColumnIndex));
        String patientOccupation = cursor.getString(occupationColumnIndex);
        String patientNote1 = cursor.getString(note1ColumnIndex);
        String patientNote2 = cursor.getString(note2ColumnIndex);
        int patientgenderInt = cursor.getInt(genderColumnIndex);

        // Update the TextViews with the attributes for the current patient
        if (namestyle == SettingsActivity.NAMESTYLE_FirstLast) {
            // For example, "Ann" and "Lee" show "Ann Lee" with style 1 and "Lee Ann" otherwise.
            nameTextView.setText(patientName + " " + patientlastName);
        } else {
            nameTextView.setText(patientlastName + " " + patientName);
        }
        // An empty or null notes value leaves just notesfornextvisit. Otherwise both are joined,
        // e.g. "Cough" and "Recheck" become "Cough. Recheck".
        String patientNotessummary = patientNote2;
        if (!TextUtils.isEmpty(patientNote1)) {
            patientNotessummary = patientNote1 + ". " + patientNote2;
        }
        summaryTextView.setText(patientNotessummary);

        // Age 0 hides the view but keeps its space. The text is cleared so a recycled row shows no
        // earlier age.
        if ("0".equals(patientAge)) {
            ageTextView.setVisibility(View.INVISIBLE);
            ageTextView.setText("");
        } else {
            // For example, age 34 shows "34" followed by the unit_years string.
            patientAge = patientAge + " " + context.getString(R.string.unit_years);
            ageTextView.setText(patientAge);
            ageTextView.setVisibility(View.VISIBLE);
        }

        // This column is optional. When the cursor has no such column, the view is removed from
        // the layout.
        if (lastDiagnosisColumnIndex >= 0) {
            String lastDiagnosis = cursor.getString(lastDiagnosisColumnIndex);
            if (!TextUtils.isEmpty(lastDiagnosis)) {
                lastDiagnosis = context.getString(R.string.lastdiagnosis) + ": " + lastDiagnosis;
                lastDiagnosisTextView.setText(lastDiagnosis);
                lastDiagnosisTextView.setVisibility(View.VISIBLE);
            } else {
                // A recycled row may still show an earlier patient's diagnosis.
                lastDiagnosisTextView.setVisibility(View.GONE);
            }
        } else {
            lastDiagnosisTextView.setVisibility(View.GONE);
        }

        // Gender 1 selects the male icon and 2 the female icon. Any other value clears the icon a
        // recycled row may still show.
        if (patientgenderInt == 1) {
            patientrowImageView.setImageResource(R.mipmap.ic_male_1);
        } else if (patientgenderInt == 2) {
            patientrowImageView.setImageResource(R.mipmap.ic_female_1);
        } else {
            patientrowImageView.setImageDrawable(null);
        }
    }
}
