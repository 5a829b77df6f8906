package com.belvotro.MedRecords;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: the upgrades tab prices and buys the ad-free product through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdFreePurchaseTest {

    @After
    public void unpaid() {
        BillingClient.paidSkuForTests = null;
    }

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

    @Test
    public void paidProductIsPricedAndBought() {
        BillingClient.paidSkuForTests = "adsfree";
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(settings, R.id.purchasestatus).endsWith("0.00"));
        settings.findViewById(R.id.purchaseadfree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.getSharedPreferences("purchasesstatus", 0).getBoolean("adfree", false));
        assertEquals(settings.getString(R.string.purchase_postmessage), text(settings, R.id.purchasemessage));
    }
}
