/*
 * Shows the purchase screen and relays events from a BillingController to the UI and to
 * MainActivity. onCreate connects the controller with this fragment as listener, onCreateView sets
 * up the view model, button and status text, and onResume asks the controller to recheck
 * purchases. Most callbacks update the UI through runIfAttached, which posts work to the UI thread
 * only while the fragment is added and has an activity.
 */
package com.talviro.chessdojo.ui.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.talviro.chessdojo.MainActivity;
import com.talviro.chessdojo.R;

import unnamed.BillingController;
import unnamed.ActionClickListener;
import unnamed.SwitchRunnable;
import unnamed.UriUtils;
import unnamed.BillingListener;
import unnamed.BillingViewModel;
import unnamed.TextViewObserver;
import unnamed.UiCallback;

public class BillingFragment
    extends Fragment
    implements BillingListener {
  public BillingViewModel viewModel;
  public MaterialButton billingButton;
  public BillingController billingManager;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // One controller per fragment instance, connected before any view exists, with this fragment
    // as the listener for all callbacks below.
    billingManager = new BillingController();

    Context context = getContext();
    billingManager.connect(context, this);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
    // Scoped to the fragment, so a recreated view gets the same view model and its current result.
    viewModel = new ViewModelProvider(this).get(BillingViewModel.class);

    View view = inflater.inflate(R.layout.fragment_billing,
                                 container,
                                 false);
    billingButton = view.findViewById(R.id.billing_button);
    billingButton.setOnClickListener(
        new ActionClickListener(0, this));

    // Show billing status.
    TextView billingResultTextView = view.findViewById(R.id.billing_result);
    // Bound to the view lifecycle, so the observer stops when this view is destroyed and is
    // re-added with the next view.
    viewModel.result.observe(getViewLifecycleOwner(), new TextViewObserver(billingResultTextView, 0));
    return view;
  }

  // Billing Callbacks

  @Override
  public final void onConnected() {
    // Each callback passes its own selector to UiCallback: 0 pending, 1 connected, 2 already
    // purchased, 3 disconnected.
    runIfAttached(new UiCallback(this, 1));
  }

  @Override
  public final void onDisconnected() {
    runIfAttached(new UiCallback(this, 3));
  }

  @Override
  public final void onAlreadyPurchased() {
    Log.d("BillingFragment", "BillingFragment.alreadyPurchased()");
    runIfAttached(new UiCallback(this, 2));
  }

  @Override
  public final void onNotPurchased() {
    Log.d("BillingFragment", "BillingFragment.onNotPurchased()");
    // Unlike the UiCallback paths, this calls MainActivity directly on the calling thread after
    // the same attachment checks.
    if (isAdded()) {
      MainActivity activity = (MainActivity) getActivity();
      if (activity != null) {
        activity.onNotPurchased();
      }
    }
  }

  @Override
  public final void onPurchase() {
    Log.d("BillingFragment", "BillingFragment.onPurchase()");
    if (isAdded()) {
      // Posts the already-purchased UI update first, then notifies the activity.
      onAlreadyPurchased();
      MainActivity activity = (MainActivity) getActivity();
      if (activity != null) {
        Log.d("BillingFragment", "mainActivity was not null");
        activity.onPurchase();
      } else {
        Log.d("BillingFragment", "mainActivity was null");
      }
    }
  }

  @Override
  public final void onBillingError(String message) {
    Log.d("BillingFragment", "BillingFragment.onBillingError()");
    if (isAdded()) {
      MainActivity activity = (MainActivity) getActivity();
      if (activity != null) {
        activity.onBillingError(message);
      }
    }
  }

  @Override
  public final void onPrice(String price) {
    Log.d("BillingFragment", "BillingFragment.onPrice()");
    // Selector 1 with the price string.
    runIfAttached(new SwitchRunnable(this, 1,
                                     price));
  }

  @Override
  public final void onPurchasePending() {
    Log.d("BillingFragment", "BillingFragment.purchasePending()");
    runIfAttached(new UiCallback(this, 0));
  }

  @Override
  public final void onResume() {
    super.onResume();
    Log.d("BillingFragment", "BillingFragment.resume()");

    AppCompatActivity activity = (AppCompatActivity) getActivity();
    if (activity != null) {
      if (Build.VERSION.SDK_INT <
          Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        UriUtils.updateSystemBars(activity, true);
      }
      // Runs on every resume while attached; results come back through the callbacks above.
      billingManager.checkPurchases();
    }
  }

  /**
   * When the fragment is not added or has no activity, the runnable is dropped without running.
   */
  public final void runIfAttached(Runnable runnable) {
    if (isAdded()) {
      Activity activity = getActivity();
      if (activity != null) {
        activity.runOnUiThread(runnable);
      }
    }
  }
}
