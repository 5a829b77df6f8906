// Stand-in for Play Billing 1.x (com.android.billingclient.api): no registry here serves it.
package com.android.billingclient.api;

public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
