/*
 * Links two signed-in users through Firebase Realtime Database so that one device, acting as
 * server, answers queries and edits against its local patient database for a partner device acting
 * as client. A bound activity registers its callbacks, then calls startfirebase, which builds the
 * listeners, starts Firebase and reacts to sign-in by publishing presence and loading the doctor
 * and assistant contact lists. connecttoserver or connecttoclient picks the partner, and setServer
 * wires the shared session nodes. Messages from those nodes flow into processMessage, which loads
 * cursors, writes through the content resolver and replies through sendMessage. Remote config,
 * reloaded once per day, controls version gating, whether the online service is on and how often
 * interstitial ads appear.
 */
package com.belvotro.MedRecords.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.belvotro.MedRecords.MainMenu;
import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.data.CursorLoadersLocal;
import com.belvotro.MedRecords.data.DBProvider;
import com.belvotro.MedRecords.data.PatientContract;
import com.belvotro.MedRecords.utilities.CalendarExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Registers itself as the load listener for every cursor loader it starts. The loader id carries
 * the request's return code, so each loaded cursor comes back through onLoadComplete already
 * tagged for the peer that asked for it.
 */
public class MedRecordsOnlineService extends Service implements Loader.OnLoadCompleteListener<Cursor> {
    /*
    Handles interaction with Firebase Database,
    binds with background task to connect to firebase
     */
    private boolean loggedin = false;
    /**
     * Mirrors the Firebase ".info/connected" flag. isLoggedin and isMyServerOnline report true
     * only when this flag and loggedin are both true.
     */
    private boolean connectedtoFirebase = false;
    private String myUsername;
    private String myUID;
    /**
     * oUID and oEmail name the partner chosen by connecttoserver or connecttoclient. setServer
     * builds the session paths from oUID, so oUID must be set before setServer runs.
     */
    private String myEmail, oUID;

    ///////Firebase Definitions
    private FirebaseDatabase mFirebaseDatabase;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    /**
     * Root of the "users" subtree: profiles, the email-to-uid index, presence, and the doctor and
     * assistant lists.
     */
    private DatabaseReference mUsersDatabaseReference;
    private DatabaseReference mMessagesDatabaseReference;
    private ChildEventListener childEventListener;
    /**
     * Replaced with a fresh instance and fresh defaults each time refreshservice sees a new day.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Created in onCreate only when growrate is nonzero at that moment. getIntAd shows it.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * The "configs" preferences. Remote config values are copied here so the next start can read
     * them before a fetch finishes.
     */
    SharedPreferences prefs;


    //////////////////////////////////
    private final IBinder mBinder = new LocalBinder();
    private boolean isBound = false;
    private boolean mBound = false;

    /**
     * isServer is this device's role in the current session. isServerOnline is the partner
     * server's "serverstat" as seen by a client. isMyServerOnline is this device's own
     * "serverstat" while it acts as server.
     */
    private String oUsername;
    private String oEmail = "";
    private boolean isServer = false;
    private boolean isServerOnline = false;
    private boolean isMyServerOnline = false;
    /**
     * lastwindow and lastreturncode are overwritten by every message that processMessage handles.
     */
    private int currentWindow = 0, lastwindow = 0, lastreturncode = 0;
    /**
     * refreshservice compares these two values to run its reload only once per calendar day.
     */
    private long todayInMillis, lastSavedDay;
    /**
     * Last text built by getCurrentStatus. setServer also fills it once the server has gone
     * online.
     */
    String status;

    /**
     * Static switch set from the remote "onlineservice" flag. When false, startfirebase refuses to
     * start and processMessage drops every incoming message with a toast.
     */
    public static boolean isServiceAvailable = true;

    private FirebaseMessage tempMessage;
    /**
     * Most recent decoded incoming message, replaced on every processMessage call.
     */
    private DecryptedFirebaseMessage lastReceivedMessage;

    /**
     * Callbacks of the bound UI. Listeners and initiatework call it without checking for null, so
     * setCallbacks must run before startfirebase.
     */
    private FirebaseServiceCallbacks serviceCallbacks;

    /**
     * Session endpoints for the current partner. fromserver carries server-to-client messages,
     * fromclient carries client-to-server messages, and serverstat carries the server's online
     * flag.
     */
    private DatabaseReference serverReference;
    private DatabaseReference clientReference;
    private DatabaseReference serverStatReference;
    ValueEventListener clientlistener;
    ValueEventListener serverlistener;
    ValueEventListener serverstatlistener;
    ValueEventListener serverstatlistener_persistance;
    /**
     * Attached in onSignedInInitialize and removed in detachDatabaseReadListener. A non-null
     * statuslistener marks that all four of these are attached.
     */
    ValueEventListener statuslistener, connectedlistener, mydoctorslistener, assistantslistener;
    public static boolean isServiceOn = false;
    /**
     * Set only in onStartCommand, together with isServiceOn.
     */
    static int serviceId;

    private Date today;
    FirebaseUser user;

    /**
     * Factory for the cursor loaders that answer remote queries.
     */
    CursorLoadersLocal cursorLoaders;
    /**
     * At most one loader is live at a time. releaseCursorLoader must run before this field is
     * replaced.
     */
    CursorLoader mCursorLoader;
    NotificationManager notificationManager;
    /**
     * Maps each return code to the request's routing. Key code+"W" holds the window and code+"ID"
     * holds the row id. For example, a query with return code 4711, window 3 and id 12 stores
     * "4711W"=3 and "4711ID"=12, which sendCursor reads back when the cursor for loader 4711 is
     * ready.
     */
    private ContentValues messagescodes;

    /**
     * Parallel lists: the email at index i belongs to the uid at index i. connecttoserver and
     * connecttoclient rely on this pairing through indexOf. The listeners refill the lists in
     * place, so the objects the getters return stay current.
     */
    final ArrayList<String> doctorsEmails = new ArrayList<>();
    final ArrayList<String> doctorsUIDs = new ArrayList<>();
    final ArrayList<String> assistantsEmails = new ArrayList<>();
    final ArrayList<String> assistantsUIDs = new ArrayList<>();
    /**
     * isallowedVersion comes from the min_version and excluded_versions gate. adfree comes from
     * the "purchasesstatus" preferences.
     */
    boolean isallowedVersion = true, adfree = false;
    String lang = "auto";
    int rtl = -1;

    /**
     * passedbinds counts the calls to getIntAd that reach the counting step. growrate is the ad
     * interval. thisVersion is compared with the remote min_version.
     */
    private int passedbinds = 0, growrate = 20,thisVersion = 5;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Runs the once-a-day config reload before handing out the binder, so every new bind can
        // pick up a new day's settings.
        refreshservice();
        isBound = true;
        return mBinder;
    }

    /**
     * Four cases. If the service is switched off, only a toast. If not signed in, the listeners
     * are built first, because initiatework registers mAuthStateListener. If signed in and
     * connected, only a toast. If signed in but not connected, the sign-in setup reruns with the
     * current user.
     */
    public void startfirebase(){
        if (!isServiceAvailable)
        {
            showToast("This service is not available for some time. Please contact us for further info.");

        }else if(!loggedin){
            setlisteners();
            initiatework();
        }else if(connectedtoFirebase){
            showToast(getString(R.string.success_signin));
        }else {
            onSignedInInitialize(mFirebaseAuth.getCurrentUser());
        }
    }

    public void setCurrentWindow(int currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * Must be called before startfirebase and before any session starts, since the Firebase
     * listeners call these callbacks directly.
     */
    public void setCallbacks(FirebaseServiceCallbacks serviceCallbacks) {
        this.serviceCallbacks = serviceCallbacks;
    }

    /**
     * Binder for clients in the same process. getService returns the live service object itself,
     * not a proxy.
     */
    public class LocalBinder extends Binder {
        public MedRecordsOnlineService getService() {
            return MedRecordsOnlineService.this;
        }
    }

    public void updateremoteconfig(){
        // The fetch is asynchronous. Nothing below runs until it completes, and nothing runs at
        // all if it fails, leaving the cached values in place.
        mFirebaseRemoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    // Activates the fetched values so the getString and getBoolean calls below
                    // return them instead of the defaults.
                    mFirebaseRemoteConfig.activateFetched();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("latest_news",mFirebaseRemoteConfig.getString("latest_news"));
                    editor.putString("servicenews",mFirebaseRemoteConfig.getString("servicenews"));
                    // Each numeric key is parsed with Integer.valueOf, so a non-numeric remote
                    // value throws inside this callback before apply is reached.
                    editor.putInt("grow_rate", Integer.valueOf(mFirebaseRemoteConfig.getString("grow_rate")));
                    editor.putString("excluded_versions",mFirebaseRemoteConfig.getString("excluded_versions"));
                    editor.putInt("min_version",Integer.valueOf(mFirebaseRemoteConfig.getString("min_version")));
                    // Version gate. For example, with min_version 7 and thisVersion 5,
                    // excluded_versions "0:5:" splits to "0","5", the 5 matches and the version
                    // stays allowed. With "0:0:" nothing matches and the version is blocked.
                    if (Integer.valueOf(mFirebaseRemoteConfig.getString("min_version")) > thisVersion){
                        isallowedVersion = false;
                        String[] list = mFirebaseRemoteConfig.getString("excluded_versions").split(":");
                        for (String version : list){
                            if (version.equals(String.valueOf(thisVersion))){
                                isallowedVersion = true;
                            }
                        }

                    }
                    // Also updated in memory so getIntAd uses the new interval without waiting for
                    // the next day's reload.
                    growrate = Integer.valueOf(mFirebaseRemoteConfig.getString("grow_rate"));
                    editor.putInt("freetrialdays",Integer.valueOf(mFirebaseRemoteConfig.getString("freetrialdays")));
                    editor.putInt("freecalleriddays",Integer.valueOf(mFirebaseRemoteConfig.getString("freecalleriddays")));
                    editor.putInt("blockersplit",Integer.valueOf(mFirebaseRemoteConfig.getString("blockersplit")));
                    editor.putInt("blockertime",Integer.valueOf(mFirebaseRemoteConfig.getString("blockertime")));
                    editor.putInt("blockertime2",Integer.valueOf(mFirebaseRemoteConfig.getString("blockertime2")));
                    editor.putInt("secondstoblocker",Integer.valueOf(mFirebaseRemoteConfig.getString("secondstoblocker")));
                    editor.putBoolean("onlineservice",mFirebaseRemoteConfig.getBoolean("onlineservice"));
                    // Takes effect at once for this process, because the flag is static and read
                    // by startfirebase and processMessage.
                    isServiceAvailable = mFirebaseRemoteConfig.getBoolean("onlineservice");
                    // apply writes asynchronously. The in-memory fields above are already updated.
                    editor.apply();
                }
            }
        });
    }

    public void refreshservice(){
        // Reread on every call, unlike the config below, so a purchase made today takes effect on
        // the next bind.
        adfree = getSharedPreferences("purchasesstatus",MODE_PRIVATE).getBoolean("adfree",false);
        CalendarExtras today_cal = CalendarExtras.createTodayCal();
        today = today_cal.getDate();
        todayInMillis = today_cal.getVisibleTimeInMillis();
        // onCreate sets lastSavedDay to the creation day, so this block first runs on the first
        // bind after midnight.
        if(lastSavedDay != todayInMillis){
            lastSavedDay = todayInMillis;
            prefs = this.getSharedPreferences("configs", MODE_PRIVATE);
            growrate = prefs.getInt("grow_rate",growrate);
            // Same gate as in updateremoteconfig, but read from the cached values. An absent
            // min_version defaults to thisVersion, so the version passes.
            if (prefs.getInt("min_version",thisVersion) > thisVersion){
                isallowedVersion = false;
                String[] list = prefs.getString("excluded_versions","0:0:").split(":");
                for (String version : list){
                    if (version.equals(String.valueOf(thisVersion))){
                        isallowedVersion = true;
                    }
                }
            }
            // A new instance with defaults taken from the current growrate, then a fresh fetch.
            mFirebaseRemoteConfig = null;
            mFirebaseRemoteConfig= FirebaseRemoteConfig.getInstance();
            mFirebaseRemoteConfig.setDefaults(getDefaultConfigs());
            updateremoteconfig();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences general = getSharedPreferences("general",MODE_PRIVATE);
        // Tags crash reports with an id kept in the "general" preferences, or an empty id if none
        // is stored.
        Crashlytics.setUserIdentifier(general.getString("crashcode",""));

        CalendarExtras today_cal = CalendarExtras.createTodayCal();
        today = today_cal.getDate();
        todayInMillis = today_cal.getVisibleTimeInMillis();
        // Marks today as already loaded, so refreshservice skips its reload until the day changes.
        lastSavedDay = todayInMillis;
        cursorLoaders = new CursorLoadersLocal();
        messagescodes = new ContentValues();
        prefs = this.getSharedPreferences("configs", MODE_PRIVATE);
        // Starts from the cached interval, or from the field's initial value when nothing is
        // cached yet.
        growrate = prefs.getInt("grow_rate",growrate);
        if (prefs.getInt("min_version",thisVersion) > thisVersion){
            isallowedVersion = false;
            String[] list = prefs.getString("excluded_versions","0:0:").split(":");
            for (String version : list){
                if (version.equals(String.valueOf(thisVersion))){
                    isallowedVersion = true;
                }
            }

        }
        // adfree is read before the remote fetch returns. The fetch does not change it.
        adfree = getSharedPreferences("purchasesstatus",MODE_PRIVATE).getBoolean("adfree",false);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setDefaults(getDefaultConfigs());
        updateremoteconfig();

        // The ad is created only for a nonzero interval at creation time. The close listener loads
        // the next ad so one is ready for the following show.
        if (growrate != 0){
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());

                }
            });
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. isServiceOn is
        // set only here.
        serviceId = startId;
        isServiceOn = true;
        return START_STICKY;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the ongoing server notification, then detaches the auth listener and the four
        // user listeners. Session listeners are not touched here.
        hidenotification();
        if (mAuthStateListener != null) { mFirebaseAuth.removeAuthStateListener(mAuthStateListener);}
        detachDatabaseReadListener();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Clears the server notification when the app's task is removed from recents.
        hidenotification();
    }




    ////////////////////Firebase initiatization/////////////////////////////////////////////////////////////
    boolean persisted = true;
    /**
     * Firebase only accepts setPersistenceEnabled before the database instance is used. The
     * persisted flag therefore lets it be called only in the call that first obtains the instance.
     */
    private void initiatework() {
        if (mFirebaseDatabase == null){
            mFirebaseDatabase = FirebaseDatabase.getInstance();
            persisted = true;
        }else {
            persisted = false;
        }

        if (persisted){
            mFirebaseDatabase.setPersistenceEnabled(false);
            persisted = false;}

        if (mFirebaseAuth == null){mFirebaseAuth = FirebaseAuth.getInstance();}

        // Used only by detachDatabaseReadListener. Message traffic uses the session references
        // built in setServer.
        mMessagesDatabaseReference = mFirebaseDatabase.getReference().child("messages").child("ServerTrial");
        mUsersDatabaseReference = mFirebaseDatabase.getReference().child("users");

        if (!loggedin){
            // Adding the auth listener makes Firebase report the current auth state, which leads
            // to onSignedInInitialize or onSignedOutCleanup. initiatelogin lets the UI start its
            // sign-in flow.
            mFirebaseAuth.addAuthStateListener(mAuthStateListener);

            serviceCallbacks.initiatelogin();
        }
        if (mFirebaseAnalytics == null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
    }

    /**
     * Builds listener objects only. None of them is attached here. The auth listener is attached
     * in initiatework, and the session listeners in setServer.
     */
    private void setlisteners(){
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser currentuser = firebaseAuth.getCurrentUser();
                if (currentuser != null){
                    onSignedInInitialize(currentuser);
                }else{
                    onSignedOutCleanup();
                }
            }
        };

        // Attached on the server side to the fromclient node. A null decode means the node is
        // empty, which happens before the client's first write.
        clientlistener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                FirebaseMessage receivedMessage = dataSnapshot.getValue(FirebaseMessage.class);
                if (receivedMessage != null) {processMessage(receivedMessage);}
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // Attached on the client side to the fromserver node. It passes the server's replies to
        // the same processMessage path.
        serverlistener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                FirebaseMessage receivedMessage = dataSnapshot.getValue(FirebaseMessage.class);
                if (receivedMessage != null) {
                    processMessage(receivedMessage);}
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // Client side. Tracks the partner server's serverstat. A missing node is reported exactly
        // like false: "Disconnected" and an offline toast.
        serverstatlistener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null)
                {
                    isServerOnline = dataSnapshot.getValue(Boolean.class);
                    if (isServerOnline){
                        serviceCallbacks.setReceivedMessage("Connected",0);
                        showToast(getString(R.string.connected_to) + "\n" + oEmail);
                    }else {
                        serviceCallbacks.setReceivedMessage("Disconnected",0);
                        showToast(getString(R.string.warn_target_offline) + "\n" + oEmail);
                    }
                }else {
                    serviceCallbacks.setReceivedMessage("Disconnected",0);
                    showToast(getString(R.string.warn_target_offline) + "\n" + oEmail);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // Server side. Whenever its own serverstat turns false, for example after onDisconnect
        // fired during a dropped connection, it re-arms onDisconnect and then writes true again.
        // This restores presence once the connection returns. disconnectclient detaches it first,
        // so a deliberate disconnect stays off.
        serverstatlistener_persistance = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                isMyServerOnline = dataSnapshot.getValue(Boolean.class);
                if (!isMyServerOnline) {
                    mFirebaseDatabase.getReference().child("sessions").child("servers")
                            .child(myUID).child("session" + oUID).child("serverstat")
                            .onDisconnect().setValue(false, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError,
                                               @NonNull DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                mFirebaseDatabase.getReference().child("sessions").child("servers")
                                        .child(myUID).child("session" + oUID).child("serverstat")
                                        .setValue(true, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(@Nullable DatabaseError databaseError,
                                                                   @NonNull DatabaseReference databaseReference) {
                                                if (databaseError == null) {
                                                    isMyServerOnline = true;

                                                }
                                            }
                                        });
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };

    }

    private void onSignedInInitialize(FirebaseUser user) {
        // Removes the listeners of any earlier sign-in before myUID changes, because
        // detachDatabaseReadListener rebuilds their paths from myUID.
        detachDatabaseReadListener();
        DBProvider DBP = new DBProvider(this);
        // Saves the signed-in identity in the local database before any remote work.
        DBP.setUserData(1,user.getDisplayName(),user.getEmail(),user.getUid(),0,0,0);
        Crashlytics.setUserEmail(user.getEmail());
        Crashlytics.setUserName(user.getUid());
        myUsername = user.getDisplayName();
        myUID = user.getUid();
        myEmail = user.getEmail();
        loggedin = true;
        showToast(getString(R.string.welcome) + " " + myUsername);
        // The public profile is written only when missing, so jointimestamp keeps the date of the
        // first sign-in on any device.
        mUsersDatabaseReference
                .child("usersuid")
                .child(mFirebaseAuth.getCurrentUser().getUid().toString())
                .child("publicprofile")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (!snapshot.exists()){
                            Map<String, Object> userval = new HashMap<String, Object>();
                            userval.put("username",myUsername);
                            userval.put("email",mFirebaseAuth.getCurrentUser().getEmail());
                            userval.put("jointimestamp",today.getTime());
                            mUsersDatabaseReference
                                    .child("usersuid")
                                    .child(mFirebaseAuth.getUid().toString())
                                    .child("publicprofile")
                                    .updateChildren(userval);

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
        // The email-to-uid index is written only if absent. The key goes through fixemail because
        // Realtime Database keys cannot contain '.'.
        String email = user.getEmail();
        String myuid = user.getUid();
        mUsersDatabaseReference
                .child("emailtouid")
                .child(fixemail(email))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (!snapshot.exists()){
                            mUsersDatabaseReference
                                    .child("emailtouid")
                                    .child(fixemail(email))
                                    .setValue(myuid);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        // Fires once on attach and again on each change of "status". Each time it writes
        // connectionstatus true, which pairs with the onDisconnect false below.
        mUsersDatabaseReference
                .child("usersuid")
                .child(mFirebaseAuth.getCurrentUser().getUid().toString())
                .child("status").addValueEventListener(statuslistener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mUsersDatabaseReference
                        .child("usersuid")
                        .child(mFirebaseAuth.getCurrentUser().getUid().toString())
                        .child("connectionstatus").setValue(true);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Registered with the server, so connectionstatus becomes false even if this device drops
        // off without running any code.
        mUsersDatabaseReference
                .child("usersuid")
                .child(mFirebaseAuth.getCurrentUser().getUid().toString())
                .child("connectionstatus").onDisconnect().setValue(false, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {

            }
        });

        // ".info/connected" is the client-side connection flag of the Firebase SDK. Each change
        // updates connectedtoFirebase and pushes the combined status to the UI.
        mFirebaseDatabase.getReference(".info/connected").addValueEventListener(connectedlistener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                connectedtoFirebase = dataSnapshot.getValue(Boolean.class);
                serviceCallbacks.updateConnectionStatus(loggedin && connectedtoFirebase);}

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // "mydoctors" holds one child per user who added this user as an assistant. The child key
        // is that user's uid, and its "email" child is the address. allowuserasassistant on the
        // other user's device writes these entries.
        mUsersDatabaseReference
                .child("usersuid")
                .child(myuid)
                .child("mydoctors")
                .addValueEventListener(mydoctorslistener = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // removeAll with the list itself empties it in place, so the getters keep
                        // returning the same, refreshed objects. The two lists are emptied and
                        // rebuilt together to keep their indexes paired.
                        doctorsEmails.removeAll(doctorsEmails);
                        doctorsUIDs.removeAll(doctorsUIDs);
                        if (dataSnapshot != null){
                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                doctorsEmails.add(child.child("email").getValue().toString());
                                doctorsUIDs.add(child.getKey().toString());
                            }
                            serviceCallbacks.updateuserslist(doctorsEmails,assistantsEmails);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
        // Lists this user's own assistants. allowuserasassistant and removeuserasassistant write
        // this node.
        mUsersDatabaseReference
                .child("usersuid")
                .child(myuid)
                .child("allowedusers")
                .child("mainassistants")
                .addValueEventListener(assistantslistener = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        assistantsUIDs.removeAll(assistantsUIDs);
                        assistantsEmails.removeAll(assistantsEmails);
                        if (dataSnapshot != null){
                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                assistantsEmails.add(child.child("email").getValue().toString());
                                assistantsUIDs.add(child.getKey().toString());
                            }
                            serviceCallbacks.updateuserslist(doctorsEmails,assistantsEmails);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

        // Pushes the status right away. connectedtoFirebase may still be false here until the
        // ".info/connected" listener reports.
        serviceCallbacks.updateConnectionStatus(loggedin && connectedtoFirebase);
    }

    /**
     * Clears the signed-in flag and removes the user listeners. Session listeners and partner
     * fields are left as they are.
     */
    private void onSignedOutCleanup(){
        loggedin = false;
        serviceCallbacks.updateConnectionStatus(loggedin && connectedtoFirebase);
        myUsername = "None";
        detachDatabaseReadListener();
    }
    ////////////////////Firebase initiatization/////////////////////////////////////////////////////////////

    public boolean isLoggedin() {
        return loggedin && connectedtoFirebase;
    }

    /**
     * Return the live lists, which change whenever the contact listeners fire.
     */
    public ArrayList<String> getAssistantsEmails(){return assistantsEmails;}

    public ArrayList<String> getDoctorsEmails(){return doctorsEmails;}

    public boolean isServerOnline() {
        return isServerOnline;
    }

    public boolean isServer() {
        return isServer;
    }

    public String getoEmail() {return oEmail;}

    /**
     * Detaches all four session listeners first, so a change of role or partner leaves nothing
     * listening on old paths. Paths follow sessions/servers/<server uid>/session<client uid>. For
     * example, with server A and client B, the client listens to .../A/sessionB/fromserver and
     * serverstat, and the server listens to .../A/sessionB/fromclient.
     */
    public void setServer(boolean isServer, final String target) {
        refreshservice();
        this.isServer = isServer;
        // Cleared so getCurrentStatus and isMyServerOnline report offline until the new server
        // session confirms.
        isMyServerOnline = false;
        if (serverReference != null) {
            serverReference.removeEventListener(serverlistener);}
        if (clientReference != null) {
            clientReference.removeEventListener(clientlistener);}
        if (serverStatReference != null) {
            serverStatReference.removeEventListener(serverstatlistener);}
        if (serverStatReference != null) {
            serverStatReference.removeEventListener(serverstatlistener_persistance);}
        // Any server notification is hidden until the new role is known. The server branch shows
        // it again once it is online.
        hidenotification();
        if (!this.isServer) {
            serverReference = mFirebaseDatabase.getReference().child("sessions")
                    .child("servers").child(oUID)
                    .child("session" + myUID).child("fromserver");
            clientReference = mFirebaseDatabase.getReference().child("sessions")
                    .child("servers").child(oUID)
                    .child("session" + myUID).child("fromclient");
            serverStatReference = mFirebaseDatabase.getReference().child("sessions")
                    .child("servers").child(oUID)
                    .child("session" + myUID).child("serverstat");
            serverReference.addValueEventListener(serverlistener);
            serverStatReference.addValueEventListener(serverstatlistener);
            Bundle clientbundle = new Bundle();
            clientbundle.putString("UID",myUID);
            clientbundle.putString("Email",myEmail);

            mFirebaseAnalytics.logEvent("new_session_client",clientbundle);

        } else {
            serverReference = mFirebaseDatabase.getReference().child("sessions")
                    .child("servers").child(myUID)
                    .child("session" + oUID).child("fromserver");
            clientReference = mFirebaseDatabase.getReference().child("sessions")
                    .child("servers").child(myUID)
                    .child("session" + oUID).child("fromclient");
            serverStatReference = mFirebaseDatabase.getReference().child("sessions")
                    .child("servers").child(myUID).child("session" + oUID).child("serverstat");
            // The disconnect hook is armed before the online flag is written, and fromclient is
            // attached only after both succeed. The client therefore never sees the server online
            // without the hook that marks it offline.
            serverStatReference.onDisconnect().setValue(false, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        serverStatReference.setValue(true, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(@Nullable DatabaseError databaseError,@NonNull DatabaseReference databaseReference) {
                                if (databaseError == null) {
                                    clientReference.addValueEventListener(clientlistener);
                                    isMyServerOnline = true;
                                    serverStatReference.addValueEventListener(serverstatlistener_persistance);
                                    showToast(getString(R.string.success_connected_server));
                                    serviceCallbacks.setReceivedMessage("Connected as server",0);
                                    status = getString(R.string.server_mode) + ".\n" + getString(R.string.warn_data_available_to) + " " + oEmail;
                                    shownotification(getString(R.string.server_mode) + ".",getString(R.string.warn_data_available_to) + " " + oEmail);

                                    Bundle serverbundle = new Bundle();
                                    serverbundle.putString("UID",myUID);
                                    serverbundle.putString("Email",myEmail);

                                    mFirebaseAnalytics.logEvent("new_session_server",serverbundle);
                                }
                            }
                        });
                    }
                }
            });
        }
        // Sent immediately in both roles. On the server side it goes out before the asynchronous
        // online steps above finish.
        sendHandShake();
    }

    public void connecttoserver(final String email){
        if (isallowedVersion){
            // indexOf returns -1 for an email not in the doctors list, and get then throws
            // IndexOutOfBoundsException.
            final String targetuid = doctorsUIDs.get(doctorsEmails.indexOf(email));
            // Before taking the client role, checks that this user is listed among the target's
            // assistants. The target's own list is the permission that counts.
            mUsersDatabaseReference
                    .child("usersuid")
                    .child(targetuid)
                    .child("allowedusers")
                    .child("mainassistants")
                    .child(myUID)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists()){
                                oUID = targetuid;
                                oEmail = email;
                                setServer(false,oUID);
                            }else {
                                showToast(getString(R.string.warn_not_allowed));
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }else {
            showToast(getString(R.string.warn_version_notsupported));
        }
    }

    public void connecttoclient(String email){
        if (isallowedVersion) {
            // No remote check is needed here, because the assistants list belongs to this user. An
            // unknown email throws, as in connecttoserver.
            oUID = assistantsUIDs.get(assistantsEmails.indexOf(email));
            oEmail = email;
            setServer(true, oUID);
        }else {
            showToast(getString(R.string.warn_version_notsupported));
        }
    }

    public void disconnectclient(){
        if (isMyServerOnline) {
            // The persistence listener is removed before writing false. Otherwise it would see
            // false, re-arm and write true again.
            serverStatReference.removeEventListener(serverstatlistener_persistance);
            isMyServerOnline = false;
            hidenotification();
            serverStatReference.setValue(false, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        serviceCallbacks.setReceivedMessage("Disconnected",0);

                    }
                }
            });
        }
    }

    /**
     * A non-null statuslistener guards all four removals, since onSignedInInitialize attaches the
     * four together. The paths are rebuilt from the current myUID.
     */
    private void detachDatabaseReadListener() {
        if (childEventListener != null){
            mMessagesDatabaseReference.removeEventListener(childEventListener);
            childEventListener = null;
        }
        if (statuslistener != null){
            mUsersDatabaseReference.child("usersuid").child(myUID).child("status").removeEventListener(statuslistener);
            mFirebaseDatabase.getReference(".info/connected").removeEventListener(connectedlistener);
            mUsersDatabaseReference.child("usersuid").child(myUID).child("mydoctors").removeEventListener(mydoctorslistener);
            mUsersDatabaseReference.child("usersuid").child(myUID).child("allowedusers").child("mainassistants").removeEventListener(assistantslistener);
            statuslistener = null;
        }
    }

    public void sendMessage(FirebaseMessage msg){
        // A zero return code gets a random one from 0 to 9999, which the receiver uses as its
        // loader id and echoes back in the reply.
        if (msg.getReturncode() == 0) {msg.setReturncode(new Random().nextInt(10000));}
        if (connectedtoFirebase) {
            // setValue overwrites the single message node, so the peer's value listener sees the
            // newest message. While offline the message is dropped and only a toast appears.
            if(isServer){serverReference.setValue(msg);
            }else if (!isServer){clientReference.setValue(msg);}
        }else {
            showToast(getString(R.string.failed_connection));
        }
    }

    public void showToast(String toastText){
        Toast.makeText(this,toastText,Toast.LENGTH_SHORT).show();
    }

    /**
     * Only a missing index entry produces visible output, a not-found toast.
     */
    public void getuseruidbyemail(final String otheremail){
        mUsersDatabaseReference
                .child("emailtouid")
                .child(fixemail(otheremail))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.exists()) {
                            showToast(getString(R.string.warn_user_notfound));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Two writes in order: the assistant is added under this user's mainassistants, then this user
     * is added under the assistant's mydoctors. The second write runs only after the first
     * succeeds, and the success toast only after both.
     */
    public void allowuserasassistant(final String otheremail){
        if (connectedtoFirebase) {
            mUsersDatabaseReference
                    .child("emailtouid")
                    .child(fixemail(otheremail))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                final String otheruid = dataSnapshot.getValue().toString();
                                Map<String, Object> assistantProfile = new HashMap<String, Object>();
                                assistantProfile.put("username", otheremail);
                                assistantProfile.put("email", otheremail);
                                mUsersDatabaseReference
                                        .child("usersuid")
                                        .child(myUID)
                                        .child("allowedusers")
                                        .child("mainassistants")
                                        .child(otheruid)
                                        .setValue(assistantProfile, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                if (databaseError == null) {
                                                    Map<String, Object> assistantToDoctor = new HashMap<String, Object>();
                                                    assistantToDoctor.put("username", myEmail);
                                                    assistantToDoctor.put("email", myEmail);
                                                    mUsersDatabaseReference
                                                            .child("usersuid")
                                                            .child(otheruid)
                                                            .child("mydoctors")
                                                            .child(myUID)
                                                            .setValue(assistantToDoctor, new DatabaseReference.CompletionListener() {
                                                                @Override
                                                                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                                    if (databaseError == null) {
                                                                        showToast(getString(R.string.success_updated_assistant));
                                                                    }
                                                                }
                                                            });
                                                }
                                            }
                                        });
                            } else {
                                showToast(getString(R.string.warn_user_notfound));
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

        }

    }

    /**
     * Mirrors allowuserasassistant: this user's entry for the assistant is removed first, then the
     * assistant's entry for this user. The success toast appears only after both removals succeed.
     */
    public void removeuserasassistant(final String otheremail){
        if(connectedtoFirebase) {
            mUsersDatabaseReference
                    .child("emailtouid")
                    .child(fixemail(otheremail))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()){
                                final String otheruid = dataSnapshot.getValue().toString();
                                mUsersDatabaseReference
                                        .child("usersuid")
                                        .child(myUID)
                                        .child("allowedusers")
                                        .child("mainassistants")
                                        .child(otheruid)
                                        .removeValue(new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                if (databaseError == null) {

                                                    mUsersDatabaseReference
                                                            .child("usersuid")
                                                            .child(otheruid)
                                                            .child("mydoctors")
                                                            .child(myUID)
                                                            .removeValue(new DatabaseReference.CompletionListener() {
                                                                @Override
                                                                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                                    if (databaseError == null) {
                                                                        showToast(getString(R.string.success_removed_assistant));
                                                                    }
                                                                }
                                                            });
                                                }
                                            }
                                        });
                            }else{
                                showToast(getString(R.string.warn_user_notfound));
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }
    }

    private String fixemail (String email){
        return  email.replace(".",",");
    }

    /**
     * key is a string resource name that the receiver looks up in its own resources. text is the
     * fallback shown when no such resource exists. duration is not put into the message.
     */
    public void sendToast(String key, String text, int duration){
        FirebaseMessage msg = new FirebaseMessage();
        msg.setMessagetype(FBCodes.MESSAGETYPE_TOAST);
        msg.setRawdata(key);
        msg.setRawdataextra(text);
        sendMessage(msg);
    }

    /**
     * Same as the other overload, but also carries a row id, such as the id of a newly inserted
     * record, to the peer's callback.
     */
    public void sendToast(String key, String text, int duration,long id){
        FirebaseMessage msg = new FirebaseMessage();
        msg.setMessagetype(FBCodes.MESSAGETYPE_TOAST);
        msg.setRawdata(key);
        msg.setRawdataextra(text);
        msg.setId(id);
        sendMessage(msg);
    }

    /**
     * Sends an empty handshake message through the normal sendMessage path, so it also gets a
     * random return code.
     */
    public void sendHandShake(){
        FirebaseMessage msg = new FirebaseMessage();
        msg.setMessagetype(FBCodes.MESSAGETYPE_HANDSHAKE);
        sendMessage(msg);
    }

    /**
     * Builds orders for the peer's processMessage. WAIT sends only an order code and the visit id.
     * The two SAVE codes wrap the ContentValues, and id 0 makes the receiver insert instead of
     * update. Any other request code sends nothing.
     */
    public void sendOrder(int requestcode, long id,ContentValues receivedValues){

        switch (requestcode){
            case FBCodes.ORDER_TODAYCLINIC_WAIT:
                FirebaseMessage msg = new FirebaseMessage();
                msg.setMessagetype(FBCodes.MESSAGETYPE_ORDER);
                msg.setWindow(FBCodes.WINDOW_TODAYCLINIC);
                msg.setDatatype(FBCodes.DATATYPE_ORDERCODE);
                msg.setRawdata(FBCodes.CODE_ORDER_WAIT);
                msg.setId(id);
                this.sendMessage(msg);
                break;
            case FBCodes.ORDER_FILE_SAVE:
                DecryptedFirebaseMessage msg32 = new DecryptedFirebaseMessage(receivedValues);
                FirebaseMessage msg32out = msg32.getMessage();
                msg32out.setMessagetype(FBCodes.MESSAGETYPE_ORDER);
                msg32out.setWindow(FBCodes.WINDOW_EDITFILE);
                msg32out.setDatatype(FBCodes.DATATYPE_VALUES);
                msg32out.setId(id);
                this.sendMessage(msg32out);
                break;
            case FBCodes.ORDER_VISIT_SAVE:
                DecryptedFirebaseMessage msg52 = new DecryptedFirebaseMessage(receivedValues);
                FirebaseMessage msg52out = msg52.getMessage();
                msg52out.setMessagetype(FBCodes.MESSAGETYPE_ORDER);
                msg52out.setWindow(FBCodes.WINDOW_EDITVISITS);
                msg52out.setDatatype(FBCodes.DATATYPE_VALUES);
                msg52out.setId(id);
                this.sendMessage(msg52out);
                break;

        }

    }

    /**
     * Each query code maps to a window and a rawdata code, which the receiver's processMessage
     * turns into a matching cursor loader. Only the single-row queries carry rowid. The return
     * code is filled in by sendMessage.
     */
    public void sendQuery(int querycode,long rowid,Uri uri){
        FirebaseMessage msg = new FirebaseMessage();

        switch (querycode){
            case FBCodes.QUERY_TODAYCLINIC_VISITS:
                msg = new FirebaseMessage();
                msg.setMessagetype(FBCodes.MESSAGETYPE_QUERY);
                msg.setWindow(FBCodes.WINDOW_TODAYCLINIC);
                msg.setDatatype(FBCodes.DATATYPE_ORDERCODE);
                msg.setRawdata(FBCodes.CODE_QUERY_TODAYVISITS);
                this.sendMessage(msg);
                break;
            case FBCodes.QUERY_CATALOG_FILES:
                msg = new FirebaseMessage();
                msg.setMessagetype(FBCodes.MESSAGETYPE_QUERY);
                msg.setWindow(FBCodes.WINDOW_FILESCATALOG);
                msg.setDatatype(FBCodes.DATATYPE_ORDERCODE);
                msg.setRawdata(FBCodes.CODE_QUERY_FILES);
                this.sendMessage(msg);
                break;
            case FBCodes.QUERY_FILE:
                msg = new FirebaseMessage();
                msg.setMessagetype(FBCodes.MESSAGETYPE_QUERY);
                msg.setWindow(FBCodes.WINDOW_EDITFILE);
                msg.setDatatype(FBCodes.DATATYPE_ORDERCODE);
                msg.setRawdata(FBCodes.CODE_QUERY_FILE);
                msg.setId(rowid);
                this.sendMessage(msg);
                break;
            case FBCodes.QUERY_VISITS_ALL:
                msg = new FirebaseMessage();
                msg.setMessagetype(FBCodes.MESSAGETYPE_QUERY);
                msg.setWindow(FBCodes.WINDOW_VISITS);
                msg.setDatatype(FBCodes.DATATYPE_ORDERCODE);
                msg.setRawdata(FBCodes.CODE_QUERY_VISITS_ALL);
                this.sendMessage(msg);
                break;
            case FBCodes.QUERY_VISITS:
                msg = new FirebaseMessage();
                msg.setMessagetype(FBCodes.MESSAGETYPE_QUERY);
                msg.setWindow(FBCodes.WINDOW_VISITS);
                msg.setDatatype(FBCodes.DATATYPE_ORDERCODE);
                msg.setRawdata(FBCodes.CODE_QUERY_VISITS);
                msg.setId(rowid);
                this.sendMessage(msg);
                break;
            case FBCodes.QUERY_VISIT:
                msg = new FirebaseMessage();
                msg.setMessagetype(FBCodes.MESSAGETYPE_QUERY);
                msg.setWindow(FBCodes.WINDOW_EDITVISITS);
                msg.setDatatype(FBCodes.DATATYPE_ORDERCODE);
                msg.setRawdata(FBCodes.CODE_QUERY_VISIT);
                msg.setId(rowid);
                this.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    public void sendCursor(Cursor cursor,int returncode){
        DecryptedFirebaseMessage msgcursor = new DecryptedFirebaseMessage(cursor);
        FirebaseMessage msgoutcursor = msgcursor.getMessage();
        msgoutcursor.setMessagetype(FBCodes.MESSAGETYPE_DATA);
        // The loader id equals the request's return code, so the window and id recorded for that
        // request in processMessage are copied back into the reply.
        msgoutcursor.setId(messagescodes.getAsLong(String.valueOf(returncode)+"ID"));
        msgoutcursor.setReturncode(returncode);
        msgoutcursor.setWindow(messagescodes.getAsInteger(String.valueOf(returncode)+"W"));
        msgoutcursor.setDatatype(FBCodes.DATATYPE_CURSER);
        sendMessage(msgoutcursor);
    }

    /** Ends the loader being replaced, so that it delivers no more cursors and closes its own. */
    private void releaseCursorLoader(){
        if (mCursorLoader != null) {
            // Unregistering comes first, so a load finishing during teardown cannot reach
            // onLoadComplete for a request that has been replaced.
            mCursorLoader.unregisterListener(this);
            mCursorLoader.cancelLoad();
            mCursorLoader.stopLoading();
            mCursorLoader.reset();
        }
    }

    private void processMessage(FirebaseMessage msg){
        if (!isServiceAvailable)
        {
            showToast(getString(R.string.service_unavailable));

        }else {
            // Refreshes today before handling, since orders such as WAIT stamp the current day.
            CalendarExtras today_cal = CalendarExtras.createTodayCal();
            today = today_cal.getDate();
            todayInMillis = today_cal.getVisibleTimeInMillis();

            DecryptedFirebaseMessage decryptedMessage = new DecryptedFirebaseMessage(msg);
            lastreturncode = decryptedMessage.getReturncode();
            // Records this request's window and id under its return code before dispatch, for
            // sendCursor to find when the loader finishes.
            messagescodes.put(String.valueOf(lastreturncode)+"W",decryptedMessage.getWindow());
            messagescodes.put(String.valueOf(lastreturncode)+"ID",decryptedMessage.getId());
            lastReceivedMessage = decryptedMessage;
            lastwindow = decryptedMessage.getWindow();
            switch (decryptedMessage.getMessagetype()) {
                case FBCodes.MESSAGETYPE_QUERY: // load the requested data and send it back as a cursor
                    // Only one loader answers at a time. A new query ends the previous one,
                    // whichever window asked for it.
                    releaseCursorLoader();
                    switch (decryptedMessage.getRawdata()) {
                        case FBCodes.CODE_QUERY_TODAYVISITS:
                            mCursorLoader = cursorLoaders.getCursorLoader(this, CursorLoadersLocal.LOADER_TODAYVISITS);
                            // The return code becomes the loader id, which onLoadComplete passes
                            // on to sendCursor.
                            mCursorLoader.registerListener(lastreturncode, this);
                            // A started CursorLoader also reloads when its content changes, so the
                            // peer keeps getting fresh cursors for this query until the loader is
                            // replaced.
                            mCursorLoader.startLoading();
                            break;
                        case FBCodes.CODE_QUERY_FILES:
                            mCursorLoader = cursorLoaders.getCursorLoader(this, CursorLoadersLocal.LOADER_CATALOGFILES);
                            mCursorLoader.registerListener(lastreturncode, this);
                            mCursorLoader.startLoading();
                            break;
                        case FBCodes.CODE_QUERY_FILE:
                            mCursorLoader = cursorLoaders.getCursorLoader(this, CursorLoadersLocal.LOADER_FILE, decryptedMessage.getId());
                            mCursorLoader.registerListener(lastreturncode, this);
                            mCursorLoader.startLoading();
                            break;
                        case FBCodes.CODE_QUERY_VISITS_ALL:
                            mCursorLoader = cursorLoaders.getCursorLoader(this, CursorLoadersLocal.LOADER_VISITS_ALL);
                            mCursorLoader.registerListener(lastreturncode, this);
                            mCursorLoader.startLoading();
                            break;
                        case FBCodes.CODE_QUERY_VISITS:
                            mCursorLoader = cursorLoaders.getCursorLoader(this, CursorLoadersLocal.LOADER_VISITS, decryptedMessage.getId());
                            mCursorLoader.registerListener(lastreturncode, this);
                            mCursorLoader.startLoading();
                            break;
                        case FBCodes.CODE_QUERY_VISIT:
                            mCursorLoader = cursorLoaders.getCursorLoader(this, CursorLoadersLocal.LOADER_VISIT, decryptedMessage.getId());
                            mCursorLoader.registerListener(lastreturncode, this);
                            mCursorLoader.startLoading();
                            break;
                    }
                    break;
                case FBCodes.MESSAGETYPE_ORDER:
                    switch (decryptedMessage.getDatatype()) {
                        case FBCodes.DATATYPE_ORDERCODE: // put a visit on today's waiting list
                            DBProvider db = new DBProvider(this);
                            // Puts the visit on today's list. The today list is reloaded and sent
                            // back only when at least one row changed.
                            int numRowsUpdated = db.waitVisit(decryptedMessage.getId(), CalendarExtras.createTodayCal().getVisibleTimeInMillis());
                            if (numRowsUpdated > 0) {
                                releaseCursorLoader();
                                mCursorLoader = cursorLoaders.getCursorLoader(this, CursorLoadersLocal.LOADER_TODAYVISITS);
                                mCursorLoader.registerListener(lastreturncode, this);
                                mCursorLoader.startLoading();
                            }
                            break;
                        case FBCodes.DATATYPE_VALUES: // insert (id 0) or update
                            Uri newUri = null;
                            long returnedid = 0;
                            switch (decryptedMessage.getWindow()) {
                                case FBCodes.WINDOW_EDITFILE:
                                    long id = decryptedMessage.getId();
                                    // Id 0 means a new patient file, which is inserted. Any other
                                    // id updates that row.
                                    if (id == 0) {
                                        newUri = getContentResolver().insert(PatientContract.PatientProfiles.CONTENT_URI, decryptedMessage.getReceivedValues());
                                        if (newUri == null) {
                                            sendToast("editor_insert_pet_failed", getString(R.string.editor_insert_pet_failed), Toast.LENGTH_SHORT);
                                        } else {
                                            returnedid = ContentUris.parseId(newUri);
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("gender", decryptedMessage.getReceivedValues().getAsInteger("gender"));
                                            bundle.putInt("age", decryptedMessage.getReceivedValues().getAsInteger("age"));
                                            mFirebaseAnalytics.logEvent("created_new_patientfile_online", bundle);
                                            sendToast("editor_insert_pet_successful", getString(R.string.editor_insert_pet_successful),
                                                    Toast.LENGTH_SHORT, returnedid);
                                            // Leaves the window switch right after reporting the
                                            // insert. No loader is started for a new file.
                                            break;
                                        }
                                    }else {
                                        newUri = ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, id);
                                        int rowsUpdated = getContentResolver().update(newUri, decryptedMessage.getReceivedValues(), null, null);
                                        // A successful update reloads that file so the peer
                                        // receives the saved row as a cursor.
                                        if (rowsUpdated != 0) {
                                            sendToast("editor_update_pet_successful", getString(R.string.editor_update_pet_successful),Toast.LENGTH_SHORT);
                                            releaseCursorLoader();
                                            mCursorLoader = cursorLoaders.getCursorLoader(this, CursorLoadersLocal.LOADER_FILE, id);
                                            mCursorLoader.registerListener(lastreturncode, this);
                                            mCursorLoader.startLoading();
                                        } else {
                                            sendToast("editor_update_pet_failed", getString(R.string.editor_update_pet_failed),Toast.LENGTH_SHORT);
                                        }
                                    }
                                    break;
                                case FBCodes.WINDOW_EDITVISITS:
                                    newUri = null;
                                    long returnedidvisit = 0;
                                    long idvisit = decryptedMessage.getId();
                                    // visitdate is checked only when present: an empty string or a
                                    // value of 0 or less rejects the whole message. Updates
                                    // without visitdate pass through.
                                    if (decryptedMessage.getReceivedValues().containsKey("visitdate")) {
                                        if (TextUtils.isEmpty(decryptedMessage.getReceivedValues().getAsString("visitdate"))) {
                                            sendToast("editor_insert_visit_failed", getString(R.string.editor_insert_visit_failed), Toast.LENGTH_SHORT);
                                            break;
                                        } else if (decryptedMessage.getReceivedValues().getAsLong("visitdate") <= 0) {
                                            sendToast("editor_insert_visit_failed", getString(R.string.editor_insert_visit_failed), Toast.LENGTH_SHORT);
                                            break;
                                        }
                                    }
                                    if (idvisit == 0) {
                                        newUri = getContentResolver().insert(PatientContract.ClinicVisits.CONTENT_URI, decryptedMessage.getReceivedValues());
                                        if (newUri == null) {
                                            sendToast("editor_insert_visit_failed", getString(R.string.editor_insert_visit_failed), Toast.LENGTH_SHORT);
                                        } else {
                                            returnedidvisit = ContentUris.parseId(newUri);
                                            Bundle bundle = new Bundle();
                                            // The analytics event is logged only when the values
                                            // carry visitdateformat.
                                            if (decryptedMessage.getReceivedValues().getAsString("visitdateformat") != null) {
                                                bundle.putString("visitdateformat", decryptedMessage.getReceivedValues().getAsString("visitdateformat"));
                                                mFirebaseAnalytics.logEvent("created_new_visit_online", bundle);
                                            }
                                            sendToast("editor_insert_visit_successful", getString(R.string.editor_insert_visit_successful), Toast.LENGTH_SHORT, returnedidvisit);
                                        }
                                    } else {
                                        newUri = ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI, idvisit);
                                        int rowsUpdated = getContentResolver().update(newUri, decryptedMessage.getReceivedValues(), null, null);
                                        if (rowsUpdated != 0) {
                                            sendToast("editor_update_visit_successful", getString(R.string.editor_update_visit_successful), Toast.LENGTH_SHORT);
                                            releaseCursorLoader();
                                            mCursorLoader = cursorLoaders.getCursorLoader(this, CursorLoadersLocal.LOADER_VISIT, idvisit);
                                            mCursorLoader.registerListener(lastreturncode, this);
                                            mCursorLoader.startLoading();
                                        } else {
                                            sendToast("editor_update_visit_failed", getString(R.string.editor_update_visit_failed), Toast.LENGTH_SHORT);
                                        }
                                    }
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case FBCodes.MESSAGETYPE_TOAST:
                    if (!TextUtils.isEmpty(decryptedMessage.getRawdata())){
                        // getIdentifier returns 0 when no string resource has that name, and then
                        // the sender's fallback text is shown instead.
                        int textId = getResources().getIdentifier(decryptedMessage.getRawdata(), "string", getPackageName());
                        if(textId != 0) {
                            showToast(getResources().getString(textId));
                        }else {
                            showToast(decryptedMessage.getRawdataextra());
                        }
                        // The UI is told the key and the id, such as a new row id from an insert,
                        // whether or not the resource existed.
                        serviceCallbacks.setReceivedMessage(decryptedMessage.getRawdata(),decryptedMessage.getId());
                    }
                    break;
                case FBCodes.MESSAGETYPE_DATA: // cursor
                    // A cursor reply from the server goes straight to the UI along with the window
                    // and id that were echoed from the original request.
                    serviceCallbacks.onReceivedCursor(decryptedMessage.getReceivedCursor(), decryptedMessage.getWindow(),decryptedMessage.getId());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
        // loader.getId() is the return code registered in processMessage, which ties this cursor
        // to its request.
        sendCursor(cursor, loader.getId());
    }


    /**
     * Feeds a message into the same handling used for remote messages, without writing it to
     * Firebase.
     */
    private void sendMessageLocal(FirebaseMessage msg){
        processMessage(msg);
    }

    public boolean isMyServerOnline() {
        // True only while signed in, connected, in the server role, and with this device's
        // serverstat confirmed online.
        return loggedin && connectedtoFirebase && isServer && isMyServerOnline;
    }


    /**
     * Walks signed-in, connected and role state to build the status text. Along the way it keeps
     * the notification in step: it is shown only for an online server and hidden in every other
     * state.
     */
    public String getCurrentStatus(){
        String oldstatus = status;
        status = "";
        if (loggedin){
            if (connectedtoFirebase){
                if (isServer){
                    if (isMyServerOnline){
                        status = getString(R.string.server_mode) + ".\n" + getString(R.string.warn_data_available_to) + " " + oEmail;
                        // Hides and reposts the notification when the new text differs from the
                        // one kept from the previous call.
                        if (status != oldstatus) {
                            hidenotification();
                            shownotification(getString(R.string.server_mode) + ".", getString(R.string.warn_data_available_to) + " " + oEmail);
                        }
                    }else {
                        status = getString(R.string.server_mode) + ".\n" + getString(R.string.warn_data_offline);
                        if (status != oldstatus)
                        {hidenotification();}
                    }
                }else if (clientReference != null){
                    hidenotification();
                    if (isServerOnline){
                        status = getString(R.string.assistant_mode) + ".\n" + getString(R.string.connected_to) + " " + oEmail;
                    }else {
                        status = getString(R.string.assistant_mode) + ".\n" + getString(R.string.warn_remote_database_offline);
                    }
                }else {
                    hidenotification();
                    status = getString(R.string.warn_notconnected);
                }
            }else {
                hidenotification();
                status = getString(R.string.warn_notconnected_database);
            }
        }else {
            hidenotification();
            status = getString(R.string.warn_notconnected_loggedin);
        }
        return status;
    }


    /**
     * Defaults apply until a fetch is activated. grow_rate defaults to the current in-memory
     * interval, so the cached value wins over a hard-coded one.
     */
    private Map<String, Object> getDefaultConfigs(){
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("grow_rate",growrate);
        map.put("latest_news","");
        map.put("min_version",thisVersion);
        map.put("excluded_versions","0:0:");
        map.put("blockersplit",50);
        map.put("blockertime",5);
        map.put("blockertime2",10);
        map.put("secondstoblocker",5);
        map.put("freetrialdays",14);
        map.put("freecalleriddays",14);
        map.put("onlineservice",true);
        map.put("servicenews",getString(R.string.service_beta_notice));
        return map;
    }

    /**
     * Returns false when an ad was due but not loaded, or at half an interval. Otherwise it
     * returns true. Ad-free users and trial users, with nonzero activedays within freetrialdays,
     * return true without counting. With growrate 20: call 20 gives 20.0/20 = 1.0, equal to
     * round(1), so the ad shows. Call 10 gives 0.5, equal to 0 + 0.5, so it returns false. Call 5
     * gives 0.25, which matches neither, so it returns true.
     */
    public boolean getIntAd(){
        if (growrate > 0 & !adfree)
        {
            SharedPreferences purchases = getSharedPreferences("purchasesstatus",MODE_PRIVATE);
            adfree = purchases.getBoolean("adfree",false);
            if (adfree){
                return true;
            }else if( purchases.getLong("activedays",0) != 0){
                if (purchases.getLong("activedays",1) <= prefs.getInt("freetrialdays",14)){
                    return true;
                }

            }
            passedbinds++;
            // passedbinds/growrate is integer division, so the left side matches only at exact
            // multiples of growrate.
            if (((double) passedbinds)/growrate == Math.round(passedbinds/growrate) && growrate != 0) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }else {return false;}
            }else if (((double) passedbinds)/growrate ==  Math.round(passedbinds/growrate)+ 0.5){

                return false;
            }
        }
        return true;
    }

    private void shownotification(String title,String text) {
        // Opens the launcher activity when tapped. The notification is ongoing, so it stays until
        // hidenotification cancels it.
        Intent notificationIntent = new Intent(getApplicationContext(), MainMenu.class);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);


        // The request code comes from the current time, so each posting gets its own
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), notificationIntent, 0);

        Notification notification = new Notification.Builder(getApplicationContext())
                        .setContentTitle(getString(R.string.app_name) + ": " + title)
                         .setContentText(text).setSmallIcon(R.drawable.ic_insert_template)
                        .setContentIntent(pendingIntent).setOngoing(true)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher)).build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posts under the same id that hidenotification cancels, so at most one server
        // notification exists.
        notificationManager.notify(50, notification);
    }
    private void hidenotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(50);
    }

    public String getMyEmail() {
        return myEmail;
    }


    private void updatelanguage(){
        SharedPreferences languagepref = getSharedPreferences("savedsettings",MODE_PRIVATE);
        // Reads the saved language, where "auto" means the device default. Any other value is
        // used, lowercased, as a Locale language code.
        lang = languagepref.getString("applanguage","auto");
        rtl = languagepref.getInt("appdirection",-1);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if ("auto".equals(lang)){
            conf.locale = Locale.getDefault();
        }else {
            conf.setLocale(new Locale(lang.toLowerCase()));}
        // Applies the locale to this service's resources, so getString calls here return text in
        // that language.
        res.updateConfiguration(conf, dm);
    }
}
