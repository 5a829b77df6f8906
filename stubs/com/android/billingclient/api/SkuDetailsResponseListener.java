// Stand-in for Play Billing 1.x (com.android.billingclient.api): no registry here serves it.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
