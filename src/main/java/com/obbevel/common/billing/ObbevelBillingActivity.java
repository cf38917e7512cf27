/*
 * Wraps the Play Billing client for an activity. onCreate connects the client. A successful setup
 * loads product details into productsWithDetails and queries owned one-time and subscription
 * purchases. The purchaseX methods launch the billing flow for one id, and the result arrives in
 * purchasesUpdatedListener. Owned purchases pass through restorePurchases, which may first put ads
 * back. Both paths end in processPurchases. It credits hints and skips and consumes them, while
 * for the other products it acknowledges first and only grants in the acknowledgement callback.
 * Grants go into saves and the shared static NO_AD_NO_LINKS flag. Subclasses refresh their UI by
 * overriding updateHintsButton and updateSkipsButton.
 */
package com.obbevel.common.billing;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obbevel.common.ObbevelBaseActivity;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;
import com.obbevel.common.ui.AutoResizeTextViewNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class ObbevelBillingActivity extends ObbevelBaseActivity {
    public final String BILLING_TAG = ObbevelBillingActivity.class.getName();
    public static final String NO_ADS_PRODUCT_ID = "no_ads";
    public static final String HINTS_AND_NO_ADS_PRODUCT_ID = "20hints_noads";
    public static final String HINTS10_PRODUCT_ID = "10hints";
    public static final String HINTS25_PRODUCT_ID = "25hints";
    public static final String SKIPS5_PRODUCT_ID = "skip5";
    public static final String SKIPS10_PRODUCT_ID = "skip10";
    public static final String SUBSA = "subscription";
    public static final String SUBSB = "subscription_month";
    public static final String UNLIMMODE_PRODUCT_ID = "unlim";
    public static final String LIMITED_OFFER_PRODUCT_ID = "limited_offer";

    /**
     * These two lists are the only ids whose details are requested. Because purchase() needs
     * stored details, an id missing here can never be bought.
     */
    public static ArrayList<QueryProductDetailsParams.Product> skuListInApp = new ArrayList<QueryProductDetailsParams.Product>();
    public static ArrayList<QueryProductDetailsParams.Product> skuListSubs = new ArrayList<QueryProductDetailsParams.Product>();
    private BillingClient billingClient;
    /**
     * Filled asynchronously by productDetailsResponseListener. It stays empty until setup succeeds
     * and the details query answers, so price and purchase calls made earlier fall back or do
     * nothing.
     */
    public Map<String, ProductDetails> productsWithDetails = new HashMap<>();
    /**
     * Created on the thread that constructs the activity. Posting to it moves UI and ad work off
     * the billing callbacks.
     */
    private Handler handler = new Handler();
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private PurchasesResponseListener purchasesResponseListener;
    private ProductDetailsResponseListener productDetailsResponseListener;
    private int sale = 0;
    /**
     * True once updateNoAds(true) has run in this activity. restorePurchases checks it so that a
     * later purchases response cannot put ads back after a grant made during this session.
     */
    public boolean noAdsPurchased=false;

    /** ID's for inapp products**/
    static {

        skuListInApp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(NO_ADS_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build());
        skuListInApp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(HINTS_AND_NO_ADS_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build());
        skuListInApp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(HINTS10_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build());
        skuListInApp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(HINTS25_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build());
        skuListInApp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(SKIPS5_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build());
        skuListInApp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(SKIPS10_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build());
        skuListInApp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(UNLIMMODE_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build());
        skuListInApp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(LIMITED_OFFER_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build());

        /** ID's for subscriptions **/
        skuListSubs.add(QueryProductDetailsParams.Product.newBuilder().setProductId(SUBSA)
                .setProductType(BillingClient.ProductType.SUBS).build());
        skuListSubs.add(QueryProductDetailsParams.Product.newBuilder().setProductId(SUBSB)
                .setProductType(BillingClient.ProductType.SUBS).build());

    }

    protected AdHandler adHandler;

    public ObbevelBillingActivity() {

        // On a non-OK code the map is left untouched. On OK, each returned product is stored by
        // id, replacing any earlier entry, and one-time products also log their price.
        productDetailsResponseListener = (billingResult, list) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                printLog(BILLING_TAG, "Unsuccessful query for type: " + billingResult.getDebugMessage() + ". Error code: " + responseCode);
            } else if (list.size() > 0) {
                // If we successfully got product's details and number is > 0 then store them.
                for (ProductDetails pd : list) {
                    printLog(BILLING_TAG, "Sku: Id:" + pd.getProductId() + ", Type:" + pd.getProductType());
                    if ( pd.getProductType().equals(BillingClient.ProductType.INAPP)) {
                        printLog(BILLING_TAG, "InApp Price: PriceMicros: " + pd.getOneTimePurchaseOfferDetails().getPriceAmountMicros() + ", Price String: " + pd.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }
                    productsWithDetails.put(pd.getProductId(), pd);
                }

            }
        };

        purchasesResponseListener = (billingResult, list) -> {
            restorePurchases(list);
        };

        // Receives the outcome of flows started by purchase(). Cancelled or failed flows, or a
        // null list, only log.
        purchasesUpdatedListener = (billingResult, list) ->
        {
            printLog(BILLING_TAG, "On Purchase updated");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null)
            {
                printLog(BILLING_TAG, "On Purchase updated OK");
                processPurchases(list, false);
            }
        };

    }

    /**
     * The callback runs only when acknowledgement returns OK. If it fails, nothing is granted in
     * this pass.
     */
    private void acknowledgeNonConsumablePurchases(Purchase purchase, final Runnable callback) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener= billingResult -> {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                printLog(BILLING_TAG, "onAcknowledgePurchaseResponse OK");
                if(callback != null){
                    callback.run();
                }
            }else{
                printLog(BILLING_TAG, "onAcknowledgePurchaseResponse: " + billingResult.getDebugMessage());
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * A null client, which happens after a disconnect, counts as unsupported.
     */
    private boolean areSubscriptionsSupported() {
        if (billingClient == null) {
            return false;
        }
        BillingResult responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK ? false : true;
    }

    /**
     * Any type other than INAPP gets the subscription list.
     */
    static List<QueryProductDetailsParams.Product> getProductList(String type) {
        return type.equals(BillingClient.ProductType.INAPP) ? skuListInApp : skuListSubs;
    }

    /**
     * Consuming lets the same pack be bought again. The reward has already been credited by the
     * caller whatever the consume result.
     */
    private void handleConsumablePurchases(Purchase purchase) {
        ConsumeResponseListener consumeResponseListener = (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                printLog(BILLING_TAG, "onConsumeResponse, Purchase Token: " + purchaseToken);
            } else {
                printLog(BILLING_TAG, "onConsumeResponse: " + billingResult.getDebugMessage());
            }
        };
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.consumeAsync(consumeParams, consumeResponseListener);

    }



    /**
     * Product details and owned purchases are only requested once setup reports OK. After a
     * disconnect the client is dropped, so every guarded method becomes a no-op until initialize()
     * runs again.
     */
    private BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            final int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            printLog(BILLING_TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                loadPurchasesInfo();
                queryPurchases();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            printLog(BILLING_TAG, "onBillingServiceDisconnected");
            billingClient = null;
        }
    };


    public static void printLog(@NonNull String billingTag, @NonNull String string) {
        Log.d(billingTag,string);

    }

    /**
     * Only the first product id of each purchase selects the case, and ids not listed are ignored.
     * Pending or otherwise incomplete purchases are skipped until a later update reports them as
     * PURCHASED.
     */
    private void processPurchases(List<Purchase>purchases, boolean isRestore) {
        printLog(BILLING_TAG, "Process purchases " + purchases.size());
        for (Purchase purchase : purchases) {
            printLog(BILLING_TAG, "Process purchase: " + purchase.getProducts().get(0));

            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                printLog(BILLING_TAG, "Purchase not completed, state: " + purchase.getPurchaseState());
                continue;
            }

            switch (purchase.getProducts().get(0))
            {
                case SUBSA:
                    acknowledgeNonConsumablePurchases(purchase,() -> subsSuccessful(isRestore));
                    break;
                case SUBSB:
                    acknowledgeNonConsumablePurchases(purchase,() -> subsSuccessful(isRestore));

                    break;
                case SKIPS10_PRODUCT_ID:
                    saves.setNumberOfSkips(saves.getNumberOfSkips()+10);
                    updateSkipsButton();
                    EventTracker.getInstance().trackEvent("Skip_" + Locale.getDefault().getLanguage(), "BuyPack1", "" + saves.getSavedTOTALGames(), 1);
                    handleConsumablePurchases(purchase);
                    break;
                case SKIPS5_PRODUCT_ID:
                    saves.setNumberOfSkips(saves.getNumberOfSkips()+5);
                    updateSkipsButton();
                    handleConsumablePurchases(purchase);
                    EventTracker.getInstance().trackEvent("Skip_" + Locale.getDefault().getLanguage(), "BuyPack1", "" + saves.getSavedTOTALGames(), 1);
                    break;
                case HINTS10_PRODUCT_ID:
                    // With sale equal to 1, a 10-pack adds 20 hints, 10 plus a bonus of 10.
                    // Otherwise it adds exactly 10.
                    if(sale==1) {
                        saves.setNumberOfHints(saves.getNumberOfHints() + 10 + 10);
                    }else{
                        saves.setNumberOfHints(saves.getNumberOfHints() + 10);
                    }
                    updateHintsButton();
                    handleConsumablePurchases(purchase);
                    EventTracker.getInstance().trackEvent("Hint_" + Locale.getDefault().getLanguage(), "BuyPack1", "" + saves.getSavedTOTALGames(), 1);

                    break;
                case HINTS25_PRODUCT_ID:
                    if(sale==1) {
                        saves.setNumberOfHints(saves.getNumberOfHints() + 25 + 10);
                    }else{
                        saves.setNumberOfHints(saves.getNumberOfHints() + 25);
                    }
                    updateHintsButton();
                    handleConsumablePurchases(purchase);
                    EventTracker.getInstance().trackEvent("Hint_" + Locale.getDefault().getLanguage(), "BuyPack3", "" + saves.getSavedTOTALGames(), 1);
                    break;
                case LIMITED_OFFER_PRODUCT_ID:

                    // The 15 bonus hints are added only on a fresh purchase, while the ad removal
                    // is reapplied on every restore.
                    acknowledgeNonConsumablePurchases(purchase,() -> {
                        updateNoAds(true);
                        if (!isRestore) {
                            saves.setNumberOfHints(saves.getNumberOfHints() + 15);
                            updateHintsButton();
                            EventTracker.getInstance().trackEvent("Hint_" + Locale.getDefault().getLanguage(), "SpecialOffer", "" + saves.getSavedTOTALGames(), 1);
                        }
                    });

                    break;
                case HINTS_AND_NO_ADS_PRODUCT_ID:

                    acknowledgeNonConsumablePurchases(purchase,() -> {
                        updateNoAds(true);
                        if (!isRestore) {
                            if (sale == 1) {
                                saves.setNumberOfHints(saves.getNumberOfHints() + 20 + 10);

                            }else{
                                saves.setNumberOfHints(saves.getNumberOfHints() + 20);
                            }
                            // The hint button refresh is posted because this callback comes from
                            // the acknowledgement listener rather than the UI flow.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateHintsButton();
                                }
                            });

                            EventTracker.getInstance().trackEvent("Hint_" + Locale.getDefault().getLanguage(), "BuyPack2", "" + saves.getSavedTOTALGames(), 1);
                        }
                    });

                    break;
                case UNLIMMODE_PRODUCT_ID:
                    acknowledgeNonConsumablePurchases(purchase,() -> {
                        saves.setBooleanParam("subscription_issued", true);
                        updateNoAds(true);
                        if (!isRestore) {
                        EventTracker.getInstance().trackEvent("UnlimMode", "Buy", "" + saves.getSavedTOTALGames(), 1);
                    }
                    });

                    break;
                case NO_ADS_PRODUCT_ID:
                    acknowledgeNonConsumablePurchases(purchase,() -> {
                        updateNoAds(true);
                        if (!isRestore) {
                            EventTracker.getInstance().trackEvent("NoAds_" + Locale.getDefault().getLanguage(), "Buy", "" + saves.getSavedTOTALGames(), 1);
                        }
                    });

                    break;
            }

        }

    }

    /**
     * Both subscription ids end here. The analytics label depends on the stored SubscriptionType
     * value: 1 reports A, and anything else, including the default 0, reports B.
     */
    private void subsSuccessful(boolean isRestore) {
         saves.setBooleanParam("subscription_issued", true);
             updateNoAds(true);

          if (!isRestore) {
              int subtype = saves.getIntParam("SubscriptionType",0);
              if (subtype == 1) {
                  EventTracker.getInstance().trackEvent("SubscriptionA", "BuyPackA", "" +saves.getSavedTOTALGames(), 1);

              } else {
                  EventTracker.getInstance().trackEvent("SubscriptionB", "BuyPackB", "" + saves.getSavedTOTALGames(), 1);

              }
          }



    }

    /**
     * Does nothing if the client is gone or the product's details have not arrived yet.
     * Subscriptions must send an offer token, and the first listed offer is taken.
     */
    private void purchase(String productId) {
        printLog(BILLING_TAG, " Purchase id. BillingClient:" + billingClient);
        if (billingClient == null) {
            return;
        }
        if (productsWithDetails.containsKey(productId) && productsWithDetails.get(productId) != null) {

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            ProductDetails productDetails = productsWithDetails.get(productId);

            if(productDetails.getProductType().equals(BillingClient.ProductType.SUBS)){

                String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                productDetailsParamsList.add( BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
                        .setOfferToken(offerToken).build() );

            }else{

                productDetailsParamsList.add( BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build() );
            }


            // Launch the billing flow
            BillingFlowParams billingFlowParams =  BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

            billingClient.launchBillingFlow(this, billingFlowParams);


            }

    }

    /**
     * Each query answers separately through purchasesResponseListener, so restorePurchases can run
     * twice, once per product type, and each list is judged on its own.
     */
    private void queryPurchases() {
        if (billingClient == null) {
            return;
        }

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),purchasesResponseListener);

        if (areSubscriptionsSupported()) billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),purchasesResponseListener);
   }

    private void restorePurchases(List<Purchase> purchases)
    {
        Log.v(BILLING_TAG, "Restore purchases " + purchases.size());
        if (purchases.size() == 0) {
               // An empty answer reinstates ads only when they are currently marked removed and no
               // grant happened earlier in this session.
               if((ObbevelCBAndTrackActivity.NO_AD_NO_LINKS ||saves.isAdRemoved()) &&!noAdsPurchased) updateNoAds(false);
            printLog(BILLING_TAG, "purchase list size: " + purchases.size());

            return;
        }
        boolean subscription = false;
        boolean noads = false;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // Subscriptions and the unlimited mode both count as a subscription and also remove
            // ads. The two no-ads products remove ads only.
            if (purchase.getProducts().get(0).equals(SUBSA) || purchase.getProducts().get(0).equals(SUBSB) || purchase.getProducts().get(0).equals(UNLIMMODE_PRODUCT_ID)) {
                subscription = true;
                noads = true;
            }
            if (purchase.getProducts().get(0).equals(NO_ADS_PRODUCT_ID) || purchase.getProducts().get(0).equals(HINTS_AND_NO_ADS_PRODUCT_ID)) {
                noads = true;

            }

        }
        // Without a subscription in this list, the subscription flag is cleared. Ads come back
        // only if no no-ads product was found either. processPurchases then re-grants whatever
        // remains owned.
        if (!subscription) {
            if ((ObbevelCBAndTrackActivity.NO_AD_NO_LINKS || saves.isAdRemoved())&&!noAdsPurchased) {
                saves.setBooleanParam("subscription_issued", false);
                if (!noads) {
                    updateNoAds(false);
                }
            }


        }


        processPurchases(purchases, true);

    }

    /**
     * Returns the store's formatted price with spaces stripped, for example "4,99 €" becomes
     * "4,99€". For subscriptions the price comes from the first pricing phase of the first offer.
     * Until details load, the caller's default is returned.
     */
    public String getActualItemPrice(String itemName, String defaultValue)
    {
        if (productsWithDetails.get(itemName) != null )
        {
            if (productsWithDetails.get(itemName).getProductType().equals(BillingClient.ProductType.INAPP))
            {
                defaultValue = productsWithDetails.get(itemName).getOneTimePurchaseOfferDetails().getFormattedPrice().replace(" ", "");
            }
            else
            {
                defaultValue = productsWithDetails.get(itemName).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice().replace(" ", "");
            }
        }
        return defaultValue;
    }

    /**
     * Replaces any existing client and registers purchasesUpdatedListener for flow results.
     * Pending one-time purchases are allowed, and processPurchases skips them until they complete.
     */
    public void initialize()
    {
        printLog(BILLING_TAG, "Creating Billing client.");
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        if (!billingClient.isReady())
        {
            printLog(BILLING_TAG, "BillingClient: Start connection...");
            billingClient.startConnection(billingClientStateListener);
        }
       }

    /**
     * Requires details for productId to be loaded and to carry a one-time offer. The result is
     * true when that price is 0 micros.
     */
    public boolean isPlayPassPlayer(String productId) {
        ProductDetails pd = productsWithDetails.get(productId);
        return pd.getOneTimePurchaseOfferDetails().getPriceAmountMicros() == 0;
    }

    /**
     * Fires two independent asynchronous queries, one for one-time products and one for
     * subscriptions, both answered by productDetailsResponseListener.
     */
    public void loadPurchasesInfo()
    {
        if (billingClient == null) {
            return;
        }
        queryProductDetails(QueryProductDetailsParams.newBuilder().setProductList(getProductList(BillingClient.ProductType.INAPP)).build());
        queryProductDetails(QueryProductDetailsParams.newBuilder().setProductList(getProductList(BillingClient.ProductType.SUBS)).build());

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	 initialize();
    }

	 @Override
    protected void onDestroy() {
        super.onDestroy();
        printLog(BILLING_TAG, "ON_DESTROY");
        if (billingClient != null && billingClient.isReady()) {
        	// The connection is closed only while it is ready. After a disconnect the field is
        	// already null.
        	printLog(BILLING_TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    public void purchase10Hints()
    {
        purchase(HINTS10_PRODUCT_ID);
    }

    public void purchase10Skips()
    {
        purchase(SKIPS10_PRODUCT_ID);
    }

    public void purchase20HintsAndNoAds()
    {
        purchase(HINTS_AND_NO_ADS_PRODUCT_ID);
    }

    public void purchase25Hints()
    {
        purchase(HINTS25_PRODUCT_ID);
    }

    public void purchase5Skips()
    {
        purchase(SKIPS5_PRODUCT_ID);
    }

    public void purchaseLimitedOffer() {
        purchase(LIMITED_OFFER_PRODUCT_ID);
    }

    public void purchaseNoAds()
    {
        purchase(NO_ADS_PRODUCT_ID);
    }

    public void purchaseSubscriptionA()
    {
        purchase(SUBSA);
    }

    public void purchaseSubscriptionB()
    {
        purchase(SUBSB);
    }

    public void purchaseUnlimMode()
    {
        purchase(UNLIMMODE_PRODUCT_ID);
    }

    public void queryProductDetails(QueryProductDetailsParams params) {
        if (billingClient == null) {
            return;
        }

        billingClient.queryProductDetailsAsync(params,productDetailsResponseListener);
    }

    /**
     * Works like getActualItemPrice, but the fallback is the text already on the view, so an
     * unloaded price leaves the label unchanged.
     */
    public void setActualItemPrice(AutoResizeTextViewNew item, String itemName)
    {
        String defaultValue;
        if (productsWithDetails.get(itemName) != null )
        {
            if (productsWithDetails.get(itemName).getProductType().equals(BillingClient.ProductType.INAPP))
            {
                defaultValue = productsWithDetails.get(itemName).getOneTimePurchaseOfferDetails().getFormattedPrice().replace(" ", "");
            }
            else
            {
                defaultValue = productsWithDetails.get(itemName).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice().replace(" ", "");
            }
        }
        else
        {
            defaultValue = (String)item.getText();
        }
        item.setText(defaultValue);
    }

    /**
     * No-op hook that subclasses override to refresh the hint count display after hints are
     * credited.
     */
    public void updateHintsButton() {
    }

    /**
     * Writes the same state to three places: the shared static flag, the persisted save and the
     * session flag. The ad reload is then posted so it runs on the handler's thread after the
     * billing callback returns.
     */
    public void updateNoAds(boolean removed) {
        ObbevelCBAndTrackActivity.NO_AD_NO_LINKS = removed;
        saves.setAdRemoved(removed);
        noAdsPurchased = removed;
        Log.v(BILLING_TAG, "Update no ads "+ removed);
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (adHandler != null) adHandler.reloadAd();
            }

        });


    }

    /**
     * No-op hook that subclasses override to refresh the skip count after skips are credited.
     */
    public void updateSkipsButton() {
    }
}
