package com.belvotro.MedRecords;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upgrades tab prices and buys the ad-free product through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdFreePurchaseTest {

    private static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidPurchaseLeavesAdsOn() {
        Intent order = new Intent().putExtra("purchaseorder", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, order).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.box_upgrades).getVisibility());
        settings.findViewById(R.id.purchaseadfree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.getSharedPreferences("purchasesstatus", 0).getBoolean("adfree", false));
        assertEquals(settings.getString(R.string.purchase_title), text(settings, R.id.purchasemessage));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.purchaseadfree).getVisibility());
        assertFalse(settings.isFinishing());
    }

    /** A paid user made by the test alone: the purchase of "adsfree" handed to the screen's listener. */
    static void buyAdFree(SettingsActivity settings) {
        settings.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(new Purchase("adsfree")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boughtProductTurnsAdsOff() {
        Intent order = new Intent().putExtra("purchaseorder", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, order).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        buyAdFree(settings);
        assertTrue(settings.getSharedPreferences("purchasesstatus", 0).getBoolean("adfree", false));
        assertTrue(settings.isFinishing());
    }
}
