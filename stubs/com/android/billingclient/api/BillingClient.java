// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient, which is not
// served. It sells nothing: no purchase is found and a purchase flow ends without one, unless a
// test has set one with setPurchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here; Play Billing uses it to enable pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** The price the stand-in quotes for every product. */
    static final String PRICE = "$2.99";

    private static final List<Purchase> purchases = new ArrayList<>();

    /** The only way to own something here: a test's own call (none clears them). */
    public static void setPurchases(Purchase... owned) {
        purchases.clear();
        Collections.addAll(purchases, owned);
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Ready at once and always OK; Play Billing binds to the Google Play service and may
        // report failure.
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> details = new ArrayList<>();
        // Every requested id gets details at the one fixed price, whereas Play Billing returns
        // only products set up for the app.
        for (QueryProductDetailsParams.Product p : params.products) {
            details.add(new ProductDetails(p.productId, PRICE));
        }
        post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> owned = new ArrayList<>(purchases);
        post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    /** The flow ends unpaid (billing unavailable) unless a test recorded a purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(purchases.isEmpty() ? BillingResponseCode.BILLING_UNAVAILABLE : BillingResponseCode.OK);
        List<Purchase> bought = purchases.isEmpty() ? null : new ArrayList<>(purchases);
        post(() -> listener.onPurchasesUpdated(result, bought));
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        for (Purchase p : purchases) {
            if (p.getPurchaseToken().equals(params.purchaseToken)) {
                p.acknowledged = true;
            }
        }
        post(() -> l.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }
}
