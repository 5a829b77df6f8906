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
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belvotro.MedRecords.FilesCatalogActivity;
import com.belvotro.MedRecords.MainActivity;
import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.VisitEditorActivity;
import com.belvotro.MedRecords.background.FBCodes;
import com.belvotro.MedRecords.containers.TodayClinicCursorAdapter;
import com.belvotro.MedRecords.data.DBProvider;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.data.SQLiteRequests;
import com.belvotro.MedRecords.utilities.CalendarExtras;
import com.belvotro.MedRecords.utilities.DateUtil;
import com.belvotro.MedRecords.utilities.FilterCursorWrapper;

import dmax.dialog.SpotsDialog;

import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TodayVisitsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TodayVisitsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final static int VISITS_LOADER=1;
    private static final String ARG_LOCAL = "local";
    private DrawerLayout mDrawerLayout;

    DateUtil dateUtil =new DateUtil();
    DBProvider dbProvider;
    //Basic Data
    boolean local=true;
    Date today;
    //Qualitative Data
    int namestyle=1;
    boolean mBound=false;
    //Setup caller intent
    //intent coming from another activity
    static Intent startintent;
    //visit Uri
    static Uri mCurrentUri;
    //Current Data
    Cursor currentData;
    //Clinic cursor adapter
    TodayClinicCursorAdapter mCursorAdapter;
    /**
     * Midnight of the creation day in milliseconds. Both the loader and waitVisit use it, so the
     * list stays on that day until onCreate runs again.
     */
    long todayM;
    AlertDialog loadingDialog;

    /**
     * startintent and mCurrentUri are static fields, so the latest call sets them for every
     * instance. intent must be non-null.
     */
    public static TodayVisitsFragment newInstance(boolean local,Intent intent,Bundle bundle) {
        TodayVisitsFragment fragment = new TodayVisitsFragment();
        bundle.putBoolean(ARG_LOCAL,local);
        startintent=intent;
        mCurrentUri=intent.getData();
        fragment.setArguments(bundle);
        return fragment;
    }
    private FragmentListener mListener;
    public TodayVisitsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            local = getArguments().getBoolean(ARG_LOCAL);
            // namestyle keeps its default of 1 unless the arguments carry "namestyle".
            if(getArguments().containsKey("namestyle")){
                namestyle=getArguments().getInt("namestyle");
            }

        }
        //Get today at 00:00
        CalendarExtras todayCal=CalendarExtras.createTodayCal();
        todayM=todayCal.getVisibleTimeInMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_today_clinic, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentListener) {
            mListener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if(local){
            getLoaderManager().destroyLoader(VISITS_LOADER);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //getToday date
        today=CalendarExtras.createTodayCal().getDate();

        // A fresh provider on each start serves the local long-click status change.
        dbProvider=new DBProvider(getContext());

        FloatingActionButton fab= getView().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the patient catalogue in select mode. The chosen result comes back to
                // onActivityResult under request code 10.
                Intent mintent=new Intent(getActivity(),FilesCatalogActivity.class);
                mintent.putExtra("selectmode",true);
                mintent.putExtra("local",local);
                //Start the Files Catalog Activity
                startActivityForResult(mintent,MainActivity.REQUESTCODE_SELECT_PROFILE);

            }
        });
        //Adapter//////////////////////////////////////////////////////////////////////////////////////
        mCursorAdapter = new TodayClinicCursorAdapter(getContext(), null);
        ListView clinicListView= getView().findViewById(R.id.visitslist);

        clinicListView.setEmptyView(getView().findViewById(R.id.empty_view));
        clinicListView.setAdapter(mCursorAdapter);
        //Set on visit Click

        clinicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mintent=new Intent(getActivity(),VisitEditorActivity.class);

                // The visit id is passed twice, as the data URI and as the "visitID" extra.
                Uri visitUri=ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI,id);
                mintent.setData(visitUri);
                mintent.putExtra("visitID",id);
                mintent.putExtra("local",local);
                mListener.startIntent(mintent,MainActivity.WINDOW_VISIT);

            }
        });
        //Set On Item Long Click To return  to waiting
        if(local) {
            clinicListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    // waitVisit returns the visit's new queue number. Zero means the status was not
                    // changed; any other number restarts the loader so the list shows the new
                    // status.
                    int queueNumber = dbProvider.waitVisit(id, todayM);
                    if (queueNumber > 0) {
                        Toast.makeText(getActivity(), R.string.visit_status_changes, Toast.LENGTH_SHORT).show();
                        getLoaderManager().restartLoader(VISITS_LOADER, null, TodayVisitsFragment.this);
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_cant_change_status, Toast.LENGTH_SHORT).show();

                    }

                    //Return true to prevent onItemClick from being called simultaneously
                    return true;
                }
            });
        }
        else{
            clinicListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Remote mode sends order 11 for this visit. No reload is triggered here.
                    mListener.sendOrder(FBCodes.ORDER_TODAYCLINIC_WAIT,id,null);
                    return true;
                }
            });
        }
        //Init Loader
        if(local) {
            getLoaderManager().initLoader(VISITS_LOADER, null, this);
        }
        else{
            // The dialog stays up until onReceivedCursor delivers the result of query 10.
            mListener.sendQuery(FBCodes.QUERY_TODAYCLINIC_VISITS,0L,null);
            // A dialog left from an earlier start is closed before its replacement shows.
            if (loadingDialog!=null){
                loadingDialog.dismiss();
            }
            loadingDialog= new SpotsDialog.Builder().setContext(getActivity()).setMessage(R.string.loading_msg).build();
            loadingDialog.show();
        }

    }
    //LOADER
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
        // The query is bounded by todayM, captured in onCreate, not by the date taken in onStart.
        return SQLiteRequests.basicTodayVisitsLoader(getActivity(),todayM);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        currentData=cursor;
        mCursorAdapter.swapCursor(currentData);

    }
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }
    //ONLINE DATA
    public void onReceivedCursor(Cursor cursor,long id){
        // Cursors that arrive in local mode are ignored, so the loader stays the only source.
        if(!local){
            currentData=cursor;
            mCursorAdapter.swapCursor(currentData);
            if (loadingDialog!=null&&loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }

    }

    //FILTER FUNCTIONS
    public boolean onQueryTextChange(String newText) {
        // Because search is not actually a query in loaders but is done locally,filtering must be
        //done locally too.
        //Here what we do is filter the whole table on the visits cursor based on the content

        //First specify columns to be checked
        //-Then turn into FilterCursor
        // Before any cursor has arrived there is nothing to filter.
        if(currentData==null){
            return false;
        }
        int[] filterColumns={currentData.getColumnIndex("patientname")};
        // Filtering always wraps the last full cursor and searches only the patient name column.
        FilterCursorWrapper fcursor=new FilterCursorWrapper(currentData,newText,filterColumns);

        mCursorAdapter.swapCursor(fcursor);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the FAB launch uses request code 10. The returned intent is launched as is, so it
        // must be a complete launch intent.
        if (requestCode == MainActivity.REQUESTCODE_SELECT_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                //send to the insert new visit activity
                mListener.startIntent(data, MainActivity.WINDOW_VISIT);
            }
        }
    }
}
