package com.belvotro.MedRecords.containers;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.utilities.DateUtil;

/**
 * {@link TodayClinicCursorAdapter} is an adapter for a list or grid view
 * that uses a {@link Cursor} of visit data as its data source. This adapter knows
 * how to create list items for each row of visit data in the {@link Cursor}.
 */
public class TodayClinicCursorAdapter extends CursorAdapter {
    String filtertext = "";
    boolean isSinglePatient = false;
    DateUtil dateUtil = new DateUtil();
    int namestyle = 1;

    /**
     * visitstatusshown has one slot per entry of the visit status list.
     */
    String[] visitstatuslist = PatientContract.ClinicVisits.getVisitStatusList();
    int[] visitstatusshown = new int[visitstatuslist.length];

    /**
     * Constructs a new {@link TodayClinicCursorAdapter}.
     *
     * @param context The context
     * @param c       The cursor from which to get the data.
     */
    public TodayClinicCursorAdapter(Context context, Cursor c) {
        // Flags 0 registers no content observer. Fresh data comes through a new or swapped cursor.
        super(context, c, 0 /* flags */);
        // Every slot starts at -1 rather than Java's default 0.
        for (int i = 0; i < visitstatuslist.length; i++) {
            visitstatusshown[i] = -1;
        }
    }

    /**
     * Adds nothing to the base class; rows are created by newView and filled by bindView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return super.getView(position, convertView, parent);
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
        // Passing the parent lets its layout params apply; the list attaches the row itself.
        return LayoutInflater.from(context).inflate(
                R.layout.today_visits_list_item, parent, false);
    }

    /**
     * This method binds the visit data (in the current row pointed to by cursor) to the given
     * list item layout. For example, the name of the patient of the current visit can be set
     * on the patient name TextView in the list item layout.
     *
     * @param view    Existing view, returned earlier by newView() method
     * @param context app context
     * @param cursor  The cursor from which to get the data. The cursor is already moved to the
     *                correct row.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find individual views that we want to modify in the list item layout
        TextView notesTextView = view.findViewById(R.id.visitnotes);
        TextView typeTextView = view.findViewById(R.id.visittype);
        TextView patientTextView = view.findViewById(R.id.visitpatientname);
        TextView visitStatusTextView = view.findViewById(R.id.visitstatus);
        TextView statusgroupTitleTextView = view.findViewById(R.id.statusgrouptitle);
        TextView qNumberTextView = view.findViewById(R.id.visitqnumber);
        TextView visittimeText = view.findViewById(R.id.visittime);

        // Find the columns of visit attributes that we're interested in
        int patientNameColumIndex = cursor.getColumnIndex("patientname");
        int visitTypeColumnIndex = cursor.getColumnIndex("visittype");
        int visitStatusColumnIndex = cursor.getColumnIndex("status");
        int qNumberColumnIndex = cursor.getColumnIndex("qnumber");
        int visittimeIndex = cursor.getColumnIndex("visittime");

        String patientName = cursor.getString(patientNameColumIndex);
        int visitTypeInt = cursor.getInt(visitTypeColumnIndex);
        int visitStatusInt = cursor.getInt(visitStatusColumnIndex);

        // Update the TextViews with the attributes for the current visit
        patientTextView.setText(patientName);

        // update type Textview
        String visitTypeStr = PatientContract.ClinicVisits.getVisitType(visitTypeInt);
        // The type name must match a string resource, since getIdentifier returns 0 for an unknown
        // name and getString(0) throws.
        int visitTypeTextID = context.getResources().getIdentifier(visitTypeStr, "string", context.getPackageName());
        visitTypeStr = context.getResources().getString(visitTypeTextID);
        typeTextView.setText(visitTypeStr);

        // set visit status
        String visitStatusTxt = PatientContract.ClinicVisits.getVisitStatus(visitStatusInt);
        // The status is shown exactly as stored; past visits are not relabelled here. The same
        // string-resource rule applies.
        int visitTextID = context.getResources().getIdentifier(visitStatusTxt, "string", context.getPackageName());
        visitStatusTxt = context.getResources().getString(visitTextID);
        visitStatusTextView.setText(visitStatusTxt);

        // set q number
        if (cursor.getString(qNumberColumnIndex) != "" && !TextUtils.isEmpty(cursor.getString(qNumberColumnIndex))) {
            // A null or empty qnumber shows "0". Otherwise the value is read as an int, e.g. "7"
            // shows "7".
            qNumberTextView.setText(String.valueOf(cursor.getInt(qNumberColumnIndex)));
        } else {
            qNumberTextView.setText("0");
        }

        // set time
        long visitTime = cursor.getLong(visittimeIndex);
        // The cast keeps only the low 32 bits, so the stored time must fit in an int.
        String visittimetxt = DateUtil.getTimeInText((int) visitTime);
        visittimeText.setText(visittimetxt);
    }

    /**
     * set text to filter the adapter
     *
     * @param filtertext text to filter by
     */
    public void setfiltertext(String filtertext) {
        this.filtertext = filtertext;
    }
}
