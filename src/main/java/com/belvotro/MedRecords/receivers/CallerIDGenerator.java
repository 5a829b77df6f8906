/*
 * Builds the same patient caller-ID card as a standalone view from an already-queried patient
 * cursor, without the delay, trial check or static removal bookkeeping of CallReceiver.
 * newCallerID inflates the caller_id layout, expecting its root to be this class, stores the
 * context on it, fills name, occupation, age, gender icon and last diagnosis, and wires the
 * buttons to open the patient's screens in MainMenu. getParams then derives window parameters from
 * the savedsettings callerid value, so the returned view can be added to the WindowManager with
 * them.
 */
package com.belvotro.MedRecords.receivers;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotro.MedRecords.MainActivity;
import com.belvotro.MedRecords.MainMenu;
import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.SettingsActivity;
import com.belvotro.MedRecords.data.PatientContract;

public class CallerIDGenerator extends ViewGroup {
    /**
     * Set by the constructor or setContext; getParams and the age unit text use it, while the
     * button listeners use the view's own getContext().
     */
    Context context;


    public CallerIDGenerator(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * newCallerID sets this right after inflating, so getParams reads preferences through the
     * caller's context.
     */
    public void setContext(Context context){
        this.context = context;
    }
    /**
     * Returns the stored field, which can differ from View.getContext() when setContext was given
     * another context.
     */
    public Context getContexts(){
        return context;
    }
    /**
     * The cursor must already sit on the patient's row and stay open: fields are read now, and the
     * button listeners read _id and lastvisitid again on each click.
     */
    public static CallerIDGenerator newCallerID(final Context context, final String number, final Cursor cursor){

        SharedPreferences sharedPreferences = context.getSharedPreferences("savedsettings",Context.MODE_PRIVATE);
        final int namestyle = sharedPreferences.getInt("namestyle", SettingsActivity.NAMESTYLE_FirstLast);


        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // The cast needs the caller_id layout's root element to be a CallerIDGenerator; any other
        // root type throws ClassCastException here.
        final CallerIDGenerator viewGroup = (CallerIDGenerator) layoutInflater.inflate(R.layout.caller_id, null);
        viewGroup.setContext(context);

        TextView prefix = viewGroup.findViewById(R.id.callerid_prefix);
        TextView name = viewGroup.findViewById(R.id.callerid_name_txt);
        TextView lastdiagnosis = viewGroup.findViewById(R.id.callerid_lastdiagnosis);
        TextView age = viewGroup.findViewById(R.id.callerid_agetextview);
        ImageView genderImage = viewGroup.findViewById(R.id.callerid_patienticonimg);
        Button dismissButton = viewGroup.findViewById(R.id.callerid_dismiss_btn);
        Button openFileBtn = viewGroup.findViewById(R.id.callerid_openfile);
        Button openVisitBtn = viewGroup.findViewById(R.id.callerid_openvisit);
        Button openGalleryBtn = viewGroup.findViewById(R.id.callerid_opengallery);


        // Removes the card through the WindowManager of its own context, so the view must have
        // been added there.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager wm = (WindowManager) viewGroup.getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(viewGroup);
            }
        });
        openFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(viewGroup.getContext(), MainMenu.class);
                mainIntent.setData(ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, cursor.getInt(cursor.getColumnIndex("_id"))));
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.putExtra("window",MainActivity.WINDOW_FILE);
                viewGroup.getContext().startActivity(mainIntent);
            }
        });

        // With lastvisitid 0 the visit button gets no listener and is disabled.
        if (cursor.getInt(cursor.getColumnIndex("lastvisitid"))!=0){
            openVisitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mainIntent = new Intent(viewGroup.getContext(), MainMenu.class);
                    mainIntent.setData(ContentUris.withAppendedId(PatientContract.ClinicVisits.CONTENT_URI, cursor.getInt(cursor.getColumnIndex("lastvisitid"))));
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setAction(Intent.ACTION_MAIN)
                            .addCategory(Intent.CATEGORY_LAUNCHER);
                    mainIntent.putExtra("window",MainActivity.WINDOW_FILE);
                    viewGroup.getContext().startActivity(mainIntent);
                }
            });
        }else {
            openVisitBtn.setEnabled(false);
        }

        String fullname;
        // Any namestyle value other than NAMESTYLE_FirstLast puts the last name first, for example
        // "Diaz Ana".
        if (namestyle == SettingsActivity.NAMESTYLE_FirstLast){
            fullname = cursor.getString(cursor.getColumnIndex("firstname")) +" "+ cursor.getString(cursor.getColumnIndex("lastname"));

        }else {
            fullname = cursor.getString(cursor.getColumnIndex("lastname")) + " " + cursor.getString(cursor.getColumnIndex("firstname"));

        }
        openGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(viewGroup.getContext(), MainMenu.class);
                mainIntent.setData(ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, cursor.getInt(cursor.getColumnIndex("_id"))));
                mainIntent.putExtra("patientID",cursor.getInt(cursor.getColumnIndex("_id")));
                mainIntent.putExtra("patientName",fullname);
                mainIntent.putExtra("window",MainActivity.WINDOW_GALLERY);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER);
                viewGroup.getContext().startActivity(mainIntent);
            }
        });

        prefix.setText(cursor.getString
                (cursor.getColumnIndex("occupation")));
        name.setText(fullname);
        String ageString = String.valueOf(cursor.getInt
                (cursor.getColumnIndex("age")));
        // Age 0 hides the age text but keeps its space in the layout.
        if ("0".equals(ageString))
            age.setVisibility(View.INVISIBLE);
        else {
            age.setText(ageString + " "
                    + context.getString(R.string.unit_years));
            age.setVisibility(View.VISIBLE);
        }
        int gender = cursor.getInt
                (cursor.getColumnIndex("gender"));
        // Only the male and female codes set an icon; other values keep the layout's default
        // image.
        if (gender != PatientContract.PatientProfiles.GENDER_UNKNOWN){
            if (gender == PatientContract.PatientProfiles.GENDER_MALE)
                genderImage.setImageResource(R.mipmap.ic_male_1);
            else if (gender == PatientContract.PatientProfiles.GENDER_FEMALE)
                genderImage.setImageResource(R.mipmap.ic_female_1);
        }
        String patientdiagnosis = (cursor.getString(cursor.getColumnIndex("lastdiagnosis")));
        lastdiagnosis.setText(patientdiagnosis);
        return viewGroup;

    }


    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {


    }


    /**
     * Reads the callerid setting on every call: CALLERID_MIDDLE centers the window, any other
     * value, CALLERID_OFF included, puts it at the top; the flags leave key focus and outside
     * touches with the windows beneath.
     */
    public final WindowManager.LayoutParams getParams(){
        int callerIdStyle = context.getSharedPreferences("savedsettings",Context.MODE_PRIVATE).getInt("callerid",SettingsActivity.CALLERID_OFF);
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        10,
                        10,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSPARENT);
        if (callerIdStyle ==SettingsActivity.CALLERID_MIDDLE){
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        }else
            params.gravity = Gravity.TOP;
        params.setTitle(context.getResources().getString(R.string.app_name));
        return  params;
    }

}
