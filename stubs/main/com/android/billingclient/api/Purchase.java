// Stand-in for Play Billing (com.android.billingclient.api.Purchase): a purchase the stand-in account holds. See README.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    private final String productId;
    private final String productType;
    private final String purchaseToken;
    private boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /**
     * The stand-in account only holds paid purchases.
     */
    public int getPurchaseState() {
        // Play Billing can also return PENDING or UNSPECIFIED_STATE here.
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    String getProductType() {
        return productType;
    }

    /**
     * Package-private in this stub; Play Billing's Purchase.isAcknowledged is public.
     */
    boolean isAcknowledged() {
        return acknowledged;
    }

    void setAcknowledged() {
        acknowledged = true;
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
    }
}
