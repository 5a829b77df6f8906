/*
 * Shows the image gallery of one visit. onCreate applies the saved language and layout direction
 * before inflating the layout. Each onResume reads the patient and visit ids from the intent and
 * loads that visit's image list through DBProvider. It then places a new ImageGalleryFragment in
 * the gallery container, starting at the position given by the start extra.
 */
package com.belvotro.MedRecords;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.belvotro.MedRecords.data.DBProvider;
import com.belvotro.MedRecords.pages.ImageGalleryFragment;

import java.util.Locale;

public class ImageGallery extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//set user selected language
        updatelanguage();
        setContentView(R.layout.activity_image_gallery);

    }

    @Override
    protected void onResume() {
        super.onResume();
        DBProvider dbProvider = new DBProvider(this);
        // Missing extras default to 0, both for these ids and for the start position below.
        long patientID = getIntent().getLongExtra("patientID", 0);
        long visitID = getIntent().getLongExtra("visitID", 0);
        ImageGalleryFragment df =
                ImageGalleryFragment.newInstance(patientID, visitID, 0
                        ,dbProvider.getVisitImagesList(0, visitID, patientID)
                        , getIntent().getIntExtra("start",0));
        FragmentManager fm= getSupportFragmentManager();
        FragmentTransaction ft= fm.beginTransaction();
        // replace rather than add, so each resume swaps in a fresh fragment with a freshly read
        // image list instead of stacking copies under the GALLERY tag.
        ft.replace(R.id.galleryfragment, df, "GALLERY");
        ft.commit();
    }

    private void updatelanguage(){
        SharedPreferences sharedSettingsSharedPreferences = getSharedPreferences("savedsettings", MODE_PRIVATE);
        String applanguage = sharedSettingsSharedPreferences.getString("applanguage", "auto");
        int appDirection = sharedSettingsSharedPreferences.getInt("appdirection", SettingsActivity.LANG_DIRECTION_Auto);
        Resources res = getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // With the stored value "auto", which is also the default, the device configuration is
        // left untouched and the stored direction is not applied. A value such as "EN" becomes the
        // locale "en".
        if(!"auto".equals(applanguage)){
            conf.setLocale(new Locale(applanguage.toLowerCase())); // API 17+ only.
            forceDirection(appDirection);

            res.updateConfiguration(conf, dm);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceDirection(int dir){
        // View.setLayoutDirection requires API level 17, thus here API level 17+.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API levels below 17 the direction is not applied, with no error.
            getWindow().getDecorView().setLayoutDirection(dir);
        }
    }
}
