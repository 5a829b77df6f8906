package com.belvotro.MedRecords.containers;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.utilities.CalendarExtras;
import com.belvotro.MedRecords.utilities.DateUtil;

/**
 * {@link PatientVisitsCursorAdapter} is an adapter for a list or grid view
 * that uses a {@link Cursor} of visit data as its data source. This adapter knows
 * how to create list items for each row of visit data in the {@link Cursor}.
 */
public class PatientVisitsCursorAdapter extends CursorAdapter {
    /**
     * Rows whose patient name lacks this text are hidden in bindView. The initial "" turns
     * filtering off.
     */
    String filtertext = "";
    boolean isSinglePatient = false;
    /**
     * This is replaced in the constructor by a DateUtil built with the context.
     */
    DateUtil dateUtil = new DateUtil();

    /**
     * Constructs a new {@link PatientVisitsCursorAdapter}.
     *
     * @param context The context
     * @param c       The cursor from which to get the data.
     */
    public PatientVisitsCursorAdapter(Context context, Cursor c) {
        // Flags 0 registers no content observer. Fresh data comes through a new or swapped cursor.
        super(context, c, 0 /* flags */);
        dateUtil = new DateUtil(context);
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
        return LayoutInflater.from(context).inflate(
                R.layout.visits_list_item, parent, false);
    }

    /**
     * This method binds the visit data (in the current row pointed to by cursor) to the given
     * list item layout. For example, the name of the patient of the current visit can be set
     * on the patient TextView in the list item layout.
     *
     * @param view    Existing view, returned earlier by newView() method
     * @param context app context
     * @param cursor  The cursor from which to get the data. The cursor is already moved to the
     *                correct row.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find individual views that we want to modify in the list item layout
        TextView dateTextView = view.findViewById(R.id.visitdate);
        TextView typeTextView = view.findViewById(R.id.visittype);
        TextView patientTextView = view.findViewById(R.id.visitpatient);
        TextView visitStatusTextView = view.findViewById(R.id.visitstatus);

        // Find the columns of visit attributes that we're interested in
        int patientNameColumIndex = cursor.getColumnIndex("patientname");
        int visitTypeColumnIndex = cursor.getColumnIndex("visittype");
        // Stored in the same visible-time millisecond form that CalendarExtras produces, so it
        // compares directly with today's value.
        int visitDateColumnIndex = cursor.getColumnIndex("visitdatemillis");
        int visitStatusColumnIndex = cursor.getColumnIndex("status");

        String patientName = cursor.getString(patientNameColumIndex);
        int visitTypeInt = cursor.getInt(visitTypeColumnIndex);
        long visitDateMillis = cursor.getLong(visitDateColumnIndex);
        int visitStatusInt = cursor.getInt(visitStatusColumnIndex);

        // Built on every bind, so rows bound after the date changes use the new day.
        CalendarExtras todaycal = CalendarExtras.createTodayCal();
        long todayTimeinDatabaseTimeFormat = todaycal.getVisibleTimeInMillis();
        // show past visits that are not done (status 4) as expired (status 5)
        if (visitStatusInt != PatientContract.ClinicVisits.VISIT_STATUS_CLOSED) {
            long patientdatevisible = cursor.getLong(cursor.getColumnIndex("visitdatemillis"));
            if (todayTimeinDatabaseTimeFormat > patientdatevisible) {
                visitStatusInt = PatientContract.ClinicVisits.VISIT_STATUS_MISSED;
            }
        }

        // Set visit status
        String visitStatusTxt = PatientContract.ClinicVisits.getVisitStatus(visitStatusInt);
        // getVisitStatus yields a string resource name that is resolved at runtime. Each name must
        // exist as a string resource, because getIdentifier returns 0 for an unknown name and
        // getString(0) throws.
        int visitTextID = context.getResources().getIdentifier(visitStatusTxt, "string", context.getPackageName());
        visitStatusTxt = context.getResources().getString(visitTextID);
        visitStatusTextView.setText(visitStatusTxt);
        // Update the TextViews with the attributes for the current visit
        patientTextView.setText(patientName);

        // update type Textview
        String visitTypeStr = PatientContract.ClinicVisits.getVisitType(visitTypeInt);
        // The same rule holds for type names: each must match a string resource, or getString
        // fails.
        int visitTypeTextID = context.getResources().getIdentifier(visitTypeStr, "string", context.getPackageName());
        visitTypeStr = context.getResources().getString(visitTypeTextID);
        typeTextView.setText(visitTypeStr);

        // Turns the stored visible millis back into a Date before formatting it as date and time
        // text.
        String visitDateText = dateUtil.getDateAndTimeText(CalendarExtras.createVisibleDateCal(visitDateMillis).getDate());
        dateTextView.setText(visitDateText);

        // Filtering is a case-sensitive substring match. Hidden rows stay in the adapter, so the
        // count and positions do not change.
        if (filtertext != "" && !patientName.contains(filtertext)) {
            // Hide rows whose patient name doesn't match the filter
            view.setVisibility(View.GONE);
        } else {
            // Recycled views may have been hidden by an earlier bind, so each match must be made
            // visible again.
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set text to filter the adapter
     *
     * @param filtertext text the patient name must contain
     */
    public void setfiltertext(String filtertext) {
        // The new text takes effect only when rows are next bound; no change notification is sent
        // here.
        this.filtertext = filtertext;
    }
}
