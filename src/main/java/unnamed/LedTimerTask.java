/*
 * Dispatches on kind to the target the timer was scheduled with; the target's type must match its
 * kind, since each case casts it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Timer ticks of the board drivers: 2 ChessLink command queue, 3 ChessLink e-one set-up, 10 a
 * delayed board move (played on the main thread), 11 the Square Off LED queue.
 */
public final class LedTimerTask extends TimerTask {
    public final int kind;
    public final Object target;

    public LedTimerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                ((CommandQueue) target).tick();
                return;
            case 3:
                ((ChessLinkDriver) target).turnOffLeds();
                return;
            case 10:
                // Kind 10 runs on the timer thread, so it posts its work to the main looper
                // instead of doing it here.
                new Handler(Looper.getMainLooper()).post(new FragmentRunnable(19, this));
                return;
            // Every kind other than 2, 3 and 10 treats the target as a DelayedMove.
            default:
                ((DelayedMove) target).sendNext();
        }
    }
}
