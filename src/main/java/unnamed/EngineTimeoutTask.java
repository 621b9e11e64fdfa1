/*
 * The timer task picks its work by mode when it fires. Modes 1 to 3 post a SwitchRunnable to the
 * UI thread of an attached fragment. Mode 4 handles a missed best move by delivering a buffered
 * engine result. Mode 0 forwards board info from a ChessLinkDriver. Every other mode reports a
 * readyok timeout to the session. Owner and payload are untyped and each mode casts them to its
 * own types, so a mismatched pair fails in run with a ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import com.talviro.chess.uci.UciEngineResult;
import com.talviro.chessdojo.ui.home.HomeFragment;

import java.util.TimerTask;

public final class EngineTimeoutTask extends TimerTask {
    /**
     * Selects the branch in run; any value not listed, including values above 4, takes the default
     * readyok-timeout path.
     */
    public final int mode;
    public final Object owner;
    public final Object payload;

    public EngineTimeoutTask(Object owner, int mode, Object payload) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                Log.e(EngineController.TAG, "timeout while waiting for readyok");
                ((EngineSession) this.owner).onReadyTimeout((EngineSession) this.payload);
                break;
            }
            case 4: {
                EngineListener listener;
                Log.v(EngineController.TAG, "timeout");
                // The controller comes from the payload session, not from the owner.
                EngineController engineController = ((EngineSession) this.payload).controller;
                Log.d(EngineController.TAG, "<" + engineController.engineName + "> Failed to receive best move in time, using last engine result instead");
                Object lock = engineController.lock;
                // The first buffered PV is preferred over the last PV list. Nothing is delivered
                // without a listener or results, and onGoTimeout runs only after the lock is
                // released.
                synchronized (lock) {
                    listener = engineController.listener;
                    if (listener != null) {
                        if (engineController.pvBuffer != null && !engineController.pvBuffer.isEmpty()) {
                            engineController.deliverResult(listener, (UciEngineResult) engineController.pvBuffer.get(0));
                        } else if (engineController.lastPvList != null && !engineController.lastPvList.isEmpty()) {
                            engineController.deliverResult(listener, (UciEngineResult) engineController.lastPvList.get(0));
                        }
                    }
                }
                ((EngineSession) this.owner).onGoTimeout((EngineSession) this.payload);
                break;
            }
            case 3: {
                HomeFragment fragment = (HomeFragment) this.owner;
                Activity activity = fragment.getActivity();
                // When the fragment is detached or has no activity, the task skips without error,
                // so a timer that fires after the fragment has left does not post UI work.
                if (activity == null || !fragment.isAdded()) break;
                // Posts to the UI thread with selector 13, this task and the payload cast to
                // EngineController.
                activity.runOnUiThread(new SwitchRunnable(this, 13, (EngineController) this.payload));
                break;
            }
            case 2: {
                Activity activity = ((EngineOwner) this.owner).fragment.getActivity();
                if (activity == null || !((EngineOwner) this.owner).fragment.isAdded()) break;
                // Same guard as mode 1, but with selector 12.
                activity.runOnUiThread(new SwitchRunnable(this, 12, (UciEngineResult) this.payload));
                break;
            }
            case 1: {
                Activity activity = ((EngineOwner) this.owner).fragment.getActivity();
                if (activity == null || !((EngineOwner) this.owner).fragment.isAdded()) break;
                // Selector 11 with the payload cast to UciEngineResult; the owner must be an
                // EngineOwner whose fragment is checked first.
                activity.runOnUiThread(new SwitchRunnable(this, 11, (UciEngineResult) this.payload));
                break;
            }
            // Unlike the UI modes, this calls onBoardInfo directly on the timer thread.
            case 0: {
                ((ChessLinkDriver) this.owner).listener.onBoardInfo((String) this.payload);
            }
        }
    }
}
