// Stand-in for Play Billing (com.android.billingclient.api.PendingPurchasesParams). See README.
package com.android.billingclient.api;

/**
 * Records whether pending one-time purchases are enabled; nothing in these stubs reads the flag.
 */
public final class PendingPurchasesParams {

    private final boolean oneTimeProductsEnabled;

    private PendingPurchasesParams(boolean oneTimeProductsEnabled) {
        this.oneTimeProductsEnabled = oneTimeProductsEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private boolean oneTimeProductsEnabled;

        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            oneTimeProductsEnabled = true;
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams(oneTimeProductsEnabled);
        }
    }
}
