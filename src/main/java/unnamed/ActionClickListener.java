/*
 * The mode and target pair is fixed at construction, and each click runs the branch for that mode.
 * The generic constructor accepts any mode. The NewGameDialogFragment constructor always builds
 * mode 5 and keeps only the EditText. A mode other than 0, 1 or 5 matches no case, so the click
 * does nothing.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.talviro.chessdojo.ui.billing.BillingFragment;
import com.talviro.chessdojo.ui.home.NewGameDialogFragment;

import java.util.Collections;
import java.util.Random;

/**
 * Runs one of several click actions chosen by mode, and target must have the type that mode casts
 * to, or the click fails with a ClassCastException. Mode 0 starts a purchase, 1 cancels a dialog,
 * 5 fills a random number.
 */
public final class ActionClickListener
        implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick and never changes after construction.
     */
    public final int mode;
    public final Object target;

    @Override
    public final void onClick(View view) {
        int currentMode = mode;
        int trueValue = 1;
        Object subject = target;
        switch (currentMode) {
            case 0: {
                BillingFragment billingFragment = (BillingFragment) subject;
                BillingController billingController = billingFragment.billingManager;
                Activity baseActivity = billingFragment.getActivity();
                BillingClient billingClientWrapper = billingController.client;
                billingClientWrapper.getClass();
                // startConnection returns before the connection is set up, so this click goes on
                // with the client in its current state.
                if (!billingClientWrapper.isReady()) {
                    billingController.client.startConnection(billingController.purchaseListener);
                }
                ProductDetails productDetails = billingController.productDetails;
                // Without cached product details, no purchase flow is launched and the click is
                // only logged.
                if (productDetails == null) {
                    Log.d("fa", "productDetails is null");
                    return;
                }
                // The flow carries exactly one product, the cached productDetails, wrapped in a
                // singleton list.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build())).build();
                Log.d("fa", "launching billing flow");
                int responseCode = billingController.client.launchBillingFlow(baseActivity, flowParams).getResponseCode();
                return;
            }
            case 5: {
                ((EditText) subject).setText("" + new Random().nextInt(960));
                return;
            }
            case 1: {
                ((AlertDialog) ((DiscoveryDialog) subject).dialog).cancel();
                return;
            }
        }
    }

    public ActionClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * The fragment argument is not stored; this overload only fixes mode 5 with the given EditText
     * as target.
     */
    public ActionClickListener(NewGameDialogFragment fragment, EditText editText) {
        mode = 5;
        target = editText;
    }
}
