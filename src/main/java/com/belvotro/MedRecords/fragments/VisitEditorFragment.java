/*
 * Shows and edits one clinic visit's four fields (type, date, time, notes) as DataSheetItem rows
 * in a RecyclerView. The rows are filled from the local content provider through a loader, or from
 * a remote source that the FragmentListener host queries and answers. newInstance keeps the start
 * intent and visit URI in static fields that onStart reads later. A null URI starts a blank visit
 * in edit mode; otherwise onLoadFinished (local) or onReceivedCursor (remote) passes a cursor to
 * distributelist, which rebuilds the adapter. Saving turns the rows into ContentValues with
 * getValues, then writes them through the ContentResolver or sends them to the host as an order.
 */
package com.belvotro.MedRecords.fragments;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belvotro.MedRecords.MainActivity;
import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.VisitClinicalSheet;
import com.belvotro.MedRecords.VisitEditorActivity;
import com.belvotro.MedRecords.background.FBCodes;
import com.belvotro.MedRecords.containers.DataSheetItem;
import com.belvotro.MedRecords.containers.VisitDataRecyclerAdapter;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.data.SQLiteRequests;
import com.belvotro.MedRecords.utilities.CalendarExtras;
import com.belvotro.MedRecords.utilities.DateUtil;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VisitEditorFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class VisitEditorFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>{

    // the fragment initialization parameters
    private static final String ARG_LOCAL = "local";

    /**
     * Reset in onStart from the start intent's "local" extra, defaulting to true; it picks the
     * loader/ContentResolver path or the listener query/order path.
     */
    private boolean local = true;

    /**
     * Rebuilt from scratch by initiatenewvisit and distributelist and handed to a new adapter each
     * time, so its order must match projectionList.
     */
    ArrayList<DataSheetItem> visitdataitems = new ArrayList<>();

    /**
     * Only a cache: it is refreshed from the adapter each time ismVisitHasChanged is called.
     */
    private boolean mVisitHasChanged = false;
    boolean mBound = false;
    int namestyle = 1;
    private Button selectPatient;
    private TextView fullnameTextView;
    private TextView visitTypeTextView;
    VisitDataRecyclerAdapter visitDataRecyclerAdapter;
    RecyclerView visitdataRecyclerview;
    private Button clinicalSheetButton;
    /**
     * Starts as the "patientID" extra (0 if absent) and is overwritten by the loaded row's
     * patientid in distributelist; getValues always writes it out.
     */
    private long currentPatientID;
    /**
     * 0 means no saved visit yet; onReceivedMessage relies on that to tell a first insert from an
     * update.
     */
    private long currentVisitID;
    private String currentPatientName;
    /**
     * Column names in the same order as the adapter's items; getValues finds each item by
     * projectionList.indexOf, so the two lists must stay aligned.
     */
    ArrayList<String> projectionList;
    private static final int EXISTING_VISIT_LOADER = 0;

    /**
     * Static, so it is shared by all instances and replaced by every newInstance call; null means
     * the visit has not been saved yet.
     */
    private static Uri mCurrentVisitUri;
    private LinearLayout mainview;
    private FragmentListener mListener;
    /**
     * -1 until a visit row is loaded; together with visittime it decides in switchtoEditMode
     * whether editing is allowed.
     */
    private int visitstatus = -1;
    /**
     * Millisecond time of the visit, taken from the row's visitdatemillis column.
     */
    private long visittime;
    /**
     * Static like mCurrentVisitUri; onStart reads the patient and local extras from it, and it is
     * passed as the old intent when the host swaps intents after a first save.
     */
    static Intent startintent;

    /**
     * Built only on the remote path while the query is pending; distributelist dismisses it once
     * the reply arrives.
     */
    AlertDialog loadingDialog;


    private FirebaseAnalytics mFirebaseAnalytics;


    public VisitEditorFragment() {
        // Required empty public constructor
    }

/**
 * Copies the intent's extras into the fragment arguments with the local flag added, but onStart
 * reads from the static intent, not from the arguments. The intent must carry extras, because
 * putBoolean is called directly on the result of getExtras.
 */
public static VisitEditorFragment newInstance(boolean local,Intent tstartintent) {
    VisitEditorFragment fragment = new VisitEditorFragment();
    startintent = tstartintent;
    Bundle extras = startintent.getExtras();
    extras.putBoolean(ARG_LOCAL, local);
    fragment.setArguments(extras);

    mCurrentVisitUri = startintent.getData();
    return fragment;
}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.activity_visit_editor, container, false);
    }

    /**
     * The host has to implement FragmentListener; it runs remote queries and orders, logs
     * analytics, swaps intents and steps back, so attaching to any other context throws.
     */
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

    /**
     * Cleared so the fragment holds no reference to a detached host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * All view setup happens here, so it runs again on every start. initLoader reuses an existing
     * loader, but the remote path sends a new query and shows a new dialog on each start.
     */
    @Override
    public void onStart() {
        super.onStart();
        mainview = getView().findViewById(R.id.mainview_visiteditor);

        local = startintent.getBooleanExtra(ARG_LOCAL,true);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        visitdataRecyclerview = getView().findViewById(R.id.filesdata_recyclerview);
        visitdataRecyclerview.setHasFixedSize(true);
        LinearLayoutManager llmm = new LinearLayoutManager(getContext());
        visitdataRecyclerview.setLayoutManager(llmm);

        fullnameTextView = getView().findViewById(R.id.fullname_textview);
        visitTypeTextView = getView().findViewById(R.id.agetextview);

        clinicalSheetButton = getView().findViewById(R.id.openvisits);
        clinicalSheetButton.setText(R.string.option_open_clinical_sheet);
        clinicalSheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openvisitclinicalsheet();
            }
        });

        // Remote visits never offer the clinical sheet; INVISIBLE keeps the button's space in the
        // layout.
        if(!local)clinicalSheetButton.setVisibility(View.INVISIBLE);

        selectPatient = getView().findViewById(R.id.selectpatient);

        currentPatientID = startintent.getLongExtra("patientID",0);
        currentPatientName = startintent.getStringExtra("patientName");

        // With no visit URI there is no saved row yet, so the clinical sheet button is removed
        // until the first save succeeds.
        if (mCurrentVisitUri == null){
            initiatenewvisit();
            clinicalSheetButton.setVisibility(View.GONE);
            mainview.setVisibility(View.VISIBLE);

        }else {
            // Takes the numeric last path segment of the URI; for example a URI ending in /42
            // gives 42.
            currentVisitID = ContentUris.parseId(mCurrentVisitUri);


            if (local) {
                // The loader's cursor comes back in onLoadFinished, which fills the views through
                // distributelist.
                getLoaderManager().initLoader(EXISTING_VISIT_LOADER, null, this);
            } else {

                // The reply is expected through onReceivedCursor with the same visit id; until
                // then the spinner dialog covers the screen.
                mListener.sendQuery(FBCodes.QUERY_VISIT, currentVisitID, null);
                loadingDialog = new SpotsDialog.Builder()
                        .setContext(getActivity())
                        .setMessage(R.string.loading_msg)
                        .build();
                loadingDialog.show();
            }
        }

    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Built from the static visit URI that onStart found to be non-null.
        return SQLiteRequests.basicPatientVisitLoader(getActivity(), mCurrentVisitUri);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

        // A null or empty cursor changes nothing, so the views stay as they were and mainview is
        // not made visible here.
        if (data == null || data.getCount() <1) return;

        distributelist(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    /**
     * Builds blank rows for a new visit. Each row's label is the string resource named exactly
     * like its column, so every column needs a matching string resource, or getString throws
     * Resources.NotFoundException. On a fresh instance visitstatus is still -1, so
     * switchtoEditMode skips its status and time checks and enables editing.
     */
    private void initiatenewvisit(){

        visitdataitems = new ArrayList<>();
        fullnameTextView.setText(currentPatientName);
        visitTypeTextView.setVisibility(View.GONE);

        visitdataitems = new ArrayList<>();

        String[] projection = { "visittype"
                , "visitdate"
                , "visittime"
                , "anotes"
        };
        projectionList = new ArrayList<>(Arrays.asList(projection));
        // Rows are added in projection order; a column with no matching case would add no row and
        // break the index match that getValues relies on.
        for (int i = 0; i < projection.length; i++) {
            String ColumnName = projection[i];
            switch (ColumnName) {

                case "anotes":
                    // Notes start as an empty text entry.
                    visitdataitems.add(new DataSheetItem(ColumnName, getResources().getString(getResources().getIdentifier(ColumnName, "string", getActivity().getPackageName())), DataSheetItem.STRING_ENTRY, "", 0, DataSheetItem.NORMAL_TYPE, ""));

                    break;

                case "visitdate":

                    CalendarExtras calendarExtras = CalendarExtras.createTodayCal();

                    DataSheetItem visitdateItem = new DataSheetItem(ColumnName, getResources().getString(getResources().getIdentifier(ColumnName, "string", getActivity().getPackageName())), DataSheetItem.STRING_ENTRY, "",
                            0, DataSheetItem.DATE_TYPE, "");
                    // The date lives in extralong1 as today's millisecond value, not as text;
                    // getValues and visitdatemillis read it from there.
                    visitdateItem.setExtralong1(calendarExtras.getVisibleTimeInMillis());
                    visitdataitems.add(visitdateItem);

                    break;
                case "visittime":


                    // Only the display text is set to "00:00:00"; extralong1, which getValues
                    // saves as the time, is left at whatever DataSheetItem starts with.
                    visitdataitems.add(new DataSheetItem(ColumnName, getResources().getString(getResources().getIdentifier(ColumnName, "string", getActivity().getPackageName())), DataSheetItem.STRING_ENTRY, "00:00:00", 0, DataSheetItem.TIME_TYPE, ""));

                    break;

                case "visittype":
                    // A spinner row whose initial choice is 1; getValues saves the choice, not the
                    // text.
                    visitdataitems.add(new DataSheetItem(ColumnName, getResources().getString(getResources().getIdentifier(ColumnName, "string", getActivity().getPackageName())), DataSheetItem.INTEGER_ENTRY, "", 1, DataSheetItem.SPINNER_TYPE, ""));

                    break;


                default:
                    break;

            }
        }

        // A new adapter replaces any earlier one, along with its edit, extended and changed state.
        visitDataRecyclerAdapter = new VisitDataRecyclerAdapter(getContext(), visitdataitems);

        // Gives the adapter the column names in the same order as its items.
        visitDataRecyclerAdapter.setFieldtitles(projectionList);
        visitdataRecyclerview.setAdapter(visitDataRecyclerAdapter);

        // Edit mode is switched on before extended mode, and both act on the adapter just
        // attached.
        switchtoEditMode();
        setExtendedMode(true);
    }


    /**
     * Three paths: a local insert when no URI exists yet, a local update when one does, and a
     * remote order sent through the listener, whose reply comes back through onReceivedMessage.
     */
    private void savePatientVisit() {

        // Read from input fields
        ContentValues values = getValues();
        if (local) {
            // Check if this is supposed to be a new visit
            if (mCurrentVisitUri == null) {
                // This is a NEW visit, so insert a new visit into the provider,
                // returning the content URI for the new visit.
                Uri newUri = getActivity().getContentResolver().
                        insert(PatientContract.ClinicVisits.CONTENT_URI, values);

                // Show a toast message depending on whether or not the insertion was successful.
                if (newUri == null) {
                    // If the new content URI is null, then there was an error with insertion.
                    Toast.makeText(getActivity(), getString(R.string.editor_insert_visit_failed),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Otherwise, the insertion was successful and we can display a toast.
                    Toast.makeText(getActivity(), getString(R.string.editor_insert_visit_successful),
                            Toast.LENGTH_SHORT).show();
                    // From now on the static URI points at the new row, so the next save takes the
                    // update branch.
                    mCurrentVisitUri = newUri;
                    visitDataRecyclerAdapter.setChanged(false);
                    clinicalSheetButton.setVisibility(View.VISIBLE);

                    // The analytics event carries only the day's text that getValues computed.
                    Bundle bundle = new Bundle();
                    bundle.putString("visitdateformat",values.getAsString("visitdateformat"));
                    mListener.analyticsLogEvent("created_new_visit",bundle);

                    // The new intent carries the saved visit's URI and id, so a window built from
                    // it loads this visit rather than starting a blank one; the host gets both
                    // intents under WINDOW_VISIT.
                    Intent oldintent = startintent;
                    Intent newintent = new Intent(getActivity(), VisitEditorActivity.class);
                    newintent.setData(mCurrentVisitUri);
                    newintent.putExtra("patientID",currentPatientID);
                    newintent.putExtra("patientName",currentPatientName);
                    newintent.putExtra("visitID", ContentUris.parseId(mCurrentVisitUri));
                    newintent.putExtra("local",local);
                    mListener.changeIntent(MainActivity.WINDOW_VISIT,oldintent,newintent);
                }

            } else {
                // The URI already names the row, so no selection is passed; 0 rows affected counts
                // as failure and reuses the insert-failed message.
                int rowsAffected = getActivity().getContentResolver()
                        .update(mCurrentVisitUri, values, null, null);

                // Show a toast message depending on whether or not the update was successful.
                if (rowsAffected == 0) {
                    // If no rows were affected, then there was an error with the update.
                    Toast.makeText(getActivity(), getString(R.string.editor_insert_visit_failed),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Clearing the flag makes ismVisitHasChanged report false until the next edit.
                    visitDataRecyclerAdapter.setChanged(false);
                    // Otherwise, the update was successful and we can display a toast.
                    Toast.makeText(getActivity(), getString(R.string.editor_insert_visit_successful),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            // Both branches send the same order keyed by currentVisitID, which is still 0 for a
            // visit never saved.
            if (mCurrentVisitUri != null){
                mListener.sendOrder(FBCodes.ORDER_VISIT_SAVE,currentVisitID, values);

            }else {
                mListener.sendOrder(FBCodes.ORDER_VISIT_SAVE,currentVisitID, values);
            }
        }
    }


    /**
     * Returns false and leaves the adapter as it is when a loaded visit is closed, missed or
     * already past. Both fields must be set for the check to run; for example, a visittime one
     * hour before the current time makes timepassed true, so editing is refused.
     */
    public boolean switchtoEditMode(){

        if(visitstatus != -1 && visittime != 0 ) {
            long curr = CalendarExtras.createTodayCal().getVisibleTimeInMillis();
            boolean timepassed = curr > visittime;

            // closed visits and visits whose time has passed stay read-only
            if (visitstatus == PatientContract.ClinicVisits.VISIT_STATUS_CLOSED || visitstatus == PatientContract.ClinicVisits.VISIT_STATUS_MISSED || timepassed) {
                return false;
            }
        }
        visitDataRecyclerAdapter.setEditMode(true);
        return true;
    }

    /**
     * Always succeeds; unlike edit mode, there is no status check.
     */
    public boolean switchtoViewMode(){
        visitDataRecyclerAdapter.setEditMode(false);
        return true;
    }


    /**
     * Show a dialog that warns the user there are unsaved changes that will be lost
     * if they continue leaving the editor.
     *
     * @param discardButtonClickListener is the click listener for what to do when
     *                                   the user confirms they want to discard their changes
     */
    public void showUnsavedChangesDialog(
            DialogInterface.OnClickListener discardButtonClickListener) {
        // Create an AlertDialog.Builder and set the message, and click listeners
        // for the positive and negative buttons on the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.unsaved_changes_dialog_msg);
        // What "discard" does is left to the caller's listener, so the same dialog serves every
        // exit path.
        builder.setPositiveButton(R.string.discard, discardButtonClickListener);
        builder.setNegativeButton(R.string.keep_editing, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked the "Keep editing" button, so dismiss the dialog
                // and continue editing the visit.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Create and show the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Prompt the user to confirm that they want to delete this visit.
     */
    public void showDeleteConfirmationDialog() {
        // Create an AlertDialog.Builder and set the message, and click listeners
        // for the postivie and negative buttons on the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.delete_dialog_msg);
        // Deletion runs straight away through the ContentResolver, whatever the local flag says.
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked the "Delete" button, so delete the visit.
                deleteVisit();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked the "Cancel" button, so dismiss the dialog
                // and continue editing the visit.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Create and show the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Perform the deletion of the visit in the database.
     */
    private void deleteVisit() {
        // Only perform the delete if this is an existing visit.
        if (mCurrentVisitUri != null) {
            // Call the ContentResolver to delete the visit at the given content URI.
            // Pass in null for the selection and selection args because the mCurrentVisitUri
            // content URI already identifies the visit that we want.
            int rowsDeleted = getActivity().getContentResolver().delete(mCurrentVisitUri, null, null);

            // Show a toast message depending on whether or not the delete was successful.
            if (rowsDeleted == 0) {
                // If no rows were deleted, then there was an error with the delete.
                Toast.makeText(getActivity(), getString(R.string.visit_editor_delete_visit_failed),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Otherwise, the delete was successful and we can display a toast.
                Toast.makeText(getActivity(), getString(R.string.visit_editor_delete_visit_successful),
                        Toast.LENGTH_SHORT).show();

                // After a delete, Back steps to the entry before the deleted visit.
                mListener.backstep();
            }
        }
    }


    /**
     * Reachable only while the button is visible, which the code allows only for local, saved
     * visits, so mCurrentVisitUri is set here.
     */
    private void openvisitclinicalsheet(){
        Intent intent = new Intent(getActivity(), VisitClinicalSheet.class);
        intent.setData(mCurrentVisitUri);
        intent.putExtra("patientID",currentPatientID);
        intent.putExtra("patientName",currentPatientName);
        startActivity(intent);
    }

    /**
     * Holds the extra value until a loaded row replaces it with that row's patientid.
     */
    public long getCurrentPatientID() {
        return currentPatientID;
    }


    /**
     * Uses only the cursor's first row. It fills the header from patientname and the visit type
     * label, records time, status and patient id for switchtoEditMode and getValues, and then
     * rebuilds the four rows in the same order as initiatenewvisit.
     */
    private void distributelist(Cursor cursor){
        if (cursor.moveToFirst()) {
            visitdataitems = new ArrayList<>();
            fullnameTextView.setText(cursor.getString(cursor.getColumnIndex("patientname")));

            // getVisitType turns the stored integer into a resource name, and that string resource
            // must exist.
            String vtype = PatientContract.ClinicVisits.getVisitType(cursor.getInt(cursor.getColumnIndex("visittype")));
            visitTypeTextView.setText(getResources().getString(getResources().getIdentifier(vtype, "string", getActivity().getPackageName())));

            // Read later by switchtoEditMode; this method does not change the edit mode itself.
            visittime = cursor.getLong(cursor.getColumnIndex("visitdatemillis"));
            visitstatus = cursor.getInt(cursor.getColumnIndex("status"));
            currentPatientID = cursor.getInt(cursor.getColumnIndex("patientid"));

            String[] projection = {"visittype"
                    , "visitdate"
                    , "visittime"
                    , "anotes"
            };
            projectionList = new ArrayList<>(Arrays.asList(projection));

            for (int i = 0; i < projection.length; i++) {

                String ColumnName = projection[i];

                DataSheetItem currentitem;
                switch (ColumnName) {

                    case "anotes":
                        // Notes are the only row whose content text comes straight from the
                        // cursor.
                        currentitem = new DataSheetItem(ColumnName, getResources().getString(getResources().getIdentifier(ColumnName, "string",
                                getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY, cursor.getString(cursor.getColumnIndex(ColumnName)), 0, DataSheetItem.NORMAL_TYPE
                                ,"");
                        visitdataitems.add(currentitem);
                        break;

                    case "visitdate":


                        currentitem = new DataSheetItem(ColumnName,
                                getResources().getString(getResources()
                                        .getIdentifier(ColumnName, "string",
                                                getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                "", 0, DataSheetItem.DATE_TYPE,
                                "");
                        // The stored date is read as a long into extralong1, matching what
                        // getValues writes back.
                        currentitem.setExtralong1(cursor.getLong(cursor.getColumnIndex(ColumnName)));

                        visitdataitems.add(currentitem);

                        break;

                    case "visittime":

                        currentitem = new DataSheetItem(ColumnName, getResources().getString(getResources().getIdentifier(ColumnName, "string",
                                getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY, "", 0, DataSheetItem.TIME_TYPE
                                ,"");
                        // The time column is read with getInt, so its stored value has to fit in
                        // an int.
                        currentitem.setExtralong1(cursor.getInt(cursor.getColumnIndex(ColumnName)));
                        visitdataitems.add(currentitem);

                        break;

                    case "visittype":
                        // The stored integer becomes the spinner's choice; the content text stays
                        // empty.
                        currentitem = new DataSheetItem(ColumnName, getResources()
                                .getString(getResources()
                                        .getIdentifier(ColumnName, "string", getActivity()
                                                .getPackageName())),
                                DataSheetItem.INTEGER_ENTRY, "", cursor
                                .getInt(cursor.getColumnIndex(ColumnName)),
                                DataSheetItem.SPINNER_TYPE
                                ,"");
                        visitdataitems.add(currentitem);

                        break;


                    default:
                        break;
                }
            }


            // The new adapter drops any edits made on the previous one and starts with its own
            // changed state.
            visitDataRecyclerAdapter = new VisitDataRecyclerAdapter(getContext(), visitdataitems);

            visitDataRecyclerAdapter.setFieldtitles(projectionList);
            visitdataRecyclerview.setAdapter(visitDataRecyclerAdapter);
            mainview.setVisibility(View.VISIBLE);
            // Needed only on the remote path; for local loads the dialog was never created.
            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        }

    }

    /**
     * Builds the row to save from the adapter's current items. Each column's item is found at its
     * index in projectionList, then visitdatemillis, visitdateformat and the patient fields are
     * added.
     */
    private ContentValues getValues(){
        ContentValues cValues = new ContentValues();

        ArrayList<DataSheetItem> filedataitems = visitDataRecyclerAdapter.getFiledataitems();

        for (int i = 0; i < projectionList.size(); i++) {

            String selectedcolumn = projectionList.get(i);
            switch (selectedcolumn){
                case "Integer":
                    cValues.put(selectedcolumn,Integer.parseInt(filedataitems.get(projectionList.indexOf(selectedcolumn)).getContent().trim()));
                    break;
                case "anotes":
                    String a = filedataitems.get(projectionList.indexOf(selectedcolumn)).getContent();
                    // An empty or null note is saved as an empty string, so the column is always
                    // present in the values.
                    if (!TextUtils.isEmpty(a)) {
                        cValues.put(selectedcolumn,a.trim());
                    }
                    else {
                        cValues.put(selectedcolumn,"");
                    }
                    break;
                case "visitdate":
                case "visittime":
                    // Date and time are saved as their extralong1 values, not as the displayed
                    // text.
                    cValues.put(selectedcolumn,(filedataitems.get(projectionList.indexOf(selectedcolumn)).getExtralong1()));
                    break;
                case "visittype":
                    // The spinner's choice index is saved as the visit type.
                    cValues.put(selectedcolumn,(filedataitems.get(projectionList.indexOf(selectedcolumn)).getChoice()));
                    break;

            }

        }

        // The visit's moment is the sum of the date and time values; for example, 1,000,000 plus
        // 3,600,000 gives 4,600,000, and switchtoEditMode later compares that number against the
        // current time.
        cValues.put("visitdatemillis",(filedataitems.get(projectionList.indexOf("visitdate")).getExtralong1() +filedataitems.get(projectionList.indexOf("visittime")).getExtralong1()));
        // The day's text, on which TodayClinic selects.
        cValues.put("visitdateformat", new DateUtil().createTextFromDate(CalendarExtras.createVisibleDateCal(filedataitems.get(projectionList.indexOf("visitdate")).getExtralong1()).getDate()));

        // An empty name is left out of the values, while patientid is always written, even when it
        // is 0.
        if(!TextUtils.isEmpty(currentPatientName))cValues.put("patientname",currentPatientName);
        cValues.put("patientid",currentPatientID);

        return cValues;
    }

    /**
     * Public entry point for the host to trigger the save.
     */
    public void savepatientV(){
        savePatientVisit();
    }


    /**
     * Does nothing before an adapter exists.
     */
    public void setExtendedMode(boolean showextended){
        if(visitDataRecyclerAdapter!= null)visitDataRecyclerAdapter.setExtendedMode(showextended);
    }

    /**
     * Ignored for local visits. With no URI yet, the incoming id is adopted as this visit's id;
     * otherwise only cursors for the current visit are shown, so replies about other visits are
     * dropped.
     */
    public void onReceivedCursor(Cursor cursor, long visitId){
        if (!local){
            if (mCurrentVisitUri == null){
                mCurrentVisitUri = ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI, visitId);
                currentVisitID = visitId;
                distributelist(cursor);
            }else {
                if (visitId == currentVisitID) {
                    distributelist(cursor);
                }
            }
        }
    }


        /**
         * Reports false before any adapter exists, and otherwise mirrors the adapter's changed
         * flag.
         */
        public boolean ismVisitHasChanged() {
            if(visitDataRecyclerAdapter == null)return false;
            mVisitHasChanged = visitDataRecyclerAdapter.isChanged();
        return mVisitHasChanged;
    }


    /**
     * Either success message clears the changed flag. Only the first save of a new visit
     * (currentVisitID 0 and a non-zero reply id) switches to view mode, adopts the id, and asks
     * the host to swap intents; for example, reply id 57 gives CONTENT_URI with 57 appended.
     */
    public void onReceivedMessage(String message, long visitId) {

        if ("editor_insert_visit_successful".equals(message) || "editor_update_visit_successful".equals(message)) {
            visitDataRecyclerAdapter.setChanged(false);
            if (visitId != 0 && currentVisitID == 0) {
                visitDataRecyclerAdapter.setEditMode(false);

                mCurrentVisitUri = ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI, visitId);
                currentVisitID = visitId;

                // The clinical sheet stays hidden for remote visits even after they are saved.
                if(local)clinicalSheetButton.setVisibility(View.VISIBLE);

                Intent oldintent = startintent;
                Intent intent = new Intent(getActivity(), VisitEditorActivity.class);
                intent.setData(mCurrentVisitUri);
                intent.putExtra("patientID", currentPatientID);
                intent.putExtra("patientName", currentPatientName);
                intent.putExtra("visitID", visitId);
                intent.putExtra("local", local);

                mListener.changeIntent(MainActivity.WINDOW_VISIT,oldintent,intent);
            }
        }
    }
}
