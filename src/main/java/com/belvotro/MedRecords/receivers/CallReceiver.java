/*
 * Shows a patient card over the screen when a call rings from a number that matches a stored
 * patient, and removes it when the call ends or is answered. PhonecallReceiver turns call-state
 * broadcasts into the start and end callbacks overridden here. A start first clears any earlier
 * card, then schedules a lookup two seconds later: DBProvider is queried by number and, if a
 * cursor comes back, the caller_id layout is inflated, filled and added as a system alert window.
 * The static viewGroup and handler carry the card across separate receiver instances, so an end
 * callback can cancel a pending lookup or remove the shown view. A trial check read from two other
 * preference files decides whether the card's buttons open the app or only show a trial-ended
 * message.
 */
package com.belvotro.MedRecords.receivers;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotro.MedRecords.MainActivity;
import com.belvotro.MedRecords.MainMenu;
import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.SettingsActivity;
import com.belvotro.MedRecords.data.DBProvider;
import com.belvotro.MedRecords.data.PatientContract;

import java.util.Date;

public class CallReceiver extends PhonecallReceiver {

    /**
     * Set from the callback argument when a call starts and passed on to showCallerID;
     * hideCallerID and the card's buttons use the base class's receiverContext instead.
     */
    Context context;
    /**
     * Holds the overlay built most recently. hideCallerID removes only this one. Static, as a new
     * receiver is made for each broadcast.
     */
    static ViewGroup viewGroup;
    /** Holds the overlay not yet added, so that a call ending first cancels it. */
    static Handler handler;

    private static String savedNumber;
    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
        context = ctx;
        // Clearing first means a new ring never stacks a second card over an earlier one, and a
        // lookup still waiting on the old handler is cancelled before showCallerID replaces the
        // handler field.
        hideCallerID();
        showCallerID(context,number);
}

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        context = ctx;
        hideCallerID();
        showCallerID(context,number);
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        hideCallerID();
    }
    /**
     * Runs on every call end or pick-up, and first drops an overlay still waiting to be added.
     * removeView throws when the view is no longer attached, for example after the dismiss button
     * removed it, so every failure is swallowed.
     */
    private void hideCallerID(){

        // removeCallbacksAndMessages(null) drops every pending message on this handler, so a call
        // that ends within the two-second delay never shows a card.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (viewGroup != null) {
            try {
                WindowManager wm = (WindowManager) receiverContext.getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(viewGroup);
            } catch (Exception e) {
            } catch (Error er) {
            }
        }
    }
    private void showCallerID(final Context context, final String number){
        // Missing keys fall back to first-last name order and caller ID off, so nothing is shown
        // until a caller-ID setting has been stored in savedsettings.
        SharedPreferences sharedPreferences = context.getSharedPreferences("savedsettings",Context.MODE_PRIVATE);
        final int namestyle = sharedPreferences.getInt("namestyle", SettingsActivity.NAMESTYLE_FirstLast);
        final int storedcallerid = sharedPreferences.getInt("callerid",SettingsActivity.CALLERID_OFF);
        // Numbers shorter than six characters are skipped: "12345" (length 5) shows nothing, while
        // "123456" goes on to the lookup.
        if (storedcallerid != SettingsActivity.CALLERID_OFF &&
                number.length() >= 6) {

            // Show the overlay a little after the call state change
            handler = new Handler();
            // The runnable runs 2000 ms later on the looper of the thread that created the
            // handler, the one running onReceive; the database query and all view work below
            // happen then, not at the state change.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DBProvider dp = new DBProvider(context);
                    final Cursor cursor = dp.getPatientCallerIDData(number);
                    String patientdiagnosis;


                    // A null cursor means no card: nothing is added and viewGroup keeps whatever
                    // it held before.
                    if (cursor != null) {
                        // Full width and content height at offset 10,10 as a system alert;
                        // FLAG_NOT_FOCUSABLE keeps key input with the phone app and
                        // FLAG_NOT_TOUCH_MODAL lets touches outside the card reach the windows
                        // underneath.
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                10,
                                10,
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                PixelFormat.TRANSPARENT);
                        // CALLERID_MIDDLE centers the card; any other stored value that gets this
                        // far, which can't be CALLERID_OFF, pins it to the top.
                        if (storedcallerid == SettingsActivity.CALLERID_MIDDLE){
                            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                        }else
                            params.gravity = Gravity.TOP;
                        params.setTitle(receiverContext.getResources().getString(R.string.app_name));

                        LayoutInflater layoutInflater = (LayoutInflater)
                                receiverContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // The new card goes into the static field so a later hideCallerID, from
                        // any receiver instance, can remove it.
                        viewGroup = (ViewGroup)layoutInflater.inflate(R.layout.caller_id, null);
                        TextView prefix = viewGroup.findViewById(R.id.callerid_prefix);
                        TextView name = viewGroup.findViewById(R.id.callerid_name_txt);
                        TextView lastdiagnosis = viewGroup.findViewById(R.id.callerid_lastdiagnosis);
                        TextView age = viewGroup.findViewById(R.id.callerid_agetextview);
                        ImageView genderImage = viewGroup.findViewById(R.id.callerid_patienticonimg);
                        Button dismissButton = viewGroup.findViewById(R.id.callerid_dismiss_btn);
                        Button openFileBtn = viewGroup.findViewById(R.id.callerid_openfile);
                        Button openVisitBtn = viewGroup.findViewById(R.id.callerid_openvisit);
                        Button openGalleryBtn = viewGroup.findViewById(R.id.callerid_opengallery);
                        final LinearLayout buttonslayout = viewGroup.findViewById(R.id.callerid_buttons);
                        final TextView trialendedtxt = viewGroup.findViewById(R.id.callerid_endtrialmsg);

                        SharedPreferences purchaseprefs = context.getSharedPreferences("purchasesstatus",0);
                        SharedPreferences configPrefs = context.getSharedPreferences("configs",0);
                        // activedays defaults to 1 and the free limit to 14; with 15 active days,
                        // 15 > 14 marks the trial expired, while exactly 14 still leaves the
                        // buttons working.
                        boolean trialExpired = purchaseprefs.getLong("activedays",1)>configPrefs.getInt("freecalleriddays",14);

                        // Lets the user close the card before the call ends.
                        dismissButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                WindowManager wm = (WindowManager) receiverContext.getSystemService(Context.WINDOW_SERVICE);
                                wm.removeView(viewGroup);
                            }
                        });
                        String fullname;
                        // firstname "Ana" and lastname "Diaz" give "Ana Diaz" for
                        // NAMESTYLE_FirstLast and "Diaz Ana" for any other namestyle value.
                        if (namestyle == SettingsActivity.NAMESTYLE_FirstLast){
                            fullname = cursor.getString(cursor.getColumnIndex("firstname")) +" "+ cursor.getString(cursor.getColumnIndex("lastname"));

                        }else {
                            fullname = cursor.getString(cursor.getColumnIndex("lastname")) + " " + cursor.getString(cursor.getColumnIndex("firstname"));

                        }
                        // After the trial, all three buttons share one listener that swaps the
                        // button row for the trial-ended text instead of starting an activity.
                        if (trialExpired) {
                            View.OnClickListener onButtonClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    buttonslayout.setVisibility(View.GONE);
                                    trialendedtxt.setVisibility(View.VISIBLE);
                                }
                            };
                            openFileBtn.setOnClickListener(onButtonClick);
                            openVisitBtn.setOnClickListener(onButtonClick);
                            openGalleryBtn.setOnClickListener(onButtonClick);
                        }else {
                            // Each open button starts MainMenu with the record URI as data and a
                            // window extra naming the screen to show; FLAG_ACTIVITY_NEW_TASK is
                            // needed because a receiver's context is not an activity.
                            openFileBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent mainIntent = new Intent(receiverContext, MainMenu.class);
                                    // The id is read from the cursor at click time, so the cursor
                                    // must stay open and on the patient's row while the card is
                                    // shown; an _id of 42 gives the profiles CONTENT_URI with /42
                                    // appended.
                                    mainIntent.setData(ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, cursor.getInt(cursor.getColumnIndex("_id"))));
                                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setAction(Intent.ACTION_MAIN)
                                            .addCategory(Intent.CATEGORY_LAUNCHER);
                                    mainIntent.putExtra("window",MainActivity.WINDOW_FILE);
                                    receiverContext.startActivity(mainIntent);
                                }
                            });

                            // A lastvisitid of 0 gets no link: the visit button is disabled
                            // instead of opening a visit.
                            if (cursor.getInt(cursor.getColumnIndex("lastvisitid"))!=0){
                                openVisitBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent mainIntent = new Intent(receiverContext, MainMenu.class);
                                        mainIntent.setData(ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI, cursor.getInt(cursor.getColumnIndex("lastvisitid"))));
                                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                .setAction(Intent.ACTION_MAIN)
                                                .addCategory(Intent.CATEGORY_LAUNCHER);
                                        mainIntent.putExtra("window",MainActivity.WINDOW_VISIT);
                                        receiverContext.startActivity(mainIntent);
                                    }
                                });
                            }else {
                                openVisitBtn.setEnabled(false);
                            }
                            openGalleryBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent mainIntent = new Intent(receiverContext, MainMenu.class);
                                    mainIntent.setData(ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, cursor.getInt(cursor.getColumnIndex("_id"))));
                                    mainIntent.putExtra("patientID",cursor.getInt(cursor.getColumnIndex("_id")));
                                    // The gallery screen also gets the patient id and the display
                                    // name built above as plain extras.
                                    mainIntent.putExtra("patientName",fullname);
                                    mainIntent.putExtra("window",MainActivity.WINDOW_GALLERY);
                                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setAction(Intent.ACTION_MAIN)
                                            .addCategory(Intent.CATEGORY_LAUNCHER);
                                    receiverContext.startActivity(mainIntent);
                                }
                            });
                        }
                        
                        prefix.setText(cursor.getString
                                (cursor.getColumnIndex("occupation")));
                        name.setText(fullname);
                        String ageString = String.valueOf(cursor.getInt
                                (cursor.getColumnIndex("age")));
                        // An age of 0 hides the age text, and INVISIBLE rather than GONE keeps its
                        // space; otherwise 37 shows as "37" followed by the unit_years string.
                        if ("0".equals(ageString))
                            age.setVisibility(View.INVISIBLE);
                        else {
                            age.setText(ageString + " "
                                    + receiverContext.getString(R.string.unit_years));
                            age.setVisibility(View.VISIBLE);
                        }
                        int gender = cursor.getInt
                                (cursor.getColumnIndex("gender"));
                        // Only the male and female codes change the icon; GENDER_UNKNOWN or any
                        // other value keeps the image set in the layout.
                        if (gender != PatientContract.PatientProfiles.GENDER_UNKNOWN){
                            if (gender == PatientContract.PatientProfiles.GENDER_MALE)
                                genderImage.setImageResource(R.mipmap.ic_male_1);
                            else if (gender == PatientContract.PatientProfiles.GENDER_FEMALE)
                                genderImage.setImageResource(R.mipmap.ic_female_1);
                        }
                        patientdiagnosis = (cursor.getString(cursor.getColumnIndex("lastdiagnosis")));
                        lastdiagnosis.setText(patientdiagnosis);
                        WindowManager wm = (WindowManager) receiverContext.getSystemService(Context.WINDOW_SERVICE);
                        // The card becomes visible only here, after every field and listener is
                        // set.
                        wm.addView(viewGroup,params);
                    }
                }
            },2000);
        }
    }
}
