/*
 * Wraps a Play Billing client for one activity. The constructor starts the connection, and after a
 * successful setup the listener hears onBillingClientSetupFinished and then the current purchases.
 * Purchases also reach the listener from the client's own onPurchasesUpdated callback, and from
 * queryPurchases, which merges one-time items and subscriptions. mBillingClientResponseCode keeps
 * the last setup or disconnect state for callers to check. Queries, the purchase flow and
 * acknowledgement all go through the same client, which destroy ends and drops once it is ready.
 */
package com.sellarel.pddru.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to Google Play Billing, reports the setup and the purchases to its listener, and
 * acknowledges purchased items that are not acknowledged yet.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * The owner's callbacks; this class calls onBillingClientSetupFinished and onPurchasesUpdated.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, BillingResult result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;
    /**
     * Holds the latest setup result code, or SERVICE_DISCONNECTED after a disconnect; callers read
     * it through getBillingClientResponseCode.
     */
    private int mBillingClientResponseCode = -1;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // setListener(this) routes every purchase update from the client to onPurchasesUpdated
        // below.
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                mBillingClientResponseCode = billingResult.getResponseCode();
                // Only an OK setup tells the listener and loads the purchases; any other code is
                // just stored.
                if (mBillingClientResponseCode == BillingClient.BillingResponseCode.OK) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The disconnect is only recorded, so callers checking the response code see the
                // client as unavailable.
                mBillingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Failed or cancelled results, and OK results without a list, are dropped without telling
        // the listener.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        }
    }

    /**
     * itemType chooses one-time items or subscriptions; the details arrive later on the given
     * listener, and a chosen SkuDetails can then be passed to initiatePurchaseFlow.
     */
    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        // The purchase screen opens over mActivity; its outcome comes back through
        // onPurchasesUpdated, not here.
        mBillingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    /**
     * Reports the one-time purchases and the subscriptions together.
     */
    public void queryPurchases() {
        // A type whose query fails adds nothing, so the listener still gets the other type's
        // purchases, or an empty list when both fail.
        List<Purchase> purchases = new ArrayList<>();
        for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            Purchase.PurchasesResult result = mBillingClient.queryPurchases(type);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null) {
                purchases.addAll(result.getPurchasesList());
            }
        }
        mBillingUpdatesListener.onPurchasesUpdated(purchases);
    }

    public void acknowledgePurchase(Purchase purchase) {
        // Only completed purchases are acknowledged; pending ones and those already acknowledged
        // are skipped, so repeated calls send nothing more.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        // The acknowledgement's result is not looked at.
        mBillingClient.acknowledgePurchase(params, billingResult -> { });
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public void destroy() {
        // When the client is not ready, nothing changes; after an ended connection mBillingClient
        // is null, so the manager must not be used again.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
