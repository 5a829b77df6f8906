// Stand-in for Play Billing 1.x (com.android.billingclient.api): no registry here serves it.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int billingResponseCode);

    void onBillingServiceDisconnected();
}
