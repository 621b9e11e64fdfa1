/*
 * Runs the single in-app premium product through Play billing. connect must be called first,
 * because it sets the client, context and listener that every other method uses. After a
 * successful setup it fetches the price and checks existing purchases. Each purchase found, or
 * delivered through the ActionDispatcher set as purchase listener, goes through handlePurchase,
 * which saves the token and then acknowledges it.
 */
package unnamed;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;

/**
 * The premium purchase over Play billing. A completed purchase is recorded as the
 * "purchaseToken" preference, which the premium checks read.
 */
public final class BillingController {
    public static final String PRODUCT_ID = "premium";

    public BillingClient client;
    public BillingClientStateListener purchaseListener;
    public ProductDetails productDetails;
    public BillingListener listener;
    public Context context;

    public final void connect(Context context, BillingListener listener) {
        this.context = context;
        this.listener = listener;
        // Purchase updates from the client go to an ActionDispatcher built with kind 0 and the
        // context. enablePendingPurchases lets a purchase arrive as PENDING, which handlePurchase
        // reports separately.
        client = BillingClient.newBuilder(context)
                .setListener(new ActionDispatcher(this, 0, context))
                .enablePendingPurchases()
                .build();
        purchaseListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Any response code other than OK is reported as a disconnect; nothing here
                // retries the connection.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    BillingController.this.listener.onDisconnected();
                    return;
                }
                BillingController.this.listener.onConnected();
                // The price query and the purchase check run only after a successful setup,
                // because both need a ready client.
                queryProduct();
                checkPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A later loss of the service is reported the same way as a failed setup, and no
                // reconnection is started here.
                BillingController.this.listener.onDisconnected();
            }
        };
        client.startConnection(purchaseListener);
    }

    public final void queryProduct() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        client.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(),
                (result, list) -> {
                    // An error or an empty product list reports nothing, so onPrice is then never
                    // called.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                        productDetails = list.get(0);
                        listener.onPrice(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }
                });
    }

    /** Purchases already made: each is handled; none at all is reported as not purchased. */
    public final void checkPurchases() {
        // If connect has not run or the client is not ready, it returns without any listener call.
        if (client == null || !client.isReady()) {
            return;
        }
        client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> {
                    // A failed query is silent: neither onNotPurchased nor any purchase callback
                    // fires.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                    // An empty list is reported once as not purchased. Otherwise each purchase
                    // reports its own outcome through handlePurchase.
                    if (purchases.isEmpty()) {
                        listener.onNotPurchased();
                    }
                    for (Purchase purchase : purchases) {
                        handlePurchase(context, purchase);
                    }
                });
    }

    /** A completed purchase is recorded, then acknowledged once; a pending one is reported. */
    public final void handlePurchase(Context context, Purchase purchase) {
        // Only PENDING is turned away here; every other state goes on to be recorded.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            listener.onPurchasePending();
            return;
        }
        // The token is saved before acknowledging, so the premium checks see the purchase even if
        // the acknowledgement later fails.
        new PreferencesHolder(context).saveString("purchaseToken", purchase.getPurchaseToken());
        // An already acknowledged purchase is reported as owned and is not acknowledged a second
        // time.
        if (purchase.isAcknowledged()) {
            listener.onAlreadyPurchased();
            return;
        }
        client.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                result -> {
                    // Only a successful acknowledgement reports onPurchase; a failed one reports
                    // nothing.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        listener.onPurchase();
                    }
                });
    }
}
