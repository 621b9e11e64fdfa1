/*
 * The callbacks BillingController makes as connection, price and purchase state change; they come
 * from Play billing's callbacks.
 */
package unnamed;

/**
 * What a BillingController reports. MainActivity and BillingFragment both listen.
 */
public interface BillingListener {
    void onConnected();

    void onDisconnected();

    void onAlreadyPurchased();

    void onNotPurchased();

    void onPurchase();

    void onPurchasePending();

    void onPrice(String price);

    void onBillingError(String message);
}
