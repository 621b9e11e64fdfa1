/*
 * Layout-change listener whose action depends on kind, with the target cast inside each branch.
 * Kind 1 sizes a bottom sheet's shadow drawable to the sheet and draws it while the sheet is
 * visible. Kind 2 unregisters itself and then sets a lock mode on a preference fragment's pane
 * helper. Other kinds record a view's screen x position and visible display frame on an
 * AnimatedDrawable. Kind 0 throws NullPointerException.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.preference.PreferenceHeaderFragmentCompat;

public final class LayoutChangeDispatcher implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean useSliding = false;
        switch (this.kind) {
            case 0:
                throw null;
            case 1:
                BottomSheetHost host = (BottomSheetWrapper) this.target;
                View sheetView = host.sheetView;
                // Visibility 0 is View.VISIBLE; a hidden or gone sheet, or a missing shadow,
                // leaves the drawable untouched.
                if (sheetView.getVisibility() == 0) {
                    ElevationDrawable shadow = host.shadow;
                    if (shadow != null) {
                        Rect bounds = new Rect();
                        sheetView.getDrawingRect(bounds);
                        shadow.setBounds(bounds);
                        shadow.drawOnto(sheetView, null);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                view.getClass();
                // Unregistering first makes this branch run once: later layouts of the view no
                // longer call back.
                view.removeOnLayoutChangeListener(this);
                PreferenceHeaderFragmentCompat fragment = (PreferenceHeaderFragmentCompat) this.target;
                SlidingPaneHelper helper = fragment.a0;
                helper.getClass();
                // useSliding becomes true only when both checks on the layout returned by u0()
                // pass; otherwise setLockMode receives false.
                if (((androidx.slidingpanelayout.widget.b) fragment.u0()).f && ((androidx.slidingpanelayout.widget.b) fragment.u0()).e()) {
                    useSliding = true;
                }
                helper.setLockMode(useSliding);
                return;
            default:
                AnimatedDrawable host2 = (AnimatedDrawable) this.target;
                int[] coords = new int[2];
                // getLocationOnScreen fills coords with x and then y, and only x is kept.
                // displayFrame is filled in place, so it must already exist.
                view.getLocationOnScreen(coords);
                host2.originX = coords[0];
                view.getWindowVisibleDisplayFrame(host2.displayFrame);
                return;
        }
    }
}
