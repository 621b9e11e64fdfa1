/*
 * Resizes a drop-down popup at once when its list starts a touch scroll, rather than waiting for a
 * posted resize.
 */
package unnamed;

import android.widget.AbsListView;
import android.widget.PopupWindow;

public final class DropDownScrollListener implements AbsListView.OnScrollListener {

    public final DropDownPopup owner;

    @Override
    public final void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, final int scrollState) {
        final DropDownPopup owner = this.owner;
        final ResizePopupRunnable resizeRunnable = owner.resizeRunnable;
        final PopupWindow popup = owner.popup;
        // State 1 is the touch-scroll state; the other scroll states leave the popup alone.
        if (scrollState != 1) {
            return;
        }
        // Input method mode 2 means no input method is needed; in that mode no resize is forced.
        if (popup.getInputMethodMode() == 2) {
            return;
        }
        if (popup.getContentView() != null) {
            // Removes any queued run first, so the resize does not happen a second time later.
            owner.handler.removeCallbacks(resizeRunnable);
            resizeRunnable.run();
        }
    }

    public DropDownScrollListener(final DropDownPopup owner) {
        this.owner = owner;
    }
}
