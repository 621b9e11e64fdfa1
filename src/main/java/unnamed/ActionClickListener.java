package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.internal.play_billing.zzbt;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.talviro.chessdojo.ui.billing.BillingFragment;
import com.talviro.chessdojo.ui.home.NewGameDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Runs one of several click actions chosen by mode, and target must have the type that mode casts
 * to, or the click fails with a ClassCastException. Mode 0 starts a purchase, 1 cancels a dialog,
 * 2 clears an input, 3 refreshes, 5 fills a random number, and any other value toggles password
 * masking.
 */
public final class ActionClickListener
        implements View.OnClickListener {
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
                BaseActivity baseActivity = billingFragment.getActivity();
                BillingClientWrapper billingClientWrapper = billingController.client;
                billingClientWrapper.getClass();
                // Connecting is only started here, not awaited, so the flow below still runs on a
                // client that is not ready yet.
                if (!billingClientWrapper.isReady()) {
                    billingController.client.startConnection(billingController.purchaseListener);
                }
                ProductDetails productDetails = billingController.productDetails;
                // Until product details are loaded, a click only logs and does nothing.
                if (productDetails == null) {
                    Log.d("fa", "productDetails is null");
                    return;
                }
                ProductDetailsBuilder builder = new ProductDetailsBuilder(10, false);
                builder.productDetails = productDetails;
                // The offer token is set only when both the offer and its token are present.
                if (productDetails.getOffer() != null) {
                    productDetails.getOffer().getClass();
                    String offerToken = productDetails.getOffer().offerToken;
                    if (offerToken != null) {
                        builder.offerToken = offerToken;
                    }
                }
                if ((ProductDetails) builder.productDetails == null) {
                    ErrorReporter.error("ProductDetails is required for constructing ProductDetailsParams.");
                    return;
                }
                // The list always holds exactly one entry, and the loop below stops the flow if
                // any entry is null.
                List list = Collections.singletonList(new BillingProductParams(builder));
                ArrayList paramsList = new ArrayList<>(list);
                boolean empty = paramsList.isEmpty();
                if (!empty) {
                    for (Object item : paramsList) {
                        if ((BillingProductParams) item == null) {
                            AppLogger.warn("ProductDetailsParams cannot be null.");
                            return;
                        }
                    }
                    LedBoardSync flowParams = new LedBoardSync();
                    // autoPlay is true only when the first product's JSON has a non-empty
                    // packageName.
                    flowParams.autoPlay = !empty && !((BillingProductParams) paramsList.get(0)).details.json.optString("packageName").isEmpty();
                    int hasOldPurchase = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : trueValue;
                    boolean externalIdEmpty = TextUtils.isEmpty(null);
                    if (hasOldPurchase != 0 && !externalIdEmpty) {
                        AppLogger.warn("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                        return;
                    }
                    flowParams.target = new BillingFlowExtras();
                    flowParams.state = new ArrayList<>();
                    flowParams.ledDriver = zzbt.j(paramsList);
                    Log.d("fa", "launching billing flow");
                    int responseCode = billingController.client.launchFlow(baseActivity, flowParams).responseCode;
                    return;
                } else {
                    AppLogger.warn("Details of the products must be provided.");
                    return;
                }
            }
            // nextInt(960) yields 0 to 959 inclusive.
            case 5: {
                ((EditText) subject).setText("" + new Random().nextInt(960));
                return;
            }
            case 4: {
                ((MaterialDatePicker) subject).H0();
                throw null;
            }
            case 3: {
                ((ViewPresenter) subject).refresh();
                return;
            }
            case 2: {
                AnimationHolder animationHolder = (AnimationHolder) subject;
                EditText editText = animationHolder.input;
                // With no input view, nothing is cleared and clearInput is not called either.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    animationHolder.clearInput();
                }
                return;
            }
            case 1: {
                ((AlertDialogWrapper) ((EventBuilder) subject).dialog).cancel();
                return;
            }
            default: {
                PasswordToggleController controller = (PasswordToggleController) subject;
                TextView passwordView = controller.passwordView;
                if (passwordView == null) return;
                // The caret is saved first and restored afterwards, since swapping the
                // transformation method can move it; a value of -1 means no selection, so it is
                // not restored.
                int selectionEnd = passwordView.getSelectionEnd();
                TextView currentView = controller.passwordView;
                // hidden is 1 while the text is masked: a masked field gets unmasked and an
                // unmasked one gets masked.
                int hidden = currentView != null && currentView.getTransformationMethod() instanceof PasswordTransformationMethod ? trueValue : 0;
                TextView toggledView = controller.passwordView;
                if (hidden != 0) {
                    toggledView.setTransformationMethod(null);
                } else {
                    toggledView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (selectionEnd >= 0) {
                    controller.passwordView.setSelection(selectionEnd);
                }
                controller.refreshState();
                return;
            }
        }
    }

    public ActionClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * The fragment is not kept; only the EditText becomes the target of mode 5.
     */
    public ActionClickListener(NewGameDialogFragment fragment, EditText editText) {
        mode = 5;
        target = editText;
    }
}
