/*
 * View action that passes the state fixed at construction to the side sheet behavior's w and
 * reports the action as handled by returning true.
 */
package unnamed;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetStateClickListener implements ViewAction {
    public final SideSheetBehavior behavior;
    public final int state;

    public SideSheetStateClickListener(SideSheetBehavior sideSheetBehavior, int state) {
        this.behavior = sideSheetBehavior;
        this.state = state;
    }

    @Override
    public final boolean onClick(View view) {
        this.behavior.w(this.state);
        return true;
    }
}
