/*
 * Registers a system back callback on a view's back dispatcher and unregisters it later, with at
 * most one callback held at a time. register does nothing while a callback is stored, so repeated
 * calls do not stack registrations, and unregister clears the field so that a later register can
 * install a fresh callback.
 */
package unnamed;

import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public class BackCallbackHelper {

    public OnBackInvokedCallback callback;

    public OnBackInvokedCallback createCallback(BackCallbackOwner comp) {
        Objects.requireNonNull(comp);
        return new OnBackCallback(1, comp);
    }

    public void register(BackCallbackOwner comp, View dec, boolean priority) {
        // If no dispatcher is found, the field stays null and a later register call can try again.
        if (this.callback == null) {
            OnBackInvokedDispatcher dispatcher = dec.findOnBackInvokedDispatcher();
            if (dispatcher != null) {
                this.callback = this.createCallback(comp);
                // A true priority puts the callback in the overlay slot, ahead of default-priority
                // callbacks.
                int prio = priority ? OnBackInvokedDispatcher.PRIORITY_OVERLAY : OnBackInvokedDispatcher.PRIORITY_DEFAULT;
                dispatcher.registerOnBackInvokedCallback(prio, this.callback);
            }
        }
    }

    public void unregister(View dec) {
        OnBackInvokedDispatcher dispatcher = dec.findOnBackInvokedDispatcher();
        // Without a dispatcher the stored callback is kept, so register keeps treating it as
        // installed.
        if (dispatcher == null) return;
        dispatcher.unregisterOnBackInvokedCallback(this.callback);
        this.callback = null;
    }
}
