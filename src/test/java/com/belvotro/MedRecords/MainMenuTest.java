/*
 * Starts MainMenu, the launcher screen, draining the main looper after each build, and checks the
 * first-run path from language choice through onboarding and settings to the dashboard. It also
 * checks that active dates are counted once per day in both the user row and the purchasesstatus
 * preferences, which window each dashboard button opens, the minimum-version gate, and a stored
 * "auto" language. ServiceBinding.install runs before every test; prefs opens a named preferences
 * file and started describes the next started activity as class name plus window extra.
 */
package com.belvotro.MedRecords;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belvotro.MedRecords.data.DBProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First run, the daily use count and the main menu, started from the launcher MainMenu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Robolectric gives each test a fresh application and JUnit a fresh test instance, so this
     * field always holds the current test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindService() {
        ServiceBinding.install();
    }

    private MainMenu startMenu() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, new Intent(app, MainMenu.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    private static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // For a class in the app package getShortClassName returns ".MainActivity"; dropping the
        // dot and adding the window extra, which defaults to 0, gives e.g. "MainActivity 2". It
        // returns null when nothing was started, so an assertion fails with a message rather than
        // an exception.
        return next == null ? null : next.getComponent().getShortClassName().substring(1) + " " + next.getIntExtra("window", 0);
    }

    @Test
    public void firstRunLanguageOnboardingSettingsThenDashboard() {
        MainMenu menu = startMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.language_layout).getVisibility());
        menu.findViewById(R.id.btn_lang_fr).performClick();
        assertEquals("fr", prefs("savedsettings").getString("applanguage", null));
        // French is stored with left-to-right layout direction.
        assertEquals(View.LAYOUT_DIRECTION_LTR, prefs("savedsettings").getInt("appdirection", -1));
        // The menu finishes itself once it has started onboarding.
        assertTrue(menu.isFinishing());
        Intent onboarding = shadowOf(menu).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), onboarding.getComponent().getClassName());

        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, onboarding).setup().get();
        ViewPager pager = onBoarding.findViewById(R.id.vp_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Moving to index 4, the last of the five pages, before pressing skip.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        onBoarding.findViewById(R.id.btn_skip).performClick();
        assertFalse(prefs("general").getBoolean("firststart", true));
        Intent settings = shadowOf(onBoarding).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("firststart", false));

        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        settingsActivity.findViewById(R.id.settings_ok).performClick();
        // Confirming first-run settings starts MainMenu with window 0.
        assertEquals("MainMenu 0", started(settingsActivity));
        MainMenu dashboard = startMenu();
        assertEquals(View.GONE, dashboard.findViewById(R.id.language_layout).getVisibility());
        assertTrue(dashboard.findViewById(R.id.mainmenu_files).isEnabled());
    }

    private long activeDates() {
        Cursor c = new DBProvider(app).getUserData(1);
        return c.getLong(c.getColumnIndex("useractivedates"));
    }

    @Test
    public void firstOpenOfADayCountsOnce() {
        // Marking the first start as done skips the language screen, so these starts reach the
        // day-counting code.
        prefs("general").edit().putBoolean("firststart", false).commit();
        startMenu();
        assertEquals(1, activeDates());
        assertEquals(1, prefs("purchasesstatus").getLong("activedays", 0));
        // A second start on the same day leaves the count at 1.
        startMenu();
        assertEquals(1, activeDates());

        // The next day: the stored dates lie one day back.
        long dayBack = 24L * 60 * 60 * 1000;
        // The user row is set to one active date with its last date a day earlier.
        new DBProvider(app).setUserData(1, null, null, null, 1, System.currentTimeMillis() - dayBack, 0);
        // The preference's lastdate is moved back by the same day, so both stores agree that the
        // last open was yesterday and the next start counts a new day, giving 2.
        prefs("general").edit().putLong("lastdate", prefs("general").getLong("lastdate", 0) - dayBack).commit();
        startMenu();
        assertEquals(2, activeDates());
        assertEquals(2, prefs("purchasesstatus").getLong("activedays", 0));
    }

    @Test
    public void dashboardButtonsSwitchAndStatus() {
        prefs("general").edit().putBoolean("firststart", false).commit();
        MainMenu menu = startMenu();
        menu.findViewById(R.id.mainmenu_files).performClick();
        assertEquals("MainActivity 2", started(menu));
        menu.findViewById(R.id.mainmenu_visits).performClick();
        assertEquals("MainActivity 4", started(menu));
        menu.findViewById(R.id.mainmenu_todayclinic).performClick();
        assertEquals("MainActivity 1", started(menu));
        menu.findViewById(R.id.mainmenu_remotesettings).performClick();
        assertEquals("OnlineDatabase 0", started(menu));
        menu.findViewById(R.id.mainmenu_settings).performClick();
        assertEquals("SettingsActivity 0", started(menu));
        assertEquals(app.getString(R.string.warn_notconnected_loggedin),
                ((TextView) menu.findViewById(R.id.mainmenu_constatus)).getText().toString());

        menu.findViewById(R.id.mainmenu_switchdatabase).performClick();
        // Switching database while not logged in only shows the hint and disables the files
        // button.
        assertEquals(app.getString(R.string.hint_logintoservice), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.findViewById(R.id.mainmenu_files).isEnabled());
    }

    @Test
    public void versionGateStopsUnsupportedBuildUnlessExcluded() {
        prefs("configs").edit().putInt("min_version", 6).commit();
        // Only create() runs, so the gate must act during onCreate, both toasting and finishing.
        MainMenu blocked = Robolectric.buildActivity(MainMenu.class).create().get();
        assertEquals("This version is no longer supported. Please update to the latest version",
                ShadowToast.getTextOfLatestToast());
        assertTrue(blocked.isFinishing());

        // Setting this colon-separated list lets the next start pass the gate even though
        // min_version is still 6.
        prefs("configs").edit().putString("excluded_versions", "3:5:").commit();
        assertFalse(startMenu().isFinishing());
    }

    @Test
    public void savedAutoLanguageReadFromStorageKeepsSystemLocale() throws IOException {
        // "auto" as a previous run left it in the preferences file, read back from storage.
        File dir = new File(app.getDataDir(), "shared_prefs");
        // Writing the XML file directly makes the value come through the preferences file loaded
        // from storage, not through an editor in memory.
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "savedsettings.xml"))) {
            w.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                    + "<map><string name=\"applanguage\">auto</string></map>\n");
        }
        MainMenu menu = startMenu();
        // "auto" leaves the configuration on the environment's default locale, here English, and
        // the activity keeps running.
        assertEquals("en", menu.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertFalse(menu.isFinishing());
    }
}
