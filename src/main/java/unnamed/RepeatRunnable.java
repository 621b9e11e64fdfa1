/*
 * One tick of a held button's auto-repeat, reading the pressed view, handler, interval and click
 * listener from its RepeatTouchListener.
 */
package unnamed;

import android.view.View;

/**
 * The repeat step of a held button: clicks again and schedules the next repeat.
 */
public final class RepeatRunnable implements Runnable {
    public final RepeatTouchListener listener;

    public RepeatRunnable(int kind, RepeatTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        View pressed = listener.pressedView;
        // Not posting again here ends the chain once the view is released (pressedView null) or
        // disabled.
        if (pressed == null || !pressed.isEnabled()) {
            return;
        }
        // The next tick is queued before the click runs, so it fires every interval until the
        // check above stops it.
        listener.handler.postDelayed(this, listener.interval);
        listener.clickListener.onClick(pressed);
    }
}
