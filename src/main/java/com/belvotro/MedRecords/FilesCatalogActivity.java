package com.belvotro.MedRecords;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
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
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belvotro.MedRecords.background.FBCodes;
import com.belvotro.MedRecords.background.FirebaseServiceCallbacks;
import com.belvotro.MedRecords.background.MedRecordsOnlineService;
import com.belvotro.MedRecords.containers.PatientCursorAdapter;
import com.belvotro.MedRecords.data.PatientContract.PatientProfiles;
import com.belvotro.MedRecords.utilities.FilterCursorWrapper;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Displays list of patients that were entered and stored in the app.
 */
public class FilesCatalogActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, FirebaseServiceCallbacks {

    /** Identifier for the patient data loader */
    private static final int PATIENT_LOADER = 1;
    /**
     * Shares the value 1 with PATIENT_LOADER. Loader ids and request codes are separate spaces, so
     * they do not clash.
     */
    public static final int RC_SIGN_IN = 1;

    /** Adapter for the ListView */
    PatientCursorAdapter mCursorAdapter;
    /**
     * This is the unfiltered data the search filters from. It is set by the loader in local mode
     * and by onReceivedCursor otherwise.
     */
    Cursor currentData;
    // Toolbar to display in the app
    Toolbar toolbar;

    /**
     * 1 shows "first last" and any other value shows "last first". It is read from "savedsettings"
     * in onCreate.
     */
    int namestyle = SettingsActivity.NAMESTYLE_FirstLast;
    boolean adfree = false;
    /**
     * true means data comes from the content provider through the loader. false means it comes
     * from the service through onReceivedCursor.
     */
    boolean local = true;
    boolean selectmode = false;

    private DrawerLayout mDrawerLayout;
    private AdView mAdView;

    // Firebase service connection parameters
    MedRecordsOnlineService firebaseService;
    boolean mBound = false;
    Intent firebaseService_intent;

    AlertDialog loadingDialog;

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            // We've bound to the service, cast the IBinder and get the service instance
            MedRecordsOnlineService.LocalBinder binder = (MedRecordsOnlineService.LocalBinder) service;
            firebaseService = binder.getService();
            mBound = true;
            firebaseService.getIntAd();
            // Registering as callbacks makes this activity the receiver of onReceivedCursor for
            // the query sent just below.
            firebaseService.setCallbacks(FilesCatalogActivity.this); // register

            // Request data from database
            if (!local) {
                // Each start's connection with local false sends the query from here. A resume
                // without a stop, while mBound stays true, refreshes from onResume.
                firebaseService.sendQuery(FBCodes.QUERY_CATALOG_FILES, 0L, null);
                // Dismissed in onReceivedCursor when a cursor for window 2 arrives.
                loadingDialog = new SpotsDialog.Builder().setContext(FilesCatalogActivity.this)
                        .setMessage(R.string.loading_msg).build();
                loadingDialog.show();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Binding completes asynchronously, so mBound is still false during the onResume after
        // each start. The online query therefore comes from onServiceConnected.
        bindService(firebaseService_intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart binds again, and its connection registers this screen's callbacks again.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries on each return to the screen in online mode, but only once the service is
        // bound.
        if (!local) {
            if (mBound == true) {
                firebaseService.sendQuery(FBCodes.QUERY_CATALOG_FILES, 0L, null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout is inflated with the chosen locale and
        // direction.
        updatelanguage();
        setContentView(R.layout.activity_files_catalog_navbar);

        // Get intent data
        Intent intent = getIntent();
        // Defaults: local storage, and normal browsing rather than picking a patient.
        local = intent.getBooleanExtra("local",true);
        selectmode = intent.getBooleanExtra("selectmode", false);

        // Starting firebase service
        firebaseService_intent = new Intent(this, MedRecordsOnlineService.class);
        // Starting the service as well as binding keeps it running after this activity unbinds,
        // until it is stopped.
        startService(firebaseService_intent);

        // Getting savedsettings
        SharedPreferences savedsettings = getSharedPreferences("savedsettings", MODE_PRIVATE);
        namestyle = savedsettings.getInt("namestyle", SettingsActivity.NAMESTYLE_FirstLast);
        SharedPreferences purchasesstatus = getSharedPreferences("purchasesstatus", MODE_PRIVATE);
        adfree = purchasesstatus.getBoolean("adfree", false);

        // Setup FAB to open MainActivity
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FilesCatalogActivity.this, MainActivity.class);
                intent.putExtra("local", local);
                intent.putExtra("window",MainActivity.WINDOW_FILE);
                startActivity(intent);
            }
        });

        // External Banner ad
        mAdView = findViewById(R.id.adView);
        // No banner is loaded in select mode or when ad-free.
        if (!selectmode) {
            if (!adfree) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }

        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle((selectmode)?R.string.select_patient:R.string.patient_files);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // In select mode the home button and drawer are disabled, so the user can only pick a
        // patient or go back.
        actionBar.setDisplayHomeAsUpEnabled((selectmode)?false:true);

        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);

        // Navigation drawer for access to the 5 pages
        mDrawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setEnabled((selectmode)?false:true);
        navigationView.setCheckedItem(R.id.nav_patient_files);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuItem.setChecked(true);
                        mDrawerLayout.closeDrawers();
                        int id = menuItem.getItemId();
                        // Visits and today's visits replace this screen. The online database and
                        // settings open on top of it.
                        switch (id) {
                            case R.id.nav_patient_files:
                                return true;
                            case R.id.nav_visits:
                                Intent intent = new Intent(FilesCatalogActivity.this, Visits_Activity.class);
                                intent.putExtra("local", local );
                                startActivity(intent);
                                finish();
                                return true;
                            case R.id.nav_todayvisits:
                                intent = new Intent(FilesCatalogActivity.this, TodayClinic.class);
                                intent.putExtra("local",local);
                                startActivity(intent);
                                finish();
                                return true;
                            case R.id.nav_onlinedatabase:
                                intent = new Intent(FilesCatalogActivity.this, OnlineDatabase.class);
                                startActivity(intent);
                                return true;
                            case R.id.nav_settings:
                                intent = new Intent(FilesCatalogActivity.this, SettingsActivity.class);
                                startActivity(intent);
                                return true;
                            default:
                                return true;
                        }
                    }
                }
        );

        // Find the ListView which will be populated with the patient data
        ListView patientListView = findViewById(R.id.list);
        // Find and set empty view on the ListView, so that it only shows when the list has 0 items.
        View emptyView = findViewById(R.id.empty_view);
        patientListView.setEmptyView(emptyView);

        // Setup an Adapter to create a list item for each row of patient data in the Cursor
        mCursorAdapter = new PatientCursorAdapter(this, null);
        patientListView.setAdapter(mCursorAdapter);

        // Start the loader
        if (local) {
            // In online mode no loader is started; the list is filled only by onReceivedCursor.
            getLoaderManager().initLoader(PATIENT_LOADER, null, this);
        }

        // Setup click items on the list view
        patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Select mode returns the chosen patient's row id, display name and storage mode
                // to the caller, then closes.
                if (selectmode) {
                    Intent intent = new Intent(FilesCatalogActivity.this, VisitEditorActivity.class);
                    intent.putExtra("patientID", id);

                    // The adapter's current cursor may be the search filter wrapper, so pos is
                    // read from the list as shown.
                    Cursor cursor = mCursorAdapter.getCursor();
                    cursor.moveToPosition(pos);
                    String patientName;
                    if (namestyle == SettingsActivity.NAMESTYLE_FirstLast) {
                        // With firstname "A" and lastname "B", style 1 gives "A B" and any other
                        // style gives "B A".
                        patientName = cursor.getString(cursor.getColumnIndex("firstname")) + " "
                                + cursor.getString(cursor.getColumnIndex("lastname"));
                    } else {
                        patientName = cursor.getString(cursor.getColumnIndex("lastname")) + " "
                                + cursor.getString(cursor.getColumnIndex("firstname"));
                    }
                    intent.putExtra("patientName", patientName);
                    intent.putExtra("local", local);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                else {
                    // Create the intent to go to {@link PatientEditorActivity}
                    Intent intent = new Intent(FilesCatalogActivity.this, PatientEditorActivity.class);

                    // Get current URI and add to the intent data
                    Uri currenturi = ContentUris.withAppendedId(PatientProfiles.CONTENT_URI, id);

                    // Set the URI on data field of intent
                    intent.putExtra("local",local);
                    intent.setData(currenturi);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Helper method to insert hardcoded patient data into the database. For debugging purposes only.
     */
    private void insertPatient() {
        // Only writes to the local provider; in online mode nothing happens.
        if (local) {
            // Create a ContentValues object
            ContentValues values = new ContentValues();
            values.put("firstname", "Sami");
            values.put("lastname", "Kamel");
            values.put("fullname", "Sami Kamel");
            values.put("occupation", "Engineer");
            values.put("gender", 1);
            values.put("age", 7);
            values.put("notesfornextvisit", "Give him treatment");
            getContentResolver().insert(PatientProfiles.CONTENT_URI, values);
        }
    }

    private void deleteAllPatients() {
        if (local) {
            // A null selection deletes every row in the patient table.
            int rowsDeleted = getContentResolver().delete(PatientProfiles.CONTENT_URI, null, null);
            Log.v("FilesCatalogActivity", rowsDeleted + " rows deleted from patient database");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_catalog, menu);

        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.app_bar_search).getActionView();
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Nothing to filter before the loader or the service has delivered the list.
                if (currentData == null) return false;
                int[] columnIndeces = {
                        currentData.getColumnIndex("lastname"),
                        currentData.getColumnIndex("firstname"),
                        currentData.getColumnIndex("localid"),
                        currentData.getColumnIndex("natid"),
                        currentData.getColumnIndex("_id"),
                        currentData.getColumnIndex("phone"),
                        currentData.getColumnIndex("mobile"),
                        currentData.getColumnIndex("mobile2")};
                // The filter is built over currentData each time, not over the shown cursor. Every
                // keystroke filters the full list afresh instead of narrowing the previous result.
                FilterCursorWrapper filterCursorWrapper = new FilterCursorWrapper(currentData, newText, columnIndeces);
                mCursorAdapter.swapCursor(filterCursorWrapper);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // User clicked on a menu option in the app bar overflow menu
        switch (item.getItemId()) {
            case R.id.action_insert_dummy_data:
                insertPatient();
                return true;
            case R.id.action_delete_all_entries:
                deleteAllPatients();
                return true;
            // Respond to a click on the "Up" arrow button in the app bar
            case android.R.id.home:
                // The home indicator is replaced with a menu icon, so the up button opens the
                // drawer.
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Define a projection that specifies the columns from the table we care about.
        String[] projection = {
                "_id",
                "firstname",
                "lastname",
                "age",
                "localid",
                "natid",
                "gender",
                "occupation",
                "phone",
                "mobile",
                "mobile2",
                "notes",
                "notesfornextvisit"};

        // This loader will execute the ContentProvider's query method on a background thread
        return new CursorLoader(this,   // Parent activity context
                PatientProfiles.CONTENT_URI,   // Provider content URI to query
                projection,             // Columns to include in the resulting Cursor
                null,                   // No selection clause
                null,                   // No selection arguments
                null);                  // Default sort order
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Update {@link PatientCursorAdapter} with this new cursor containing updated patient data
        currentData = cursor;
        // Kept so the search can rebuild its filter from the full result.
        mCursorAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Callback called when the data needs to be deleted
        mCursorAdapter.swapCursor(null);
    }

    @Override
    public void onReceivedCursor(Cursor cursor, int window, long patientID) {
        // Only the reply tagged 2 fills the list, and only in online mode; other replies are
        // ignored.
        if (!local && window == FBCodes.WINDOW_FILESCATALOG) {
            currentData = cursor;
            mCursorAdapter.swapCursor(currentData);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void initiatelogin() {
        // Do nothing
    }

    @Override
    public void setReceivedMessage(String msg, long whichuid) {
        // Do nothing
    }

    @Override
    public void showToast(String message) {
        // Do nothing
    }

    @Override
    public void updateConnectionStatus(boolean connectionstatus) {
        // Do nothing
    }

    @Override
    public void updateuserslist(ArrayList<String> accessusernames, ArrayList<String> accessuserids) {
        // Do nothing
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is closed.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the drawer and is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
            else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public int getNamestyle() {
        return namestyle;
    }

    private void updatelanguage() {
        SharedPreferences sharedPreferences = getSharedPreferences("savedsettings",MODE_PRIVATE);
        String applanguage = sharedPreferences.getString("applanguage","auto");
        int appdirection = sharedPreferences.getInt("appdirection",SettingsActivity.LANG_DIRECTION_Auto);

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // "auto" leaves the system locale and direction untouched. Otherwise the code is
        // lowercased, so "EN" becomes "en".
        if (!"auto".equals(applanguage)) {
            conf.setLocale(new Locale(applanguage.toLowerCase()));
            // The stored direction is passed unchanged to setLayoutDirection. With no stored
            // value, -1 is passed.
            forceDirection(appdirection);
            res.updateConfiguration(conf,dm);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceDirection(int appdirection) {
        // setLayoutDirection exists from API 17. On older versions the direction is left as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(appdirection);
        }
    }
}
