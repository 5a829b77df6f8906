/*
 * Shows either one patient's clinic visits or all visits as a filterable list, with a month
 * calendar whose marked days come from the loaded visits. In local mode the data comes from a
 * content provider through a LoaderManager cursor loader. Otherwise the fragment sends queries
 * through the host's FragmentListener, and the host hands the result back through
 * onReceivedCursor. In both cases the unfiltered cursor is kept in currentData, and each filter
 * (text, clicked date, today, week, month) wraps that cursor in a FilterCursorWrapper and swaps
 * the wrapper into the adapter. The static mCurrentUri, set by newInstance, decides between the
 * single-patient and all-visits source.
 */
package com.belvotro.MedRecords.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ik024.calendar_lib.custom.MonthView;
import com.github.ik024.calendar_lib.listeners.MonthViewClickListeners;
import com.belvotro.MedRecords.FilesCatalogActivity;
import com.belvotro.MedRecords.MainActivity;
import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.VisitEditorActivity;
import com.belvotro.MedRecords.background.FBCodes;
import com.belvotro.MedRecords.containers.PatientVisitsCursorAdapter;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.data.SQLiteRequests;
import com.belvotro.MedRecords.utilities.CalendarExtras;
import com.belvotro.MedRecords.utilities.DateUtil;
import com.belvotro.MedRecords.utilities.FilterCursorWrapper;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VisitsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VisitsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,MonthViewClickListeners {
    /**
     * Latest unfiltered cursor from the loader or from onReceivedCursor. Every filter wraps this
     * cursor and the All button swaps it back into the adapter, so it must not be replaced by a
     * filtered wrapper.
     */
    Cursor currentData;
    // the fragment initialization parameters
    private static final String ARG_LOCAL = "local";
    private static final String ARG_PATIENTNAME = "patientname";
    private static final String ARG_PATIENTID = "patientid";
    private static final String ARG_CURRENTURI = "uri";
    /**
     * VISITS_LOADER serves the all-visits list and VISITS_PATIENT_LOADER the single-patient list.
     * onDetach destroys whichever of the two onStart started, chosen by the same mCurrentUri test.
     */
    private static final int VISITS_LOADER = 1;
    private static final int PATIENT_LOADER = 1;
    private static final int VISITS_PATIENT_LOADER = 2;

    /**
     * When true, visits come from the local content provider through the loaders; when false, from
     * queries sent through mListener and delivered to onReceivedCursor.
     */
    private boolean local = true;
    private FragmentListener mListener;
    /**
     * Static, so it is shared by every instance of this fragment. newInstance sets it from the
     * starting intent, and in remote mode onReceivedCursor can set it from the first result. Null
     * means the list shows all visits rather than one patient's.
     */
    static Uri mCurrentUri;
    static Intent startintent;
    /**
     * Zero means no patient is chosen; the FAB then opens the catalog in select mode instead of
     * the visit editor.
     */
    long currentPatientID;
    String currentPatientName;
    LinearLayout emptylayout;
    PatientVisitsCursorAdapter mCursorAdapter;
    /**
     * Defaults to 1 and is replaced only when the arguments hold a "namestyle" key.
     */
    int namestyle = 1;
    boolean mBound = false;
    /**
     * Tracks whether monthView is currently a list header, so the toggle button and later onStart
     * calls agree on whether to add it.
     */
    boolean calenderIsVisible = true;
    AlertDialog loadingDialog;
    /**
     * monthView is built in code and used as the list header, while monthViewE comes from the
     * layout and serves as the list's empty view. Both receive the same event list and are moved
     * to the same month.
     */
    MonthView monthView;
    MonthView monthViewE;
    TextView selecteddate;
    /**
     * Days marked on both calendars, rebuilt by refreshCalender from whatever cursor it is given.
     */
    private List<Date> mVisitsDays = new ArrayList<>();
    DateUtil dateUtil = new DateUtil();





    /**
     * Writes into the caller's args bundle, so args must be non-null. The intent's data becomes
     * the static mCurrentUri, and a missing "patientID" extra becomes 0, which the fragment treats
     * as no patient selected.
     */
    public static VisitsFragment newInstance(boolean local,Intent intent,Bundle args) {
        VisitsFragment fragment = new VisitsFragment();


        args.putBoolean(ARG_LOCAL, local);
        startintent = intent;
        mCurrentUri = intent.getData();
        args.putString(ARG_PATIENTNAME,intent.getStringExtra("patientName") );
        args.putLong(ARG_PATIENTID,intent.getLongExtra("patientID",0) );
        fragment.setArguments(args);
        return fragment;
    }

    public VisitsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: local true, patient id 0, no name,
        // namestyle 1.
        if (getArguments() != null) {
            local = getArguments().getBoolean(ARG_LOCAL);
            currentPatientID = getArguments().getLong(ARG_PATIENTID);
            if(getArguments().containsKey(ARG_PATIENTNAME))
                currentPatientName = getArguments().getString(ARG_PATIENTNAME);
            if(getArguments().containsKey("namestyle"))
                namestyle = getArguments().getInt("namestyle");

        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_visits, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentListener or attaching fails at once, so mListener is
        // non-null from here until onDetach.
        if(context instanceof FragmentListener) {
            mListener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }



    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Destroys the loader that onStart started, chosen by the same mCurrentUri test; in remote
        // mode no loader was started.
        if(local){
            if(mCurrentUri == null)
                getLoaderManager().destroyLoader(VISITS_LOADER);
            else
                getLoaderManager().destroyLoader(VISITS_PATIENT_LOADER);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

// Setup FAB to open the visit editor, or the patient catalog when no patient is selected
        FloatingActionButton fab = getView().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentPatientID!= 0) {
                    Intent intent = new Intent(getActivity(), VisitEditorActivity.class);
                    intent.putExtra("patientID", currentPatientID);
                    intent.putExtra("patientName", currentPatientName);
                    intent.putExtra("local", local);
                    mListener.startIntent(intent, MainActivity.WINDOW_VISIT);
                }else {
                    Intent intent = new Intent(getActivity(), FilesCatalogActivity.class);
                    intent.putExtra("selectmode", true);
                    intent.putExtra("local",local);
                    // The catalog's result comes back in onActivityResult under
                    // REQUESTCODE_SELECT_PROFILE.
                    startActivityForResult(intent, MainActivity.REQUESTCODE_SELECT_PROFILE);

                }
            }
        });
        selecteddate = getView().findViewById(R.id.selecteddate_visits);
// Find the ListView which will be populated with the visit data
        final ListView visitsListView = getView().findViewById(R.id.visitslist);
        View emptyView = getView().findViewById(R.id.empty_view);
        // Built only on the first onStart, as a full-width layout one pixel tall; later starts
        // reuse it.
        if(emptylayout == null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1
            );

            emptylayout = new LinearLayout(getContext());
            emptylayout.setLayoutParams(params);

        }
        // Kept across onStart calls so the same header view is the one the toggle button adds and
        // removes.
        if(monthView == null)
        monthView = new MonthView(getContext());
        monthViewE = getView().findViewById(R.id.calendar_month_view);
        // The calendar is shown as the empty view while the list has no items
        visitsListView.setEmptyView(monthViewE);
        // onStart can run more than once on the same list, so the header is added only when none
        // is present and the toggle has not hidden the calendar.
        if(calenderIsVisible && visitsListView.getHeaderViewsCount() == 0)
            visitsListView.addHeaderView(monthView);



// Setup an Adapter to create a list item for each row of visit data in the Cursor.
// There is no visit data yet (until the loader finishes) so pass in null for the Cursor.
        mCursorAdapter = new PatientVisitsCursorAdapter(getContext(), null);
        visitsListView.setAdapter(mCursorAdapter);

// Setup the item click listener
        visitsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
// Create new intent to go to {@link VisitEditorActivity}
                Intent intent = new Intent(getActivity(), VisitEditorActivity.class);
// Form the content URI that represents the specific visit that was clicked on,
// by appending the "id" (passed as input to this method) onto the
// visits CONTENT_URI.
                Uri currentUri = ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI, id);
// Set the URI on the data field of the intent
                intent.setData(currentUri);
                // The patient and visit ids travel as extras alongside the URI; id is the row id
                // of the clicked list item.
                intent.putExtra("patientID", currentPatientID);
                intent.putExtra("patientName", currentPatientName);
                intent.putExtra("visitID", id);
                intent.putExtra("local", local);
                mListener.startIntent(intent,MainActivity.WINDOW_VISIT);

            }
        });

        final EditText quickFilter = getView().findViewById(R.id.visitsfilter);

        quickFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters from currentData; the boolean returned by
                // onQueryTextChange is not used here.
                onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button togglecalenders = getView().findViewById(R.id.visits_toggle_calenders_v);
        togglecalenders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click flips the calendar between list header and hidden, and updates the
                // flag so a later onStart does not re-add a hidden calendar.
                if(calenderIsVisible){
                    visitsListView.removeHeaderView(monthView);

                    calenderIsVisible = false;
                }else {
                    visitsListView.addHeaderView(monthView);
                    calenderIsVisible = true;


                }

            }
        });

        Button today = getView().findViewById(R.id.visits_today);
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long startdate,enddate;
                // Start comes from createTodayCal and end from createTodayEndCal; the label shows
                // the end calendar's date.
                startdate = CalendarExtras.createTodayCal().getVisibleTimeInMillis();
                CalendarExtras calender = CalendarExtras.createTodayEndCal() ;
                enddate = calender.getVisibleTimeInMillis();
                filterPeriod(startdate,enddate,getString(R.string.select_today) + " : "+dateUtil.createDateTextFromDate(calender.getDate()));

            }
        });

        Button month = getView().findViewById(R.id.visits_month);
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                long startdate,enddate;
                CalendarExtras calender = CalendarExtras.createTodayCal();
                // The range runs from day 1 to the month's last day at 23:59:59.999. For a 30-day
                // month getActualMaximum returns 30, so the end is the 30th; in a leap-year
                // February it is the 29th. The start keeps whatever time of day createTodayCal
                // set.
                calender.set(Calendar.DAY_OF_MONTH, 1);
                startdate = calender.getVisibleTimeInMillis();

                calender.set(Calendar.DAY_OF_MONTH, calender.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH));
                calender.set(Calendar.HOUR_OF_DAY,23);
                calender.set(Calendar.MINUTE,59);
                calender.set(Calendar.SECOND,59);
                calender.set(Calendar.MILLISECOND,999);

                enddate = calender.getVisibleTimeInMillis();
                filterPeriod(startdate,enddate,getString(R.string.select_month));
            }
        });

        Button week = getView().findViewById(R.id.visits_week);
        week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                long startdate,enddate;
                CalendarExtras calender = CalendarExtras.createTodayCal();
                // The end is set to the last millisecond of Saturday. The week starts on Sunday in
                // every locale, so Saturday never falls before Sunday.
                calender.getCalendar().setFirstDayOfWeek(Calendar.SUNDAY);
                calender.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                startdate = calender.getVisibleTimeInMillis();

                // With Sunday as the first day of the week, setting SATURDAY lands six days after
                // the Sunday start in the same week.
                calender.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                calender.set(Calendar.HOUR_OF_DAY,23);
                calender.set(Calendar.MINUTE,59);
                calender.set(Calendar.SECOND,59);
                calender.set(Calendar.MILLISECOND,999);
                enddate = calender.getVisibleTimeInMillis();

                filterPeriod(startdate,enddate,getString(R.string.select_week));
            }
        });

        Button allbtn = getView().findViewById(R.id.visits_all);
        allbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Restores the unfiltered cursor as the adapter's data, undoing any text, date or
                // period filter.
                mCursorAdapter.swapCursor(currentData);
                selecteddate.setText(getString(R.string.select_all));
            }
        });

        // Chooses between the all-visits and single-patient source. Locally, initLoader reuses an
        // existing loader with the same id, so a repeated onStart gets the existing loader's
        // cursor instead of building a new loader.
        if (mCurrentUri == null) {
            if(local)
                getLoaderManager().initLoader(VISITS_LOADER, null, this);
            else
            {

                // Remote all-visits: sends QUERY_VISITS_ALL with patient id 0 and shows a loading
                // dialog that onReceivedCursor dismisses. Any earlier dialog is dismissed first so
                // only one is showing.
                if ((mListener != null)){
                   mListener.sendQuery(FBCodes.QUERY_VISITS_ALL,0L,null);
                    if(loadingDialog!= null)
                        loadingDialog.dismiss();
                    loadingDialog = new SpotsDialog.Builder()
                            .setContext(getActivity())
                            .setMessage(R.string.loading_msg)
                            .build();
                    loadingDialog.show();
                }
            }

        }
        else
        {
            if(local) {
                getLoaderManager().initLoader(VISITS_PATIENT_LOADER, null, this);
            }
            else
            {
                if ((mListener != null)){

                    // Sends QUERY_VISITS for currentPatientID; onReceivedCursor accepts the reply
                    // only if its patient id matches.
                    if(mCurrentUri == null)
                        mListener.sendQuery(FBCodes.QUERY_VISITS_ALL,0L,null) ;
                    else
                        mListener.sendQuery(FBCodes.QUERY_VISITS,currentPatientID,null) ;
                }
                if(loadingDialog!= null)
                    loadingDialog.dismiss();
                loadingDialog = new SpotsDialog.Builder()
                        .setContext(getActivity())
                        .setMessage(R.string.loading_msg)
                        .build();
                loadingDialog.show();

            }
        }
        // Registers this fragment as click listener on both calendars; it dereferences monthViewE,
        // so it has to follow the lookup above.
        initiatCalender();

    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // The loader id is not consulted: both loaders come from SQLiteRequests.basicVisitsLoader
        // with mCurrentUri, so the URI alone selects all visits or one patient's.
        return SQLiteRequests.basicVisitsLoader(getActivity(),mCurrentUri);


    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The raw cursor is stored before the calendar marks are rebuilt and the adapter shows it,
        // so filters started afterwards work on this data.
        currentData = data;
        refreshCalender(data);
        mCursorAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Clears the adapter because the loader's previous cursor is being released.
        mCursorAdapter.swapCursor(null);
    }

    private void initiatCalender(){
        monthView.registerClickListener(this);
        monthViewE.registerClickListener(this);

    }

    private void refreshCalender(Cursor data){

       // DateUtil.getVisitsdays derives the marked days from the given cursor; with a filtered
       // wrapper, only the matching visits' days are marked.
       mVisitsDays = dateUtil.getVisitsdays(data);
        if(monthView != null) {
            monthView.setEventList(mVisitsDays);
            monthViewE.setEventList(mVisitsDays);
        }
    }

    private void toggleCalendersVisibility(){



    }

    @Override
    public void dateClicked(Date date) {

        // Rows of currentData are matched on the visitdate column against the clicked date's value
        // in milliseconds, passed as text. Both calendars jump to the clicked month. Before any
        // cursor has arrived there is nothing to filter.
        selecteddate.setText(getString(R.string.title_date)+": "+dateUtil.createDateTextFromDate(date));
        // Wraps the clicked date so its year and month can be read for updateCalendar.
        CalendarExtras calender = new CalendarExtras();
        calender.setDate(date);
        monthViewE.updateCalendar(calender.get(Calendar.YEAR),calender.get(Calendar.MONTH));
        monthView.updateCalendar(calender.get(Calendar.YEAR),calender.get(Calendar.MONTH));
        if(currentData == null)
            return;

        FilterCursorWrapper fcw = new FilterCursorWrapper(currentData, String.valueOf(calender.getVisibleTimeInMillis()), new int[]{
            currentData.getColumnIndex("visitdate")});
            mCursorAdapter.swapCursor(fcw);

    }

    /**
     * The range filter runs over visitdate of currentData, and both calendars move to the month
     * containing startdate. Before any cursor has arrived there is nothing to filter.
     */
    public void filterPeriod(long startdate,long enddate,String periodName){
        selecteddate.setText(periodName);

        // The calendars follow startdate. The week filter can therefore show the previous month
        // when that week's Sunday falls in it, for example a Sunday on the 29th of the prior
        // month.
        CalendarExtras startCal = new CalendarExtras(startdate);
        monthViewE.updateCalendar(startCal.get(Calendar.YEAR),startCal.get(Calendar.MONTH));
        monthView.updateCalendar(startCal.get(Calendar.YEAR),startCal.get(Calendar.MONTH));
        if(currentData == null)
            return;
        // Unlike the text and date filters, this form passes a two-element {start, end} array of
        // longs and a single column index.
        FilterCursorWrapper fcw = new FilterCursorWrapper(currentData, new long[]{
                startdate,enddate}, currentData.getColumnIndex("visitdate"));
                mCursorAdapter.swapCursor(fcw);

    }

    private void deleteAllVisits() {
        // A null selection and null args are passed to delete on the visits CONTENT_URI, so no
        // rows are excluded. The returned count is only logged.
        int rowsDeleted = getActivity().getContentResolver().delete(PatientContract.ClinicVisits.CONTENT_URI, null, null);
        Log.v("VisitsActivity", rowsDeleted + " rows deleted from patient database");
    }

    public void onReceivedCursor(Cursor data,long patientid) {
        // In local mode these cursors are ignored, since the data comes from the loaders.
        if (!local) {
            // A cursor without a visitdate column is not a visits result. It is dropped after the
            // loading dialog is closed, and the list keeps its current data.
            if (data.getColumnIndex("visitdate") == -1) {

                if(loadingDialog!= null)
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                return;
            }
            // With no URI yet, the first result fixes the patient: patientid becomes
            // currentPatientID, and the URI is the visits CONTENT_URI with that id appended, so a
            // patientid of 7 gives a URI ending in /7.
            if (mCurrentUri== null) {

                mCurrentUri = ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI, patientid);
                currentPatientID = patientid;
                currentData = data;
                refreshCalender(data);
                mCursorAdapter.swapCursor(currentData);
            } else {
                // Results for any other patient are ignored, though the loading dialog below is
                // still dismissed.
                if(patientid == currentPatientID) {
                    currentData = data;
                    refreshCalender(data);
                    mCursorAdapter.swapCursor(currentData);
                }
            }
            if(loadingDialog!= null)
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
        }
    }

    /**
     * Matches newText against the patientname and visitdateformat columns of currentData, then
     * rebuilds the calendar marks from the filtered rows. It returns false both after filtering
     * and when no cursor has arrived yet.
     */
    public boolean onQueryTextChange(String newText) {

        if(currentData == null)
            return false;
        FilterCursorWrapper fcw = new FilterCursorWrapper(currentData, newText, new int[]{
                currentData.getColumnIndex("patientname"),
                currentData.getColumnIndex("visitdateformat")});

        mCursorAdapter.swapCursor(fcw);
        refreshCalender(fcw);

        return false;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the intent returned by the catalog to the listener, which opens it in the visit
        // window as the visit editor.
        if (requestCode == MainActivity.REQUESTCODE_SELECT_PROFILE && resultCode == Activity.RESULT_OK) {

            // Reached only for REQUESTCODE_SELECT_PROFILE with RESULT_OK; other request codes and
            // cancelled results are ignored.
            mListener.startIntent(data,MainActivity.WINDOW_VISIT);
        }

    }
}
