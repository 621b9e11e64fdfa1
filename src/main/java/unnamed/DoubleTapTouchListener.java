/*
 * On each finger lift, clears the owner's doubleTapPending unless the previous lift was 0–300 ms
 * earlier, then calls handleTap and records this lift. handleTap therefore sees the flag set only
 * on the second of two close lifts. Returning false leaves the event to the view.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class DoubleTapTouchListener implements View.OnTouchListener {
    public final ViewPresenter owner;

    public DoubleTapTouchListener(ViewPresenter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long now = System.currentTimeMillis();
            // A negative gap, from a clock moved backwards, counts as too old.
            if (now - owner.lastTapTime < 0 || now - owner.lastTapTime > 300) {
                owner.doubleTapPending = false;
            }

            owner.handleTap();

            owner.doubleTapPending = true;
            owner.lastTapTime = System.currentTimeMillis();
        }

        return false;
    }
}
