/*
 * Entry menu activity that lets the user open files, visits or today's clinic in MainActivity
 * against either the local database or a remote one reached through MedRecordsOnlineService.
 * onCreate applies the saved language and stops on a newer stored data version or an unsupported
 * version. It then records daily usage in checkuserdata and starts the service, which onStart
 * binds and onStop unbinds. While bound, the service reports login and connection changes through
 * the FirebaseServiceCallbacks methods, which enable or disable the three data buttons in remote
 * mode. The SharedPreferences files "general", "savedsettings", "configs" and "purchasesstatus"
 * carry state between launches, and a billing query refreshes the cached "adfree" flag.
 */
package com.belvotro.MedRecords;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belvotro.MedRecords.background.FirebaseServiceCallbacks;
import com.belvotro.MedRecords.background.MedRecordsOnlineService;
import com.belvotro.MedRecords.data.DBProvider;
import com.belvotro.MedRecords.utilities.CalendarExtras;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MainMenu extends AppCompatActivity implements FirebaseServiceCallbacks, PurchasesUpdatedListener {
    @BindView(R.id.mainmenu_files) Button btnFiles;
    @BindView(R.id.mainmenu_visits) Button btnVisits;
    @BindView(R.id.mainmenu_todayclinic) Button btnTodayClinic;
    @BindView(R.id.mainmenu_switchdatabase) Button btnSwitchDatabase;
    @BindView(R.id.mainmenu_settings) Button btnSettings;
    @BindView(R.id.mainmenu_remotesettings) Button btnRemoteSettings;
    @BindView(R.id.mainmenu_title) TextView txtTitle;
    @BindView(R.id.mainmenu_subtitle) TextView txtSubTitle;
    @BindView(R.id.mainmenu_constatus) TextView txtConStatus;
    @BindView(R.id.textLatestNews) TextView txtLatestNews;
    /**
     * Built in onCreate and used both to start the service and, in onStart, to bind to it, so
     * onStart depends on onCreate having reached that point.
     */
    Intent firebaseService_intent;
    /**
     * Language applied when this instance was created; onResume compares it with the saved setting
     * to decide whether to recreate the screen.
     */
    String lang = "auto";
    FirebaseAnalytics analytics;
    /**
     * True when the menu works on the local database; it starts from the "local" intent extra
     * (default true) and flips with the switch button.
     */
    boolean local = true;

    MedRecordsOnlineService firebaseService;

    /**
     * Set only in onServiceConnected; it guards unbinding and the switch to remote mode, both of
     * which need a live service reference.
     */
    boolean mBound = false;
    /**
     * Binding here and unbinding in onStop ties the connection to visibility; BIND_AUTO_CREATE
     * creates the service if it is not already running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        bindService(firebaseService_intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding a connection that is not bound throws, so the flag decides whether to call it.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {

        // Stores the service and registers this activity for its callbacks, then refreshes the
        // buttons: in local mode they are enabled, and in remote mode only when the service
        // reports a login and an online server, otherwise a toast says which condition failed.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to the service: cast the IBinder and get the service instance
            MedRecordsOnlineService.LocalBinder binder = (MedRecordsOnlineService.LocalBinder) service;
            firebaseService = binder.getService();
            mBound = true;
            firebaseService.setCallbacks(MainMenu.this);
            if (!local) {
                if (firebaseService.isLoggedin()) {
                    if (firebaseService.isServerOnline()) {
                        btnFiles.setEnabled(true);
                        btnVisits.setEnabled(true);
                        btnTodayClinic.setEnabled(true);
                        txtTitle.setText(getString(R.string.remote_database));
                        txtSubTitle.setText(firebaseService.getoEmail());
                        txtSubTitle.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(MainMenu.this, getString(R.string.warn_target_offline), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainMenu.this, getString(R.string.hint_logintoservice), Toast.LENGTH_SHORT).show();
                }
            }else{
                btnFiles.setEnabled(true);
                btnVisits.setEnabled(true);
                btnTodayClinic.setEnabled(true);
                txtTitle.setText(getString(R.string.local_database));
            }
            // Runs in both modes so the status line reflects the service as soon as it is bound.
            txtConStatus.setText(firebaseService.getCurrentStatus());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag changes; firebaseService keeps its last reference.
            mBound = false;
        }
    };

    /**
     * Records one active day per calendar day and, on first start, creates a crash identifier and
     * shows the language picker. Example: if "lastdate" holds today's midnight and "firststart" is
     * false, the method returns at once; any other stored day lets the rest run.
     */
    public void checkuserdata(){
        Calendar calendar = Calendar.getInstance();
        long CurrentDateTime = calendar.getTimeInMillis();
        // Truncating now to local midnight makes every visit on the same day produce the same
        // value as the midnight stored under "lastdate".
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        final long MidDateTime = calendar.getTimeInMillis();
        SharedPreferences generalpref = getSharedPreferences("general", 0);
        long LastVisitDate = generalpref.getLong("lastdate", 0);
        if (MidDateTime != LastVisitDate || (MidDateTime == LastVisitDate && generalpref.getBoolean("firststart", true))){
            // The Handler is created on the main thread, so this task joins its queue and runs
            // only after the current code, including the rest of this method and of onCreate, has
            // finished.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    DBProvider provider = new DBProvider(MainMenu.this);
                    // User row 1 holds the usage counters; when it does not exist it is created
                    // with empty values and read again.
                    Cursor c = provider.getUserData(1);
                    if (c == null){
                        if (provider.createUser(1,"","","",0,0,0)){
                            c = provider.getUserData(1);
                        }
                        c = provider.getUserData(1);
                    }
                    if (c != null){
                        c.moveToFirst();
                        //check if new date, update userdata usage
                        Calendar calendar = Calendar.getInstance();
                        long CurrentDateTime = calendar.getTimeInMillis();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        calendar.set(Calendar.SECOND, 0);
                        long MidDateTime = calendar.getTimeInMillis();
                        SharedPreferences generalpref = getSharedPreferences("general", 0);
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        calendar.set(Calendar.SECOND, 59);
                        long MidEndDateTime = calendar.getTimeInMillis();
                        // Columns are read by name: useractivedates is the running day count and
                        // userlastdate the time of the last counted visit.
                        long ActiveDates = c.getLong( c.getColumnIndex("useractivedates"));
                        long LastDate = c.getLong(c.getColumnIndex("userlastdate"));
                        // Counts a new active day when the stored last date is unset or falls
                        // outside today's range from midnight to 23:59:59.999. Example: a last
                        // date of yesterday 18:00 is below today's midnight, so 3 active dates
                        // become 4 and the last date becomes now.
                        if (LastDate == 0 || LastDate < MidDateTime || LastDate > MidEndDateTime) {
                            ActiveDates += 1;
                            provider.setUserData(1, null, null, null, ActiveDates, CurrentDateTime, 0);
                        }
                        //saved ActiveDates in sharedpreferences [purchases status]
                        SharedPreferences purchasesStatus = getSharedPreferences("purchasesstatus", 0);
                        SharedPreferences.Editor purchasessharedPref = purchasesStatus.edit();
                        purchasessharedPref.putLong("activedays", ActiveDates);
                        //send activedays as property to google analytics
                        analytics.setUserProperty("activedays", String.valueOf(ActiveDates));
                        purchasessharedPref.apply();
                        SharedPreferences.Editor sharedPref = generalpref.edit();
                        // Storing midnight rather than the current time keeps the same-day
                        // comparison at the top of the method exact.
                        sharedPref.putLong("lastdate", MidDateTime);
                        sharedPref.apply();

                        String UserName = c.getString(c.getColumnIndex("username"));
                        TextUtils.isEmpty(UserName);
                    }
                }
            });
        } else {
            return;
        }

        // The posted task has not run yet at this point, so this reads the count saved on an
        // earlier day, not the one computed above.
        long actdays = getSharedPreferences("purchasesstatus", 0).getLong("activedays", 0);
        if (actdays != 0){
            analytics.setUserProperty("activedays", String.valueOf(actdays));
            //send activedays as property to google analytics
        }
        SharedPreferences generalSettings = getSharedPreferences("general", 0);
        // On the very first run no code is stored yet, so the identifier is empty until the
        // first-start branch below generates one.
        Crashlytics.setUserIdentifier(generalSettings.getString("crashcode",""));
        checkPurchasesCache();
        // The literal 5 is the version number this class compares against throughout, including
        // the stored "lastapkversion" and "min_version" checks.
        analytics.setUserProperty("apkversion",String.valueOf(5));
        if (generalSettings.getBoolean("firststart", true)){
            SharedPreferences.Editor sharedPref = generalSettings.edit();
            String crashcode = "";
            // Eight iterations (i from 1 to 8), each picking one of 26 capital letters, give an
            // eight-letter code.
            for (int i = 1;i<9;i++){
                String szAlphaLetters = "QWERTYUIOPLKJHGFDSAZXCVBNM";
                crashcode = crashcode + szAlphaLetters.charAt(new Random().nextInt(szAlphaLetters.length()));
            }
            sharedPref.putString("crashcode", crashcode);
            sharedPref.apply();
            Crashlytics.setUserIdentifier(crashcode);
            // The join timestamp is sent only on first start.
            analytics.setUserProperty("jointimestamp",String.valueOf(CalendarExtras.createCal().getEPOCHTimeInMillis()));

            // The picker becomes visible only on first start; each button stores a language and a
            // layout direction, then hands over to OnBoardingActivity and closes this menu.
            LinearLayout languageLayout = (LinearLayout)findViewById(R.id.language_layout);
            languageLayout.setVisibility(View.VISIBLE);

            Button btn_lang_en = (Button) findViewById(R.id.btn_lang_en);
            btn_lang_en.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SharedPreferences savedprefs = getSharedPreferences("savedsettings", 0);
                    SharedPreferences.Editor shared_saved_pref = savedprefs.edit();
                    shared_saved_pref.putInt("appdirection", View.LAYOUT_DIRECTION_LTR);
                    shared_saved_pref.putString("applanguage", "en");
                    shared_saved_pref.apply();
                    Intent intent = new Intent(MainMenu.this, OnBoardingActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            Button btn_lang_ar = (Button) findViewById(R.id.btn_lang_ar);
            btn_lang_ar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SharedPreferences savedprefs = getSharedPreferences("savedsettings", 0);
                    SharedPreferences.Editor shared_saved_pref = savedprefs.edit();
                    // Arabic is the only choice stored with right-to-left direction;
                    // updatelanguage applies it when an activity is next created.
                    shared_saved_pref.putInt("appdirection", View.LAYOUT_DIRECTION_RTL);
                    shared_saved_pref.putString("applanguage", "ar");
                    shared_saved_pref.apply();
                    Intent intent = new Intent(MainMenu.this, OnBoardingActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            Button btn_lang_pt = (Button) findViewById(R.id.btn_lang_pt);
            btn_lang_pt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SharedPreferences savedprefs = getSharedPreferences("savedsettings", 0);
                    SharedPreferences.Editor shared_saved_pref = savedprefs.edit();
                    shared_saved_pref.putInt("appdirection", View.LAYOUT_DIRECTION_LTR);
                    shared_saved_pref.putString("applanguage", "pt");
                    shared_saved_pref.apply();
                    Intent intent = new Intent(MainMenu.this, OnBoardingActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            Button btn_lang_fr = (Button) findViewById(R.id.btn_lang_fr);
            btn_lang_fr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SharedPreferences savedprefs = getSharedPreferences("savedsettings", 0);
                    SharedPreferences.Editor shared_saved_pref = savedprefs.edit();
                    shared_saved_pref.putInt("appdirection", View.LAYOUT_DIRECTION_LTR);
                    shared_saved_pref.putString("applanguage", "fr");
                    shared_saved_pref.apply();
                    Intent intent = new Intent(MainMenu.this, OnBoardingActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 with RESULT_OK recreates the menu from its own intent, so everything in
        // onCreate runs again.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Intent mainintent = getIntent();
                finish();
                startActivity(mainintent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent calledfromIntent = getIntent();
        // A nonzero "window" extra forwards the request, with the same window value and data URI,
        // to MainActivity and closes the menu.
        if (calledfromIntent.getIntExtra("window", 0) != 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("window", calledfromIntent.getIntExtra("window", 0));
            intent.setData(calledfromIntent.getData());
            startActivity(intent);
            finish();
        }
        // Analytics must exist before updatelanguage, which sends the language as a user property
        // only when it is non-null.
        analytics = FirebaseAnalytics.getInstance(MainMenu.this);
        // Applied before setContentView so the layout inflates with the chosen locale.
        updatelanguage();
        // Initializes the ads SDK with the app identifier.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        SharedPreferences generalsettings = getSharedPreferences("general", 0);
        // Defaults to 5 when nothing is stored. A stored value above 5 means the data belongs to a
        // newer version, so the menu closes; a lower value is raised to 5.
        int LocalDBAPKV = generalsettings.getInt("lastapkversion", 5);
        if (LocalDBAPKV > 5){
            Toast.makeText(MainMenu.this, "Can't downgrade the database to an older version. Please update to the latest version", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }else if (LocalDBAPKV < 5){
            generalsettings.edit().putInt("lastapkversion", 5).apply();
        }
        SharedPreferences configrefs = getSharedPreferences("configs", 0);
        // When the stored configuration demands a newer minimum version, this version may still
        // run if "5" appears in the colon-separated "excluded_versions" list. Example: "3:5:"
        // splits into "3" and "5", so found becomes true; the default "0:0:" never matches.
        if (configrefs.getInt("min_version", 5) > 5){
            boolean found = false;
            String[] expversions = configrefs.getString("excluded_versions", "0:0:").split(":");
            for(String v:expversions){
                if (v.equals(String.valueOf(5)))
                    found = true;
            }
            if (!found) {
                Toast.makeText(MainMenu.this, "This version is no longer supported. Please update to the latest version", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        // The layout must be set before checkuserdata, which looks up the language views with
        // findViewById.
        setContentView(R.layout.activity_main_menu);
        checkuserdata();
        ButterKnife.bind(this);
        local = calledfromIntent.getBooleanExtra("local", true);
        firebaseService_intent = new Intent(this,MedRecordsOnlineService.class);
        // Starting the service, not just binding to it, keeps it running after this activity
        // unbinds in onStop.
        startService(firebaseService_intent);

        // In remote mode the data buttons stay disabled until the service confirms a login and an
        // online server.
        if (!local){
            txtTitle.setText(getString(R.string.remote_database));
            btnSwitchDatabase.setText(getString(R.string.switch_local));
            btnFiles.setEnabled(false);
            btnVisits.setEnabled(false);
            btnTodayClinic.setEnabled(false);
        }
        setlisteners();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Shows the news text stored in "configs", or nothing when the key is absent.
        SharedPreferences settingspref = getSharedPreferences("configs", 0);
        txtLatestNews.setText(settingspref.getString("latest_news",""));
        SharedPreferences savedsettings = getSharedPreferences("savedsettings", 0);
        // A language saved elsewhere while this screen was in the background differs from lang, so
        // the activity restarts and updatelanguage applies it. Example: lang "en" with a saved
        // "fr" triggers a restart.
        if (!lang.equals(savedsettings.getString("applanguage", "auto"))) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }
    /**
     * The three data buttons open MainActivity on their own window and pass the local flag as it
     * is at click time, so the chosen database follows the current mode.
     */
    private void setlisteners(){
        btnVisits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainMenu.this, MainActivity.class);
                intent.putExtra("local", local);
                intent.putExtra("window", MainActivity.WINDOW_VISITS);
                startActivity(intent);
            }
        });

        btnTodayClinic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainMenu.this, MainActivity.class);
                intent.putExtra("local", local);
                intent.putExtra("window", MainActivity.WINDOW_TODAYCLINIC);
                startActivity(intent);
            }
        });

        btnFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainMenu.this, MainActivity.class);
                intent.putExtra("local", local);
                intent.putExtra("window", MainActivity.WINDOW_FILES);
                startActivity(intent);
            }
        });

        btnRemoteSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainMenu.this, OnlineDatabase.class);
                startActivity(intent);
            }
        });

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainMenu.this, SettingsActivity.class);
                intent.putExtra("local", local);
                startActivity(intent);
            }
        });

        // Going to local mode needs no checks. Going to remote mode happens only while bound: the
        // mode and title change at once, but the data buttons enable only when logged in, not in
        // server mode and with the server online, and each failing case shows its own toast.
        btnSwitchDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!local) {
                    local = true;
                    btnSwitchDatabase.setText(getString(R.string.switch_remote));
                    btnFiles.setEnabled(true);
                    btnVisits.setEnabled(true);
                    btnTodayClinic.setEnabled(true);
                    txtTitle.setText(getString(R.string.local_database));
                    txtSubTitle.setVisibility(View.INVISIBLE);
                }else{
                    if (mBound) {
                        txtTitle.setText(getString(R.string.remote_database));
                        btnSwitchDatabase.setText(getString(R.string.switch_local));
                        local = false;
                        if (firebaseService.isLoggedin()) {
                            if (!firebaseService.isServer()) {
                                if (firebaseService.isServerOnline()) {
                                    btnFiles.setEnabled(true);
                                    btnVisits.setEnabled(true);
                                    btnTodayClinic.setEnabled(true);
                                    txtTitle.setText(getString(R.string.remote_database));
                                    txtSubTitle.setText(firebaseService.getoEmail());
                                    txtSubTitle.setVisibility(View.VISIBLE);
                                }else {
                                    btnFiles.setEnabled(false);
                                    btnVisits.setEnabled(false);
                                    btnTodayClinic.setEnabled(false);
                                    Toast.makeText(MainMenu.this, getString(R.string.warn_target_offline), Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                btnFiles.setEnabled(false);
                                btnVisits.setEnabled(false);
                                btnTodayClinic.setEnabled(false);
                                Toast.makeText(MainMenu.this, getString(R.string.warn_servermode), Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            btnFiles.setEnabled(false);
                            btnVisits.setEnabled(false);
                            btnTodayClinic.setEnabled(false);
                            Toast.makeText(MainMenu.this, getString(R.string.hint_logintoservice), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }
    @Override
    public void initiatelogin() {

    }
    @Override
    public void updateuserslist(ArrayList<String> doctorsEmails, ArrayList<String> assistantsEmails) {

    }
    /**
     * In remote mode the text "Connected" enables the data buttons and shows the account email,
     * while any other message disables them with an offline warning. The status line updates in
     * either mode and reads from the bound service.
     */
    @Override
    public void setReceivedMessage(String msg, long id) {
        if(!local) {
            if (msg == "Connected") {
                btnFiles.setEnabled(true);
                btnVisits.setEnabled(true);
                btnTodayClinic.setEnabled(true);
                txtTitle.setText(getString(R.string.remote_database));
                txtSubTitle.setText(firebaseService.getoEmail());
                txtSubTitle.setVisibility(View.VISIBLE);
            }
            else {
                btnFiles.setEnabled(false);
                btnVisits.setEnabled(false);
                btnTodayClinic.setEnabled(false);
                Toast.makeText(MainMenu.this, getString(R.string.warn_target_offline), Toast.LENGTH_SHORT).show();
            }
        }
        txtConStatus.setText(firebaseService.getCurrentStatus());
    }
    /**
     * A true status with an online server enables the data buttons; a true status with the server
     * offline, or a false status, disables them with a matching toast. This runs whatever the
     * local flag is.
     */
    @Override
    public void updateConnectionStatus(boolean status) {
        if (status) {
            if(firebaseService.isServerOnline()){
                btnFiles.setEnabled(true);
                btnVisits.setEnabled(true);
                btnTodayClinic.setEnabled(true);
                txtTitle.setText(getString(R.string.remote_database));
                txtSubTitle.setText(firebaseService.getoEmail());
                txtSubTitle.setVisibility(View.VISIBLE);
            }else{
                btnFiles.setEnabled(false);
                btnVisits.setEnabled(false);
                btnTodayClinic.setEnabled(false);
                Toast.makeText(MainMenu.this, getString(R.string.warn_target_offline), Toast.LENGTH_SHORT).show();
            }
        }else{
            btnFiles.setEnabled(false);
            btnVisits.setEnabled(false);
            btnTodayClinic.setEnabled(false);
            Toast.makeText(MainMenu.this, getString(R.string.warn_lost_connection)+"!", Toast.LENGTH_SHORT).show();
        }
        txtConStatus.setText(firebaseService.getCurrentStatus());
    }
    @Override
    public void showToast(final String text) {

    }
    @Override
    public void onReceivedCursor(Cursor result, int resultType, long serverid) {

    }
    /**
     * Reads the saved language and direction. "auto" leaves the system configuration untouched;
     * any other value forces the locale and direction and updates the resources. A missing
     * direction is read as -1.
     */
    private void updatelanguage() {
        SharedPreferences savedsettings = getSharedPreferences("savedsettings", 0);
        lang = savedsettings.getString("applanguage", "auto");
        if (analytics != null)
            analytics.setUserProperty("language", lang);
        int direction = savedsettings.getInt("appdirection", -1);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        if (!"auto".equals(lang)) {
            configuration.setLocale(new Locale(lang.toLowerCase()));
            forceDirection(direction);
            resources.updateConfiguration(configuration, dm);
        }
    }
    /**
     * setLayoutDirection exists only from API 17, so the call is skipped on older devices.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceDirection(int windowdirection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(windowdirection);
        }
    }
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {

    }
    /**
     * Reads purchases only after setup reports OK; any other response code or a disconnect leaves
     * the stored "adfree" flag as it was.
     */
    private void checkPurchasesCache() {
        final BillingClient mBillingClient = BillingClient.newBuilder(MainMenu.this).setListener(this).build();
        // The client answers queries only once it is connected.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    readPurchasesCache(mBillingClient);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Queries the client's cached in-app purchases. The "adfree" flag is rewritten for each
     * purchase in list order, true for the "adsfree" SKU and false for any other. A null list
     * stores false, while an empty list writes nothing.
     */
    private void readPurchasesCache(BillingClient mBillingClient) {
        Purchase.PurchasesResult queryPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = queryPurchases.getPurchasesList();
        if (purchases != null){
            for (Purchase purchase : purchases){
                String SKU = purchase.getSku();
                //check if adfree
                SharedPreferences purchasesStatus = getSharedPreferences("purchasesstatus", 0);
                SharedPreferences.Editor purchasessharedPref;
                if ("adsfree".equals(SKU)) {
                    purchasessharedPref = purchasesStatus.edit();
                    purchasessharedPref.putBoolean("adfree", true);
                    purchasessharedPref.apply();
                }else{
                    purchasessharedPref = purchasesStatus.edit();
                    purchasessharedPref.putBoolean("adfree", false);
                    purchasessharedPref.apply();
                }
            }
        }else {
            SharedPreferences purchasesStatus = getSharedPreferences("purchasesstatus", 0);
            SharedPreferences.Editor purchasessharedPref = purchasesStatus.edit();
            purchasessharedPref.putBoolean("adfree", false);
            purchasessharedPref.apply();
        }
    }
}
