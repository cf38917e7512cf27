// Stand-in for Play Billing (com.android.billingclient.api.BillingClient): no store. It connects, answers product details
// for the ids asked, and answers unpaid: no purchases exist and a purchase flow ends cancelled, unless a test's own call to
// grantPurchase gives the account one. Consume and acknowledge work and are recorded. Callbacks come on the main thread,
// after the caller returns. See README.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BillingClient {

    /** The price the stand-in store asks for every product, in micros of PRICE_CURRENCY. */
    static final long PRICE_MICROS = 990000;
    static final String PRICE_CURRENCY = "USD";

    /** The purchases the account holds (granted by a test, not yet consumed). */
    private static final List<Purchase> owned = new ArrayList<>();
    /** Purchases acknowledged and consumed through any client, in order. */
    private static final List<Purchase> acknowledged = new ArrayList<>();
    private static final List<Purchase> consumed = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test hook, for tests only: the account gets a paid in-app purchase of productId.
     */
    public static void grantPurchase(String productId) {
        grantPurchase(productId, ProductType.INAPP);
    }

    /**
     * Test hook, for tests only: the account gets a paid purchase of productId of the given
     * ProductType. Restores list it, and a purchase flow for it completes with it.
     */
    public static synchronized void grantPurchase(String productId, String productType) {
        owned.add(new Purchase(productId, productType, UUID.randomUUID().toString()));
    }

    /**
     * Test hook: the account holds nothing and no acknowledge or consume is recorded.
     */
    public static synchronized void clearPurchases() {
        owned.clear();
        acknowledged.clear();
        consumed.clear();
    }

    public static synchronized List<Purchase> getAcknowledgedPurchases() {
        return new ArrayList<>(acknowledged);
    }

    public static synchronized List<Purchase> getConsumedPurchases() {
        return new ArrayList<>(consumed);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The stand-in store sells subscriptions too.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Details for each product asked, priced PRICE_MICROS in PRICE_CURRENCY, formatted for the
     * device locale.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance(PRICE_CURRENCY));
        String formattedPrice = format.format(PRICE_MICROS / 1000000.0);
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId(), product.getProductType(), PRICE_MICROS, formattedPrice));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getProductType().equals(params.getProductType())) {
                    purchases.add(purchase);
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
    }

    /**
     * The flow shows nothing. It completes with the account's purchase of the product when a
     * test granted one that is not yet acknowledged, says the item is already owned when it is
     * acknowledged, and otherwise ends as cancelled by the user.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        final BillingResult result;
        final List<Purchase> purchases;
        Purchase purchase = findOwned(productId, null);
        if (purchase == null) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "The user cancelled the purchase flow.");
            purchases = null;
        } else if (purchase.isAcknowledged()) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "The item is already owned.");
            purchases = null;
        } else {
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(purchase);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result;
        synchronized (BillingClient.class) {
            Purchase purchase = findOwned(null, params.getPurchaseToken());
            if (purchase == null) {
                result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has this token.");
            } else {
                purchase.setAcknowledged();
                acknowledged.add(purchase);
                result = new BillingResult(BillingResponseCode.OK, "");
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result;
        synchronized (BillingClient.class) {
            Purchase purchase = findOwned(null, params.getPurchaseToken());
            if (purchase == null) {
                result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has this token.");
            } else {
                owned.remove(purchase);
                consumed.add(purchase);
                result = new BillingResult(BillingResponseCode.OK, "");
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }

    /**
     * The owned purchase of productId, or with purchaseToken (whichever is given).
     */
    private static synchronized Purchase findOwned(String productId, String purchaseToken) {
        for (Purchase purchase : owned) {
            if (productId != null ? purchase.getProducts().contains(productId) : purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams pendingPurchasesParams) {
            this.pendingPurchasesParams = pendingPurchasesParams;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
}
