/*
 * Insets implementation for API 30 and up. getInsetsFor converts the compat type mask to the
 * platform mask, asks the platform insets for it, and converts the result to InsetsValue.
 * Attaching a root view does nothing here. CONSUMED_INSETS wraps the platform's consumed insets
 * without a view.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class WindowInsetsCompatImpl30 extends WindowInsetsCompatImplBase {
    public static final WindowInsetsWrapper CONSUMED_INSETS;

    public WindowInsetsCompatImpl30(WindowInsetsWrapper host, WindowInsets insets) {
        super(host, insets);
    }

    @Override
    public InsetsValue getInsetsFor(int typeMask) {
        android.graphics.Insets insets =platformInsets.getInsets(TypeMaskConverter.toPlatform(typeMask));
        return InsetsValue.fromPlatform(insets);

    }

    @Override
    public final void onRootViewAttached(View view) {

    }

    static {
        CONSUMED_INSETS = WindowInsetsWrapper.wrap(null, WindowInsets.CONSUMED);
    }
}
