/*
 * Applies one billing outcome to the premium screen when run: it sets the view model's result text
 * and, for every kind but 1, disables the purchase button.
 */
package unnamed;

import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.billing.BillingFragment;

/**
 * A billing state shown on the premium screen: 0 purchase pending, 1 connected, 2 already
 * purchased, 3 billing unavailable.
 */
public final class UiCallback implements Runnable {
    public final BillingFragment fragment;
    public final int kind;

    public UiCallback(BillingFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                fragment.billingButton.setEnabled(false);
                fragment.viewModel.result.setValue(fragment.getString(R.string.purchase_pending));
                break;
            case 1:
                // Connected only clears the message and leaves the button as it is.
                fragment.viewModel.result.setValue("");
                break;
            case 2:
                fragment.billingButton.setEnabled(false);
                fragment.viewModel.result.setValue(fragment.getString(R.string.already_purchased));
                break;
            // Kind 3 and any other value not matched above end here.
            default:
                fragment.billingButton.setEnabled(false);
                fragment.viewModel.result.setValue(fragment.getString(R.string.billing_unavailable));
                break;
        }
    }
}
