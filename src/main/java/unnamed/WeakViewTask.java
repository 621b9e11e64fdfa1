/*
 * A deferred task holding its view in a WeakReference, which does not keep the view reachable.
 * Mode 0 holds an EditText, and runImmediate passes it, even if already cleared, to
 * EditTextRefresher.refresh with 1. Mode 1 holds a SwitchCompat, and both runImmediate and
 * runDelayed call c() on it if it still exists. runDelayed does nothing in mode 0.
 */
package unnamed;

import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import java.lang.ref.WeakReference;

public final class WeakViewTask extends DeferredTask {
    public final int mode;
    /**
     * Raw WeakReference; each case casts the referent back to the type its constructor stored.
     */
    public final WeakReference target;

    public WeakViewTask(EditText view) {
        mode = 0;
        target = new WeakReference<>(view);
    }

    public WeakViewTask(SwitchCompat switchView) {
        mode = 1;
        target = new WeakReference<>(switchView);
    }

    @Override
    public final void runImmediate() {
        switch (mode) {
            case 0:
                EditText editText = (EditText) target.get();
                EditTextRefresher.refresh(editText, 1);
                break;
            case 1:
                SwitchCompat switchCompat = (SwitchCompat) target.get();
                if (switchCompat != null) {
                    switchCompat.c();
                }
        };
    }

    @Override
    public void runDelayed() {
        switch (mode) {
            case 0:
                break;
            case 1:
                SwitchCompat switchCompat = (SwitchCompat) target.get();
                if (switchCompat != null) {
                    switchCompat.c();
                }
        };
    }
}
