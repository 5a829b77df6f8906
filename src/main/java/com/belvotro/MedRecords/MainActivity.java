/*
 * Hosts the app's record screens as fragments inside one activity and keeps its own back history
 * of them. startIntent puts the fragment for a window type into the primary container, or into the
 * secondary container when the layout has one, and appends a WindowDetails entry unless skipwindow
 * asks it not to. backstep pops that list and reopens the previous entry through startIntent. When
 * data is not local, fragments' queries and orders go to a bound background service, whose cursors
 * and messages come back through the callbacks and are routed to the fragment found by its tag.
 * The app bar menu, titles and an optional blocking dialog all follow the current window and
 * stored preference values.
 */
package com.belvotro.MedRecords;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mvc.imagepicker.ImagePicker;
import com.belvotro.MedRecords.background.FBCodes;
import com.belvotro.MedRecords.background.FirebaseServiceCallbacks;
import com.belvotro.MedRecords.background.MedRecordsOnlineService;
import com.belvotro.MedRecords.containers.PatientCursorAdapter;
import com.belvotro.MedRecords.data.DBProvider;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.fragments.FilesCatalogFragment;
import com.belvotro.MedRecords.fragments.FragmentListener;
import com.belvotro.MedRecords.fragments.PatientEditorFragment;
import com.belvotro.MedRecords.fragments.TodayVisitsFragment;
import com.belvotro.MedRecords.fragments.VisitEditorFragment;
import com.belvotro.MedRecords.fragments.VisitsFragment;
import com.belvotro.MedRecords.pages.ImagesViewerFragment;
import com.belvotro.MedRecords.utilities.CalendarExtras;

import java.util.ArrayList;
import java.util.Locale;

//This activity hosts one or two fragments and acts as a receiver from each of them

/*Each "window" (WINDOW_FILES, WINDOW_FILE, WINDOW_VISITS, WINDOW_VISIT, WINDOW_TODAYCLINIC, WINDOW_GALLERY)
   is shown in a fragment:
   * The FRAG_PRIMARY shows the lists (Files, Visits, TodayClinic) and, on narrow layouts, every other window
   * The FRAG_SECONDARY, when present, shows the patient file, the visit editor or the gallery
 */
public class MainActivity extends AppCompatActivity implements FragmentListener, FirebaseServiceCallbacks{

    public static final int RC_SIGN_IN=1;
    public static final int REQUESTCODE_SELECT_PROFILE = 10;
    /**
     * Extras read from the starting intent in onCreate: EXTRA_WINDOW picks the first window (the
     * files catalog when absent) and EXTRA_LOCAL picks local or service-backed data (local when
     * absent).
     */
    public static final String EXTRA_LOCAL ="local";
    public static final String EXTRA_WINDOW="window";
    public static final String EXTRA_PATIENTID="patientID";
    public static final String EXTRA_PATIENTNAME="patientName";
    public static final String EXTRA_VISITID="local";
    /**
     * Keys for the three values onSaveInstanceState stores; onCreate reads them back over the
     * starting intent's values. The history list itself is not saved, so a recreated activity
     * starts with only the restored window in its history.
     */
    private static final String STATE_URI="currenturi";
    private static final String STATE_WINDOW="currentwindow";
    private static final String STATE_INTENT="currentintent";
    /**
     * Window type codes passed to startIntent and stored in WindowDetails; onReceivedCursor also
     * matches the service's query code against them. WINDOW_MAIN has no case in startIntent, so
     * asking for it changes no fragment.
     */
    public static final int WINDOW_MAIN=0;
    public static final int WINDOW_FILES=2;
    public static final int WINDOW_FILE=3;
    public static final int WINDOW_VISITS=4;
    public static final int WINDOW_VISIT=5;
    public static final int WINDOW_TODAYCLINIC=1;
    public static final int WINDOW_GALLERY=6;
    /**
     * Fragment tags: each window's fragment is added under its tag, and every later call into a
     * fragment (menu actions, search text, service results) finds it again with findFragmentByTag,
     * which gives null when that window is not attached.
     */
    private static final String TAG_FRAG_VISIT = "VISIT";
    private static final String TAG_FRAG_FILE = "FILE";
    private static final String TAG_FRAG_FILES = "FILES";
    private static final String TAG_FRAG_VISITS = "VISITS";
    private static final String TAG_FRAG_TODAYVISITS = "TODAYVISITS";
    private static final String TAG_FRAG_GALLERY = "GALLERY";
    /**
     * Window type of the last window started; the menu, titles, Back handling and service queries
     * all switch on it.
     */
    private int currentWindow;
    private int[] currentWindowsInFragments =new int[2]; //each fragment has a current window
    /**
     * Name display style from preferences (1 when unset); startIntent copies it into every intent
     * it opens and getsettings refreshes it.
     */
    int namestyle=1;
    /**
     * Ad-free purchase flag from the purchases preferences; it hides the ad view and is passed to
     * list fragments through getsettings.
     */
    boolean adfree=false;
    /**
     * One-shot flag: when true, the next startIntent shows its window without appending a history
     * entry and then clears it. backstep sets it so that reopening a previous window does not
     * record it twice; the new-record forms set it themselves.
     */
    boolean skipwindow=false;
    // True while a new, unsaved form is shown: it has no history entry of its own.
    boolean unrecordedform=false;
    /**
     * Reset to 0 by every startIntent and set only for a patient file or gallery opened with a
     * URI; onActivityResult saves a picked image only while it is non-zero.
     */
    private long currentPatientID;
    private String currentPatientName="";
    private boolean mPatientHasChanged = false;
    /**
     * True when the inflated layout has the secondary container (two panes); editors and the
     * gallery then go there while the list stays in the primary container.
     */
    boolean extendedMode =false;
    /**
     * When false, windows load through the bound service: queries are sent on connect and on
     * resume, and incoming cursors are routed to fragments. When true, onReceivedCursor ignores
     * every cursor.
     */
    boolean local =true;
    /**
     * Set by the "selectmode" extra; it disables the drawer button and navigation and titles the
     * catalog as a patient selection.
     */
    boolean selectmode=false;
    /**
     * Menu captured in onPrepareOptionsMenu so that item handlers can flip the edit and save items
     * at once, without waiting for a menu rebuild.
     */
    Menu topmenu;
    /**
     * Id parsed from the last window URI; it is sent with the single-visit and per-patient visits
     * service queries and given to the gallery viewer.
     */
    long currentID;
    private DrawerLayout mDrawerLayout;
    /**
     * Index in windows of the entry for the window on screen; backstep moves it back by one and
     * finishes the activity when it is 0.
     */
    private int currentWindowDetailsIndex;
    /**
     * Back history of opened windows, oldest first. Entries come from startIntent (unless
     * skipped), from changeIntent and from backstep's placeholder for new forms.
     */
    private ArrayList<MainActivity.WindowDetails> windows;
    /**
     * Data URI of the current window. A null URI in a file or visit window means a new, unsaved
     * record, which changes the title, the menu items and the starting state of the field switch.
     */
    Uri mCurrentUri;
    /**
     * Field switch from the last inflated editor menu; saving turns it off, which through its
     * listener returns the editor to the important-fields view.
     */
    Switch toggle;
    Toolbar toolbar;
    MedRecordsOnlineService firebaseService;
    Intent firebaseService_intent;
    /**
     * True between onServiceConnected and onServiceDisconnected or onDestroy; outside the
     * connection callback, every call into firebaseService checks it first.
     */
    boolean mBound=false;
    Intent startintent;
    /**
     * Intent of the window most recently opened by startIntent or changeIntent. It is saved for
     * recreation, and updateTitles reads the visits subtitle from it.
     */
    Intent currentintent;
    PatientCursorAdapter mCursorAdapter;
    Cursor currentData;
    private AdView mAdView;
    private FirebaseAnalytics mFirebaseAnalytics;

    private static final int PATIENT_LOADER = 1;
    // Defines callbacks for service binding, passed to bindService()
    private ServiceConnection mConnection = new ServiceConnection() {

        // bindService in onStart connects asynchronously, so the first onResume usually still sees
        // mBound false; the queries for the window showing at that moment are therefore sent from
        // here. The activity registers for callbacks before any query, so the replies reach
        // onReceivedCursor.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to the service, cast the IBinder and get the service instance
            MedRecordsOnlineService.LocalBinder binder = (MedRecordsOnlineService.LocalBinder) service;
            firebaseService = binder.getService();
            mBound = true;
            // A false getIntAd shows the blocking dialog, which itself returns early while a trial
            // period is still running.
            if (!firebaseService.getIntAd()) {
                showBlockDialog();
            }
            firebaseService.setCallbacks(MainActivity.this); // register
            // Online only: asks the service for the data of whichever window is current. The file
            // query uses currentPatientID, the visit queries use currentID, and a visits list
            // without a URI asks for all visits.
            if (!local) {
                if (currentWindow==WINDOW_FILES) {
                    firebaseService.sendQuery(FBCodes.QUERY_CATALOG_FILES, 0, null);
                }
                else if (currentWindow== WINDOW_FILE) {

                    if (mCurrentUri!=null) {
                        firebaseService.sendQuery(FBCodes.QUERY_FILE, currentPatientID, null);
                    }
                }
                else if (currentWindow==WINDOW_VISITS) {
                    if (mCurrentUri == null) { //all
                        firebaseService.sendQuery(FBCodes.QUERY_VISITS_ALL, 0, null);
                    }
                    else if (!local) { //specific
                        if (mCurrentUri!=null) {
                            firebaseService.sendQuery(FBCodes.QUERY_VISITS, currentID, null);
                        }
                    }
                }
                else if (currentWindow==WINDOW_VISIT) {
                    if (mCurrentUri!=null) {
                        firebaseService.sendQuery(FBCodes.QUERY_VISIT, currentID, null);
                    }
                }
                else if (currentWindow==WINDOW_TODAYCLINIC) {
                    firebaseService.sendQuery(FBCodes.QUERY_TODAYCLINIC_VISITS,0,null);
                }
            }
        }


        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only clears the flag; sendQuery and sendOrder then drop requests silently until the
            // next connection.
            mBound = false;
        }
    };

    /**
     * Order matters here: the locale is applied before setContentView so the layout inflates in
     * the chosen language, extendedMode can only be judged once the layout exists, and the toolbar
     * and windows list must be ready before the final startIntent, which sets titles and appends
     * to the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained before updatelanguage so that the language user property can be recorded there.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        updatelanguage();
        setContentView(R.layout.activity_main);
        SharedPreferences prefs = getSharedPreferences("general", 0);
        String crashcode=prefs.getString("crashcode","");
        Crashlytics.setUserIdentifier(crashcode);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        startintent = getIntent();
        currentintent = getIntent();
        // The starting intent supplies the first window: its data URI, window type, data source
        // and select mode. A saved state below overrides the window, intent and URI.
        mCurrentUri = startintent.getData();
        currentWindow = startintent.getIntExtra(EXTRA_WINDOW,WINDOW_FILES);
        local = startintent.getBooleanExtra(EXTRA_LOCAL, true);
        selectmode = startintent.getBooleanExtra("selectmode", false);
        firebaseService_intent = new Intent(this, MedRecordsOnlineService.class);
        // Starting the service as well as binding to it keeps it running after onDestroy unbinds.
        startService(firebaseService_intent);
        SharedPreferences sharedPref = getSharedPreferences("savedsettings", 0);
        namestyle = sharedPref.getInt("namestyle", 1);
        SharedPreferences adspref = getSharedPreferences("purchasesstatus", 0);
        adfree = adspref.getBoolean("adfree", false);
        extendedMode = findViewById(R.id.frag_secondary) != null;
        if (savedInstanceState != null) {
            currentWindow = savedInstanceState.getInt(STATE_WINDOW);
            currentintent = savedInstanceState.getParcelable(STATE_INTENT);
            mCurrentUri = savedInstanceState.getParcelable(STATE_URI);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // No drawer button in select mode; otherwise the up arrow is replaced by the menu icon,
        // and onOptionsItemSelected opens the drawer on android.R.id.home.
        ab.setDisplayHomeAsUpEnabled(!selectmode);
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setEnabled(!selectmode);
        navigationView.setCheckedItem(R.id.nav_patient_files);
        // Catalog, today's clinic and visits stay inside this activity: their intents are handed
        // to startIntent, not to startActivity, so only their extras and data matter. The other
        // items start a separate activity and finish this one.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // set item as selected to persist highlight
                        menuItem.setChecked(true);
        // close drawer when item is tapped
                        mDrawerLayout.closeDrawers();

                        switch (menuItem.getItemId()) {

                            case R.id.nav_patient_files: {
                                Intent t = new Intent(MainActivity.this, FilesCatalogActivity.class);
                                t.putExtra("local", local);
                                startIntent(t, WINDOW_FILES);
                                return true;
                            }


                            case R.id.nav_todayvisits:
                                Intent t = new Intent (MainActivity.this,TodayClinic.class);
                                t.putExtra("local", local);
                                startIntent(t, WINDOW_TODAYCLINIC);
                                return true;


                            case R.id.nav_visits:
                                Intent j = new Intent (MainActivity.this,Visits_Activity.class);
                                j.putExtra("local", local);
                                startIntent(j, WINDOW_VISITS);
                                return true;


                            case R.id.nav_onlinedatabase:
                            {
                                Intent t3 = new Intent(MainActivity.this, OnlineDatabase.class);
                                startActivity(t3);
                                finish();
                                return true;
                            }

                            case R.id.nav_settings: {
                                Intent t4 = new Intent(MainActivity.this, SettingsActivity.class);
                                startActivity(t4);
                                finish();
                                return true;
                            }

                            case R.id.nav_contact: {
                                Intent t5 = new Intent(MainActivity.this, ContactActivity.class);
                                startActivity(t5);
                                finish();
                                return true;
                            }


                        }

                        // Items not listed above are also reported as handled.
                        return true;
                    }
                });


        mAdView = (AdView) findViewById(R.id.adView);
        // Ads load only when the purchases preference does not mark the app ad-free; otherwise the
        // view is hidden and no request is made.
        if (adfree) {
            mAdView.setVisibility(View.GONE);
        }
        else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        // On a new activity instance windows is still null here, including after recreation, so
        // the history restarts with the one window opened just below.
        if (windows == null) {
            windows = new ArrayList<WindowDetails>();
            currentWindowDetailsIndex = 0;
        }
        else {
            skipwindow = true;
        }
        startIntent(currentintent, currentWindow);
    }



    /**
     * Shows the window for windowType from an intent's data and extras, replacing whatever
     * fragment occupies the target container. The entry built here starts in slot 0, and each case
     * sets 1 (primary) or 2 (secondary); a type with no case keeps 0, leaves the screen unchanged
     * and is still recorded. commit() is asynchronous, so a lookup by tag right after this call
     * may not see the new fragment yet.
     */
    @Override
    public void startIntent (Intent requestForNewStartIntent, int windowType){

        int new_fragment = 0;  /* set per window below: 1 for the primary and 2 for the secondary fragment */
        // Added before the entry is built, so the stored intent still carries it when backstep
        // reopens it.
        requestForNewStartIntent.putExtra("namestyle", namestyle);
        MainActivity.WindowDetails windowToAdd = new MainActivity.WindowDetails(windowType, new_fragment, requestForNewStartIntent, null);
        // Cleared for every window; only the file and gallery cases set it again, which limits
        // image saving in onActivityResult to those windows.
        currentPatientID = 0;
        unrecordedform = false;
        // Kept for a recreation, which reopens this window from it.
        currentintent = requestForNewStartIntent;
        // Each window change while bound re-checks the service flag, so the blocking dialog can
        // appear again on navigation.
        if (mBound && !firebaseService.getIntAd()){
            showBlockDialog();
        }
        switch (windowType) {
            case WINDOW_FILES: {
                currentWindow = windowType;
                mCurrentUri = requestForNewStartIntent.getData();
                Fragment filesCatalogFragment = FilesCatalogFragment.newInstance(local, false, getsettings());
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.frag_primary, filesCatalogFragment, TAG_FRAG_FILES).commit();
                toolbar.setTitle(selectmode ? R.string.select_patient : R.string.patient_files);
                toolbar.setSubtitle("");
                invalidateOptionsMenu();
                windowToAdd.setFragment(1);
                break;
            }
            case WINDOW_FILE: {
                currentWindow = windowType;
                mCurrentUri = requestForNewStartIntent.getData();
                if (mCurrentUri != null) {
                    // parseId reads the trailing numeric segment: a URI ending in /42 gives 42,
                    // which becomes both currentID and the patient id used for image saving and
                    // the file query.
                    currentID = ContentUris.parseId(mCurrentUri);
                    currentPatientName = requestForNewStartIntent.getStringExtra(EXTRA_PATIENTNAME);
                    currentPatientID = currentID;
                    setTitle(getString(R.string.patient_file));
                    toolbar.setTitle(getString(R.string.patient_file));
                    toolbar.setSubtitle("");
                }
                else {
                    // No URI means a new patient form. skipwindow keeps it out of the history and
                    // unrecordedform lets backstep return to the window it was opened from.
                    setTitle(getString(R.string.editor_activity_title_new_patient));
                    skipwindow = true;
                    unrecordedform = true;
                }
                // In two panes the editor fills the secondary container and the list in the
                // primary one stays visible; in one pane it replaces the list.
                if (extendedMode) {
                    Fragment patientEditorFragment = PatientEditorFragment.newInstance(local, requestForNewStartIntent);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.frag_secondary, patientEditorFragment, TAG_FRAG_FILE).commit();
                    windowToAdd.setFragment(2);
                }
                else {
                    Fragment patientEditorFragment = PatientEditorFragment.newInstance(local, requestForNewStartIntent);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.frag_primary, patientEditorFragment, TAG_FRAG_FILE).commit();
                    windowToAdd.setFragment(1);
                }
                invalidateOptionsMenu();
                break;
            }
            case WINDOW_GALLERY: {
                currentWindow = windowType;
                mCurrentUri = requestForNewStartIntent.getData();
                // Without a URI, currentID and so the viewer keep the id left by the previous
                // window, and currentPatientID stays 0.
                if (mCurrentUri != null) {
                        currentID = ContentUris.parseId(mCurrentUri);
                        currentPatientID = currentID;
                }
                if (extendedMode) {
                    Fragment ImagesViewer = ImagesViewerFragment.newInstance(currentID, 0, 0, null);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.frag_secondary, ImagesViewer, TAG_FRAG_GALLERY).commit();
                    windowToAdd.setFragment(2);
                }
                else
                {
                    Fragment ImagesViewer = ImagesViewerFragment.newInstance(currentID, 0, 0, null);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.frag_primary, ImagesViewer, TAG_FRAG_GALLERY).commit();
                    windowToAdd.setFragment(1);
                }
                break;
            }
            case WINDOW_VISITS: {
                currentWindow = windowType;
                mCurrentUri = requestForNewStartIntent.getData();
                setTitle(getString(R.string.clinic_visits));
                toolbar.setTitle(getString(R.string.clinic_visits));
                // A non-zero patient id extra means the visits of one patient, so the patient name
                // becomes the subtitle; 0 or no extra means all visits, and the subtitle is
                // cleared.
                if (requestForNewStartIntent.getLongExtra(EXTRA_PATIENTID, 0) != 0) {
                    settoolbarsubTitle(requestForNewStartIntent.getStringExtra(EXTRA_PATIENTNAME));
                    toolbar.setSubtitle(requestForNewStartIntent.getStringExtra(EXTRA_PATIENTNAME));
                }
                else {
                    toolbar.setSubtitle("");
                }
                // currentID feeds the per-patient visits query that onServiceConnected sends.
                if (mCurrentUri != null) {
                    currentID = ContentUris.parseId(mCurrentUri);
                }
                Fragment visistsFragment = VisitsFragment.newInstance(local, requestForNewStartIntent, getsettings());
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.frag_primary, visistsFragment, TAG_FRAG_VISITS).commit();
                windowToAdd.setFragment(1);
                invalidateOptionsMenu();
                break;
            }
            case WINDOW_VISIT: {
                currentWindow = windowType;
                mCurrentUri =  requestForNewStartIntent.getData();
                if (mCurrentUri != null) {
                    currentID = ContentUris.parseId(mCurrentUri);
                    setTitle(getString(R.string.editor_activity_title_edit_visit));
                    toolbar.setTitle(getString(R.string.editor_activity_title_edit_visit));
                }
                else {
                    setTitle(getString(R.string.new_visit));
                    toolbar.setTitle(getString(R.string.new_visit));
                    // Same as for a new patient: a new visit form is not recorded, and backstep
                    // supplies its placeholder entry.
                    skipwindow = true;
                    unrecordedform = true;

                }
                if (extendedMode) {
                    Fragment visitEditorFragment = VisitEditorFragment.newInstance(local, requestForNewStartIntent);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.frag_secondary, visitEditorFragment, TAG_FRAG_VISIT).commit();
                    windowToAdd.setFragment(2);

                }
                else
                {
                    Fragment visitEditorFragment = VisitEditorFragment.newInstance(local, requestForNewStartIntent);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.frag_primary, visitEditorFragment, TAG_FRAG_VISIT).commit();
                    windowToAdd.setFragment(1);
                }
                invalidateOptionsMenu();
                break;
            }
            case WINDOW_TODAYCLINIC: {
                currentWindow = windowType;
                mCurrentUri = requestForNewStartIntent.getData();
                setTitle(getString(R.string.title_today_clinic));
                toolbar.setTitle(getString(R.string.title_today_clinic));
                toolbar.setSubtitle("");

                // The subtitle shows today's date as the full month name, the day without padding
                // and a four-digit year.
                settoolbarsubTitle(android.text.format.DateFormat.format("MMMM d, yyyy", CalendarExtras.createTodayCal().getDate()).toString());

                Fragment todayVisitsFragment = TodayVisitsFragment.newInstance(local, requestForNewStartIntent, getsettings());
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.frag_primary, todayVisitsFragment, TAG_FRAG_TODAYVISITS).commit();
                windowToAdd.setFragment(1);
                invalidateOptionsMenu();
                break;

            }
        }
        // Appends unless this call came from backstep or opened a new form; the index then points
        // at the appended entry. The flag is cleared either way, so only one call is ever skipped.
        if (!skipwindow) {
            windows.add(windowToAdd);
            currentWindowDetailsIndex = windows.size() - 1;
        }
        skipwindow = false;
    }

    /**
     * Fragments' requests reach the service only while bound; otherwise they are dropped without
     * notice or retry.
     */
    @Override
    public void sendQuery (int queryType, long id, Uri extraUri){
        if (mBound) {
            firebaseService.sendQuery(queryType, id, extraUri);
        }
    }

    /**
     * Same forwarding rule as sendQuery, for write orders with their content values.
     */
    @Override
    public void sendOrder(int order, long extra, ContentValues cv) {
        if (mBound) {
            firebaseService.sendOrder(order, extra, cv);

        }
    }

    /**
     * With "auto" stored (also the default), the system locale and layout direction are left
     * alone. Any other code is lower-cased into a Locale, the stored direction int is applied to
     * the window's decor view as is, and the resource configuration is updated so that resources
     * loaded afterwards use that language.
     */
    private void updatelanguage()
    {
        SharedPreferences sharedPref = getSharedPreferences("savedsettings", 0);
        String langcode=sharedPref.getString("applanguage", "auto");
        if(mFirebaseAnalytics!=null) {
            mFirebaseAnalytics.setUserProperty("language", langcode);
        }
        int dir = sharedPref.getInt("appdirection", -1);

        android.content.res.Resources res=getResources();
        android.util.DisplayMetrics dm=res.getDisplayMetrics();
        android.content.res.Configuration conf=res.getConfiguration();
        if (!"auto".equals(langcode)) {
            conf.setLocale(new Locale(langcode.toLowerCase()));
            forceDirection(dir);
            res.updateConfiguration(conf, dm);
        }
    }

    /**
     * setLayoutDirection exists only from API 17; below that the stored direction has no effect.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceDirection(int dir) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(dir);
        }
    }

    public void settoolbarTitle(String s){
        toolbar.setTitle(s);
    }

    /**
     * Sets the subtitle and then registers the toolbar as the support action bar again.
     */
    public void settoolbarsubTitle(String s){
        toolbar.setSubtitle(s);
        setSupportActionBar(toolbar);

    }

    /**
     * Forwards the service's insert and update success messages for patients and visits, with
     * their extra value, to the matching editor; any other message, or an editor that is not
     * attached, is ignored.
     */
    @Override
    public void setReceivedMessage(String s, long extra) {
        if ("editor_insert_pet_successful".equals(s) || "editor_update_pet_successful".equals(s)) {
            PatientEditorFragment frag = (PatientEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_FILE);
            if (frag != null) {
                frag.onReceivedMessage(s, extra);
            }
        }
        if ("editor_insert_visit_successful".equals(s) || "editor_update_visit_successful".equals(s)) {
            VisitEditorFragment frag = (VisitEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_VISIT);
            if (frag != null) {
                frag.onReceivedMessage(s, extra);
            }
        }
    }

    /**
     * The query code q is compared with the window constants, and the cursor goes to the fragment
     * of that window if one is attached under its tag. With local data every cursor is ignored.
     */
    @Override
    public void onReceivedCursor(Cursor cursor, int q, long extra) {
        if (!local) {
            if (q== WINDOW_FILES) { //for each fragment, you see which one you need to call
                FilesCatalogFragment filesCatalogFragment = (FilesCatalogFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_FILES);
                if (filesCatalogFragment != null) {
                    filesCatalogFragment.onReceivedCursor(cursor, extra);
                }

            } else if (q==WINDOW_FILE) {
                PatientEditorFragment patientEditorFragment = (PatientEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_FILE);
                if (patientEditorFragment != null) {
                    patientEditorFragment.onReceivedCursor(cursor, extra);
                }

            } else if (q == WINDOW_VISITS) {
                VisitsFragment visitsFragment = (VisitsFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_VISITS);
                if (visitsFragment != null) {
                    visitsFragment.onReceivedCursor(cursor, extra);
                }

            } else if (q == WINDOW_VISIT) {
                VisitEditorFragment visitEditorFragment = (VisitEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_VISIT);
                if (visitEditorFragment != null) {
                    visitEditorFragment.onReceivedCursor(cursor, extra);
                }

            } else if (q == WINDOW_TODAYCLINIC) {
                TodayVisitsFragment todayVisitsFragment = (TodayVisitsFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_TODAYVISITS);
                if (todayVisitsFragment != null) {
                    todayVisitsFragment.onReceivedCursor(cursor, extra);
                }
            }

        }
    }

    /**
     * Back first closes an open drawer. In an editor window it asks the editor whether its record
     * changed: if unchanged, it removes the editor and steps back at once; if changed, it shows
     * the editor's unsaved-changes dialog and steps back only from that dialog's button. If no
     * editor is found by its tag, Back does nothing in that window.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (currentWindow == WINDOW_FILE) {
            PatientEditorFragment frag= (PatientEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_FILE);
            if (frag!=null) {
                if (!frag.ismPatientHasChanged()) {
                    // Removing the editor explicitly matters in two panes: the list reopened by
                    // backstep replaces only the primary container, and the editor in the
                    // secondary one would otherwise stay.
                    getSupportFragmentManager().beginTransaction().remove(frag).commit();
                    currentWindow=WINDOW_FILES;
                    backstep();
                } else {
                    frag.showUnsavedChangesDialog(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PatientEditorFragment frag= (PatientEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_FILE);
                            getSupportFragmentManager().beginTransaction().remove(frag).commit();
                            currentWindow=WINDOW_FILES;
                            backstep();
                        }
                    });
                }
            }
        }
        else if (currentWindow == WINDOW_VISIT) {
            VisitEditorFragment frag=(VisitEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_VISIT);
            if (frag!= null) {
                if (!frag.ismVisitHasChanged()) {
                        getSupportFragmentManager().beginTransaction().remove(frag).commit();
                        currentWindow=WINDOW_VISITS;
                        backstep();
                }
                else {
                    frag.showUnsavedChangesDialog(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            VisitEditorFragment frag=(VisitEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_VISIT);
                            getSupportFragmentManager().beginTransaction().remove(frag).commit();
                            currentWindow=WINDOW_VISITS;
                            backstep();
                        }
                    });
                }
            }
        } else {
            backstep();
        }
    }

    /**
     * Works on windows and currentWindowDetailsIndex. At index 0 the activity finishes. Otherwise
     * it removes the current entry and reopens the previous one through startIntent with
     * skipwindow set, preferring the entry's latest intent over its start intent so that a window
     * returns in the state changeIntent last recorded. Example: history [files, file] at index 1
     * removes the file entry, reopens files and leaves index 0; the next Back finishes.
     */
    @Override
    public void backstep(){
        // A new form has no entry of its own. It gets one here, so that Back leaves it for the
        // entry it was opened from.
        if (unrecordedform && !windows.isEmpty()) {
            // Example: the files list at index 0 opens a new patient form, which records nothing.
            // A placeholder goes to index 1 here, is removed below, and files reopens at index 0;
            // without it, index 0 would finish the activity instead.
            windows.add(new WindowDetails());
            currentWindowDetailsIndex = windows.size() - 1;
        }
        if(currentWindowDetailsIndex==0){
            finish();
        }
        else{
            int previousWindowDetailsIndex = currentWindowDetailsIndex-1;
            MainActivity.WindowDetails previousWindow = windows.get(previousWindowDetailsIndex);
            skipwindow = true;
            windows.remove(currentWindowDetailsIndex);
            // Entries from startIntent have no latest intent, while those from changeIntent do.
            if(previousWindow.getLatestintent()==null){
                startIntent(previousWindow.getStartintent(), previousWindow.getWindowtype());

                currentWindowDetailsIndex=previousWindowDetailsIndex;
            }
            else{
                startIntent(previousWindow.getLatestintent(), previousWindow.getWindowtype());

                currentWindowDetailsIndex=previousWindowDetailsIndex;
            }
        }
    }

    /**
     * Binds on every start; the connection callback then registers this activity and sends the
     * window's first online query.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Bind to the online service
        bindService(firebaseService_intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every binding that onStart made.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }


    /**
     * Refreshes online data for the files catalog or an open file each time the activity returns
     * to the foreground, but only once bound. The menu and titles are then rebuilt from
     * currentWindow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!local && mBound) {
            if (currentWindow==WINDOW_FILES) {
                firebaseService.sendQuery(FBCodes.QUERY_CATALOG_FILES, 0, null);
            }
            else if (currentWindow==WINDOW_FILE) {
                if (!local) {
                    if (mCurrentUri!=null) {
                        firebaseService.sendQuery(FBCodes.QUERY_FILE, currentPatientID, null);
                    }
                }
            }
        }
        invalidateOptionsMenu();
        updateTitles();
    }



    /**
     * Only the current window, its intent and its URI survive recreation; onCreate reopens that
     * single window from them.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt(STATE_WINDOW, currentWindow);
        savedInstanceState.putParcelable(STATE_INTENT, currentintent);
        savedInstanceState.putParcelable(STATE_URI, mCurrentUri);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Re-applies the title for currentWindow by the same rules startIntent uses, reading the
     * patient name for the visits subtitle from currentintent. The gallery has no branch and keeps
     * the title already shown.
     */
    private void updateTitles(){
        if (currentWindow==WINDOW_FILES) {
            toolbar.setTitle(selectmode?R.string.select_patient:R.string.patient_files);

        }
        else if (currentWindow==WINDOW_FILE) {
            if (mCurrentUri!=null) {
                toolbar.setTitle(getString(R.string.patient_file));
            }
            else {
                toolbar.setTitle(getString(R.string.editor_activity_title_new_patient));

            }
        }
        else if (currentWindow==WINDOW_VISITS) {
            toolbar.setTitle(getString(R.string.clinic_visits));
            if (currentintent.getLongExtra(EXTRA_PATIENTID, 0)!=0) {
                settoolbarsubTitle(currentintent.getStringExtra(EXTRA_PATIENTNAME));
            }
        } else if(currentWindow==WINDOW_VISIT){
            if (mCurrentUri!=null) {
                toolbar.setTitle(getString(R.string.editor_activity_title_edit_visit));
            }
            else {
                toolbar.setTitle(getString(R.string.new_visit));
            }
        } else if(currentWindow==WINDOW_TODAYCLINIC){
            toolbar.setTitle(getString(R.string.title_today_clinic));
            settoolbarsubTitle(android.text.format.DateFormat.format("MMMM d, yyyy", CalendarExtras.createTodayCal().getDate()).toString());

        }


    }

    /**
     * Inflates a menu chosen by the window: the editor menus for a file or visit, a search menu
     * for the two visit lists and the catalog, and nothing for the gallery or main window.
     * Returning true shows the menu even when it is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {        // Inflate the menu for the current window.
        // This adds menu items to the app bar.
        switch(currentWindow) {
            case WINDOW_FILE:
                getMenuInflater().inflate(R.menu.menu_editor, menu);
                MenuItem menuItem = menu.findItem(R.id.app_bar_switch);
                View view = menuItem.getActionView();
                toggle = (Switch) view.findViewById(R.id.togglebtn);
                // The switch shows all fields when on and only the important ones when off, with a
                // toast for each change.
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                        PatientEditorFragment frag = (PatientEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_FILE);
                        if (frag!=null) {
                            if (on) {
                                frag.setExtendedMode(true);
                                Toast t = Toast.makeText(MainActivity.this, R.string.toast_extended_fields_shown, Toast.LENGTH_SHORT);
                                t.show();
                            } else {
                                frag.setExtendedMode(false);
                                Toast t = Toast.makeText(MainActivity.this, R.string.toast_important_fields_shown, Toast.LENGTH_SHORT);
                                t.show();
                            }
                        }
                    }
                });
                // Set after the listener is attached, so a new record's form opens with extended
                // fields by way of that listener.
                if (mCurrentUri==null) {
                    toggle.setChecked(true);
                }
                break;
            case WINDOW_VISITS:
                getMenuInflater().inflate(R.menu.menu_visits, menu);
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                MenuItem searchItem = menu.findItem(R.id.app_bar_search);
                SearchView searchView = (SearchView) searchItem.getActionView();
                searchView.setOnSearchClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                // Each change of the search text is handed to the visits fragment, and its result
                // becomes the return value; submitting is left to the default handling.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        VisitsFragment frag = (VisitsFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_VISITS);
                        if (frag != null) {
                            return frag.onQueryTextChange(s);
                        }
                        return false;
                    }
                });
                break;
                case WINDOW_TODAYCLINIC:
                    getMenuInflater().inflate(R.menu.menu_visits, menu);
                    SearchManager searchManager0 = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                    MenuItem searchItem0 = menu.findItem(R.id.app_bar_search);
                    SearchView searchView0 = (SearchView) searchItem0.getActionView();
                    searchView0.setOnSearchClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    // Same live filtering, handed to today's clinic list.
                    searchView0.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String s) {
                            TodayVisitsFragment frag = (TodayVisitsFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_TODAYVISITS);
                            if (frag != null) {
                                return frag.onQueryTextChange(s);
                            }
                            return false;
                        }
                    });
                    break;
            case WINDOW_VISIT:
                getMenuInflater().inflate(R.menu.menu_visit_editor, menu);
                MenuItem menuItem2 = menu.findItem(R.id.app_bar_switch);
                View view2 = menuItem2.getActionView();
                toggle = (Switch) view2.findViewById(R.id.togglebtn);
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                        VisitEditorFragment frag = (VisitEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_VISIT);
                        if (frag!=null) {
                            if (on) {
                                frag.setExtendedMode(true);
                                Toast t = Toast.makeText(MainActivity.this, R.string.toast_extended_fields_shown, Toast.LENGTH_SHORT);
                                t.show();
                            } else {
                                frag.setExtendedMode(false);
                                Toast t = Toast.makeText(MainActivity.this, R.string.toast_important_fields_shown, Toast.LENGTH_SHORT);
                                t.show();
                            }
                        }
                    }
                });
                if (mCurrentUri==null) {
                    toggle.setChecked(true);
                }
                break;
            case WINDOW_FILES:
                getMenuInflater().inflate(R.menu.menu_catalog, menu);
                SearchManager searchManager2 = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                MenuItem searchItem2 = menu.findItem(R.id.app_bar_search);
                SearchView searchView2 = (SearchView) searchItem2.getActionView();
                searchView2.setOnSearchClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                // Same live filtering, handed to the patient catalog.
                searchView2.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        FilesCatalogFragment frag = (FilesCatalogFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_FILES);
                        if (frag != null) {
                            return frag.onQueryTextChange(s);
                        }
                        return false;
                    }
                });
                break;
        }
        return true;
    }

    /**
     * Runs after each invalidateOptionsMenu and before the menu shows. For a new visit or patient
     * (null URI), delete and edit are hidden and save is shown; for an existing one, save stays
     * hidden until edit is chosen. With online data both editors hide delete.
     */
    @Override
    public boolean onPrepareOptionsMenu (Menu menu){
        super.onPrepareOptionsMenu(menu);

        topmenu=menu;
        switch(currentWindow) {
            case WINDOW_VISIT:
                if (mCurrentUri==null) {
                    // New visit: hide the "Delete" menu item.
                    menu.findItem(R.id.action_delete).setVisible(false);
                    topmenu.findItem(R.id.action_edit).setVisible(false);
                    topmenu.findItem(R.id.action_save).setVisible(true);
                    topmenu.findItem(R.id.action_openfile).setVisible(false);
                }
                else {
                    menu.findItem(R.id.action_save).setVisible(false);

                }
                if (!local) {
                    menu.findItem(R.id.action_delete).setVisible(false);
                }
                break;
            case WINDOW_FILE:
                // The open-file item only applies to a visit, so the patient editor always hides
                // it.
                menu.findItem(R.id.action_openfile).setVisible(false);
                if (mCurrentUri==null) {
                    // New patient: hide the "Delete" menu item.
                    menu.findItem(R.id.action_delete).setVisible(false);
                    topmenu.findItem(R.id.action_edit).setVisible(false);
                    topmenu.findItem(R.id.action_save).setVisible(true);
                }
                else {
                    menu.findItem(R.id.action_save).setVisible(false);
                }
                if (!local) {
                    menu.findItem(R.id.action_delete).setVisible(false);
                }
                break;

        }
        return true;
    }


    /**
     * This method is called when a menu option in the app bar is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Open the navigation drawer
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.action_new_visit: {
                PatientEditorFragment frag = (PatientEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_FILE);
                if (frag != null) frag.addnewvisit();
                return true;
            }
                // Respond to a click on the "Delete" menu option
            case R.id.action_delete:
                // Pop up confirmation dialog for deletion
                if (currentWindow==WINDOW_FILE) {
                    PatientEditorFragment frag = (PatientEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_FILE);
                    if (frag!=null) {
                        frag.showDeleteConfirmationDialog();
                    }
                }
                else if (currentWindow==WINDOW_VISIT) {
                    VisitEditorFragment frag = (VisitEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_VISIT);
                    if (frag!=null) {
                        frag.showDeleteConfirmationDialog();
                    }
                }
                return true;
            // In two panes the catalog stays in the primary container while a file is open, so it
            // can also be found from the file window.
            case R.id.action_delete_all_entries:
                // Pop up confirmation dialog for deletion
                if (currentWindow==WINDOW_FILES||currentWindow==WINDOW_FILE) {
                    FilesCatalogFragment frag = (FilesCatalogFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_FILES);
                    if (frag!=null) {
                        frag.deleteAllPatients();
                    }
                }
                return true;
            // For a patient, a successful switch to edit mode swaps edit for save. For a visit, a
            // failed switch puts the editor back in view mode and hides both items.
            case R.id.action_edit:
                if (currentWindow==WINDOW_FILE) {
                    PatientEditorFragment frag = (PatientEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_FILE);

                    if (frag!=null) {
                        boolean ret=frag.switchtoEditMode();
                        if (ret) {
                            topmenu.findItem(R.id.action_edit).setVisible(false);
                            topmenu.findItem(R.id.action_save).setVisible(true);
                            setTitle(getString(R.string.option_edit_patient));
                        }
                    }

            }


            else if (currentWindow==WINDOW_VISIT) {
                VisitEditorFragment frag = (VisitEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_VISIT);
                if (frag != null) {
                        boolean ret=frag.switchtoEditMode();
                        if (ret) {
                            topmenu.findItem(R.id.action_edit).setVisible(false);
                            topmenu.findItem(R.id.action_save).setVisible(true);
                        }
                        else {
                            frag.switchtoViewMode();
                            topmenu.findItem(R.id.action_edit).setVisible(false);
                            topmenu.findItem(R.id.action_save).setVisible(false);


                        }

                    }
            }
                return true;

            // Patient: because && short-circuits, view mode is entered only if savepatientP
            // returned true; on success edit reappears, save hides and the switch is turned off,
            // which through its listener shows only the important fields. Visit: the save result
            // is not checked, and only the switch to view mode decides.
            case R.id.action_save:
                if (currentWindow==WINDOW_FILE) {
                    PatientEditorFragment frag = (PatientEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_FILE);
                    if (frag != null) {
                        boolean ret = frag.savepatientP() && frag.switchtoViewMode();
                        if (ret) {
                            topmenu.findItem(R.id.action_edit).setVisible(true);
                            topmenu.findItem(R.id.action_save).setVisible(false);
                            setTitle(getString(R.string.patient_file));
                            toggle.setChecked(false);
                        }

                    }

                } else if (currentWindow==WINDOW_VISIT) {
                    VisitEditorFragment frag = (VisitEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_VISIT);

                    if (frag != null) {
                        frag.savepatientV();
                        boolean ret = frag.switchtoViewMode();
                        if (ret) {
                            topmenu.findItem(R.id.action_edit).setVisible(true);
                            topmenu.findItem(R.id.action_save).setVisible(false);
                            toggle.setChecked(false);
                        }

                    }
                }
                return true;


            case R.id.action_visits: {
                PatientEditorFragment frag = (PatientEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_FILE);
                if (frag != null) frag.openvisits();
                return true;
            }


            // Opens the visit's patient inside this activity. Example: patient id 42 gives the
            // profiles content URI with /42 appended, and the WINDOW_FILE case parses 42 back into
            // currentID and currentPatientID. An id of 0 or below does nothing.
            case R.id.action_openfile: {
                VisitEditorFragment frag = (VisitEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_VISIT);
                if (frag != null) {
                    currentPatientID=frag.getCurrentPatientID();
                    if (currentPatientID>0) {
                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        Uri currentPatientUri = ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, currentPatientID);
                        intent.putExtra(EXTRA_LOCAL, local);
                        intent.setData(currentPatientUri);
                        intent.putExtra(EXTRA_PATIENTID, currentPatientID);
                        intent.putExtra(EXTRA_WINDOW, WINDOW_FILE);
                        startIntent(intent, WINDOW_FILE);
                    }
                }
                return true;
            }
        }
        // User clicked on a menu option in the app bar overflow menu
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads namestyle and adfree fresh from preferences, updating those fields as a side effect,
     * and packs them with local into the bundle given to list fragments. The defaults are
     * namestyle 1 and adfree false.
     */
    private Bundle getsettings() {
        Bundle bundle = new Bundle();
        SharedPreferences sharedPref = getSharedPreferences("savedsettings", 0);
        namestyle = sharedPref.getInt("namestyle", 1);
        SharedPreferences adspref = getSharedPreferences("purchasesstatus", 0);
        adfree = adspref.getBoolean("adfree", false);
        bundle.putBoolean("adfree", adfree);
        bundle.putInt("namestyle",namestyle);
        bundle.putBoolean("local", local);

        return bundle;
    }


    /**
     * Records a history entry reported by a fragment. requestCode is stored as the window type,
     * the slot follows the layout (2 in two panes, else 1), and latestIntent is what backstep will
     * reopen. The form now has an entry, so unrecordedform is cleared, and currentintent takes
     * latestIntent so that a recreation restores that state. currentWindow and the screen are left
     * as they are.
     */
    @Override
    public void changeIntent(int requestCode, Intent startIntent, Intent latestIntent) {
        MainActivity.WindowDetails windowToAdd;
        int fragmentID= extendedMode?2:1;
        windowToAdd =new MainActivity.WindowDetails(requestCode, fragmentID, startIntent, latestIntent);
        windows.add(windowToAdd);
        currentWindowDetailsIndex = windows.size()-1;
        unrecordedform = false;
        currentintent = latestIntent;
    }
    /**
     * One history entry: a window type, a container slot (1 primary, 2 secondary, 0 when
     * startIntent had no case), the intent that opened it and an optional later intent. The
     * no-argument form has type 0 and null intents and serves only as backstep's placeholder,
     * which is removed before it is read.
     */
    private class WindowDetails {
        private WindowDetails(){ }
        private WindowDetails(int requestCode, int newFragment, Intent startIntent, Intent latestIntent){
            this.windowtype = requestCode;
            this.fragment = newFragment;
            this.startintent = startIntent;
            this.latestintent = latestIntent;
        }

        int windowtype;
        Intent startintent;
        Intent latestintent;
        int fragment;

        public int getWindowtype() {
            return windowtype;
        }

        public void setWindowtype(int windowtype) {
            this.windowtype = windowtype;
        }

        public int getFragment() {
            return fragment;
        }

        public void setFragment(int fragment) {
            this.fragment = fragment;
        }

        public Intent getStartintent() {
            return startintent;
        }

        public void setStartintent(Intent startintent) {
            this.startintent = startintent;
        }

        public Intent getLatestintent() {
            return latestintent;
        }

        public void setLatestintent(Intent latestintent) {
            this.latestintent = latestintent;
        }
    }

    @Override
    public void showToast(String s) {

    }

    @Override
    public void updateConnectionStatus(boolean status) {

    }

    @Override
    public void updateuserslist(ArrayList<String> doctorsEmails, ArrayList<String> assistantsEmails) {

    }

    /**
     * Logs through the analytics instance created in onCreate.
     */
    @Override
    public void analyticsLogEvent(String action, Bundle data) {
        mFirebaseAnalytics.logEvent(action, data);

    }

    @Override
    public void addAnalyticsProperty(String k, String v) {

    }

    @Override
    public void initiatelogin() {

    }

    /**
     * Any RESULT_OK result is passed to the image picker helper; a returned bitmap is stored for
     * currentPatientID and currentPatientName with the current calendar time, and a toast reports
     * the outcome. Nothing is saved when no bitmap comes back or when no patient file or gallery
     * with a URI is current.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
           Bitmap imageBitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
            if (imageBitmap!=null&& currentPatientID!=0) {
                DBProvider provider = new DBProvider(this);
                Boolean ret=provider.saveimage(imageBitmap, "", currentPatientName, 0, currentPatientID, CalendarExtras.createCal().getVisibleTimeInMillis(), 0);
                if (ret==true) {
                    Toast.makeText(this, "Saved image successfully", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this, "Failed to saved image", Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    /**
     * Skips the dialog while the stored active-day count is non-zero and at most the free-trial
     * limit (14 by default): 3 of 14 returns at once, while 20, 0 or no stored count shows it. The
     * dialog cannot be cancelled; its dismiss button stays disabled for blockertime seconds (5 by
     * default), and the other button opens settings with a purchase request.
     */
    void showBlockDialog() {
        SharedPreferences adspref = getSharedPreferences("purchasesstatus", 0);
        SharedPreferences generalpref = getSharedPreferences("configs", 0);

        if (adspref.getLong("activedays", 0) != 0 && adspref.getLong("activedays", 1) <= generalpref.getInt("freetrialdays", 14))  {
            return;
        }
        int blockertime = generalpref.getInt("blockertime", 5);
        // A one-element array, so that the show listener can store the button and the timer can
        // read it while the local variable itself stays final.
        final Button[] btns = new Button[1];
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.blockdialog_title)
                .setMessage(R.string.blockdialog_msg)
                .setNegativeButton(R.string.blockdialog_negbtn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                        }
                })
                .setPositiveButton(R.string.blockdialog_posbtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent (MainActivity.this, SettingsActivity.class);
                        intent.putExtra("purchaseorder", true);
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // The dialog's buttons exist only once it is shown, so the dismiss button is
                // fetched and disabled here instead of after create().
                AlertDialog b = (AlertDialog) dialog;
                btns[0] = b.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (btns[0] != null) {
                    btns[0].setEnabled(false);
                    if (btns[0] != null) {
                        btns[0].setText(getString(R.string.blockdialog_negbtn) + " (5)");
                    }
                }
            }
        });
        // show it
        alertDialog.show();
        // Runs for blockertime seconds plus one, e.g. 6000 ms for the default 5, ticking every
        // second. Each tick labels the button with the whole seconds left by integer division, so
        // 3400 ms shows 3, and onFinish enables it again with its plain label.
        new CountDownTimer((blockertime*1000)+1000, 1000) {

            public void onTick(long millisUntilFinished) {
                if (btns[0] != null) {
                    btns[0].setText(getString(R.string.blockdialog_negbtn) + " (" + String.valueOf(millisUntilFinished / 1000) + ")");
                }
            }

            public void onFinish() {
                if (btns[0] != null) {
                    btns[0].setEnabled(true);
                    btns[0].setText(R.string.blockdialog_negbtn);
                }
            }

        }.start();

    }

}
