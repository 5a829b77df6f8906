/*
 * Shows the patient list, either from a local content-provider loader or from a cursor the host
 * delivers after a remote query, and lets the user open, add or pick a patient. The host activity
 * is cast to FragmentListener in onAttach, and every launch and remote query goes through it, so
 * onAttach must run before onStart. Local mode starts the loader in onStart and receives rows in
 * onLoadFinished. Remote mode sends a catalog query and waits for onReceivedCursor, which closes
 * the loading dialog. Both paths keep the unfiltered cursor in currentData, so onQueryTextChange
 * can filter it afresh on each keystroke.
 */
package com.belvotro.MedRecords.fragments;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvotro.MedRecords.MainActivity;
import com.belvotro.MedRecords.PatientEditorActivity;
import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.SettingsActivity;
import com.belvotro.MedRecords.VisitEditorActivity;
import com.belvotro.MedRecords.background.FBCodes;
import com.belvotro.MedRecords.containers.PatientCursorAdapter;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.data.SQLiteRequests;
import com.belvotro.MedRecords.utilities.FilterCursorWrapper;

import dmax.dialog.SpotsDialog;

public class FilesCatalogFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    //CONSTANTS
    private static final String ARG_LOCAL = "local";
    private static final String ARG_SELECTMODE = "selectmode";
    /**
     * Loader id shared by initLoader in onStart and destroyLoader in onDetach.
     */
    private static final int PATIENT_LOADER = 1;
    /**
     * local database(true) vs online database supported (false)*/
    private boolean local = true;
    /**
     * When true, a row click opens the visit editor for that patient instead of the patient
     * editor; it is set only from the arguments in onCreate.
     */
    private boolean selectmode = false;
    //Contents
    PatientCursorAdapter mCursorAdapter;
    /**
     * Decides the name order built on select-mode clicks; onCreate replaces it only when the
     * arguments hold a namestyle int.
     */
    int namestyle = SettingsActivity.NAMESTYLE_FirstLast;
    /**
     * Last unfiltered cursor from either data path; the filter always wraps this one, not the
     * cursor currently in the adapter.
     */
    Cursor currentData;
    AlertDialog loadingDialog;
    boolean mBound = false;
    /**
     * Writes both flags into the caller's bundle, which must not be null, so extra keys already in
     * it, such as namestyle, reach onCreate as arguments.
     */
    public static FilesCatalogFragment newInstance(boolean local,boolean selectmode, Bundle bundle) {
        FilesCatalogFragment fragment = new FilesCatalogFragment();
        bundle.putBoolean(ARG_LOCAL,local);
        bundle.putBoolean(ARG_SELECTMODE,selectmode);

        fragment.setArguments(bundle);
        return fragment;
    }
    //Listeners
    private FragmentListener mListener;
    public FilesCatalogFragment() {
        // Required empty public constructor

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            local = getArguments().getBoolean(ARG_LOCAL);
            // newInstance always writes both keys; arguments without them fall back to false,
            // which means remote mode and browse mode.
            selectmode=getArguments().getBoolean(ARG_SELECTMODE);
            if(getArguments().containsKey("namestyle")){
                namestyle=getArguments().getInt("namestyle");
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_catalog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // setup listview
        ListView patientListView = getView().findViewById(R.id.list);
        //Set empty View
        patientListView.setEmptyView(getView().findViewById(R.id.empty_view));
        //setup and inflate cursor adapter
        mCursorAdapter = new PatientCursorAdapter(getActivity(), null);
        // A fresh adapter with no cursor is built on each start, so the list stays empty until the
        // loader or the remote callback swaps a cursor in.
        patientListView.setAdapter(mCursorAdapter);
        //Set on patient clicked listener
        patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(selectmode){
                    Intent mintent=new Intent(getActivity(),VisitEditorActivity.class);
                    mintent.putExtra("patientID",id);
                    // The adapter's cursor is read instead of currentData because, while a filter
                    // is active, position counts rows of the filtered cursor.
                    Cursor data=mCursorAdapter.getCursor();
                    data.moveToPosition(position);
                    //Generate Name
                    if(namestyle==SettingsActivity.NAMESTYLE_FirstLast) {
                        // Example: firstname Ana and lastname Ruiz give "Ana Ruiz" here and "Ruiz
                        // Ana" in the other branch.
                        mintent.putExtra("patientName",data.getString(data.getColumnIndex("firstname"))+" "+data.getString(data.getColumnIndex("lastname")));
                    }
                    else {
                        mintent.putExtra("patientName",data.getString(data.getColumnIndex("lastname"))+" "+data.getString(data.getColumnIndex("firstname")));
                    }
                    mintent.putExtra(ARG_LOCAL,local);
                    // All three launches from this fragment go through the host as window 3
                    // (WINDOW_FILE).
                    mListener.startIntent(mintent,MainActivity.WINDOW_FILE);
                }else {
                    // In browse mode the row id is appended to the patients content URI, so id 42
                    // gives CONTENT_URI/42, and the editor receives that as its data.
                    Intent mintent = new Intent(getActivity(), PatientEditorActivity.class);

                    //Form the Data URI for this patient using content URI
                    Uri mCurrentPatient = ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, id);
                    mintent.putExtra(ARG_LOCAL, local);
                    //set URI in the data of mintent to be sent
                    mintent.setData(mCurrentPatient);
                    mListener.startIntent(mintent, MainActivity.WINDOW_FILE);
                }
            }
        });
        //Setup Add new patient button(FAB)
        FloatingActionButton fab = getView().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike a row click, no data URI or patient id is set, so the editor gets only
                // the local flag.
                Intent mintent=new Intent(getActivity(),PatientEditorActivity.class);
                mintent.putExtra(ARG_LOCAL,local);
                mListener.startIntent(mintent,MainActivity.WINDOW_FILE);
            }
        });
        //Init Loader
        if(local) {
            getLoaderManager().initLoader(PATIENT_LOADER, null, this);
        }
        else{
            // Without a host, the remote query is skipped and no loading dialog is shown.
            if(mListener!=null){
                mListener.sendQuery(FBCodes.QUERY_CATALOG_FILES,0L,null);
                // Only onReceivedCursor dismisses this dialog.
                loadingDialog= new SpotsDialog.Builder().setContext(getActivity()).setMessage(R.string.loading_msg).build();
                loadingDialog.show();
            }


        }

    }

    /**
     * Resends the remote catalog query in either mode; the uri argument is not used and no loading
     * dialog is shown.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {

            mListener.sendQuery(FBCodes.QUERY_CATALOG_FILES,0L,null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentListener) {
            mListener = (FragmentListener) context;
        } else {
            // Any context that does not implement FragmentListener fails attachment here.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if(local){
            // Only local mode started a loader, so only local mode destroys it.
            getLoaderManager().destroyLoader(PATIENT_LOADER);
        }
    }
    ////////////////////////////////////////////////////////LOADER OPERATIONS///////////////////////
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        // Both arguments are ignored because PATIENT_LOADER is the only loader this fragment
        // starts.
        return SQLiteRequests.basicFilesLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Kept as the base for filtering. swapCursor, unlike changeCursor, leaves the previous
        // cursor open, so the loader keeps ownership of the cursors it delivers.
        currentData=cursor;
        //restore cursor
        mCursorAdapter.swapCursor(cursor);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    ///////////////////////////////////////////////OTHER OPERATIONS////////////////////////////////
    public void deleteAllPatients(){
        if(local){
            // A null selection deletes every patient row through the content resolver; in remote
            // mode this method does nothing.
            int rowsDeleted=getActivity().getContentResolver().delete(PatientContract.PatientProfiles.CONTENT_URI,null,null);
            Log.v("FilesCatalogActivity",rowsDeleted+" rows deleted from patient database");
        }

    }

    //ONLINE DATA CALLBACKS
    public void onReceivedCursor(Cursor cursor,long id){
        // Remote cursors are accepted only in remote mode, and the id is not used; the cursor
        // becomes the new filtering base, as in onLoadFinished.
        if(!local){
            currentData=cursor;
            mCursorAdapter.swapCursor(currentData);
            if (loadingDialog!=null&&loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }

        }
    }

    /////////////////////////////////////////////////////////////FILTERING FUNCTIONS////////////////
    public boolean onQueryTextChange(String newText) {
        // Because search is not actually a query in loaders but is done locally,filtering must be
        //done locally too.
        //Here what we do is filter the whole table on the patientFilterCursor based on the content

        //First specify columns to be checked
        //-Then turn into FilterCursor
        // Nothing to filter before the loader or the remote cursor has delivered the list.
        if(currentData==null)return false;
        // Eight columns are searched, looked up by name in the current cursor, so the typed text
        // can match a name, either id, the row id or any of the three phone fields.
        int[] filterColumns={currentData.getColumnIndex("lastname"),
                currentData.getColumnIndex("firstname"),
                currentData.getColumnIndex("localid"),
                currentData.getColumnIndex("natid"),
                currentData.getColumnIndex("_id"),
                currentData.getColumnIndex("phone"),
                currentData.getColumnIndex("mobile"),
                currentData.getColumnIndex("mobile2")};
        // Each call wraps the full base cursor, so deleting characters widens the result again
        // instead of filtering an already filtered list.
        FilterCursorWrapper fcursor=new FilterCursorWrapper(currentData,newText,filterColumns);

        mCursorAdapter.swapCursor(fcursor);
        return false;
    }


}
