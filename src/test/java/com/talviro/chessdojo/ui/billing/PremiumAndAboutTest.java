/*
 * Starts MainActivity as on an ordinary phone and follows the drawer to the About and Premium
 * screens. Purchases come from the static BillingClient.setPurchases list. With no purchases,
 * buying shows the billing error dialog and leaves the app unchanged. With one purchase, its token
 * is stored, the drawer hides the billing item and switches the header, and the buy button is
 * disabled. noPurchases empties the static list after each test so a purchase cannot leak into the
 * next one.
 */
package com.talviro.chessdojo.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.widget.Button;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.talviro.chessdojo.MainActivity;
import com.talviro.chessdojo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import unnamed.PreferencesHolder;

@RunWith(RobolectricTestRunner.class)
public class PremiumAndAboutTest {
    @After
    public void noPurchases() {
        BillingClient.setPurchases();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPremium(MainActivity activity, boolean premium) {
        // Premium shows in three places that must agree: a stored token, the hidden billing item
        // and the header title.
        assertEquals(premium, new PreferencesHolder(activity).hasPurchaseToken());
        assertEquals(!premium, activity.navigationView.getMenu().findItem(R.id.nav_billing).isVisible());
        TextView header = activity.navigationView.getHeaderView(0).findViewById(R.id.nav_header_text);
        assertEquals(activity.getString(premium ? R.string.nav_header_title_premium : R.string.nav_header_title), header.getText().toString());
    }

    /** An ordinary phone: the Chessnut Evo service is not there. */
    private static MainActivity start() {
        ComponentName chessnut = new ComponentName(
                "com.chessnutech.chessnutevo.launcher", "com.chessnutech.chessnutevo.chessnutservice.ChessnutService");
        // These calls make the vendor board service and the clock action fail to bind, so
        // MainActivity starts as on an ordinary phone.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(chessnut);
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.chessnut.chessnutnext.clock.UsbClockService");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(chessnut, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work MainActivity posts while starting, before any drawer action.
        idle();
        return activity;
    }

    @Test
    public void aboutOpensFromTheDrawerWithItsPage() {
        MainActivity activity = start();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_about, 0);
        idle();
        assertEquals(R.id.nav_about, activity.navController.getCurrentDestination().getId());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("Version 1.1.6"));
    }

    @Test
    public void premiumShowsThePriceBuysOnlyWhatTheTestSets() throws Exception {
        MainActivity activity = start();
        // The billing item is fired through the drawer menu, as the user would reach it.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_billing, 0);
        idle();
        Button buy = activity.findViewById(R.id.billing_button);
        assertTrue(buy.isEnabled());
        // The button is enabled and shows the price resource filled with "$2.99".
        assertEquals(activity.getString(R.string.price, "$2.99"), buy.getText().toString());

        buy.performClick();
        idle();
        AlertDialog unpaid = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(unpaid.isShowing());
        // The dialog shows the billing error resource filled with "3", and no premium status was
        // granted.
        assertEquals(activity.getString(R.string.billing_error, "3"),
                ((TextView) unpaid.findViewById(android.R.id.message)).getText().toString());
        assertPremium(activity, false);

        // The error dialog is closed before a purchase is made available for the second click.
        unpaid.dismiss();
        // The purchase is built from JSON holding only a purchaseToken field, with an empty
        // signature.
        BillingClient.setPurchases(new Purchase("{\"purchaseToken\":\"t-1\"}", ""));
        buy.performClick();
        idle();
        assertPremium(activity, true);
        // Once bought, the button is disabled and the result text says the product was already
        // purchased.
        assertFalse(buy.isEnabled());
        assertEquals(activity.getString(R.string.already_purchased),
                ((TextView) activity.findViewById(R.id.billing_result)).getText().toString());
    }
}
