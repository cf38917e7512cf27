// Stand-in for Play Billing (com.android.billingclient.api.ConsumeResponseListener). See README.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
