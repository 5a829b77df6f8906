/*
 * Shows and edits one patient's profile as a list of DataSheetItem rows in a RecyclerView. The
 * rows come either from the local content provider through a CursorLoader or from a bound
 * MedRecordsOnlineService, and the "local" intent extra chooses which. With no data Uri in the
 * intent the patient is new: initiatenewpatient builds blank rows and opens them for editing.
 * Otherwise distributelist rebuilds the rows from the first row of the cursor that the loader or
 * the service callback delivers. Saving reads the rows back through getValues, matched by their
 * position in projectionList, and then either inserts or updates through the ContentResolver or
 * sends an order to the service.
 */
package com.belvotro.MedRecords;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belvotro.MedRecords.background.FBCodes;
import com.belvotro.MedRecords.background.FirebaseServiceCallbacks;
import com.belvotro.MedRecords.background.MedRecordsOnlineService;
import com.belvotro.MedRecords.containers.DataSheetItem;
import com.belvotro.MedRecords.containers.FileDataRecyclerAdapter;
import com.belvotro.MedRecords.containers.FilesDataListAdapter;
import com.belvotro.MedRecords.data.PatientContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Receives local cursors through LoaderManager.LoaderCallbacks and service replies through
 * FirebaseServiceCallbacks. Only onReceivedCursor acts on those service callbacks.
 */
public class PatientEditorActivity extends  AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, FirebaseServiceCallbacks{
    /**
     * Loader id given to initLoader. Only this one loader is started, so the value only has to be
     * unique within this activity.
     */
    private static final int EXISTING_PATIENT_LOADER = 0;
    public static final int RC_SIGN_IN = 1;

    RecyclerView filedataRecyclerview;
    private TextView fullnameTextView, ageTextView;
    private ImageView patientavatar;
    /**
     * Stays null for an existing patient until the load or the service reply builds the sheet. The
     * menu, Back and Up paths check for null before they use it.
     */
    FileDataRecyclerAdapter fileDataRecyclerAdapter;
    FilesDataListAdapter filesDataListAdapter;
    private Button openVisits;
    /**
     * Taken from the gender row's choice in savePatient. A value of 0 counts as "no gender chosen"
     * in the test for an untouched new sheet.
     */
    private int mGender = 0;
    /**
     * Replaced by a new list every time initiatenewpatient or distributelist runs, and the new
     * adapter is built on that list.
     */
    ArrayList<DataSheetItem> filedataitems=new ArrayList<>();

    /**
     * Null means an unsaved new patient. It is set after the first successful local insert or the
     * first remote reply, which moves save from insert to update and changes which menu items are
     * shown.
     */
    private Uri mCurrentPatientUri;
    /**
     * Parsed from the patient Uri. It is the key for service queries and saves, it is matched
     * against reply ids, and it is passed to the visit screens. It stays 0 until a new patient
     * gets an id.
     */
    private long currentPatientID;
    /**
     * Filled from the cursor's fullname column or by getValues. Until one of those runs it is
     * null, and it is passed to the visit screens as it is.
     */
    private String currentPatientName;
    /**
     * Taken from the "local" intent extra. True sends loads, saves and deletes through the content
     * provider; false sends them through the bound service.
     */
    boolean local=true;

    /**
     * Usable only after onServiceConnected has stored it.
     */
    MedRecordsOnlineService firebaseService;
    boolean mBound = false;
    /**
     * Built in onCreate, so it already exists when onStart binds with it.
     */
    Intent firebaseService_intent;
    /**
     * Column keys in the same order as the rows of filedataitems. getValues finds each row by its
     * index in this list.
     */
    ArrayList<String> projectionList;


    @Override
    protected void onStart() {
        super.onStart();

        // BIND_AUTO_CREATE starts the service if it is not running. The binder arrives later in
        // onServiceConnected, not during this call.
        bindService(firebaseService_intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One unbind releases the binding of every start. It comes at destroy, so a return to a
        // stopped editor sends no new query that would refill the sheet over unsaved edits.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * On connect, registers this activity for callbacks. In remote mode with a known patient it
     * then asks for that patient's file, and the reply comes back through onReceivedCursor.
     */
    private ServiceConnection mConnection= new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MedRecordsOnlineService.LocalBinder binder = (MedRecordsOnlineService.LocalBinder) service;
            firebaseService = binder.getService();
            mBound = true;
            // Registered before the query is sent, so that the reply reaches this activity.
            firebaseService.setCallbacks(PatientEditorActivity.this);
            if(!local){
                // A new remote patient has no id to ask for. Its blank sheet was already built in
                // onCreate.
                if(mCurrentPatientUri!=null)
                    firebaseService.sendQuery(FBCodes.QUERY_FILE,currentPatientID,null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. The stored service reference is kept.
            mBound = false;
        }
    };






    /**
     * Up navigation in onOptionsItemSelected checks this flag, which mTouchListener sets, and the
     * adapter's own flag, which Back press checks too.
     */
    private boolean mPatientHasChanged = false;

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mPatientHasChanged = true;
            // Returning false lets the touched view still handle the event after the flag is set.
            return false;
        }
    };
    private LinearLayout mainview;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout is inflated with the stored locale and
        // direction already applied.
        updatelanguage();



        setContentView(R.layout.activity_patient_editor);

        mainview = findViewById(R.id.mainview_patienteditor);

        Intent intent = getIntent();
        // Defaults to true, so a launch without the extra uses the local provider.
        local = intent.getBooleanExtra("local", true);
        firebaseService_intent = new Intent(this, MedRecordsOnlineService.class);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        filedataRecyclerview = findViewById(R.id.filesdata_recyclerview);
        filedataRecyclerview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        filedataRecyclerview.setLayoutManager(layoutManager);

        fullnameTextView = findViewById(R.id.fullname_textview);
        ageTextView = findViewById(R.id.agetextview);
        patientavatar = findViewById(R.id.patientrowfileimg);


        openVisits = findViewById(R.id.openvisits);
        openVisits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label decides the action. After a first local insert the button reads
                // "create first visit" and opens the visit editor; any other label opens the
                // visits list.
                if(TextUtils.equals(openVisits.getText(),getString(R.string.createfirstvisit))){
                    addnewvisit();
                }else
                    openvisits();
            }
        });





        mCurrentPatientUri = intent.getData();

        // No data Uri means a new patient. The blank sheet is built at once and no loader is
        // started.
        if (mCurrentPatientUri == null) {
            setTitle(getString(R.string.editor_activity_title_new_patient));
            initiatenewpatient();
            // Asks for onPrepareOptionsMenu to run again, which hides edit and delete and shows
            // save while the Uri is null.
            invalidateOptionsMenu();
            // A new patient's sheet is ready at once. For an existing patient, distributelist
            // shows the view once data arrives.
            mainview.setVisibility(View.VISIBLE);
        } else {
            setTitle(getString(R.string.patient_file));
            // parseId reads the last path segment as a long, so a Uri ending in /42 gives 42.
            currentPatientID = ContentUris.parseId(mCurrentPatientUri);
            // In remote mode nothing loads here; the query is sent from onServiceConnected
            // instead.
            if(local)getLoaderManager().initLoader(EXISTING_PATIENT_LOADER, null, this);
        }
    }

    /**
     * Reads "applanguage" and "appdirection" from the "savedsettings" preferences. "auto" leaves
     * the system configuration as it is. Any other code sets the locale, forces the layout
     * direction and pushes the changed configuration into the resources. The direction is forced
     * only when the language is not "auto".
     */
    private void updatelanguage() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("savedsettings",MODE_PRIVATE);
        String language = sharedPreferences.getString("applanguage","auto");
        int languageDirection = sharedPreferences.getInt("appdirection", SettingsActivity.LANG_DIRECTION_Auto);

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if(!"auto".equals(language)){
            // The stored code is lowercased first, so a stored "AR" becomes new Locale("ar").
            conf.setLocale(new Locale(language.toLowerCase()));
            forceDirection(languageDirection);
            res.updateConfiguration(conf, dm);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceDirection(int languageDirection) {
        // setLayoutDirection exists only from API 17, so older devices skip it. The stored int is
        // passed on as a View layout direction constant.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(languageDirection);
        }
    }

    /**
     * Resets the header for a new patient and hides the age line and the visits button. It then
     * builds one empty row per key, wraps the rows in a new adapter and opens them for editing.
     */
    private void initiatenewpatient(){
        filedataitems=new ArrayList<>();
        fullnameTextView.setText(R.string.new_patient);
        ageTextView.setVisibility(View.GONE);
        openVisits.setVisibility(View.GONE);

        // This order fixes the item positions in filedataitems. getValues and savePatient find
        // each item by projectionList.indexOf, so the list and the items must keep the same order.
        String[] projectionStrings={"prefix",
                "firstname",
                "lastname",
                "gender",
                "age",
                "natid",
                "birthdate",
                "phone",
                "mobile",
                "adress",
                "email",
                "weight",
                "height",
                "company",
                "occupation",
                "notesfornextvisit",
        };

        // Kept as a list so that indexOf can map a key to its row position, for example
        // "firstname" maps to 1.
        projectionList=new ArrayList<>(Arrays.asList(projectionStrings));

        for(String projectionString: projectionStrings){
            String stringId;
            String contenttext;
            double value;
            String metric;
            int rowType;
            // Each key chooses its row layout, its entry type and any unit. The label comes from a
            // string resource with the same name as the key, so every key needs one; if none
            // exists, getIdentifier returns 0 and getString throws Resources.NotFoundException.
            switch (projectionString){
                case "prefix":
                case "firstname":
                case "lastname":
                case "natid":
                case "phone":
                case "mobile":
                case "email":
                case "company":
                case "occupation":
                    stringId=projectionString;
                    contenttext="";
                    value=0;
                    rowType=DataSheetItem.NORMAL_Singleline_TYPE;
                    metric="";
                    filedataitems.add(new DataSheetItem(stringId,
                            getResources().getString(getResources().getIdentifier(projectionString, "string", getPackageName())),
                            DataSheetItem.STRING_ENTRY, contenttext, value, rowType,metric));
                    break;
                case "adress":
                // Address and notes use the multi-line NORMAL_TYPE row, and the other text fields
                // use single-line rows.
                case "notesfornextvisit":
                    stringId=projectionString;
                    contenttext="";
                    value=0;
                    rowType=DataSheetItem.NORMAL_TYPE;
                    metric="";
                    filedataitems.add(new DataSheetItem(stringId,
                            getResources().getString(getResources().getIdentifier(projectionString, "string", getPackageName())),
                            DataSheetItem.STRING_ENTRY, contenttext, value, rowType,metric));
                    break;
                case "age":
                case "weight":
                case "height":
                    stringId=projectionString;
                    contenttext="";
                    value=0;
                    rowType=DataSheetItem.NORMAL_Singleline_TYPE;
                    // Picks the unit label: years for age, kilograms for weight, and centimetres
                    // for height, which is the remaining case.
                    if(projectionString=="age") {
                        metric = getString(R.string.unit_years);
                    }else if(projectionString=="weight"){
                        metric=getString(R.string.unit_kgs);
                    }else{
                        metric=getString(R.string.unit_cm);
                    }
                    filedataitems.add(new DataSheetItem(stringId,
                            getResources().getString(getResources().getIdentifier(projectionString, "string", getPackageName())),
                            DataSheetItem.INTEGER_ENTRY, contenttext, value, rowType,metric));
                    break;
                case "gender":
                    stringId=projectionString;
                    contenttext="";
                    value=0;
                    // Gender is a spinner row with an integer entry. Its starting value of 0 is
                    // read back as the choice "none" in savePatient.
                    rowType=DataSheetItem.SPINNER_TYPE;
                    metric="";

                    filedataitems.add(new DataSheetItem(stringId,
                            getResources().getString(getResources().getIdentifier(projectionString, "string", getPackageName())),
                            DataSheetItem.INTEGER_ENTRY,contenttext, value,rowType,metric));
                    break;
                case "birthdate":
                    stringId=projectionString;
                    contenttext="";
                    value=0;
                    // The birthdate uses a date row but is stored as text.
                    rowType=DataSheetItem.DATE_TYPE;
                    metric="";
                    filedataitems.add(new DataSheetItem(stringId,
                            getResources().getString(getResources().getIdentifier(projectionString, "string", getPackageName())),
                            DataSheetItem.STRING_ENTRY, contenttext, value, rowType,metric));
                    break;
            }
        }

        fileDataRecyclerAdapter=new FileDataRecyclerAdapter(this,filedataitems);
        filedataRecyclerview.setAdapter(fileDataRecyclerAdapter);

        // A new patient starts editable. The adapter was just set, so switchtoEditMode returns
        // true here.
        switchtoEditMode();
    }

    /**
     * Returns true when a row was saved or a remote order was sent, and false when there is
     * nothing to save or a check or the provider fails. The save menu action switches to view mode
     * only on true.
     */
    private boolean savePatient() {
        // These reads go through the activity's own list, while getValues reads the adapter's
        // list.
        String name = filedataitems.get(projectionList.indexOf("firstname")).getContent();
        String lastnameString = filedataitems.get(projectionList.indexOf("lastname")).getContent();
        String ageString = filedataitems.get(projectionList.indexOf("age")).getContent();
        mGender = filedataitems.get(projectionList.indexOf("gender")).getChoice();
        // An untouched new sheet, with no names, no age and gender 0, returns false without a
        // toast, so the editor stays in edit mode.
        if (mCurrentPatientUri == null &&
                TextUtils.isEmpty(name) && TextUtils.isEmpty(lastnameString) &&
                TextUtils.isEmpty(ageString) && mGender == 0) {
            return false;
        }

        ContentValues values = getValues();

        // Both names are required for new and existing patients alike. This is checked on the
        // trimmed values from getValues, so a name of only spaces fails.
        if (TextUtils.isEmpty(values.getAsString("firstname")) ||
                TextUtils.isEmpty(values.getAsString("lastname"))) {
            Toast.makeText(this, getString(R.string.warn_firstlastnames), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Throws if the entered age is not a number
        if (!TextUtils.isEmpty(ageString)) {
            Integer.parseInt(ageString);
        }

        if(local) {
            if (mCurrentPatientUri == null) {
                // insert returns the new row's Uri, or null when the provider stored nothing.
                Uri newUri = getContentResolver().insert(PatientContract.PatientProfiles.CONTENT_URI, values);
                if (newUri == null) {
                    Toast.makeText(this, getString(R.string.editor_insert_pet_failed), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    Toast.makeText(this, getString(R.string.editor_insert_pet_successful), Toast.LENGTH_SHORT).show();
                    // Keeping the new Uri makes the next save an update instead of a second
                    // insert, and gives the visit screens a real patient id.
                    mCurrentPatientUri = newUri;
                    currentPatientID = ContentUris.parseId(mCurrentPatientUri);
                    // This label makes the visits button open the visit editor through its click
                    // listener.
                    openVisits.setText(getString(R.string.createfirstvisit));
                    openVisits.setVisibility(View.VISIBLE);
                    // Clears the adapter's change flag, so Back after a save leaves without the
                    // discard prompt.
                    fileDataRecyclerAdapter.setChanged(false);

                    Bundle newpatientBundle = new Bundle();
                    newpatientBundle.putInt("gender", values.getAsInteger("gender"));
                    // getAsInteger turns the stored Double into an int, so an age entered as "42"
                    // is logged as 42.
                    newpatientBundle.putInt("age", values.getAsInteger("age"));
                    mFirebaseAnalytics.logEvent("created_new_patientfile", newpatientBundle);

                    return true;
                }

            } else {
                // update reports how many rows changed; 0 means the patient's row was not updated.
                int rowsAffected = getContentResolver().update(mCurrentPatientUri, values, null, null);
                if (rowsAffected == 0) {
                    Toast.makeText(this, getString(R.string.editor_update_pet_failed), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    Toast.makeText(this, getString(R.string.editor_update_pet_successful), Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
        }else{
            // An existing patient sends its id, and a new one sends 0L. The method returns true
            // without waiting for the service. For a new patient, the id arrives later through
            // onReceivedCursor.
            if (mCurrentPatientUri != null) {
                firebaseService.sendOrder(FBCodes.ORDER_FILE_SAVE, currentPatientID,values);
            }else {
                firebaseService.sendOrder(FBCodes.ORDER_FILE_SAVE, 0L,values);
            }

            return true;

        }
    }

    Switch toggle;
    /**
     * Saved by onPrepareOptionsMenu and used by onOptionsItemSelected to swap the edit and save
     * items.
     */
    Menu topmenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);

        // The switch lives inside the action view of the app_bar_switch menu item, not in the
        // activity layout.
        toggle = menu.findItem(R.id.app_bar_switch).getActionView().findViewById(R.id.togglebtn);

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // No sheet to switch before an existing patient's load or reply arrives.
                if(fileDataRecyclerAdapter==null)return;
                if(isChecked){
                    // Extended mode shows all fields; turning it off shows only the fields the
                    // adapter treats as important, as the two toasts state.
                    fileDataRecyclerAdapter.setExtendedMode(true);
                    Toast.makeText(PatientEditorActivity.this, R.string.toast_extended_fields_shown,Toast.LENGTH_SHORT).show();
                }else{
                    fileDataRecyclerAdapter.setExtendedMode(false);
                    Toast.makeText(PatientEditorActivity.this, R.string.toast_important_fields_shown,Toast.LENGTH_SHORT).show();
                }

            }
        });
        // A new patient starts with the extended fields. setChecked runs the listener above
        // whenever it changes the switch's state.
        if(mCurrentPatientUri==null)toggle.setChecked(true);





        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        topmenu = menu;

        // The open-file item is hidden on every pass through this method.
        menu.findItem(R.id.action_openfile).setVisible(false);

        // A new patient offers only save. An existing patient opens in view mode, so save is
        // hidden and edit is left as the menu resource sets it.
        if (mCurrentPatientUri == null) {
            menu.findItem(R.id.action_delete).setVisible(false);
            topmenu.findItem(R.id.action_edit).setVisible(false);
            topmenu.findItem(R.id.action_save).setVisible(true);
        } else {
            menu.findItem(R.id.action_save).setVisible(false);
        }

        if(!local){
            // Delete is hidden in remote mode because deletePatient only deletes through the
            // content provider.
            menu.findItem(R.id.action_delete).setVisible(false);

        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up leaves at once only when neither change flag is set and no sheet reports
                // changes; otherwise it asks first.
                if (!mPatientHasChanged && (fileDataRecyclerAdapter == null || !fileDataRecyclerAdapter.isChanged())) {
                    NavUtils.navigateUpFromSameTask(PatientEditorActivity.this);
                    return true;
                }

                DialogInterface.OnClickListener dialogClickListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Discard leaves the screen without saving any edits.
                                NavUtils.navigateUpFromSameTask(PatientEditorActivity.this);
                            }
                        };

                showUnsavedChangesDialog(dialogClickListener);
                return true;
            case R.id.action_save:
                // The editor switches to view mode and swaps edit and save only after a save that
                // returned true. A failed check keeps the user in edit mode.
                boolean saved = savePatient();
                if (saved) {
                    if(switchtoViewMode()){
                        topmenu.findItem(R.id.action_edit).setVisible(true);
                        topmenu.findItem(R.id.action_save).setVisible(false);
                        setTitle(getString(R.string.patient_file));
                    }
                }
                return true;
            case R.id.action_edit:
                // With no sheet yet, switchtoEditMode returns false and the menu and title stay as
                // they are.
                if(switchtoEditMode()) {
                    topmenu.findItem(R.id.action_edit).setVisible(false);
                    topmenu.findItem(R.id.action_save).setVisible(true);
                    setTitle(getString(R.string.option_edit_patient));
                }
                return true;
            case R.id.action_delete:
                showDeleteConfirmationDialog();
                return true;
            case R.id.action_visits:
                openvisits();
                return true;
            case R.id.action_new_visit:
                addnewvisit();
                return true;


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the visit editor for this patient with its id, name and mode. After a first local
     * insert the id comes from the new Uri.
     */
    private void addnewvisit() {
        Intent intent=new Intent(PatientEditorActivity.this,VisitEditorActivity.class);
        intent.putExtra("patientID", currentPatientID);
        intent.putExtra("patientName",currentPatientName);
        intent.putExtra("local",local);
        startActivity(intent);
    }

    private boolean switchtoEditMode(){
        // An existing patient has no sheet until the load or the service's reply arrives.
        if (fileDataRecyclerAdapter == null) return false;
        fileDataRecyclerAdapter.setEditMode(true);
        return true;
    }

    private boolean switchtoViewMode() {
        fileDataRecyclerAdapter.setEditMode(false);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back checks only the adapter's change flag. With no sheet or no changes it behaves as a
        // normal Back.
        if (fileDataRecyclerAdapter == null || !fileDataRecyclerAdapter.isChanged()) {
            super.onBackPressed();
            return;
        }

        DialogInterface.OnClickListener discardButtonClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Discard closes the editor without saving.
                        finish();
                    }
                };

        showUnsavedChangesDialog(discardButtonClickListener);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Asks for _id, localid and fullname besides the sheet keys. distributelist uses fullname
        // for the header and _id as a row.
        String[] projection = {
                "_id",
                "localid",
                "prefix",
                "firstname",
                "lastname",
                "fullname",
                "gender",
                "age",
                "natid",
                "birthdate",
                "phone",
                "mobile",
                "adress",
                "email",
                "weight",
                "height",
                "company",
                "occupation",
                "notesfornextvisit",
        };

        // No selection is given, so the provider has to pick the row from the id in the patient
        // Uri.
        return new CursorLoader(this,
                mCurrentPatientUri,
                projection,
                null,
                null,
                null);
    }

    @Override
    public void onReceivedCursor(Cursor cursor, int window,long id) {
        // Only remote replies for window 3 are used. Everything else is ignored.
        if(!local) {
            if (window== FBCodes.WINDOW_EDITFILE) {
                // The first reply for a new remote patient adopts the returned id. Later saves
                // then send that id, and later replies must match it.
                if(mCurrentPatientUri==null){
                    mCurrentPatientUri = ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI,id);
                    currentPatientID=id;
                    distributelist(cursor);
                    openVisits.setVisibility(View.VISIBLE);
                }else if(id==currentPatientID){
                    distributelist(cursor);
                }
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor leaves the screen as it was and builds no sheet.
        if (cursor == null || cursor.getCount() < 1) {
            return;
        }

        distributelist(cursor);

    }

    private void distributeCursor(Cursor cursor){
        if (cursor.moveToFirst()) {

            int nameColumnIndex =cursor.getColumnIndex("firstname");
            int lastNameColumnIndex = cursor.getColumnIndex("lastname");
            int genderColumnIndex = cursor.getColumnIndex("gender");
            int ageColumnIndex = cursor.getColumnIndex("age");

            String name = cursor.getString(nameColumnIndex);
            String lastName = cursor.getString(lastNameColumnIndex);
            int gender = cursor.getInt(genderColumnIndex);
            int age = cursor.getInt(ageColumnIndex);

        }
    }

    /**
     * Shared by Up and Back: the caller's listener decides what "discard" does, and "keep editing"
     * only closes the dialog.
     */
    private void showUnsavedChangesDialog(
            DialogInterface.OnClickListener discardButtonClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.unsaved_changes_dialog_msg);
        builder.setPositiveButton(R.string.discard, discardButtonClickListener);
        builder.setNegativeButton(R.string.keep_editing, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * This screen takes no action on the service's connection status, login, user list, message or
     * toast callbacks.
     */
    @Override
    public void updateConnectionStatus(boolean connected) {

    }

    @Override
    public void initiatelogin(){

    }

    /**
     * Confirming runs deletePatient; cancelling only closes the dialog and stays in the editor.
     */
    private void showDeleteConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_dialog_msg);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                deletePatient();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Deletes through the provider only when a Uri exists, and reports the result by the number of
     * rows deleted. It finishes the activity in every case, including a new patient with no row.
     */
    private void deletePatient() {
        if (mCurrentPatientUri != null) {
            int rowsDeleted = getContentResolver().delete(mCurrentPatientUri, null, null);

            if (rowsDeleted == 0) {
                Toast.makeText(this, getString(R.string.editor_delete_pet_failed),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.editor_delete_pet_successful),
                        Toast.LENGTH_SHORT).show();
            }
        }

        finish();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void updateuserslist(ArrayList<String> usersdisplaynameslist,ArrayList<String> usersemailslist) {

    }

    private void openvisits(){
        Intent intent=new Intent(this, Visits_Activity.class);
        // The visits Uri is the patient-visits content Uri with the patient id appended, for
        // example /42 for patient 42. The id is also sent as an extra.
        intent.setData(ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI_PATIENTVISITS, currentPatientID));
        intent.putExtra("patientID",currentPatientID);
        intent.putExtra("patientName",currentPatientName);
        intent.putExtra("local",local);
        startActivity(intent);
    }

    /**
     * Uses only the first row of the cursor. It rebuilds the header, the avatar, projectionList,
     * the rows and a new adapter, so any edits in the previous sheet are dropped. Does nothing if
     * the cursor is empty.
     */
    private void distributelist(Cursor cursor){
        if (cursor.moveToFirst()) {
            filedataitems=new ArrayList<>();

            fullnameTextView.setText(cursor.getString(cursor.getColumnIndex("fullname")));

            // The age column is shown as text followed by a space and the years unit, for example
            // "42" followed by the unit string.
            ageTextView.setText(cursor.getString(cursor.getColumnIndex("age"))+" "+ getString(R.string.unit_years));
            currentPatientName=cursor.getString(cursor.getColumnIndex("fullname"));
            int gender=cursor.getInt(cursor.getColumnIndex("gender"));

            // Gender 1 shows the male avatar and 2 the female avatar. Any other value, such as 0,
            // leaves the current image.
            switch (gender){
                case 1:
                    patientavatar.setImageResource(R.mipmap.ic_male_1);
                    break;
                case 2:
                    patientavatar.setImageResource(R.mipmap.ic_female_1);
                    break;
            }

            // "_id" comes first here, so every row sits one place later than in
            // initiatenewpatient: "firstname" is at 2 instead of 1. projectionList is rebuilt from
            // this array, so getValues still finds each row.
            String[] projectionStrings={"_id","prefix",
                    "firstname",
                    "lastname",
                    "gender",
                    "age",
                    "natid",
                    "birthdate",
                    "phone",
                    "mobile",
                    "adress",
                    "email",
                    "weight",
                    "height",
                    "company",
                    "occupation",
                    "notesfornextvisit",
            };

            projectionList=new ArrayList<>(Arrays.asList(projectionStrings));

            for(String projectionString: projectionStrings){
                String stringId;
                String contenttext;
                double value;
                String metric;
                int rowType;
                switch (projectionString){
                    case "prefix":
                    case "firstname":
                    case "lastname":
                    case "phone":
                    case "mobile":
                    case "email":
                    case "company":
                    case "occupation":
                    case "natid":
                        stringId=projectionString;
                        // Text columns go into the row's content, and their numeric value stays 0.
                        contenttext=cursor.getString(cursor.getColumnIndex(projectionString));
                        value=0;
                        rowType=DataSheetItem.NORMAL_Singleline_TYPE;
                        metric="";
                        filedataitems.add(new DataSheetItem(stringId,
                                getResources().getString(getResources().getIdentifier(projectionString, "string", getPackageName())),
                                DataSheetItem.STRING_ENTRY, contenttext, value, rowType,metric));
                        break;
                    case "adress":
                    case "notesfornextvisit":
                        stringId=projectionString;
                        contenttext=cursor.getString(cursor.getColumnIndex(projectionString));
                        value=0;
                        rowType=DataSheetItem.NORMAL_TYPE;
                        metric="";
                        filedataitems.add(new DataSheetItem(stringId,
                                getResources().getString(getResources().getIdentifier(projectionString, "string", getPackageName())),
                                DataSheetItem.STRING_ENTRY, contenttext, value, rowType,metric));
                        break;
                    case "age":
                    case "weight":
                    case "height":
                        stringId=projectionString;
                        contenttext="";
                        // Numbers go into the row's value and the content text is left blank.
                        // getInt yields an int, so a stored value is held as a whole number.
                        value=cursor.getInt(cursor.getColumnIndex(projectionString));
                        rowType=DataSheetItem.NORMAL_Singleline_TYPE;
                        if(projectionString=="age") {
                            metric = getString(R.string.unit_years);
                        }else if(projectionString=="weight"){
                            metric=getString(R.string.unit_kgs);
                        }else{
                            metric=getString(R.string.unit_cm);
                        }
                        filedataitems.add(new DataSheetItem(stringId,
                                getResources().getString(getResources().getIdentifier(projectionString, "string", getPackageName())),
                                DataSheetItem.INTEGER_ENTRY, contenttext, value, rowType,metric));
                        break;
                    case "_id":
                        stringId=projectionString;
                        contenttext="";
                        // The _id row holds the id as its value. getValues has no case for "_id",
                        // so it is never written back into the saved values.
                        value=cursor.getInt(cursor.getColumnIndex(projectionString));
                        rowType=DataSheetItem.NORMAL_Singleline_TYPE;
                        metric="";
                        filedataitems.add(new DataSheetItem(stringId,
                                getResources().getString(getResources().getIdentifier(projectionString, "string", getPackageName())),
                                DataSheetItem.INTEGER_ENTRY, contenttext, value, rowType,metric));
                        break;
                    case "gender":
                        stringId=projectionString;
                        contenttext="";
                        // The stored gender becomes the spinner's starting value.
                        value=cursor.getInt(cursor.getColumnIndex(projectionString));
                        rowType=DataSheetItem.SPINNER_TYPE;
                        metric="";

                        filedataitems.add(new DataSheetItem(stringId,
                                getResources().getString(getResources().getIdentifier(projectionString, "string", getPackageName())),
                                DataSheetItem.INTEGER_ENTRY,contenttext, value,rowType,metric));
                        break;
                    case "birthdate":
                        stringId=projectionString;
                        contenttext=cursor.getString(cursor.getColumnIndex(projectionString));
                        value=0;
                        rowType=DataSheetItem.DATE_TYPE;
                        metric="";
                        filedataitems.add(new DataSheetItem(stringId,
                                getResources().getString(getResources().getIdentifier(projectionString, "string", getPackageName())),
                                DataSheetItem.STRING_ENTRY, contenttext, value, rowType,metric));
                        break;
                }
            }

            fileDataRecyclerAdapter=new FileDataRecyclerAdapter(this,filedataitems);
            filedataRecyclerview.setAdapter(fileDataRecyclerAdapter);
            // For an existing patient the main view becomes visible only here, once data has
            // arrived.
            mainview.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Walks projectionList and reads each row from the adapter's list by position to build
     * ContentValues. Text is trimmed, with blank saved as "". Numbers are saved as doubles. Gender
     * is saved as the spinner choice. Keys with no case, such as "_id", are skipped. As a side
     * effect it refreshes the header and currentPatientName.
     */
    private ContentValues getValues(){
        ContentValues values = new ContentValues();
        ArrayList<DataSheetItem> filedataitems= fileDataRecyclerAdapter.getFiledataitems();
        for(int i=0;i<projectionList.size();i++){
            String projectionString=projectionList.get(i);

            switch (projectionString){
                case "prefix":
                case "firstname":
                case "lastname":
                case "natid":
                case "birthdate":
                case "phone":
                case "mobile":
                case "email":
                case "company":
                case "occupation":
                case "adress":
                case "notesfornextvisit":
                    // projectionList has no duplicate keys, so indexOf returns i, the position of
                    // the current row.
                    String content= filedataitems.get(projectionList.indexOf(projectionString)).getContent();
                    // Surrounding spaces are removed before saving, so "  abc " is stored as
                    // "abc".
                    if(!TextUtils.isEmpty(content))values.put(projectionString, content.trim());
                    else values.put(projectionString,"");
                    break;
                case "age":
                case "weight":
                case "height":
                    // age, weight and height hold number text such as "0.0"; a blank entry is stored
                    // as 0. A non-numeric entry makes parseDouble throw NumberFormatException.
                    String number=filedataitems.get(projectionList.indexOf(projectionString)).getContent().trim();
                    // The ternary mixes the int 0 with a double, so both branches give a Double: a
                    // blank entry is stored as 0.0 and "70" as 70.0.
                    values.put(projectionString,TextUtils.isEmpty(number)?0:Double.parseDouble(number));
                    break;
                case "gender":
                    // The spinner's chosen index is saved as an int.
                    values.put(projectionString,filedataitems.get(projectionList.indexOf(projectionString)).getChoice());
                    break;
            }


            // This runs on every pass of the loop. After the last pass it joins the final names
            // with one space, so "First" and "Last" give "First Last".
            values.put("fullname",values.get("firstname")+" "+values.get("lastname"));

            currentPatientName=values.get("firstname")+" "+values.get("lastname");
            fullnameTextView.setText(currentPatientName);
            // The age in values is a Double, so the header shows "42.0" followed by the years
            // unit, and "0.0" when the age was left blank.
            ageTextView.setText(values.get("age")+" "+ getString(R.string.unit_years));
        }

        return values;
    }

    @Override
    public void setReceivedMessage(String senderemail, long messageid) {

    }

    @Override
    public void showToast(String toastmessage){

    }
}
