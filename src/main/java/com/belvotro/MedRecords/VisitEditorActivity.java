package com.belvotro.MedRecords;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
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
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belvotro.MedRecords.background.FBCodes;
import com.belvotro.MedRecords.background.FirebaseServiceCallbacks;
import com.belvotro.MedRecords.background.MedRecordsOnlineService;
import com.belvotro.MedRecords.containers.DataSheetItem;
import com.belvotro.MedRecords.containers.VisitDataRecyclerAdapter;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.utilities.CalendarExtras;
import com.belvotro.MedRecords.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class VisitEditorActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, FirebaseServiceCallbacks
{

    private static final int EXISTING_VISIT_LOADER = 0;
    private Button selectPatient;
    private Button clinicalSheetButton;

    private Uri mCurrentVisitUri;
    private int mNotesChoice = 0;
    private long currentPatientID;
    private String currentPatientName;
    private long currentVisitID;

    ArrayList<DataSheetItem> visitdataitems = new ArrayList<>();
    RecyclerView visitdataRecyclerview;
    VisitDataRecyclerAdapter visitDataRecyclerAdapter;

    private TextView fullnameTextView;

    private TextView visitTypeTextView;

    private boolean mVisitHasChanged = false;

    private LinearLayout mainview;
    Menu topmenu;

    ArrayList<String> projectionList;

    private FirebaseAnalytics mFirebaseAnalytics;
    MedRecordsOnlineService firebaseService;
    Intent firebaseService_intent;

    boolean local = true;
    boolean mBound = false;

    public static final int RC_SIGN_IN= 1;

    Switch  toggle;

    private ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cast assumes the service returns its LocalBinder from onBind.
            MedRecordsOnlineService.LocalBinder binder = (MedRecordsOnlineService.LocalBinder) service;
            firebaseService = binder.getService();
            mBound = true;
            // Callbacks must be registered before the query is sent, or the reply has nowhere to
            // go.
            firebaseService.setCallbacks(VisitEditorActivity.this);

            // Online visits are requested from the service once it is bound
            if (!local)
            {
                // Remote visits are fetched with query 51 once the service is bound, and the row
                // comes back through onReceivedCursor. For a new visit, currentVisitID is still 0
                // here.
                firebaseService.sendQuery(FBCodes.QUERY_VISIT, currentVisitID, null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mBound = false;
        }
    };

    private View.OnTouchListener mTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            // Returning false lets the touched view still handle the event. The listener only
            // records that the user touched something.
            mVisitHasChanged = true;
            return false;
        }
    };

    @Override
    protected void onStart()
    {
        super.onStart();
        // firebaseService_intent is created in onCreate, which always runs before onStart.
        bindService(firebaseService_intent, mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // One unbind releases the binds made in every onStart; mBound is set once connected.
        if (mBound)
        {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView so the inflated layout and strings use it.
        updatelanguage();
        setContentView(R.layout.activity_visit_editor);

        mainview = findViewById(R.id.mainview_visiteditor);

        Intent intent = getIntent();

        // Without the extra, the editor defaults to the local content provider.
        local = intent.getBooleanExtra("local", true);

        firebaseService_intent = new Intent(this, MedRecordsOnlineService.class);
        // The service is started as well as bound, so it keeps running when this activity unbinds.
        startService(firebaseService_intent);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        visitdataRecyclerview = findViewById(R.id.filesdata_recyclerview);
        visitdataRecyclerview.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        visitdataRecyclerview.setLayoutManager(layoutManager);

        fullnameTextView = findViewById(R.id.fullname_textview);
        visitTypeTextView = findViewById(R.id.agetextview);

        clinicalSheetButton = findViewById(R.id.openvisits);
        clinicalSheetButton.setText(R.string.option_open_clinical_sheet);
        clinicalSheetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openvisitclinicalsheet();
            }
        });

        // INVISIBLE hides the button but keeps its space in the layout.
        if (!local)
        {
            clinicalSheetButton.setVisibility(View.INVISIBLE);
        }

        selectPatient = findViewById(R.id.selectpatient);

        mCurrentVisitUri = intent.getData();

        // 0 stands for no patient. The open-file action checks for it.
        currentPatientID = intent.getLongExtra("patientID",0);
        currentPatientName = intent.getStringExtra("patientName");

        // No data URI means a new visit. Otherwise the URI names the visit to edit.
        if (mCurrentVisitUri == null)
        {
            setTitle(getString(R.string.new_visit));
            initiatenewvisit();
            invalidateOptionsMenu();

            clinicalSheetButton.setVisibility(View.GONE);
            mainview.setVisibility(View.VISIBLE);

        }
        else
        {
            setTitle(getString(R.string.editor_activity_title_edit_visit));
            // parseId takes the last path segment, so a URI ending in /42 gives 42. It throws if
            // that segment is not a number.
            currentVisitID = ContentUris.parseId(mCurrentVisitUri);
            // In remote mode no loader is used. The row is requested after the service binds.
            if (local)
            {
                getLoaderManager().initLoader(EXISTING_VISIT_LOADER, null, this);
            }
        }

    }

    /**
     * "auto" keeps the system language. Any other stored code is lowercased ("EN" becomes "en")
     * and forced, together with the stored layout direction.
     */
    private void updatelanguage()
    {
        SharedPreferences prefs = getSharedPreferences("savedsettings", MODE_PRIVATE);
        String lang = prefs.getString("applanguage","auto");
        int dir = prefs.getInt("appdirection", -1);

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        if (!"auto".equals(lang))
        {
            conf.setLocale(new Locale(lang.toLowerCase()));
            forceDirection(dir);
            res.updateConfiguration(conf, dm);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceDirection(int dir)
    {
        // setLayoutDirection only exists from API 17, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(dir);
    }

    /**
     * Builds the five empty fields for a new visit and opens them in edit mode.
     */
    private void initiatenewvisit()
    {
        visitdataitems = new ArrayList<>();
        fullnameTextView.setText(currentPatientName);
        visitTypeTextView.setVisibility(View.GONE);

        visitdataitems = new ArrayList<>();

        // The order of these names fixes each item's position: 0 visittype, 1 visitdate, 2
        // visittime, 3 notesfornext, 4 anotes. savePatientVisit reads items by position, and
        // getValues looks each name up with projectionList.indexOf, so the list and the items must
        // stay in the same order.
        String[] fieldtitles = new String[] {"visittype","visitdate", "visittime", "notesfornext","anotes"};

        projectionList = new ArrayList<>(Arrays.asList(fieldtitles));

        for (int i = 0; i <fieldtitles.length; i++)
        {
            String fieldname = fieldtitles[i];

            switch (fieldname)
            {
                case "visittype":
                    visitdataitems.add(new DataSheetItem(
                            fieldname,
                            getResources().getString(getResources().getIdentifier(fieldname, "string", getPackageName())),
                            DataSheetItem.INTEGER_ENTRY,
                            "",
                            1.00,
                            DataSheetItem.SPINNER_TYPE,
                            ""));
                    break;

                case "visitdate":

                    DateUtil dateUtil = new DateUtil();

                    // Today at midnight, so the date text carries no time of day.
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);


                    String visitdateformat = dateUtil.createTextFromDate(c.getTime());

                    visitdataitems.add(new DataSheetItem(
                            fieldname,
                            getResources().getString(getResources().getIdentifier(fieldname, "string", getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            visitdateformat,
                            0,
                            DataSheetItem.DATE_TYPE,
                            ""));
                    // The date picker and the stored row use the visible millis of the day.
                    visitdataitems.get(i).setExtralong1(CalendarExtras.createTodayCal().getVisibleTimeInMillis());
                    break;

                case "visittime":
                    visitdataitems.add(new DataSheetItem(
                            fieldname,
                            getResources().getString(getResources().getIdentifier(fieldname, "string", getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "00:00:00",
                            0,
                            DataSheetItem.TIME_TYPE,
                            ""));
                    break;

                case "anotes":
                case "notesfornext":

                    visitdataitems.add(new DataSheetItem(
                            fieldname,
                            getResources().getString(getResources().getIdentifier(fieldname, "string", getPackageName())),
                            DataSheetItem.STRING_ENTRY,
                            "",
                            0,
                            DataSheetItem.NORMAL_TYPE,
                            ""));
                    break;

            }
        }

        visitDataRecyclerAdapter = new VisitDataRecyclerAdapter(this, visitdataitems);

        visitDataRecyclerAdapter.setFieldtitles(projectionList);
        visitdataRecyclerview.setAdapter(visitDataRecyclerAdapter);

        switchtoEditMode();

    }

    private void addnewvisit()
    {

    }

    /**
     * A new visit with every checked item empty and choice 0 is not saved at all, so saving a
     * blank editor creates no row.
     */
    private void savePatientVisit()
    {

        String visitType = visitdataitems.get(0).getContent();
        String visitDate = visitdataitems.get(1).getContent();
        String anotes = visitdataitems.get(4).getContent();

        mNotesChoice = visitdataitems.get(3).getChoice();

        if (mCurrentVisitUri == null && TextUtils.isEmpty(visitType)
                &&TextUtils.isEmpty(visitDate) &&TextUtils.isEmpty(anotes)
                && mNotesChoice == 0)
        {
            return;
        }

        ContentValues values = getValues();

        if (local)
        {
            if (mCurrentVisitUri == null)
            {
                // This is a NEW visit, so insert a new visit into the provider,
                // returning the content URI for the new visit.
                Uri newUri = getContentResolver().insert(PatientContract.ClinicVisits.CONTENT_URI, values);
                // Show a toast message depending on whether or not the insertion was successful.
                if (newUri == null)
                {
                    // If the new content URI is null, then there was an error with insertion.
                    Toast.makeText(this, getString(R.string.editor_insert_visit_failed),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Otherwise, the insertion was successful and we can display a toast.
                    Toast.makeText(this, getString(R.string.editor_insert_visit_successful),
                            Toast.LENGTH_SHORT).show();

                    // Keeping the new URI makes the next save an update instead of a second
                    // insert.
                    mCurrentVisitUri = newUri;

                    // Clears the adapter's change flag so back no longer warns about the saved
                    // contents.
                    visitDataRecyclerAdapter.setChanged(false);

                    // The clinical sheet needs a saved visit URI, so the button only appears after
                    // a successful insert.
                    clinicalSheetButton.setVisibility(View.VISIBLE);

                    // Send analytics event.
                    Bundle params = new Bundle();
                    params.putString("visitdateformat", values.getAsString("visitdateformat"));
                    mFirebaseAnalytics.logEvent("created_new_visit", params);
                }
            }
            else
            {
                // Otherwise this is an EXISTING visit, so update.
                int rowsAffected = getContentResolver().update(mCurrentVisitUri, values, null, null);
                // Show a toast message depending on whether or not the update was successful.
                if (rowsAffected == 0)
                {
                    // If no rows were affected, then there was an error with the update.
                    Toast.makeText(this, getString(R.string.editor_update_pet_failed),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Otherwise, the update was successful and we can display a toast.
                    Toast.makeText(this, getString(R.string.editor_update_pet_successful),
                            Toast.LENGTH_SHORT).show();

                    visitDataRecyclerAdapter.setChanged(false);
                }
            }
        }
        else
        {
            if (mCurrentVisitUri != null)
            {
                // Remote saves go to the service as order 52, keyed by currentVisitID. No result
                // is checked here.
                firebaseService.sendOrder(FBCodes.ORDER_VISIT_SAVE, currentVisitID, values);
            }
            else
            {
                firebaseService.sendOrder(FBCodes.ORDER_VISIT_SAVE, currentVisitID, values);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu options from the res/menu/menu_editor.xml file.
        // This adds menu items to the app bar.
        getMenuInflater().inflate(R.menu.menu_editor, menu);

        // The switch lives in the menu item's action view. It is kept in a field because saving
        // resets it.
        MenuItem item = menu.findItem(R.id.app_bar_switch);
        View actionView = item.getActionView();
        toggle = actionView.findViewById(R.id.togglebtn);

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                // There are no rows to show before a visit's row has loaded.
                if (visitDataRecyclerAdapter == null) return;
                if (b)
                {
                    visitDataRecyclerAdapter.setExtendedMode(b);
                    Toast.makeText(VisitEditorActivity.this, getString(R.string.toast_extended_fields_shown), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    visitDataRecyclerAdapter.setExtendedMode(b);
                    Toast.makeText(VisitEditorActivity.this, getString(R.string.toast_important_fields_shown), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // setChecked fires the listener above, which needs the adapter. For a new visit the
        // adapter already exists because initiatenewvisit ran in onCreate. New visits start with
        // all fields shown.
        if (mCurrentVisitUri == null)
        {
            toggle.setChecked(true);

        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // The menu is kept so onOptionsItemSelected can swap the save and edit items.
        topmenu = menu;

        if (mCurrentVisitUri == null)
        {
            MenuItem menuItem = topmenu.findItem(R.id.action_delete);
            menuItem.setVisible(false);

            menuItem = topmenu.findItem(R.id.action_edit);
            menuItem.setVisible(false);

            menuItem = topmenu.findItem(R.id.action_save);
            menuItem.setVisible(true);

        }
        else
        {
            MenuItem menuItem = topmenu.findItem(R.id.action_save);
            menuItem.setVisible(false);
        }

        // Delete is hidden in remote mode because deleteVisit only goes through the local
        // content resolver.
        if (!local)
        {
            MenuItem menuItem = menu.findItem(R.id.action_delete);
            menuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // User clicked on a menu option in the app bar overflow menu
        switch (item.getItemId())
        {
            // Respond to a click on the "Save" menu option
            case R.id.action_save:
                // Save visit to database
                savePatientVisit();

                // After saving, the form switches to view mode and falls back to showing only the
                // important fields.
                if (switchtoViewMode())
                {
                    MenuItem menuItem = topmenu.findItem(R.id.action_edit);
                    menuItem.setVisible(true);
                    menuItem = topmenu.findItem(R.id.action_save);
                    menuItem.setVisible(false);
                    toggle.setChecked(false);
                }

                return true;

            case R.id.action_edit:
                if (switchtoEditMode())
                {
                    MenuItem menuItem = topmenu.findItem(R.id.action_edit);
                    menuItem.setVisible(false);
                    menuItem = topmenu.findItem(R.id.action_save);
                    menuItem.setVisible(true);
                }
                return true;

            case R.id.action_openfile:

                // 0 means no patient is known. For loaded visits the id comes from the row's
                // patientid.
                if (currentPatientID!=0)
                {
                    Intent intent = new Intent(this, PatientEditorActivity.class);
                    Uri currentPatientUri = ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, currentPatientID);
                    // The patient editor gets the same local or remote mode as this visit.
                    intent.putExtra("local", local);

                    intent.setData(currentPatientUri);
                    startActivity(intent);
                }
                return true;

            // Respond to a click on the "Delete" menu option
            case R.id.action_delete:
                // Pop up confirmation dialog for deletion
                showDeleteConfirmationDialog();
                return true;
            // Respond to a click on the "Up" arrow button in the app bar
            case android.R.id.home:
                // If the visit hasn't changed, continue with navigating up to parent activity. The
                // rows record the user's changes; there are none before a row has loaded.
                if (!mVisitHasChanged && (visitDataRecyclerAdapter == null || !visitDataRecyclerAdapter.isChanged()))
                {
                    // Navigates to the parent activity declared for this one in the manifest.
                    NavUtils.navigateUpFromSameTask(VisitEditorActivity.this);
                    return true;
                }

                // Otherwise if there are unsaved changes, setup a dialog to warn the user.
                // Create a click listener to handle the user confirming that
                // changes should be discarded.
                DialogInterface.OnClickListener discardButtonClickListener =
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // User clicked "Discard" button, navigate to parent activity.
                                NavUtils.navigateUpFromSameTask(VisitEditorActivity.this);
                            }
                        };

                // Show a dialog that notifies the user they have unsaved changes
                showUnsavedChangesDialog(discardButtonClickListener);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The edit switch returns false while no row has loaded; otherwise both return true.
     */
    private boolean switchtoEditMode()
    {
        if (visitDataRecyclerAdapter == null) return false;
        visitDataRecyclerAdapter.setEditMode(true);
        return true;
    }
    private boolean switchtoViewMode()
    {
        visitDataRecyclerAdapter.setEditMode(false);
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // If the visit hasn't changed, or its row has not loaded, continue with handling back
        // button press
        if (visitDataRecyclerAdapter == null || !visitDataRecyclerAdapter.isChanged())
        {
            super.onBackPressed();
            return;
        }

        // Otherwise if there are unsaved changes, setup a dialog to warn the user.
        // Create a click listener to handle the user confirming that changes should be discarded.
        DialogInterface.OnClickListener discardButtonClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // User clicked "Discard" button, close the current activity.
                finish();
            }
        };

        // Show dialog that there are unsaved changes
        showUnsavedChangesDialog(discardButtonClickListener);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
    {

        // distributelist reads patientname, patientid and the five field columns from this row.
        // getColumnIndex returns -1 for a column that is left out here.
        String[] projection = {
                "_id",
                "localid",
                "patientid",
                "patientname",
                "visitdateformat",
                "visitdate",
                "visittime",
                "visittype",
                "notesfornext",
                "anotes",
        };

        return new CursorLoader(this,   // Parent activity context
                mCurrentVisitUri,         // Query the content URI for the current visit
                projection,             // Columns to include in the resulting Cursor
                null,                   // No selection clause
                null,                   // No selection arguments
                null);                  // Default sort order
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // Bail early if the cursor is null or there is less than 1 row in the cursor

        if (cursor == null || cursor.getCount() < 1)
        {
            return;
        }

        distributelist(cursor);
    }

    private void distributeCursor(Cursor cursor)
    {
        // Proceed with moving to the first row of the cursor and reading data from it
        // (This should be the only row in the cursor)
        cursor.moveToFirst();

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {

    }

    /**
     * Show a dialog that warns the user there are unsaved changes that will be lost
     * if they continue leaving the editor.
     *
     * @param discardButtonClickListener is the click listener for what to do when
     *                                   the user confirms they want to discard their changes
     */
    private void showUnsavedChangesDialog(DialogInterface.OnClickListener discardButtonClickListener)
    {
        // Create an AlertDialog.Builder and set the message, and click listeners
        // for the postivie and negative buttons on the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.unsaved_changes_dialog_msg);
        builder.setPositiveButton(R.string.discard, discardButtonClickListener);
        builder.setNegativeButton(R.string.keep_editing, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // User clicked the "Keep editing" button, so dismiss the dialog
                // and continue editing the visit.
                if (dialog != null)
                {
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
    private void showDeleteConfirmationDialog()
    {
        // Create an AlertDialog.Builder and set the message, and click listeners
        // for the postivie and negative buttons on the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_dialog_msg);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // User clicked the "Delete" button, so delete the visit.
                deleteVisit();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // User clicked the "Cancel" button, so dismiss the dialog
                // and continue editing the visit.
                if (dialog != null)
                {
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
    private void deleteVisit()
    {
        // Only perform the delete if this is an existing visit.
        if (mCurrentVisitUri != null)
        {
            // Call the ContentResolver to delete the visit at the given content URI.
            // Pass in null for the selection and selection args because the mCurrentVisitUri
            // content URI already identifies the visit that we want.
            int rowsDeleted = getContentResolver().delete(mCurrentVisitUri, null, null);

            // Show a toast message depending on whether or not the delete was successful.
            if (rowsDeleted == 0)
            {
                // If no rows were deleted, then there was an error with the delete.
                Toast.makeText(this, getString(R.string.visit_editor_delete_visit_failed),
                        Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Otherwise, the delete was successful and we can display a toast.
                Toast.makeText(this, getString(R.string.visit_editor_delete_visit_successful),
                        Toast.LENGTH_SHORT).show();
            }
        }

        // Close the activity
        finish();
    }

    private void openvisitclinicalsheet()
    {
        // The sheet gets the visit URI and the patient, so it is only reachable once the visit has
        // a URI.
        Intent intent = new Intent(this, VisitClinicalSheet.class);
        intent.setData(mCurrentVisitUri);
        intent.putExtra("patientID", currentPatientID);
        intent.putExtra("patientName", currentPatientName);
        startActivity(intent);
    }

    /**
     * Rebuilds the items and a new adapter from the first row. It is shared by the local loader
     * and the service reply, and shows the main view only when a row exists.
     */
    private void distributelist(Cursor cursor)
    {
        if (cursor.moveToFirst())
        {
            visitdataitems = new ArrayList<>();
            fullnameTextView.setText(cursor.getString(cursor.getColumnIndex("patientname")));
            // The stored visit type number is shown through its label from getVisitType.
            visitTypeTextView.setText (getResources().getIdentifier(PatientContract.ClinicVisits.getVisitType(cursor.getInt(cursor.getColumnIndex("visittype"))), "string", getPackageName()));
            currentPatientID = cursor.getInt(cursor.getColumnIndex("patientid"));

            // Same names in the same order as in initiatenewvisit, so positions mean the same
            // thing for new and loaded visits.
            String[] fieldtitles = new String[] {"visittype", "visitdate", "visittime", "notesfornext", "anotes"};

            projectionList = new ArrayList<>(Arrays.asList(fieldtitles));

            for (int i = 0; i <fieldtitles.length; i++)
            {
                String fieldname = fieldtitles[i];

                switch (fieldname)
                {
                    case "visittype":

                        // The stored visit type goes into the numeric slot that the new-visit form
                        // fills with 1.00.
                        visitdataitems.add(new DataSheetItem(
                                fieldname,
                                getResources().getString(getResources().getIdentifier(fieldname, "string", getPackageName())),
                                DataSheetItem.INTEGER_ENTRY,
                                "",
                                cursor.getInt(cursor.getColumnIndex(fieldname)),
                                DataSheetItem.SPINNER_TYPE,
                                ""));
                        break;
                    case "visitdate":

                        visitdataitems.add(new DataSheetItem(
                                fieldname,
                                getResources().getString(getResources().getIdentifier(fieldname, "string", getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(fieldname)),
                                0.00,
                                DataSheetItem.DATE_TYPE,
                                ""));
                        visitdataitems.get(i).setExtralong1(cursor.getLong(cursor.getColumnIndex(fieldname)));
                        break;

                    case "visittime":

                        visitdataitems.add(new DataSheetItem(
                                fieldname,
                                getResources().getString(getResources().getIdentifier(fieldname, "string", getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(fieldname)),
                                0.00,
                                DataSheetItem.TIME_TYPE,
                                ""));
                        visitdataitems.get(i).setExtralong1(cursor.getLong(cursor.getColumnIndex(fieldname)));
                        break;

                    case "notesfornext":
                    case "anotes":

                        visitdataitems.add(new DataSheetItem(
                                fieldname,
                                getResources().getString(getResources().getIdentifier(fieldname, "string", getPackageName())),
                                DataSheetItem.STRING_ENTRY,
                                cursor.getString(cursor.getColumnIndex(fieldname)),
                                0.00,
                                DataSheetItem.NORMAL_TYPE,
                                ""));
                        break;

                }
            }

            visitDataRecyclerAdapter = new VisitDataRecyclerAdapter(this, visitdataitems);
            visitDataRecyclerAdapter.setFieldtitles(projectionList);
            visitdataRecyclerview.setAdapter(visitDataRecyclerAdapter);

            mainview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the row to store, keyed by column name. Values come from the adapter's list, which
     * holds the edited contents, not from visitdataitems.
     */
    private ContentValues getValues()
    {
        // Create a ContentValues object where column names are the keys,
        // and visit fields from the editor are the values.

        ContentValues value = new ContentValues();

        ArrayList<DataSheetItem> filedataitems = visitDataRecyclerAdapter.getFiledataitems();

        for (int i = 0; i < projectionList.size(); i++) {

            String fieldName = projectionList.get(i);

            switch (fieldName) {
                case "visittype":

                    // The visit type is stored as the item's choice number, not as text.
                    value.put(fieldName, filedataitems.get(projectionList.indexOf(fieldName)).getChoice());
                    break;

                case "Integer":
                    value.put(fieldName, Integer.parseInt(filedataitems.get(projectionList.indexOf(fieldName)).getContent().trim()));
                    break;

                case "visitdate":
                    // The day's text is kept beside its millis, as TodayClinic selects on it.
                    value.put("visitdateformat", new DateUtil().createTextFromDate(CalendarExtras.createVisibleDateCal(filedataitems.get(i).getExtralong1()).getDate()));
                case "visittime":
                    value.put(fieldName, filedataitems.get(i).getExtralong1());
                    break;

                case "notesfornext":
                case "anotes":

                    // Empty or null text is stored as "" rather than left out, so an update clears
                    // the column. Other text is trimmed, so "  note " becomes "note".
                    String content = filedataitems.get(projectionList.indexOf(fieldName)).getContent();

                    if (!TextUtils.isEmpty(content))
                    {
                        value.put(fieldName, content.trim());
                    }
                    else
                    {
                        value.put(fieldName, "");
                    }
                    break;
            }
        }

        // The name is only put when known, so an update never overwrites a stored name with null.
        // patientid is always put, and it is 0 when the intent carried no patientID.
        if (!TextUtils.isEmpty(currentPatientName))
        {
            value.put("patientname", currentPatientName);
        }
        value.put("patientid", currentPatientID);
        value.put("visitdatemillis", filedataitems.get(1).getExtralong1() + filedataitems.get(2).getExtralong1());


        return value;
    }

    @Override
    public void initiatelogin()
    {

    }

    @Override
    public void updateuserslist(ArrayList<String> userslist, ArrayList<String> userslistuid)
    {

    }

    @Override
    public void onReceivedCursor(Cursor cursor, int queryType, long id)
    {
        // Only remote mode takes rows from the service. Local rows arrive through onLoadFinished.
        if (!local)
        {
            switch (queryType)
            {
                // Query type 5 carries a visit row, which is handled the same way as a local
                // loader result.
                case FBCodes.WINDOW_EDITVISITS:

                    // A reply for a new visit adopts the id sent by the service as this visit's id
                    // and URI. Later saves and menus then treat it as an existing visit.
                    if (mCurrentVisitUri == null)
                    {
                        //This is a NEW Profile
                        mCurrentVisitUri = ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI, id);
                        currentVisitID = id;
                        distributelist(cursor);
                    }
                    else
                    {
                        // Replies for any other visit id are ignored.
                        if (id == currentVisitID)
                        {
                            //This is an existing Profile
                            distributelist(cursor);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void showToast(String text)
    {

    }

    @Override
    public void updateConnectionStatus(boolean connected)
    {

    }

    @Override
    public void setReceivedMessage(String message, long l)
    {

    }

}
