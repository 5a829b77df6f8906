/*
 * Settings screen that loads the user's display, caller-ID, specialty and language choices from
 * the "savedsettings" preferences into its controls and writes each change straight back. It also
 * sells a one-off ad-free upgrade through the Play Billing client and backs up or restores the
 * local SQLite database file to Firebase Storage under the signed-in user's id. onCreate sets the
 * stored locale before inflating the layout, binds the views, starts the billing connection, and
 * checks every control from stored values before attaching the listeners, so loading never writes
 * back. Tab positions 0 to 2 decide which of three boxes is visible, and lastTab remembers the
 * last one shown.
 */
package com.belvotro.MedRecords;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.crashlytics.android.Crashlytics;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.belvotro.MedRecords.background.MedRecordsOnlineService;
import com.belvotro.MedRecords.data.DBProvider;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.data.UserContract;
import com.belvotro.MedRecords.utilities.CalendarExtras;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Registered as its own billing listener, so results of launchBillingFlow arrive in
 * onPurchasesUpdated. It is also its own gesture listener, but every gesture callback below
 * returns false or does nothing.
 */
public class SettingsActivity extends AppCompatActivity implements PurchasesUpdatedListener,GestureDetector.OnGestureListener {

    /**
     * Fed both by the activity's onTouchEvent and by the touch listener on box_layout. Because no
     * callback consumes a gesture, touches fall through to the default handling.
     */
    GestureDetectorCompat gestureDetector;
    /**
     * Holds only the cached "adfree" flag, which checkPurchasesCash and onPurchasesUpdated write
     * and onCreate reads to hide the purchase controls before billing connects.
     */
    SharedPreferences savedPurchasesStatus;
    /**
     * Keys used here are specialty, callerid, namestyle, datestyle, weightunit, heightunit,
     * applanguage, appdirection, lastbackup and lastbackupuid.
     */
    SharedPreferences savedSettings;
   FirebaseAnalytics analytics;

    @BindView(R.id.settingstabs)
    TabLayout tabsHeader; int lastTab;
    @BindView(R.id.box_layout)
    LinearLayout box_layout;
    @BindView(R.id.box_backups)
    LinearLayout box_backups;
    @BindView(R.id.box_upgrades)
    LinearLayout box_upgrades;

    @BindView(R.id.radiogroup_callerid)
    RadioGroup radiogroupCallerID;
    @BindView(R.id.radiogroup_namestyle)
    RadioGroup radiogroupNamestyle;
    @BindView(R.id.radiogroup_datestyle)
    RadioGroup radiogroupDatestyle;
    @BindView(R.id.radiogroup_weightunit)
    RadioGroup radiogroupWeight;
    @BindView(R.id.radiogroup_heightunit)
    RadioGroup radiogroupHeight;
    @BindView(R.id.radiogroup_language)
    RadioGroup radiogroupLanguage;

    /**
     * Java date patterns stored as the "datestyle" value itself, so the loader matches them with
     * equals. Any other stored string loads as the third option.
     */
    public static final String DATESTYLE_day_month_year = "dd/MM/yyyy";
    public static final String DATESTYLE_month_day_year = "MM/dd/yyyy";
    public static final String DATESTYLE_Month_day_year = "MMM d, yyyy";

    @BindView(R.id.purchaseadfree)
    Button purchaseAdFree;
    @BindView(R.id.purchasemessage)
    TextView purchasemessage;
    @BindView(R.id.purchasestatus)
    TextView purchasestatus;
    /**
     * The same product id is sent to the price query and the billing flow and matched in
     * checkPurchasesCash and onPurchasesUpdated. Every assignment in this class sets "adsfree".
     */
    private String skuId = "adsfree";
    /**
     * Built in initiatebilling during onCreate. Its connection finishes asynchronously, so
     * onResume and the purchase button check isReady before using it.
     */
    private BillingClient mBillingClient;

    @BindView(R.id.backup_login)
    Button backup_login;
    @BindView(R.id.backupstatus)
    TextView backupstatus;
    @BindView(R.id.backup_btn)
    Button backup_btn;
    @BindView(R.id.restore_btn)
    Button restore_btn;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    /**
     * Request code for the sign-in activity, matched in onActivityResult.
     */
    public static final int RC_SIGN_IN = 1;
    /**
     * Request code sent with the phone-state permission request in requstpermission.
     */
    static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 6;
    static final int MY_PERMISSIONS_REQUEST_SYSTEM_ALERT_WINDOW = 7;
    static final int MY_PERMISSIONS_REQUEST_SYSTEMALERT_AND_STATE = 8;


    /**
     * Preference file names, each opened with MODE_PRIVATE. Renaming one leaves the values already
     * stored under the old name unread.
     */
    public static final String PREFS_SETTINGS = "savedsettings";
    public static final String PREFS_CONFIGS = "configs";
    public static final String PREFS_PURCHASE_STATUS = "purchasesstatus";

    /**
     * These hold the same text as the literal "heightunit" and "weightunit" keys used in onCreate,
     * so a rename must change both.
     */
    public static final String TAG_HEIGHTUNIT = "heightunit";
    public static final String TAG_WEIGHTUNIT = "weightunit";
    public static final String TAG_ACTIVEDAYS = "activedays";
    /**
     * Stored under "callerid". On load, any value other than TOP or MIDDLE shows as off.
     */
    public static final int CALLERID_OFF = 0;
    public static final int CALLERID_TOP = 1;
    public static final int CALLERID_MIDDLE = 2;

    /**
     * Stored under "namestyle". On load, any value other than FirstLast shows the second option.
     */
    public static final int NAMESTYLE_FirstLast = 1;
    public static final int NAMESTYLE_LastFirst = 2;

    /**
     * Written to "appdirection" and handed to forceDirection. -1 is only stored together with
     * applanguage "auto", and updatelanguage skips forceDirection in that case.
     */
    public static final int LANG_DIRECTION_Auto = -1;
    public static final int LANG_DIRECTION_LTR = 0;
    public static final int LANG_DIRECTION_RTL = 1;

    Intent firebaseService_intent;
    MedRecordsOnlineService firebaseService;
    boolean mBound = false;


    @Override
    protected void onResume() {
        super.onResume();
        // Before the connection is set up, the purchases are checked when it is.
        if (mBillingClient.isReady()) checkPurchasesCash();
        // showTab only toggles box visibility and never moves the tab strip's selection. This puts
        // the boxes back in line with lastTab when the strip's selected position differs.
        if (lastTab != tabsHeader.getSelectedTabPosition()){
            showTab(lastTab);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the inflated layout and strings use the stored locale.
        // It opens its own preferences because savedSettings is not assigned yet.
        updatelanguage();
        setContentView(R.layout.activity_settings);
        // Fills every @BindView field. No bound view may be used before this line.
        ButterKnife.bind(this);
        analytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAuth = FirebaseAuth.getInstance();

        gestureDetector = new GestureDetectorCompat(this,this);

        savedPurchasesStatus = getSharedPreferences(PREFS_PURCHASE_STATUS, MODE_PRIVATE);
        savedSettings = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
        // Gives the layout box first chance at gestures, then falls back to AppCompatActivity's
        // own onTouchEvent, bypassing this class's override. That result decides whether the box
        // consumes the touch.
        box_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (gestureDetector.onTouchEvent(motionEvent)) return true;
                return SettingsActivity.super.onTouchEvent(motionEvent);

            }
        });

        // Starts the asynchronous billing connection. Its setup callback may later launch a
        // purchase or refresh the purchase controls bound above.
        initiatebilling();
        restore_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiaterestore();
            }
        });
        // Signing in from the backup tab does not start a backup; the auth listener set in login
        // only refreshes the buttons.
        backup_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        // Sets backup, restore and login button visibility for whoever is signed in now.
        checklogin();

        // The stored value is a position in UserContract.getSpecialities(), with 0 as the default.
        // The spinner selection and the database write both use that index.
        int specialty = savedSettings.getInt("specialty",0);
        Spinner mSpecialitySpinner = findViewById(R.id.settings_specialty);
        // Copied into a final list so the listener below can turn the selected index back into its
        // label.
        final ArrayList<String> specs = new ArrayList<>(Arrays.asList(UserContract.getSpecialities()));
        ArrayAdapter<String> specsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, specs);
        specsAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        mSpecialitySpinner.setAdapter(specsAdapter);
        mSpecialitySpinner.setSelection(specialty);
        mSpecialitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // One selection writes to three places: the index and label for user id 1L through
                // DBProvider, two analytics user properties, and the "specialty" preference that
                // onCreate reads back.
                DBProvider dbProvider = new DBProvider(SettingsActivity.this);
                dbProvider.setUserSpecialty(1L, i,specs.get(i));

                analytics.setUserProperty("specialty",specs.get(i));
                analytics.setUserProperty("specialtycode",String.valueOf(i));

                SharedPreferences.Editor editor = savedSettings.edit();
                editor.putInt("specialty", i);
                editor.apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The radio groups are checked here, before any change listener is attached below. Setting
        // the saved state therefore does not call the listeners or rewrite preferences.
        int setting = savedSettings.getInt("callerid", CALLERID_OFF);
        if (setting == CALLERID_TOP) radiogroupCallerID.check(R.id.radio_callerid_top);
        else if (setting == CALLERID_MIDDLE) radiogroupCallerID.check(R.id.radio_callerid_middle);
        else radiogroupCallerID.check(R.id.radio_callerid_off);

        // Without READ_PHONE_STATE the group shows off even when top or middle is stored. The
        // stored value itself stays as it was until the user changes it.
        if (!checkpermission()) radiogroupCallerID.check(R.id.radio_callerid_off);

        setting = savedSettings.getInt("namestyle", NAMESTYLE_FirstLast);
        if (setting == NAMESTYLE_FirstLast) radiogroupNamestyle.check(R.id.radio_namestyle1);
        else radiogroupNamestyle.check(R.id.radio_namestyle2);

        // Worked example: "MM/dd/yyyy" matches the second pattern and checks radio_datestyle2. An
        // unknown string falls through to radio_datestyle3.
        String datesetting =  savedSettings.getString("datestyle",DATESTYLE_day_month_year);
        if (DATESTYLE_day_month_year.equals(datesetting)) radiogroupDatestyle.check(R.id.radio_datestyle1);
        else if (DATESTYLE_month_day_year.equals(datesetting)) radiogroupDatestyle.check(R.id.radio_datestyle2);
        else radiogroupDatestyle.check(R.id.radio_datestyle3);

        // Kilograms is the default. Any stored value other than the pound constant checks kg.
        setting = savedSettings.getInt("weightunit", PatientContract.WEIGHT_UNIT_KG);
        if (setting == PatientContract.WEIGHT_UNIT_POUND) radiogroupWeight.check(R.id.radio_weightunit_pound);
        else radiogroupWeight.check(R.id.radio_weightunit_kg);

        setting = savedSettings.getInt("heightunit", PatientContract.HEIGHT_UNIT_CENTIMETER);
        // Centimetres is both the default and the fallback for an unknown stored value.
        if (setting == PatientContract.HEIGHT_UNIT_CENTIMETER) radiogroupHeight.check(R.id.radio_heightunit_cm);
        else if (setting == PatientContract.HEIGHT_UNIT_FOOT) radiogroupHeight.check(R.id.radio_heightunit_foot);
        else if (setting == PatientContract.HEIGHT_UNIT_INCH) radiogroupHeight.check(R.id.radio_heightunit_inch);
        else radiogroupHeight.check(R.id.radio_heightunit_cm);

        // Stored codes other than the five handled here, and the default, check the automatic
        // option.
        String langsetting = savedSettings.getString("applanguage", "auto");
        if ("auto".equals(langsetting)) radiogroupLanguage.check(R.id.radio_lang_auto);
        else if ("en".equals(langsetting)) radiogroupLanguage.check(R.id.radio_lang_en);
        else if ("ar".equals(langsetting)) radiogroupLanguage.check(R.id.radio_lang_ar);
        else if ("fr".equals(langsetting)) radiogroupLanguage.check(R.id.radio_lang_fr);
        else if ("pt".equals(langsetting)) radiogroupLanguage.check(R.id.radio_lang_pt);
        else radiogroupLanguage.check(R.id.radio_lang_auto);

        radiogroupWeight.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // An id matching none of the branches leaves the editor empty, so apply writes
                // nothing.
                SharedPreferences.Editor editor = savedSettings.edit();
                if (i == R.id.radio_weightunit_kg) editor.putInt("weightunit",PatientContract.WEIGHT_UNIT_KG);
                if (i == R.id.radio_weightunit_pound) editor.putInt("weightunit",PatientContract.WEIGHT_UNIT_POUND);
                editor.apply();
            }
        });
        radiogroupHeight.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                SharedPreferences.Editor editor = savedSettings.edit();
                if (i == R.id.radio_heightunit_cm) editor.putInt("heightunit",PatientContract.HEIGHT_UNIT_CENTIMETER);
                if (i == R.id.radio_heightunit_foot) editor.putInt("heightunit",PatientContract.HEIGHT_UNIT_FOOT);
                if (i == R.id.radio_heightunit_inch) editor.putInt("heightunit",PatientContract.HEIGHT_UNIT_INCH);
                editor.apply();
            }
        });
        radiogroupNamestyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                SharedPreferences.Editor editor = savedSettings.edit();
                if (i == R.id.radio_namestyle1) editor.putInt("namestyle",NAMESTYLE_FirstLast);
                if (i == R.id.radio_namestyle2) editor.putInt("namestyle",NAMESTYLE_LastFirst);
                editor.apply();
            }
        });
        radiogroupDatestyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                SharedPreferences.Editor editor = savedSettings.edit();
                if (i == R.id.radio_datestyle1) editor.putString("datestyle",DATESTYLE_day_month_year);
                if (i == R.id.radio_datestyle2) editor.putString("datestyle",DATESTYLE_month_day_year);
                if (i == R.id.radio_datestyle3) editor.putString("datestyle",DATESTYLE_Month_day_year);
                editor.apply();
            }
        });

        // Off is saved at once. Top and middle are saved only if the phone-state permission is
        // already granted.
        radiogroupCallerID.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                SharedPreferences.Editor editor = savedSettings.edit();
                if (i == R.id.radio_callerid_off) {
                    editor.putInt("callerid", CALLERID_OFF);
                    editor.apply();
                } else {
                    // requstpermission returns false right after showing the system request. The
                    // choice then reverts to off, so the user must pick top or middle again after
                    // granting.
                    if (requstpermission()) {
                        if (i == R.id.radio_callerid_top)
                            editor.putInt("callerid", CALLERID_TOP);
                        if (i == R.id.radio_callerid_middle)
                            editor.putInt("callerid", CALLERID_MIDDLE);
                    } else {
                        // check() here calls this same listener again with the off id, which
                        // stores CALLERID_OFF as well before this branch stores it too.
                        radiogroupCallerID.check(R.id.radio_callerid_off);
                        editor.putInt("callerid", CALLERID_OFF);

                    }
                    editor.apply();
                }
            }

        });
        // Each language button gets its own listener instead of the group's. These listeners are
        // attached only after the stored language was checked above, because a check after this
        // point would call changeLanguage and restart the activity.
        int[] rlangids = {R.id.radio_lang_auto, R.id.radio_lang_ar, R.id.radio_lang_en, R.id.radio_lang_fr, R.id.radio_lang_pt};
        for (int radioid : rlangids) {
            RadioButton relement = findViewById(radioid);
            relement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only the newly checked button acts. It clears all five buttons, rechecks
                    // itself so exactly one stays checked, then saves the language and restarts.
                    if (b) {
                        int[] langids = {R.id.radio_lang_auto, R.id.radio_lang_ar, R.id.radio_lang_en, R.id.radio_lang_fr, R.id.radio_lang_pt};
                        for (int id : langids) {
                            RadioButton element = findViewById(id);
                            element.setChecked(false);
                        }
                        compoundButton.setChecked(true);
                        changeLanguage(compoundButton.getId());
                    }
                }
            });
        }

        // Uses the cached flag so an earlier purchase hides the offer even before billing
        // connects.
        if (savedPurchasesStatus.getBoolean("adfree", false)) {
            purchasemessage.setText(getString(R.string.purchase_postmessage));
            purchaseAdFree.setVisibility(View.GONE);
            purchasestatus.setVisibility(View.GONE);
        }

        purchaseAdFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A purchase is started only on a ready client. Otherwise a toast is shown and
                // nothing is queued.
                if (mBillingClient.isReady()) {
                    skuId = "adsfree";
                    startpurchase();
                } else {
                    Toast.makeText(SettingsActivity.this, getString(R.string.purchase_serviceunavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });

        backup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiatebackup();
            }
        });

        restore_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiaterestore();
            }
        });

        tabsHeader.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reads the strip's position rather than the tab argument. Position 2 shows the
                // upgrades box.
                showTab(tabsHeader.getSelectedTabPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



        // Callers set "purchaseorder" to open on the upgrades tab. initiatebilling also starts the
        // purchase once connected, and onPurchasesUpdated returns result 1 and closes after a
        // successful buy. getTabAt(2) needs the strip to have at least three tabs.
        boolean purchase = getIntent().getBooleanExtra("purchaseorder",false);
        if (purchase){
            tabsHeader.getTabAt(2).select();
        }

        getSharedPreferences("general", MODE_PRIVATE);
        // Opening the contact screen also finishes this one, so back from there does not return
        // here.
        Button contact_btn = findViewById(R.id.contact_us);
        contact_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, ContactActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // On a first start an extra OK button leads to MainMenu. onBackPressed does the same for
        // the back key.
        boolean fresh = getIntent().getBooleanExtra("firststart",false);
        if (fresh){
            Button settings_ok = findViewById(R.id.settings_ok);
            settings_ok.setVisibility(View.VISIBLE);
            settings_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SettingsActivity.this, MainMenu.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {

        // With "firststart" set, back opens MainMenu and closes settings instead of returning to
        // whatever launched it.
        boolean firststart = getIntent().getBooleanExtra("firststart", false);
        if (firststart) {
            Intent intent = new Intent(this,MainMenu.class);
            startActivity(intent);
            finish();
        }else super.onBackPressed();
    }

    /**
     * Exactly one box is visible for positions 0 to 2. Any other position stores lastTab but
     * changes no visibility.
     */
    private void showTab(int tab) {
        lastTab = tab;
        switch (tab) {
            case 0:
                box_layout.setVisibility(View.VISIBLE);
                box_backups.setVisibility(View.GONE);
                box_upgrades.setVisibility(View.GONE);
                break;
            case 1:
                box_layout.setVisibility(View.GONE);
                box_backups.setVisibility(View.VISIBLE);
                box_upgrades.setVisibility(View.GONE);
                break;
            case 2:
                box_layout.setVisibility(View.GONE);
                box_backups.setVisibility(View.GONE);
                box_upgrades.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void changeLanguage(int id) {

        // Direction defaults to LTR and is overridden only for the automatic option (Auto) and
        // Arabic (RTL). English, Portuguese and French keep LTR, and an unknown id stores LTR
        // while leaving applanguage unchanged.
        SharedPreferences.Editor editor = savedSettings.edit();
        editor.putInt("appdirection", LANG_DIRECTION_LTR);
        if (id == R.id.radio_lang_auto) {
            editor.putString("applanguage", "auto");
            editor.putInt("appdirection", LANG_DIRECTION_Auto);

        }
        if (id == R.id.radio_lang_ar) {
            editor.putString("applanguage", "ar");
            editor.putInt("appdirection", LANG_DIRECTION_RTL);

        }
        if (id == R.id.radio_lang_en) {
            editor.putString("applanguage", "en");

        }
        if (id == R.id.radio_lang_pt) {
            editor.putString("applanguage", "pt");
        }
        if (id == R.id.radio_lang_fr) {
            editor.putString("applanguage", "fr");
        }
        editor.apply();
        // Restart the activity so the new language takes effect
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    //Purchase Code ++
    private void initiatebilling() {
                // This activity is the purchases listener. startConnection returns at once, and
                // onBillingSetupFinished runs later with the setup result.
                mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                        // Any code other than OK, and any later disconnection, leave the controls
                        // as set from the cache. onResume then skips the purchase check because
                        // isReady is false.
                        if (billingResponseCode == BillingClient.BillingResponse.OK) {
                            // When opened with "purchaseorder", the billing flow launches as soon
                            // as the connection is ready, without a tap on the purchase button.
                            boolean purchase = getIntent().getBooleanExtra("purchaseorder",false);
                            if (purchase){
                                skuId = "adsfree";
                                startpurchase();
                            }
                            // Asks only for skuId as an in-app product, so the first returned
                            // entry is taken as its details.
                            List<String> skuList = new ArrayList<>();
                            skuList.add(skuId);
                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                            mBillingClient.querySkuDetailsAsync(params.build(),
                                    new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(
                                                int responseCode, List<SkuDetails> skuDetailsList) {
                                            // The status text gets the pre-purchase message, a
                                            // line break, then the store's formatted price. An
                                            // empty list leaves the text as laid out.
                                            if (skuDetailsList.size() > 0) {
                                                SkuDetails details = skuDetailsList.get(0);
                                                purchasestatus.setText(getString(R.string.purchase_premessage) + "\n" + getString(R.string.purchase_only) + "  " +details.getPrice());

                                            }
                                        }
                                    });
                            // Run here as well as in onResume because onResume skips the check
                            // while the client is still connecting.
                            checkPurchasesCash();
                            }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {

                    }
                });

    }

    /**
     * queryPurchases answers synchronously from the billing client. A null list stores false. An
     * empty list stores nothing, so a cached true stays.
     */
    private void checkPurchasesCash() {
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getPurchasesList() != null) {
            // Each listed purchase writes the flag in turn, so the stored value comes from the
            // last purchase in the list. For example, a list holding only "adsfree" stores true
            // and hides the purchase button and price.
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                String responseSku = purchase.getSku();
                SharedPreferences.Editor editor = savedPurchasesStatus.edit();
                if ("adsfree".equals(responseSku)) {
                    editor.putBoolean("adfree", true);
                    editor.apply();
                    purchasemessage.setText(getString(R.string.purchase_postmessage));
                    purchaseAdFree.setVisibility(View.GONE);
                    purchasestatus.setVisibility(View.GONE);
                }else {
                    editor.putBoolean("adfree",false);
                    editor.apply();
                }
            }
        }else {
            SharedPreferences.Editor editor = savedPurchasesStatus.edit();
            editor.putBoolean("adfree",false);
            editor.apply();
        }
    }

    private void startpurchase() {
        // Requires a ready client: the purchase button checks isReady, and initiatebilling calls
        // this only after setup returns OK. The outcome comes back through onPurchasesUpdated.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(skuId)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        mBillingClient.launchBillingFlow(SettingsActivity.this, flowParams);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // User cancellations, errors and a null list change nothing.
        if (responseCode == BillingClient.BillingResponse.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                String purchaseCode = purchase.getSku();
                if ("adsfree".equals(purchaseCode)) {
                    SharedPreferences.Editor editor = getSharedPreferences(PREFS_PURCHASE_STATUS, MODE_PRIVATE).edit();
                    editor.putBoolean("adfree", true);
                    editor.apply();
                    // The flag was just set to true. checkPurchasesCash then rewrites it from
                    // queryPurchases and hides the purchase controls when "adsfree" is listed.
                    checkPurchasesCash();
                    boolean purchase2 = getIntent().getBooleanExtra("purchaseorder",false);
                    // When the screen was opened only to buy, it reports result code 1 to its
                    // caller and closes.
                    if (purchase2){
                        setResult(1);
                        finish();
                    }

                }
            }

        }
    }
// Purchase Code --

    private void updatelanguage() {

        SharedPreferences savedSettings = getSharedPreferences(SettingsActivity.PREFS_SETTINGS, MODE_PRIVATE);
        String appLanguage = savedSettings.getString("applanguage","auto");
        int appDirection = savedSettings.getInt("appdirection",SettingsActivity.LANG_DIRECTION_Auto);

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();

        // "auto" leaves the device configuration untouched. Otherwise the stored code,
        // lower-cased, becomes the locale and the stored direction is forced on the window.
        if (!"auto".equals(appLanguage)) {
            conf.setLocale(new Locale(appLanguage.toLowerCase()));
            forceDirection(appDirection);
            res.updateConfiguration(conf, dm);
        }

    }
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceDirection(int appDirection) {
        // View.setLayoutDirection exists only from API 17, so older devices get the locale but
        // keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(appDirection);
        }
    }

/////// Firebase Code ++
    private void checklogin()  {
        // Called from onCreate and from the auth listener in login, so the buttons follow sign-in
        // changes without a restart.
        FirebaseUser user = mFirebaseAuth.getCurrentUser();
        if (user != null){
            backup_btn.setVisibility(View.VISIBLE);
            backup_login.setVisibility(View.GONE);

            long lastbackup = savedSettings.getLong("lastbackup",0);
            String lastbackupUID = savedSettings.getString("lastbackupuid","");

            // A stored time of 0 means no backup is recorded. The status text and restore button
            // then keep their current state.
            if (lastbackup != 0){
                // A restore is offered only when the stored backup belongs to the signed-in uid,
                // since the status shown was recorded for that user. The date prints as the full
                // month name, the day, and the year.
                if (user.getUid().equals(lastbackupUID)) {
                    CalendarExtras backupCal = new CalendarExtras();
                    backupCal.setVisibleTimeInMillis(lastbackup);
                    backupstatus.setText(getString(R.string.lastbackup) +" : "+ DateFormat.format("MMMM d, yyyy",backupCal.getDate()).toString());
                    restore_btn.setVisibility(View.VISIBLE);
                }else {
                    backupstatus.setText("");
                    restore_btn.setVisibility(View.GONE);
                }

            }

        }else {
            backup_btn.setVisibility(View.GONE);
            restore_btn.setVisibility(View.GONE);
            backup_login.setVisibility(View.VISIBLE);
            backupstatus.setText("");
        }
    }

    private void login(){
        // The listener runs on auth changes. With a user present, it stores the display name,
        // email and uid for user 1L with three zero values, tags crash reports with the email and
        // uid, and refreshes the buttons.
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null){
                    DBProvider dbProvider = new DBProvider(SettingsActivity.this);
                    dbProvider.setUserData(1L,user.getDisplayName(), user.getEmail(),user.getUid(),0L, 0L, 0L);
                    Crashlytics.setUserEmail(user.getEmail());
                    Crashlytics.setUserName(user.getUid());
                    checklogin();
                }
            }
        };
        // The listener is registered before the sign-in activity launches, so the sign-in result
        // reaches it.
        mFirebaseAuth.addAuthStateListener(mAuthStateListener);

        // Create and launch sign-in intent
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setIsSmartLockEnabled(false)
                        .setAvailableProviders(
                                Arrays.asList(
                                        new AuthUI.IdpConfig.GoogleBuilder().build()))
                        .build(), RC_SIGN_IN
        );

    }

    private void logout(){
        FirebaseUser user = mFirebaseAuth.getCurrentUser();
        if (user != null){
            mFirebaseAuth.signOut();
            checklogin();

        }
    }

    private void initiatebackup(){
        // When signed out, this only starts sign-in. After signing in the user must tap backup
        // again.
        FirebaseUser user = mFirebaseAuth.getCurrentUser();
        if (user != null){
            uploadconfirm();
        }else {
            login();
        }
    }

    private void initiaterestore(){
        // When signed out, this starts sign-in instead. The restore itself needs a second tap.
        FirebaseUser user = mFirebaseAuth.getCurrentUser();
        if (user != null){
            restoreconfirm();
        }else {
            login();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);

        // Only shows a toast. Button visibility is updated by the auth listener from login, and
        // any other result code shows nothing.
        if(requestCode == RC_SIGN_IN) {
            // Sign in succeeded
            if (resultCode == RESULT_OK) {
                Toast.makeText(SettingsActivity.this, getString(R.string.warn_loggedin), Toast.LENGTH_SHORT).show();

            // Sign in canceled
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(SettingsActivity.this, getString(R.string.warn_login_cancelled), Toast.LENGTH_SHORT).show();
            }
        }

    }




    private void uploadconfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.backup_dialog_msg);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The user is read again when confirmed. If the user signed out while the dialog
                // was open, nothing is uploaded.
                FirebaseUser user = mFirebaseAuth.getCurrentUser();
                if (user != null){
                    uploadbackup(user);
                }
            }


        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialogInterface != null) {dialogInterface.dismiss(); }

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void restoreconfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.restore_dialog_msg);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The current user is read on confirmation, and nothing is downloaded when it is
                // null.
                FirebaseUser user = mFirebaseAuth.getCurrentUser();
                if (user != null){
                    restorebackup(user);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialogInterface != null) {dialogInterface.dismiss(); }

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void uploadbackup(FirebaseUser user) {
        // Every backup goes to the same object, MedRecords/Users/<uid>/Backups/Clinic0/backup0.db,
        // so each upload replaces the last. restorebackup reads that same path.
        StorageReference mFirebaseStorage = FirebaseStorage.getInstance().getReference().child("MedRecords").child("Users").child(user.getUid()).child("Backups").child("Clinic0");
        String currentDBPath = getApplicationInfo().dataDir+"/databases/clinicmdrecords.db";
        Uri file = Uri.fromFile(new File(currentDBPath));
        StorageReference refdb = mFirebaseStorage.child("backup0.db");
        UploadTask uploadTask = refdb.putFile(file);
        // uid is copied into a final local so the success callback can store it with the backup
        // time.
        final String uid = user.getUid();
        // Register observers to listen for when the upload is done or if it fails
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(SettingsActivity.this,getString(R.string.backup_failed),Toast.LENGTH_SHORT).show();

            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Toast.makeText(SettingsActivity.this,getString(R.string.backup_success),Toast.LENGTH_SHORT).show();


                // On success it stores the time from CalendarExtras.createTodayCal() and the
                // uploader's uid. checklogin compares that uid against the signed-in user to
                // decide whether to offer a restore.
                CalendarExtras backupCal = CalendarExtras.createTodayCal();
                SharedPreferences.Editor editor = savedSettings.edit();
                editor.putLong("lastbackup", backupCal.getVisibleTimeInMillis());
                editor.putString("lastbackupuid",uid);
                editor.apply();
                backupstatus.setText(getString(R.string.lastbackup) +" : "+ DateFormat.format("MMMM d, yyyy",backupCal.getDate()).toString());
            }
        });

    }

    private void restorebackup(FirebaseUser user) {
        // Reads the object that uploadbackup writes for the same uid.
        StorageReference mFirebaseStorage = FirebaseStorage.getInstance().getReference().child("MedRecords").child("Users").child(user.getUid()).child("Backups").child("Clinic0").child("backup0.db");
        String currentDBPath = getApplicationInfo().dataDir+"/databases/clinicmdrecords.db";
        final File file = new File(currentDBPath);
        // Downloaded beside the database and copied over it only once whole, so a failed download
        // leaves the records as they were.
        final File download = new File(currentDBPath + ".restore");
        mFirebaseStorage.getFile(download).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        try {
                            InputStream in = new FileInputStream(download);
                            OutputStream out = new FileOutputStream(file);
                            byte[] buffer = new byte[8192];
                            // Copies in 8192-byte chunks. read returns -1 at end of file, which
                            // ends the loop, and the output stream is opened without append so the
                            // database file is replaced from its start.
                            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                            in.close();
                            out.close();
                            Toast.makeText(SettingsActivity.this,getString(R.string.restore_success),Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            Toast.makeText(SettingsActivity.this,getString(R.string.restore_failed),Toast.LENGTH_SHORT).show();
                        }
                        // The temporary download is removed whether the copy worked or threw.
                        download.delete();

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed download deletes any partial temporary file and leaves the database
                // untouched.
                download.delete();
                Toast.makeText(SettingsActivity.this,getString(R.string.restore_failed),Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gives the gesture detector first chance. Since no callback here consumes a gesture, the
        // superclass handles every event.
        if (gestureDetector.onTouchEvent(event)) return true;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning false makes the detector report each down event as unhandled.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    /**
     * Only checks; no dialog is shown. onCreate uses it to show caller-ID as off when phone-state
     * access is missing.
     */
    private boolean checkpermission(){
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED){
            return true;
        }else return false;

    }
    /**
     * Returns true only when access is already granted. Otherwise it shows the system request and
     * returns false at once, since the answer arrives later in onRequestPermissionsResult.
     */
    private boolean requstpermission(){
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED){
            return true;
        }else {
            ActivityCompat.requestPermissions(SettingsActivity.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            return false;
        }

    }

    private boolean requstAllpermission(){
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.SYSTEM_ALERT_WINDOW);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED){
                int permissionCheckPhone = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE);
                if (permissionCheckPhone == PackageManager.PERMISSION_GRANTED)return true;
                else {ActivityCompat.requestPermissions(SettingsActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);}

        }else {
                int permissionCheckPhone = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE);
                if (permissionCheckPhone == PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(SettingsActivity.this, new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW}, MY_PERMISSIONS_REQUEST_SYSTEM_ALERT_WINDOW);
                }else {
                        ActivityCompat.requestPermissions(SettingsActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SYSTEM_ALERT_WINDOW}, MY_PERMISSIONS_REQUEST_SYSTEMALERT_AND_STATE);
                }
        }

        return false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                if (grantResults.length > 0) {
                    int permissionCheck = grantResults[0];
                }

        }
    }

    private void copyDataBase() throws IOException {

    }
}
