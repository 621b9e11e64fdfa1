/*
 * Static helpers around the platform back-gesture API: a Runnable becomes an
 * OnBackInvokedCallback, a view's dispatcher is looked up, and callbacks are registered or
 * removed. Register and unregister take Object and cast it, so callers pass what the first two
 * methods return.
 */
package unnamed;

import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public abstract class BackInvokeCompat {
    public static OnBackInvokedCallback createBackCallback(Runnable onBackInvoked) {
        Objects.requireNonNull(onBackInvoked);
        // The requireNonNull check makes a null Runnable fail here rather than at the first back
        // event.
        return onBackInvoked::run;
    }

    public static OnBackInvokedDispatcher findBackDispatcher(View view) {
        return view.findOnBackInvokedDispatcher();
    }

    public static void registerBackCallback(Object dispatcher, Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_OVERLAY, (OnBackInvokedCallback) callback);
    }

    public static void unregisterBackCallback(Object dispatcher, Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback((OnBackInvokedCallback) callback);
    }
}
