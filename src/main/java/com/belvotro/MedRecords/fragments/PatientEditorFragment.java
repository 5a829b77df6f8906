/*
 * Shows and edits one patient's record as a list of DataSheetItem rows in a RecyclerView. It works
 * against the local content provider, or, when the local flag is false, through the host's
 * FragmentListener. onStart picks the path: with no patient URI it builds a blank form in edit
 * mode; with a URI it loads the row, by a Loader locally or by sendQuery remotely, and
 * distributelist turns the cursor into rows. Saving reads the rows back through getValues in
 * projectionList order, then inserts or updates locally, or sends a remote order whose outcome
 * returns through onReceivedMessage. mCurrentPatientUri and currentPatientID mark the patient as
 * new until a save gives it an id, and the host's stored intent is then swapped for one carrying
 * that id.
 */
package com.belvotro.MedRecords.fragments;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotro.MedRecords.MainActivity;
import com.belvotro.MedRecords.PatientEditorActivity;
import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.SettingsActivity;
import com.belvotro.MedRecords.VisitEditorActivity;
import com.belvotro.MedRecords.Visits_Activity;
import com.belvotro.MedRecords.background.FBCodes;
import com.belvotro.MedRecords.containers.DataSheetItem;
import com.belvotro.MedRecords.containers.FileDataRecyclerAdapter;
import com.belvotro.MedRecords.containers.FilesDataListAdapter;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.data.SQLiteRequests;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Must be attached to a host that implements FragmentListener. The LoaderCallbacks are used only
 * in local mode, and with a single loader id.
 */
public class PatientEditorFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>
{

    /**
     * Argument key for the local flag, written by newInstance and read back in onCreate.
     */
    private static final String ARG_LOCAL = "local";
    /**
     * True works on the local content provider; false works through mListener's sendQuery and
     * sendOrder. It also picks the column set in distributelist, whether the gallery button shows,
     * and whether a loader is created and destroyed.
     */
    private boolean local = true;
    /**
     * The host, set in onAttach and cleared in onDetach. Navigation to the other windows, remote
     * queries and orders, analytics events and the step back after a delete all go through it.
     */
    private FragmentListener mListener;
    /**
     * Root of the form. For an existing patient it stays hidden until distributelist has filled
     * it.
     */
    private LinearLayout mainview;
    /**
     * This instance's own start intent, set in newInstance. It is handed to changeIntent as the
     * intent being replaced after a save or delete.
     */
    Intent startintent;
    /**
     * Shows one DataSheetItem row per column, through fileDataRecyclerAdapter.
     */
    RecyclerView filedataRecyclerview;
    /**
     * Built by distributelist or initiatenewpatient and null until one of them runs. It holds the
     * edit mode, the extended mode and the changed flag, and getValues reads the edited rows back
     * from it.
     */
    FileDataRecyclerAdapter fileDataRecyclerAdapter;
    FilesDataListAdapter filesDataListAdapter;
    /**
     * Row id of the patient, parsed from mCurrentPatientUri. It stays 0 while the patient is new,
     * and onReceivedMessage uses that 0 to spot the first remote save.
     */
    private long currentPatientID;
    /**
     * This instance's patient, set in newInstance and after a save. A null value means a new,
     * unsaved patient, and onStart, savePatient and deletePatient all branch on that.
     */
    private Uri mCurrentPatientUri;
    /**
     * Passed as the patientName extra to the visits, visit editor and gallery windows. It is set
     * from the cursor's fullname column, or from first and last name when the form is saved.
     */
    private String currentPatientName;
    /**
     * The only loader id used. It is created in onStart and destroyed in onDetach, both in local
     * mode only.
     */
    private static final int EXISTING_PATIENT_LOADER = 0;
    /**
     * Header views above the list, showing the full name and the age with its unit.
     */
    private TextView fullnameTextView,ageTextView;
    private ImageView patientavatar;
    /**
     * openVisits changes action with its label; openGallery appears only in local mode once a
     * patient exists.
     */
    private Button openVisits,openGallery;
    /**
     * Remote-mode spinner, shown in onStart and dismissed by distributelist when the cursor
     * arrives. onDetach sets it to null.
     */
    AlertDialog loadingDialog;

    /**
     * Gender choice read from row 4 by savePatient. A value of 0 counts as no choice when deciding
     * whether a new form was left empty.
     */
    private int mGender = 0;
    /**
     * Rows of the form, in the same order as projectionList. savePatient reads first name, last
     * name, gender and age by the fixed positions 2 to 5.
     */
    ArrayList<DataSheetItem> filedataitems=new ArrayList<>();
    /**
     * Column names in row order. getValues walks it to turn each row back into a ContentValues
     * entry, so its order must match filedataitems.
     */
    ArrayList<String> projectionList;

    /**
     * Must be used instead of the constructor. It carries the caller's extras plus the local flag
     * into the arguments, and sets the two fields that onStart reads.
     */
    public static PatientEditorFragment newInstance(boolean local, Intent intent){
        PatientEditorFragment f=new PatientEditorFragment();
        // The intent must carry extras, since getExtras returns null when it has none. The local
        // flag is added next to the caller's extras.
        Bundle args = intent.getExtras();
        args.putBoolean(ARG_LOCAL, local);
        f.setArguments(args);
        f.startintent=intent;
        // A null data URI makes this a new-patient form; any other URI makes onStart load that
        // patient.
        f.mCurrentPatientUri = intent.getData();
        return f;
    }

    /**
     * Restores the mode flag and the name style from the arguments. Bundle.getBoolean and getInt
     * give false and 0 for keys that are absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null only when setArguments was never called, that is, when the fragment
        // was not made by newInstance.
        if (getArguments() != null) {
            local = getArguments().getBoolean(ARG_LOCAL);
            namestyle = getArguments().getInt("namestyle");
        }
    }

    /**
     * Only inflates R.layout.activity_patient_editor; all view lookups and listeners are done in
     * onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_patient_editor, container, false);
    }

    /**
     * Runs on every start, so the view lookups and click listeners are set again each time. The
     * data path is chosen from mCurrentPatientUri and local: blank form, Loader, or remote query.
     */
    @Override
    public void onStart() {
        super.onStart();

        new SpotsDialog.Builder()
                .setContext(getContext());

        // getView is non-null here, because onCreateView has returned the inflated layout before
        // onStart runs.
        mainview = getView().findViewById(R.id.mainview_patienteditor);
        filedataRecyclerview=getView().findViewById(R.id.filesdata_recyclerview);
        // The list's own size does not depend on its item count, so item changes do not force a
        // layout pass of its parent.
        filedataRecyclerview.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        filedataRecyclerview.setLayoutManager(llm);

        fullnameTextView=getView().findViewById(R.id.fullname_textview);
        ageTextView=getView().findViewById(R.id.agetextview);
        patientavatar=getView().findViewById(R.id.patientrowfileimg);
        openVisits=getView().findViewById(R.id.openvisits);
        openGallery=getView().findViewById(R.id.opengallery);
        // The label decides the action. Right after a new patient's first save it reads the
        // create-first-visit string, and then a click opens the visit editor; with any other label
        // it opens the visits list.
        openVisits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(TextUtils.equals(openVisits.getText(),getString(R.string.createfirstvisit))){
                    addnewvisit();
                }
                else{
                    openvisits();
                }
            }
        });
        openGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the gallery window through the host, with the same id, name and mode
                // extras that the visits windows get.
                Intent vintent=new Intent(getActivity(),PatientEditorActivity.class);
                vintent.setData(ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI,currentPatientID));
                vintent.putExtra("patientID",currentPatientID);
                vintent.putExtra("patientName",currentPatientName);
                vintent.putExtra("local",local);
                vintent.putExtra("window", MainActivity.WINDOW_GALLERY);
                mListener.startIntent(vintent,MainActivity.WINDOW_GALLERY);
            }
        });
        // No patient URI means a blank form for a new patient. mainview is shown at once here,
        // while for an existing patient it is shown only after distributelist has data.
        // A form already built is kept over a stop, with what the user has typed.
        if (mCurrentPatientUri == null) {
            if (filedataRecyclerview.getAdapter() == null) initiatenewpatient();
            mainview.setVisibility(View.VISIBLE);
        }
        else{
            // parseId takes the last path segment, so a URI ending in /42 gives the id 42.
            currentPatientID=ContentUris.parseId(mCurrentPatientUri);
            if(local){

                // initLoader reuses a loader that already exists for this id. A restart then
                // redelivers the last cursor instead of querying again.
                getLoaderManager().initLoader(EXISTING_PATIENT_LOADER, null, this);
            }
            else{
                // The remote reply arrives later through onReceivedCursor, which checks the
                // patient id sent with it.
                if(mListener!=null){
                    mListener.sendQuery(FBCodes.QUERY_FILE,currentPatientID,null);
                }
                // Stays on screen until distributelist dismisses it after the cursor arrives.
                loadingDialog = new SpotsDialog.Builder()
                        .setContext(getActivity())
                        .setMessage(R.string.loading_msg)
                        .build();
                loadingDialog.show();
            }
        }
    }

    /** A new visit for this patient: the visit editor under window 5. */
    public void addnewvisit() {
        // No data URI is set; the visit editor gets the patient only through the patientID and
        // patientName extras.
        Intent vintent=new Intent(getActivity(),VisitEditorActivity.class);
        vintent.putExtra("patientID",currentPatientID);
        vintent.putExtra("patientName",currentPatientName);
        vintent.putExtra("local",local);
        vintent.putExtra("window", MainActivity.WINDOW_VISIT);
        mListener.startIntent(vintent,MainActivity.WINDOW_VISIT);
    }

    /** This patient's visits list under window 4. */
    public void openvisits() {
        Intent vintent=new Intent(getActivity(),Visits_Activity.class);
        // The URI is the visits URI with this patient's id appended, for example /42 for patient
        // 42.
        vintent.setData(ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI_PATIENTVISITS,currentPatientID));
        vintent.putExtra("patientID",currentPatientID);
        vintent.putExtra("patientName",currentPatientName);
        vintent.putExtra("local",local);
        vintent.putExtra("window", MainActivity.WINDOW_VISITS);
        mListener.startIntent(vintent,MainActivity.WINDOW_VISITS);
    }

    /**
     * Throws a RuntimeException when the host does not implement FragmentListener, so a wrong host
     * fails at attach time rather than at the first click.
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

    @Override
    public void onDetach() {
        // Drops the listener and dialog references so the detached fragment keeps no host objects.
        // The loader is destroyed only in local mode, the only mode that creates it.
        super.onDetach();
        mListener = null;
        loadingDialog=null;
        if(local)getLoaderManager().destroyLoader(EXISTING_PATIENT_LOADER);
    }

    /**
     * Called for EXISTING_PATIENT_LOADER only. The query is built for mCurrentPatientUri, which
     * onStart has checked is non-null before calling initLoader.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        return SQLiteRequests.basicPatientFileLoader(getActivity(),mCurrentPatientUri);
    }

    /**
     * A null or empty cursor returns early and leaves the form hidden. Otherwise distributelist
     * uses only the first row.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (data == null || data.getCount() < 1) {
            return;
        }
        distributelist(data);
    }

    /**
     * Remote-mode entry point for a patient cursor sent by the host. A fragment with no URI yet
     * adopts the id that comes with the cursor; one that has a URI accepts only a cursor whose id
     * matches, so a reply meant for another patient is dropped. In local mode the Loader delivers
     * the data and this does nothing.
     */
    public void onReceivedCursor(Cursor cursor,long patientID){
        if(local){
            //Already handled by Loader Callbacks
        }
        else{
            if (mCurrentPatientUri == null) {

                // For example, id 42 gives the profiles URI with /42 appended, and
                // currentPatientID becomes 42.
                mCurrentPatientUri= ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI,patientID);
                currentPatientID=patientID;
                distributelist(cursor);
                openVisits.setVisibility(View.VISIBLE);
            }
            else {
                // A mismatching id leaves the form and the spinner as they are.
                if(patientID==currentPatientID){
                    distributelist(cursor);
                }
            }
        }
    }

    /**
     * Handles the remote reply to a save order. Either success key clears the changed flag. Only
     * the first save of a new patient, seen as a non-zero id while currentPatientID is still 0,
     * adopts the id, switches to view mode, shows the create-first-visit button and has the host
     * replace startintent. Any other message is ignored.
     */
    public void onReceivedMessage(String message,long patientID){
        if("editor_insert_pet_successful".equals(message) || "editor_update_pet_successful".equals(message)){
            fileDataRecyclerAdapter.setChanged(false);
            // Later successful saves of the same patient skip this block, because currentPatientID
            // is no longer 0.
            if(patientID != 0 && currentPatientID == 0){
                currentPatientID=patientID;
                mCurrentPatientUri=ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI,patientID);
                // The saved form is shown read-only, and the user must switch to edit mode again
                // to change it.
                fileDataRecyclerAdapter.setEditMode(false);
                openVisits.setText(getString(R.string.createfirstvisit));
                openVisits.setVisibility(View.VISIBLE);

                Intent connectedActivityIntent=new Intent(getActivity(),PatientEditorActivity.class);
                connectedActivityIntent.putExtra("local", local);
                connectedActivityIntent.putExtra("window",MainActivity.WINDOW_FILE);
                connectedActivityIntent.setData(mCurrentPatientUri);
                mListener.changeIntent(MainActivity.WINDOW_FILE,startintent,connectedActivityIntent);
            }
        }
    }

    /**
     * Nothing to release here. distributelist copies the values into DataSheetItems and keeps no
     * reference to the cursor.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * Name-order setting, overwritten in onCreate from the namestyle argument.
     */
    int namestyle=SettingsActivity.NAMESTYLE_FirstLast;

    /**
     * Builds the form from the first row of the cursor, for both the Loader path and the remote
     * path, and then shows it. An empty cursor changes nothing. The header views,
     * currentPatientName and the avatar are set first. Then one DataSheetItem is made per column
     * in colString order, the adapter is replaced, and the remote spinner is dismissed.
     */
    private void distributelist(Cursor cursor){
        if(cursor.moveToFirst()){
            filedataitems = new ArrayList<>();
            fullnameTextView.setText(cursor.getString(cursor.getColumnIndex("fullname")));
            // Age text is the column value and the years unit joined by a space, for example 42
            // followed by the unit string.
            ageTextView.setText(cursor.getString(cursor.getColumnIndex("age"))+" "+getString(R.string.unit_years));
            currentPatientName=cursor.getString(cursor.getColumnIndex("fullname"));
            int gender=cursor.getInt(cursor.getColumnIndex("gender"));
            // A value of 1 picks the male icon and 2 the female one; any other value leaves the
            // avatar as the layout set it.
            if(gender==1){
                patientavatar.setImageResource(R.mipmap.ic_male_1);
            }
            else if(gender==2){
                patientavatar.setImageResource(R.mipmap.ic_female_1);
            }
            String colString[];
            // The local set has twenty columns. The remote set has eighteen, without lastdiagnosis
            // and notesfornextvisit. Each name must be a column of the cursor, since
            // getColumnIndex returns -1 for a name it lacks.
            if(local){
                colString= new String[]{
                        "_id",
                        "prefix",
                        "firstname",
                        "lastname",
                        "gender",
                        "age",
                        "natid",
                        "birthdate",
                        "phone",
                        "mobile",
                        "mobile2",
                        "adress",
                        "email",
                        "weight",
                        "height",
                        "company",
                        "occupation",
                        "notes",
                        "lastdiagnosis",
                        "notesfornextvisit"
                };
            }
            else{
                colString= new String[]{
                        "_id",
                        "prefix",
                        "firstname",
                        "lastname",
                        "gender",
                        "age",
                        "natid",
                        "birthdate",
                        "phone",
                        "mobile",
                        "mobile2",
                        "adress",
                        "email",
                        "weight",
                        "height",
                        "company",
                        "occupation",
                        "notes"
                };
            }
            // Kept in colString order, so a row's position is the same in projectionList and in
            // filedataitems for getValues.
            projectionList = new ArrayList<>(Arrays.asList(colString));
            // The savedsettings preferences supply the unit choices for the weight and height
            // rows.
            SharedPreferences sharedPreferences=getContext().getSharedPreferences("savedsettings",Context.MODE_PRIVATE);
            for (int colIndex=0;colIndex<colString.length;colIndex++){
                // Each case adds exactly one item. Its label comes from a string resource named
                // exactly like the column and found through getIdentifier, so every column needs a
                // resource of that name.
                switch (colString[colIndex]){
                    case "_id":
                        // INTEGER_ENTRY items carry their value in the numeric argument with empty
                        // text. STRING_ENTRY items carry it as text with 0 in the numeric argument.
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.INTEGER_ENTRY,
                                "",
                                cursor.getLong(cursor.getColumnIndex(colString[colIndex])),
                                DataSheetItem.NORMAL_Singleline_TYPE,
                                ""
                        ));
                        break;
                    case "prefix":
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(colString[colIndex])),
                                0,
                                DataSheetItem.NORMAL_Singleline_TYPE,
                                ""
                        ));
                        break;
                    case "firstname":
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(colString[colIndex])),
                                0,
                                DataSheetItem.NORMAL_Singleline_TYPE,
                                ""
                        ));
                        break;
                    case "lastname":
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(colString[colIndex])),
                                0,
                                DataSheetItem.NORMAL_Singleline_TYPE,
                                ""
                        ));
                        break;
                    // The stored int becomes the spinner's numeric value, and getValues reads it
                    // back with getChoice.
                    case "gender":
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.INTEGER_ENTRY,
                                "",
                                cursor.getInt(cursor.getColumnIndex(colString[colIndex])),
                                DataSheetItem.SPINNER_TYPE,
                                ""
                        ));
                        break;
                    // Age takes the years unit as its suffix string, the same unit shown in the
                    // header.
                    case "age":
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.INTEGER_ENTRY,
                                "",
                                cursor.getInt(cursor.getColumnIndex(colString[colIndex])),
                                DataSheetItem.NORMAL_Singleline_TYPE,
                                getString(R.string.unit_years)
                        ));
                        break;
                    case "natid":
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(colString[colIndex])),
                                0,
                                DataSheetItem.NORMAL_Singleline_TYPE,
                                ""
                        ));
                        break;
                    // Birthdate keeps its long value in extralong1 rather than in the text or
                    // numeric arguments, and getValues puts that long back unchanged.
                    case "birthdate":
                        DataSheetItem dataSheetItem = new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                "",
                                0,
                                DataSheetItem.DATE_TYPE,
                                ""
                        );
                        dataSheetItem.setExtralong1(cursor.getLong(cursor.getColumnIndex(colString[colIndex])));
                        filedataitems.add(dataSheetItem);
                        break;
                    case "phone":
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(colString[colIndex])),
                                0,
                                DataSheetItem.NORMAL_Singleline_TYPE,
                                ""
                        ));
                        break;
                    case "mobile":
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(colString[colIndex])),
                                0,
                                DataSheetItem.NORMAL_Singleline_TYPE,
                                ""
                        ));

                        break;
                    case "mobile2":
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(colString[colIndex])),
                                0,
                                DataSheetItem.NORMAL_Singleline_TYPE,
                                ""
                        ));
                        break;
                    case "email":
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(colString[colIndex])),
                                0,
                                DataSheetItem.NORMAL_Singleline_TYPE,
                                ""
                        ));
                        break;
                    case "company":
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(colString[colIndex])),
                                0,
                                DataSheetItem.NORMAL_Singleline_TYPE,
                                ""
                        ));

                        break;
                    case "occupation":
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(colString[colIndex])),
                                0,
                                DataSheetItem.NORMAL_Singleline_TYPE,
                                ""
                        ));
                        break;
                    // Address, notes and the two diagnosis fields use NORMAL_TYPE, while the short
                    // text fields use the single-line type.
                    case "adress":
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(colString[colIndex])),
                                0,
                                DataSheetItem.NORMAL_TYPE,
                                ""
                        ));
                        break;
                    // The weightunit setting, 0 when unset, is mapped by PatientContract to a
                    // resource name, and that string becomes the suffix. The weight itself is read
                    // as a double into the numeric argument.
                    case "weight":
                        int weightunit =sharedPreferences.getInt("weightunit",0);
                        String weightunitString=getResources().getString(getResources().getIdentifier(PatientContract.getweightunitStringID(weightunit) , "string", getActivity().getPackageName()));
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.INTEGER_ENTRY,
                                "",
                                cursor.getDouble(cursor.getColumnIndex(colString[colIndex])),
                                DataSheetItem.NORMAL_Singleline_TYPE,
                                weightunitString
                        ));

                        break;
                    case "height":

                        // Same as weight, but with the heightunit setting and its own resource
                        // name mapping.
                        int heightunit =sharedPreferences.getInt("heightunit",0);
                        String heightunitString=getResources().getString(getResources().getIdentifier(PatientContract.getheightunitStringID(heightunit) , "string", getActivity().getPackageName()));
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.INTEGER_ENTRY,
                                "",
                                cursor.getDouble(cursor.getColumnIndex(colString[colIndex])),
                                DataSheetItem.NORMAL_Singleline_TYPE,
                                heightunitString
                        ));
                        break;
                    case "notes":
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(colString[colIndex])),
                                0,
                                DataSheetItem.NORMAL_TYPE,
                                ""
                        ));

                        break;
                    case "lastdiagnosis":
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(colString[colIndex])),
                                0,
                                DataSheetItem.NORMAL_TYPE,
                                ""
                        ));

                        break;
                    case "notesfornextvisit":
                        filedataitems.add(new DataSheetItem(
                                colString[colIndex],
                                getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(colString[colIndex])),
                                0,
                                DataSheetItem.NORMAL_TYPE,
                                ""
                        ));
                        break;
                }
            }
            // The adapter is rebuilt on every call, so a second cursor for this patient replaces
            // the rows and any unsaved edits in them.
            fileDataRecyclerAdapter=new FileDataRecyclerAdapter(getActivity(),currentPatientID,filedataitems,projectionList);
            filedataRecyclerview.setAdapter(fileDataRecyclerAdapter);
            // The gallery button is only offered for local patients.
            if(local)openGallery.setVisibility(View.VISIBLE);
            mainview.setVisibility(View.VISIBLE);

            // The null check covers local mode, where no spinner is made, and a spinner already
            // cleared in onDetach.
            if(loadingDialog!=null) {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
            }
        }
    }

    /**
     * Builds an empty twenty-row form for a new patient, hides the age, visits and gallery views,
     * and opens it in edit and extended mode. Its column list matches the local list in
     * distributelist, except that the first row is localid instead of _id; getValues skips
     * localid, so no id is sent on save.
     */
    private void initiatenewpatient() {
        // A fresh list, so items from any earlier build are not reused.
        filedataitems = new ArrayList<>();
        fullnameTextView.setText(R.string.new_patient);
        // These stay hidden until a save gives the patient an id. The local insert shows visits
        // and gallery; the remote reply shows only visits.
        ageTextView.setVisibility(View.GONE);
        openVisits.setVisibility(View.GONE);
        openGallery.setVisibility(View.GONE);
        SharedPreferences sharedPreferences=getContext().getSharedPreferences("savedsettings",Context.MODE_PRIVATE);
        String colString[]= new String[]{
                "localid",
                "prefix",
                "firstname",
                "lastname",
                "gender",
                "age",
                "natid",
                "birthdate",
                "phone",
                "mobile",
                "mobile2",
                "adress",
                "email",
                "weight",
                "height",
                "company",
                "occupation",
                "notes",
                "lastdiagnosis",
                "notesfornextvisit"
        };
        projectionList = new ArrayList<>(Arrays.asList(colString));
        // Every row starts blank, with empty text and 0 as its numeric value. Only the labels,
        // entry kinds, view types and unit suffixes differ.
        for (int colIndex=0;colIndex<colString.length;colIndex++){
            switch (colString[colIndex]){
                case "localid":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.INTEGER_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_Singleline_TYPE,
                            ""
                    ));
                    break;
                case "prefix":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_Singleline_TYPE,
                            ""
                    ));
                    break;
                case "firstname":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_Singleline_TYPE,
                            ""
                    ));
                    break;
                case "lastname":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_Singleline_TYPE,
                            ""
                    ));
                    break;
                case "gender":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.INTEGER_ENTRY,
                            "",
                            0,
                            DataSheetItem.SPINNER_TYPE,
                            ""
                    ));
                    break;
                case "age":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.INTEGER_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_Singleline_TYPE,
                            getString(R.string.unit_years)
                    ));
                    break;
                case "natid":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_Singleline_TYPE,
                            ""
                    ));
                    break;
                case "birthdate":

                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "",
                            0,
                            DataSheetItem.DATE_TYPE,
                            ""
                    ));
                    break;
                case "phone":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_Singleline_TYPE,
                            ""
                    ));
                    break;
                case "mobile":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_Singleline_TYPE,
                            ""
                    ));
                    break;
                case "mobile2":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_Singleline_TYPE,
                            ""
                    ));
                    break;
                case "email":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_Singleline_TYPE,
                            ""
                    ));
                    break;
                case "company":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_Singleline_TYPE,
                            ""
                    ));
                    break;
                case "occupation":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_Singleline_TYPE,
                            ""
                    ));
                    break;
                case "adress":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_TYPE,
                            ""
                    ));
                    break;
                // The units come from the same savedsettings keys as in distributelist, so a new
                // form shows the currently chosen unit.
                case "weight":
                    int weightunit =sharedPreferences.getInt("weightunit",0);
                    String weightunitString=getResources().getString(getResources().getIdentifier(PatientContract.getweightunitStringID(weightunit) , "string", getActivity().getPackageName()));
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.INTEGER_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_Singleline_TYPE,
                            weightunitString
                    ));
                    break;
                case "height":
                    int heightunit =sharedPreferences.getInt("heightunit",0);
                    String heightunitString=getResources().getString(getResources().getIdentifier(PatientContract.getheightunitStringID(heightunit) , "string", getActivity().getPackageName()));
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.INTEGER_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_Singleline_TYPE,
                            heightunitString
                    ));
                    break;
                case "notes":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_TYPE,
                            ""
                    ));
                    break;
                case "lastdiagnosis":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_TYPE,
                            ""
                    ));
                    break;
                case "notesfornextvisit":
                    filedataitems.add(new DataSheetItem(
                            colString[colIndex],
                            getResources().getString(getResources().getIdentifier(colString[colIndex] , "string", getActivity().getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_TYPE,
                            ""
                    ));
                    break;
            }
        }
        // The adapter gets 0 as the patient id, because no id exists yet.
        fileDataRecyclerAdapter=new FileDataRecyclerAdapter(getContext(),0,filedataitems,projectionList);
        filedataRecyclerview.setAdapter(fileDataRecyclerAdapter);

        // Edit mode is set only after setAdapter, since both calls here go through
        // fileDataRecyclerAdapter.
        switchtoEditMode();
        setExtendedMode(true);
    }

    /**
     * Always returns true. It needs fileDataRecyclerAdapter, so it can only be called after the
     * form has been built.
     */
    public boolean switchtoEditMode(){
        fileDataRecyclerAdapter.setEditMode(true);
        return true;
    }

    /**
     * Always returns true, with the same need for a built adapter as switchtoEditMode.
     */
    public boolean switchtoViewMode(){

        fileDataRecyclerAdapter.setEditMode(false);
        return true;
    }

    /**
     * Reads every row back from the adapter's item list in projectionList order and builds the
     * column values for an insert, an update or a remote order. Text is trimmed, and empty text
     * becomes the empty string. Gender is the spinner choice and birthdate the stored long, while
     * age, weight and height go in as text. Columns with no case here, such as _id, are left out.
     */
    private ContentValues getValues() {
        ContentValues values = new ContentValues();
        ArrayList<DataSheetItem> datalist=fileDataRecyclerAdapter.getFiledataitems();
        // In remote mode projectionList has no diagnosis columns, so those keys are never put.
        for (int row=0;row<projectionList.size();row++){
            String rowcol=projectionList.get(row);
            switch (rowcol){
                case "localid":
                    break;
                case "prefix":
                    // indexOf(rowcol) equals row here, because each column name appears only once
                    // in projectionList.
                    String prefix=datalist.get(projectionList.indexOf(rowcol)).getContent();
                    if(!TextUtils.isEmpty(prefix)){values.put(rowcol, prefix.trim());}
                    else{values.put(rowcol, "");}
                    break;
                case "firstname":
                    String firstname=datalist.get(projectionList.indexOf(rowcol)).getContent();
                    if(!TextUtils.isEmpty(firstname)){values.put(rowcol, firstname.trim());}
                    else{values.put(rowcol, "");}
                    break;
                case "lastname":
                    String lastname=datalist.get(projectionList.indexOf(rowcol)).getContent();
                    if(!TextUtils.isEmpty(lastname)){values.put(rowcol, lastname.trim());}
                    else{values.put(rowcol, "");}
                    break;
                case "gender":
                    values.put(rowcol, datalist.get(projectionList.indexOf(rowcol)).getChoice());
                    break;
                case "age":
                    // Age is only trimmed, not checked for empty text, and is stored as text.
                    values.put(rowcol, datalist.get(projectionList.indexOf(rowcol)).getContent().trim());
                    break;
                case "natid":
                    String natid=datalist.get(projectionList.indexOf(rowcol)).getContent();
                    if(!TextUtils.isEmpty(natid)){values.put(rowcol, natid.trim());}
                    else{values.put(rowcol, "");}
                    break;
                case "birthdate":
                    // The birthdate goes in as the long held in extralong1, not as text.
                    values.put(rowcol, datalist.get(projectionList.indexOf(rowcol)).getExtralong1());
                    break;
                case "phone":
                    String phonenumber=datalist.get(projectionList.indexOf(rowcol)).getContent();
                    // Phone numbers also lose their inner spaces. For example, ' 555 12 34 '
                    // becomes '5551234'; mobile and mobile2 are handled the same way.
                    if(!TextUtils.isEmpty(phonenumber)){values.put(rowcol, phonenumber.trim().replace(" ",""));}
                    else{values.put(rowcol, "");}
                    break;
                case "mobile":
                    String mobilenumber=datalist.get(projectionList.indexOf(rowcol)).getContent();
                    if(!TextUtils.isEmpty(mobilenumber)){values.put(rowcol, mobilenumber.trim().replace(" ",""));}
                    else{values.put(rowcol, "");}
                    break;
                case "mobile2":
                    String mobilenumber2=datalist.get(projectionList.indexOf(rowcol)).getContent();
                    if(!TextUtils.isEmpty(mobilenumber2)){values.put(rowcol, mobilenumber2.trim().replace(" ",""));}
                    else{values.put(rowcol, "");}
                    break;
                case "email":
                    String email=datalist.get(projectionList.indexOf(rowcol)).getContent();
                    if(!TextUtils.isEmpty(email)){values.put(rowcol, email.trim());}
                    else{values.put(rowcol, "");}
                    break;
                case "company":
                    String company=datalist.get(projectionList.indexOf(rowcol)).getContent();
                    if(!TextUtils.isEmpty(company)){values.put(rowcol, company.trim());}
                    else{values.put(rowcol, "");}
                    break;
                case "occupation":
                    String occupation=datalist.get(projectionList.indexOf(rowcol)).getContent();
                    if(!TextUtils.isEmpty(occupation)){values.put(rowcol, occupation.trim());}
                    else{values.put(rowcol, "");}
                    break;
                case "adress":
                    String adress=datalist.get(projectionList.indexOf(rowcol)).getContent();
                    if(!TextUtils.isEmpty(adress)){values.put(rowcol, adress.trim());}
                    else{values.put(rowcol, "");}
                    break;
                case "weight":
                    // Weight and height go in as the raw text, with no trimming.
                    values.put(rowcol, datalist.get(projectionList.indexOf(rowcol)).getContent());
                    break;
                case "height":
                    values.put(rowcol, datalist.get(projectionList.indexOf(rowcol)).getContent());
                    break;
                case "notes":
                    String genotes=datalist.get(projectionList.indexOf(rowcol)).getContent();
                    if(!TextUtils.isEmpty(genotes)){values.put(rowcol, genotes.trim());}
                    else{values.put(rowcol, "");}
                    break;
                case "lastdiagnosis":
                    String lastdiag=datalist.get(projectionList.indexOf(rowcol)).getContent();
                    if(!TextUtils.isEmpty(lastdiag)){values.put(rowcol, lastdiag.trim());}
                    else{values.put(rowcol, "");}
                    break;
                case "notesfornextvisit":
                    String nextnotes=datalist.get(projectionList.indexOf(rowcol)).getContent();
                    if(!TextUtils.isEmpty(nextnotes)){values.put(rowcol, nextnotes.trim());}
                    else{values.put(rowcol, "");}
                    break;
            }

            // fullname and the header views are refreshed after every row, so the values that
            // stand are those from the last pass, when both names are in place. For example, 'Ann'
            // and 'Lee' give 'Ann Lee'. getValues therefore also updates the header, even when
            // savePatient then refuses the save.
            values.put(
                    "fullname",
                    values.get("firstname")+" "+values.get("lastname"));

            currentPatientName=values.get("firstname")+" "+values.get("lastname");
            fullnameTextView.setText(currentPatientName);
            ageTextView.setText(values.get("age")+" "+getString(R.string.unit_years));

        }
        return values;
    }

    /**
     * Validates the form and writes it: locally by insert or update through the content resolver,
     * remotely by an order sent to the host. Returns false when nothing was written. In remote
     * mode true only means the order was sent, and the outcome arrives through onReceivedMessage.
     */
    private boolean savePatient() {
        // Positions 2 to 5 are firstname, lastname, gender and age in both column lists.
        String firstnameString = filedataitems.get(2).getContent();
        String lastnameString = filedataitems.get(3).getContent();
        String ageString = filedataitems.get(5).getContent();
        mGender = filedataitems.get(4).getChoice();
        
        // An untouched new form, with no names, no age and gender 0, is dropped without a toast.
        // An existing patient always goes on to the name checks.
        if (mCurrentPatientUri == null &&
                TextUtils.isEmpty(firstnameString) && TextUtils.isEmpty(lastnameString) &&
                TextUtils.isEmpty(ageString) && mGender == 0) {
            return false;
        }

        // getValues trims, so a first name of only spaces, such as '   ', becomes '' and fails the
        // check below.
        ContentValues values = getValues();
        if(!(TextUtils.isEmpty(values.getAsString("firstname")))){

        }else{
            Toast.makeText(getActivity(), getString(R.string.warn_firstlastnames), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!(TextUtils.isEmpty(values.getAsString("lastname")))){

        }else{
            Toast.makeText(getActivity(), getString(R.string.warn_firstlastnames), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(local){
            if (mCurrentPatientUri == null) {
                // insert returns the new row's URI, or null when the row was not created.
                Uri newUri = getActivity().getContentResolver().insert(PatientContract.PatientProfiles.CONTENT_URI, values);
                if (newUri == null) {
                    Toast.makeText(getActivity(), getString(R.string.editor_insert_pet_failed), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    Toast.makeText(getActivity(), getString(R.string.editor_insert_pet_successful), Toast.LENGTH_SHORT).show();

                    // The new URI turns the form into an existing patient, so the next save is an
                    // update. The visits and gallery buttons appear at the same time.
                    mCurrentPatientUri = newUri;
                    currentPatientID=ContentUris.parseId(mCurrentPatientUri);
                    openVisits.setText(getString(R.string.createfirstvisit));
                    openVisits.setVisibility(View.VISIBLE);
                    openGallery.setVisibility(View.VISIBLE);
                    // Marks the form as saved, so ismPatientHasChanged reports false until the
                    // next edit.
                    fileDataRecyclerAdapter.setChanged(false);

                    //Send analytics event through the listener
                    Bundle bundle=new Bundle();
                    // gender holds the spinner choice as an integer.
                    bundle.putInt("gender",values.getAsInteger("gender"));
                    // getAsInteger parses the stored age text and gives null when it is not a
                    // number. For example, '42' gives 42 and '' gives null, so only a numeric age
                    // is logged.
                    Integer age=values.getAsInteger("age");
                    if(age!=null)bundle.putInt("age",age);
                    mListener.analyticsLogEvent("created_new_patientfile",bundle);

                    //Replace the stored intent with one pointing to the saved patient
                    Intent connectedActivityIntent=new Intent(getActivity(),PatientEditorActivity.class);
                    connectedActivityIntent.putExtra("local", local);
                    connectedActivityIntent.putExtra("window",MainActivity.WINDOW_FILE);
                    connectedActivityIntent.setData(mCurrentPatientUri);
                    mListener.changeIntent(MainActivity.WINDOW_FILE,startintent,connectedActivityIntent);

                    return true;
                }
            } else {
                // The URI already names the row, so no selection is needed. A result of 0 rows
                // means nothing was updated.
                int rowsAffected = getActivity().getContentResolver().update(mCurrentPatientUri, values, null, null);
                if (rowsAffected == 0) {
                    Toast.makeText(getActivity(), getString(R.string.editor_update_pet_failed), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    Toast.makeText(getActivity(), getString(R.string.editor_update_pet_successful), Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
        }

        else{
            //Online Mode
            if(mCurrentPatientUri!=null)
            {
                // An existing remote patient is saved under currentPatientID.
                mListener.sendOrder(FBCodes.ORDER_FILE_SAVE, currentPatientID, values);
            }

            else{
                // An id of 0 asks for a new remote patient; the assigned id comes back through
                // onReceivedMessage.
                mListener.sendOrder(FBCodes.ORDER_FILE_SAVE, 0L, values);
                currentPatientName=values.getAsString("fullname");

            }
            return true;
        }
    }

    /**
     * Public entry to savePatient for the host, returning the same value.
     */
    public boolean savepatientP() {
        return savePatient();
    }

    /**
     * Does nothing until an adapter exists.
     */
    public void setExtendedMode(boolean newextendedmode){
        if(fileDataRecyclerAdapter !=null){
            fileDataRecyclerAdapter.setExtendedMode(newextendedmode);
        }
    }

    /**
     * The patient is deleted only from the positive button; cancelling only closes the dialog.
     */
    public void showDeleteConfirmationDialog() {
        // Create an AlertDialog.Builder and set the message, and click listeners
        // for the positive and negative buttons on the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.delete_dialog_msg);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked the "Delete" button, so delete the patient.
                deletePatient();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked the "Cancel" button, so dismiss the dialog.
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
     * The caller supplies the discard action, so what discarding does is decided by the host. Keep
     * editing only dismisses the dialog.
     */
    public void showUnsavedChangesDialog(DialogInterface.OnClickListener discardButtonClickListener) {
        // Create an AlertDialog.Builder and set the message, and click listeners
        // for the positive and negative buttons on the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.unsaved_changes_dialog_msg);
        builder.setPositiveButton(R.string.discard, discardButtonClickListener);
        builder.setNegativeButton(R.string.keep_editing, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked the "Keep editing" button, so dismiss the dialog
                // and continue editing the patient.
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
     * Does nothing for a patient that has no URI yet, nor in remote mode, where the URI holds the
     * remote patient's id and no local row is this patient's.
     */
    public void deletePatient() {
        if (local && mCurrentPatientUri != null) {
            // Call the ContentResolver to delete the patient at the given content URI.
            // Pass in null for the selection and selection args because the mCurrentPatientUri
            // content URI already identifies the patient that we want.
            int rowsDeleted = getActivity().getContentResolver().delete(mCurrentPatientUri, null, null);

            if (rowsDeleted == 0) {
                // If no rows were deleted, then there was an error with the delete.
                Toast.makeText(getActivity(), getString(R.string.editor_delete_pet_failed), Toast.LENGTH_SHORT).show();
            } else {
                // Otherwise, the delete was successful and we can display a toast.
                Toast.makeText(getActivity(), getString(R.string.editor_delete_pet_successful), Toast.LENGTH_SHORT).show();

                // Leaves the screen only after a successful delete, for the entry before the
                // deleted file (the list). On failure the user stays on the file.
                mListener.backstep();
            }
        }
    }

    /**
     * Sets mPatientHasChanged on any touch, and returns false so the touched view still handles
     * the event itself.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mPatientHasChanged = true;
            return false;
        }
    };

    private boolean mPatientHasChanged = false;
    /**
     * Returns false before any form exists, and otherwise the adapter's changed flag. The local
     * insert and the remote save reply clear that flag with setChanged(false).
     */
    public boolean ismPatientHasChanged() {
        if(fileDataRecyclerAdapter==null)return false;
        else return fileDataRecyclerAdapter.isChanged();
    }
}
