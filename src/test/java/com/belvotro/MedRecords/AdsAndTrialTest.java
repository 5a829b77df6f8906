package com.belvotro.MedRecords;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.belvotro.MedRecords.data.DBProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The banner unless ad-free, and the block dialog once the free trial is over. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndTrialTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void boundService() {
        ServiceBinding.install();
    }

    private MainActivity mainAfterDays(long activedays) {
        app.getSharedPreferences("purchasesstatus", 0).edit().putLong("activedays", activedays).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void pastTrialBannerAndBlockDialogLeadToPurchase() {
        // a grow rate of 2 makes the service ask for the blocker on the first bind
        app.getSharedPreferences("configs", 0).edit().putInt("grow_rate", 2).commit();
        boundService();
        MainActivity main = mainAfterDays(15);
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("purchaseorder", false));
    }

    @Test
    public void activeDaysCountOncePerDayAgainstTheFreeTrial() {
        DBProvider provider = new DBProvider(app);
        provider.createUser(1, "", "", "", 13, System.currentTimeMillis() - 86400000L, 0);
        Robolectric.buildActivity(MainMenu.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(MainMenu.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(14, app.getSharedPreferences("purchasesstatus", 0).getLong("activedays", 0));

        MainActivity main = mainAfterDays(14);
        main.showBlockDialog();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        mainAfterDays(15).showBlockDialog();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void blockDialogDismissWaitsForItsCountdown() {
        MainActivity main = mainAfterDays(15);
        main.showBlockDialog();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button later = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(later.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(main.getString(R.string.blockdialog_negbtn) + " (3)", later.getText().toString());
        assertFalse(later.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(main.getString(R.string.blockdialog_negbtn), later.getText().toString());
        later.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void paidUserKeepsAdFreeWhenMainMenuAndSettingsStart() {
        SettingsActivity bought = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AdFreePurchaseTest.buyAdFree(bought);
        Robolectric.buildActivity(MainMenu.class).setup();
        Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("purchasesstatus", 0).getBoolean("adfree", false));
        assertEquals(View.GONE, mainAfterDays(15).findViewById(R.id.adView).getVisibility());
    }
}
