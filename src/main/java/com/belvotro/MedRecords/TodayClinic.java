package com.belvotro.MedRecords;

import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentUris;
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
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belvotro.MedRecords.background.FBCodes;
import com.belvotro.MedRecords.background.FirebaseServiceCallbacks;
import com.belvotro.MedRecords.background.MedRecordsOnlineService;
import com.belvotro.MedRecords.containers.TodayClinicCursorAdapter;
import com.belvotro.MedRecords.data.DBProvider;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.utilities.CalendarExtras;
import com.belvotro.MedRecords.utilities.DateUtil;
import com.belvotro.MedRecords.utilities.FilterCursorWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TodayClinic extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, FirebaseServiceCallbacks {
    // For identifying the sign-in request
    public static final int RC_SIGN_IN = 1;

    // This is the loader ID for loading the data in the home activity
    private static final int VISITS_LOADER = 1;

    // This loader ID will be used to load the visits for a certain patient
    private static final int VISITS_PATIENT_LOADER = 2;

    // Get a cursore adapter and related objects
    TodayClinicCursorAdapter mCursorAdapter;
    /**
     * Holds the last unfiltered cursor, from the loader or the service. Each search wraps this
     * full data, not the result of the previous filter.
     */
    Cursor currentData;
    DBProvider dbProvider;

    // Date object for today
    Date today;

    // Helper for formatting dates
    DateUtil dateUtil = new DateUtil();

    // Toolbar is to replace the action bar
    Toolbar toolbar;
    private DrawerLayout mDrawerLayout;

    // Get the adMob object
    private AdView mAdView;

    /**
     * True by default. When false, visits come from the service through onReceivedCursor instead
     * of the local loader.
     */
    boolean local = true;

    /**
     * Assigned only in onServiceConnected, so it is null until the first bind completes.
     */
    MedRecordsOnlineService firebaseService;
    boolean mBound = false;
    Intent firebaseService_intent;

    @Override
    protected void onStart() {
        super.onStart();
        // The service was already started in onCreate, so this binds to the running instance. The
        // connection arrives asynchronously in mConnection.
        bindService(firebaseService_intent, mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds only after a connection was reported. onStart binds again.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Always call the superclass first
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the saved locale and
        // direction.
        updatelanguage();

        // Layout
        setContentView(R.layout.activity_today_clinic_navbar);

        // Get the adMob object
        mAdView = findViewById(R.id.adView);

        // Place the add here
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // A missing extra means local mode. The value is passed on to every activity this screen
        // opens with data.
        local = getIntent().getBooleanExtra("local", true);

        firebaseService_intent = new Intent(this, MedRecordsOnlineService.class);
        // Starting the service as well as binding keeps it alive independently of this activity's
        // binding.
        startService(firebaseService_intent);

        // Get today's date
        Calendar calendar = Calendar.getInstance();
        // Truncates the current time to local midnight, so 14:35:20.500 becomes 00:00:00.000 on
        // the same day. The date text used in the query then depends only on the day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        today = calendar.getTime();
        // Create the toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_today_clinic);
        toolbar.setSubtitle(android.text.format.DateFormat.format("MMMM d, yyyy", today).toString());

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // The up button shows the menu icon. Its android.R.id.home click opens the drawer in
        // onOptionsItemSelected.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);

        // Create the side drawer navigation
        mDrawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Marks this screen as current in the drawer.
        navigationView.setCheckedItem(R.id.nav_todayvisits);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                menuItem.setChecked(true);
                mDrawerLayout.closeDrawers();

                // Check which menu item was clicked
                switch(menuItem.getItemId()) {
                    case R.id.nav_todayvisits:
                        // This is already the current screen, so only the drawer closes.
                        break;
                    case R.id.nav_visits:
                        Intent intentvisits = new Intent(TodayClinic.this,
                                Visits_Activity.class);
                        intentvisits.putExtra("local", local);
                        startActivity(intentvisits);
                        // These list screens replace this one rather than stacking. The online
                        // database and settings screens below open on top of it.
                        finish();
                        break;
                    case R.id.nav_patient_files:
                        Intent intent = new Intent(TodayClinic.this, FilesCatalogActivity.class);
                        intent.putExtra("local", local);
                        startActivity(intent);
                        finish();
                        break;
                    case R.id.nav_onlinedatabase:
                        Intent intentonline = new Intent(TodayClinic.this, OnlineDatabase.class);
                        startActivity(intentonline);
                        break;
                    case R.id.nav_settings:
                        Intent intentsettings = new Intent(TodayClinic.this, SettingsActivity.class);
                        startActivity(intentsettings);
                        break;
                }
                return true;
            }
        });

        // Create a new object to provide access to the DB
        dbProvider = new DBProvider(this);

        // Add the click listener to the FAB - Floating action button
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TodayClinic.this, VisitEditorActivity.class);
                intent.putExtra("local", local);
                startActivity(intent);
            }
        });

        // Display the entire list
        ListView visitslist = this.findViewById(R.id.visitslist);

        // Set the empty view to the list
        visitslist.setEmptyView(findViewById(R.id.empty_view));

        // Need to specify a cursor, key values and layout items for the adapter
        mCursorAdapter = new TodayClinicCursorAdapter(this, null);

        // Attach the adapter to the list view
        visitslist.setAdapter(mCursorAdapter);

        // Set onclick listener
        visitslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Create a new intent to go to the Visit Editor
                Intent intent = new Intent(TodayClinic.this, VisitEditorActivity.class);
                // Create a URI for the specific visit that was clicked on
                Uri currentVisitUri = ContentUris.withAppendedId(
                        PatientContract.ClinicVisits.CONTENT_URI, id);
                // Set the intent data to be id so that we know which one was clicked
                intent.setData(currentVisitUri);
                // Add the visit ID as extra to be able to change status
                intent.putExtra("visitID", id);
                intent.putExtra("local", local);
                startActivity(intent);
            }
        });

        // Add an onItemLongClickListener to the list
        if (local) {
            visitslist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // First change the status of the visit
                    int queueNumber = dbProvider.waitVisit(id, CalendarExtras.createTodayCal().getVisibleTimeInMillis());
                    if (queueNumber > 0) {
                        // Show toast to describe what just happened
                        Toast.makeText(TodayClinic.this, R.string.visit_status_changes, Toast.LENGTH_SHORT).show();
                        // Restart the loader
                        getLoaderManager().restartLoader(VISITS_LOADER, null, TodayClinic.this);
                    } else {
                        // Show toast to describe what just happened
                        Toast.makeText(TodayClinic.this, R.string.toast_cant_change_status, Toast.LENGTH_SHORT).show();
                    }

                    // Regardless of the whether or not the status of the visit changes
                    // the long press is still handled
                    return true;
                }
            });
        }
        else {
            visitslist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Need to instruct the service to change the status of this particular visit
                    firebaseService.sendOrder(FBCodes.ORDER_TODAYCLINIC_WAIT, id, null);

                    // The long press is always handled
                    return true;
                }
            });
        }


        // Set the title of the screen
        setTitle(getString(R.string.editor_activity_title_todayclinic));

        // Initiate the loader
        if (local) {
            // Remote mode starts no loader. Its list arrives after the service connects and
            // answers the query sent in onServiceConnected.
            getLoaderManager().initLoader(VISITS_LOADER, null, this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu xml options into the app bar
        getMenuInflater().inflate(R.menu.menu_visits, menu);

        // Setup SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchmenuitem = menu.findItem(R.id.app_bar_search);
        SearchView searchView =  (SearchView) searchmenuitem.getActionView();
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Setup the onQueryChange listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Before any cursor has arrived there is nothing to filter.
                if (currentData == null) {
                    return false;
                }
                String[] filterfields = {"patientname", "visitdate"};
                // Column positions are looked up on each change from the current cursor, since
                // local and remote cursors may order columns differently.
                int[] columnnumbers = {currentData.getColumnIndex(filterfields[0]),
                        currentData.getColumnIndex(filterfields[1]) };
                FilterCursorWrapper filtercbw = new FilterCursorWrapper(currentData, newText, columnnumbers);
                // The adapter gets a wrapper over currentData, while currentData itself stays
                // unfiltered for the next query.
                mCursorAdapter.swapCursor(filtercbw);
                // Returning false leaves the SearchView's own default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering already happens in onQueryTextChange
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Determine which item in the app bar was clicked
        switch (item.getItemId()) {
            case R.id.action_add_new_visit:
                // Both items are consumed here without any action.
                return true;
            case R.id.action_delete_all_visits:
                return true;
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Define a projection that specifies the columns we want to work with
        String[] projection = {
                "_id",
                "visitdate",
                "visittime",
                "visitdateformat",
                "patientname",
                "visittype",
                "status",
                "localid",
                "qnumber",
                "notesfornext",
                "patientid"
        };

        // Compose the order by clause
        String orderby = "status ASC"
                + ", " + "qnumber ASC"
                + ", "
                + "_id ASC";

        // Select only the visits of today
        String selection = "visitdateformat" + "=?";
        // Matches today's visits by formatted date text, not by timestamp. This text must come out
        // in the same format as the stored visitdateformat values.
        String[] selectionArgs = {dateUtil.createTextFromDate(today)};

        // This loader will execute the ContentProvider's query method on a background thread
        return new CursorLoader(this,   // Parent activity context
                PatientContract.ClinicVisits.CONTENT_URI,   // Provider content URI to query
                projection,             // Columns to include in the resulting Cursor
                selection,              // Selection clause
                selectionArgs,              // Selection arguments
                orderby);            // Sort order
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // save the data
        currentData = data;

        // Update the adapter with the visits data
        mCursorAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Set the cursor to be null by calling the swapcursor method
        // Called when the data needs to be deleted
        mCursorAdapter.swapCursor(null);
    }

    @Override
    public void onReceivedCursor(Cursor data, int window, long rowid) {
        // For any other cursor I don't care
        if (!local) {
            // Only a cursor for today's clinic window replaces the list. Cursors for other
            // windows, and any cursor in local mode, are ignored.
            if (window == FBCodes.WINDOW_TODAYCLINIC) {
                // save the data
                currentData = data;

                // Update the adapter with the visits data
                mCursorAdapter.swapCursor(currentData);
            }
        }
    }

    // Override the back button to do something else
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    // Overridden method to open the drawer when pressing the hardware menu button
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Do whatever we want when the hardware button is pressed - The open drawer in this case
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
            else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            // Consuming the key keeps the default menu handling from also running.
            return true; // Return true here if the menu button was pressed
        }
        // For all other stuff, let the superclass handle the event
        return super.onKeyUp(keyCode, event);
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            MedRecordsOnlineService.LocalBinder binder = (MedRecordsOnlineService.LocalBinder) service;
            // The binder comes from this app's own service, so the cast yields the service
            // instance directly.
            firebaseService = binder.getService();
            mBound = true;
            firebaseService.getIntAd();

            // Update this activity with regards to auth changes immediately
            firebaseService.setCallbacks(TodayClinic.this);

            // Send a request to display user's visits today
            // If a remote login
            if (!local) {
                // Remote mode asks the service for today's visits. The reply returns through
                // onReceivedCursor.
                firebaseService.sendQuery(FBCodes.QUERY_TODAYCLINIC_VISITS, 0L, null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is reset. firebaseService keeps its last reference.
            mBound = false;
        }
    };

    @Override
    public void updateConnectionStatus(boolean isConnected) {
        // Nothing to do here
    }

    @Override
    public void updateuserslist(ArrayList<String> names, ArrayList<String> ids) {
    }

    @Override
    public void initiatelogin() {
    }

    @Override
    public void setReceivedMessage(String msg, long senderid) {
        // Let's do nothing here
    }

    @Override
    public void showToast(String msg) {

    }

    /**
     * With "auto", the system locale is left alone. Otherwise the stored language code, in lower
     * case, and the stored layout direction are applied to this activity's resources.
     */
    private void updatelanguage() {
        // Get the saved settings
        SharedPreferences sharedpreferences = getSharedPreferences("savedsettings", Context.MODE_PRIVATE);

        // Set the language direction here
        // Get what language is preferred - Default to the system default
        String languagepref = sharedpreferences.getString("applanguage", "auto");
        int layoutdirection = sharedpreferences.getInt("appdirection", -1);

        // We need to apply the same preferences at the current activity
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration cf = res.getConfiguration();

        // According to preference setting the language options in app
        // Only change the locale if the preference was set to something other then auto
        if (!"auto".equals(languagepref)) {
            cf.setLocale(new Locale(languagepref.toLowerCase()));

            // Need to change the layout to RTL if Arabic
            forceDirection(layoutdirection);

            res.updateConfiguration(cf, dm);
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceDirection(int direction) {
        // View layout direction exists only from API 17. Older versions keep the default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(direction);
        }
    }

    private void sendMessageToServer() {

    }

}
