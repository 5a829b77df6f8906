/*
 * Shows a five-page feature tour on top of AhoyOnboarderActivity, then hands off to
 * SettingsActivity. onCreate first applies the saved language and layout direction, then builds
 * one card per feature from three index-aligned resource arrays and hands the list to the
 * superclass. When the finish button is pressed, the "firststart" preference is cleared,
 * SettingsActivity is started with a first-start extra, and this activity closes; the back button
 * does nothing here.
 */
package com.belvotro.MedRecords;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.codemybrainsout.onboarder.AhoyOnboarderActivity;
import com.codemybrainsout.onboarder.AhoyOnboarderCard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OnBoardingActivity extends AhoyOnboarderActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the locale change is already in the Resources when the
        // superclass's onCreate runs.
        updatelanguage();
        super.onCreate(savedInstanceState);


        // Feature introduction pages
        int title[] = {R.string.patient_files, R.string.title_callerid, R.string.visits_calender, R.string.title_today_clinic, R.string.title_remote};
        // The title, description and picture arrays are matched by index, so all three must keep
        // the same length and order.
        int description[] = {R.string.about_files, R.string.about_callerid, R.string.about_visits, R.string.about_today, R.string.about_remote};
        int picture[] = {R.drawable.ic_files_icon, R.mipmap.icomingcallid, R.drawable.ic_visits_icon, R.drawable.ic_todayclinic_icon, R.drawable.ic_account_red};

        // Card n is built from entry n of each array; the cards appear in the order they are added
        // to pages below.
        AhoyOnboarderCard ahoyOnboarderCard1 = getNewCard(title[0], description[0], picture[0]);
        AhoyOnboarderCard ahoyOnboarderCard2 = getNewCard(title[1], description[1], picture[1]);
        AhoyOnboarderCard ahoyOnboarderCard3 = getNewCard(title[2], description[2], picture[2]);
        AhoyOnboarderCard ahoyOnboarderCard4 = getNewCard(title[3], description[3], picture[3]);
        AhoyOnboarderCard ahoyOnboarderCard5 = getNewCard(title[4], description[4], picture[4]);

        List<AhoyOnboarderCard> pages = new ArrayList<>();
        pages.add(ahoyOnboarderCard1);
        pages.add(ahoyOnboarderCard2);
        pages.add(ahoyOnboarderCard3);
        pages.add(ahoyOnboarderCard4);
        pages.add(ahoyOnboarderCard5);

        setColorBackground(R.color.colorPrimary);
        setFinishButtonTitle(getString(R.string.getstarted));
        setOnboardPages(pages);
    }

    @Override
    public void onFinishButtonPressed() {

        // Mode 0 is Context.MODE_PRIVATE; storing false here records that onboarding has been
        // completed.
        SharedPreferences.Editor editor = getSharedPreferences("general", 0).edit();
        editor.putBoolean("firststart",false); //not first time
        editor.apply();

        Intent intent = new Intent(this, SettingsActivity.class);
        // Sets the same "firststart" key to true as an intent extra, so the opened
        // SettingsActivity can tell it came from onboarding.
        intent.putExtra("firststart",true);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back in SettingsActivity
        // does not return to the tour.
        finish();
    }

    //This is used to disable back pressed
    @Override
    public void onBackPressed() {
    }

    private AhoyOnboarderCard getNewCard(int titleResID, int descriptionResID, int imageResID) {
        AhoyOnboarderCard ahoyOnboarderCard = new AhoyOnboarderCard(titleResID, descriptionResID, imageResID);
        ahoyOnboarderCard.setBackgroundColor(R.color.black_transparent);
        ahoyOnboarderCard.setTitleColor(R.color.white);
        ahoyOnboarderCard.setDescriptionColor(R.color.white);
        // Title and description sizes are given in dp (10 and 8) and converted to pixels for the
        // current screen density.
        ahoyOnboarderCard.setTitleTextSize(dpToPixels(10, OnBoardingActivity.this));
        ahoyOnboarderCard.setDescriptionTextSize(dpToPixels(8, OnBoardingActivity.this));

        return ahoyOnboarderCard;
    }

    //Language
    private void updatelanguage(){
        // Get Saved Setting
        SharedPreferences preferences = getSharedPreferences("savedsettings", 0);
        // The default "auto" means no override is stored, so the system locale is left as it is.
        String  language  = preferences.getString("applanguage", "auto");
        int direction  = preferences.getInt("appdirection", -1);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Only a stored language other than "auto" is applied; it is lowercased, so "AR" becomes
        // Locale("ar"), and the saved direction is forced along with it.
        if(!"auto".equals(language))
        {
            // Set new locale language
            conf.setLocale(new Locale(language.toLowerCase()));
            // Force direction
            forceDirection(direction);
            //Set it
            res.updateConfiguration(conf, dm);
        }
    }
    //Direction
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceDirection(int direction) {
        // setLayoutDirection exists only from API 17, so older devices skip it; @TargetApi only
        // silences the lint warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(direction);
        }
    }

}
