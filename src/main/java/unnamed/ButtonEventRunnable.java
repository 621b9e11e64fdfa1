/*
 * Handles a USB clock press on the main thread. While a game is running, a pending player press
 * starts the clock and asks the engine to move, and a pending engine press only starts the clock.
 * The clock side is then synced.
 */
package unnamed;

import com.talviro.chessdojo.ui.home.HomeFragment;

/**
 * A press of the USB clock, on the main thread: the press the game waits for starts the clock,
 * and after the player's press the engine is asked to move.
 */
public final class ButtonEventRunnable implements Runnable {
    public final int button;
    public final int kind;
    public final ChessBoardCallbackStub stub;

    public ButtonEventRunnable(int button, int kind, ChessBoardCallbackStub stub) {
        this.button = button;
        this.kind = kind;
        this.stub = stub;
    }

    @Override
    public void run() {
        HomeFragment fragment = (HomeFragment) stub.owner;
        // With no game, or a finished one, the press is ignored and the clock side is not synced.
        if (fragment.gameState == null || fragment.gameState.hasResult()) {
            return;
        }
        // The player's pending press takes precedence. Each flag is cleared before acting, so a
        // second press does not start the clock again.
        if (fragment.pendingClockPress) {
            fragment.pendingClockPress = false;
            fragment.startClock();
            fragment.requestEngineMove();
        } else if (fragment.pendingEngineClockPress) {
            fragment.pendingEngineClockPress = false;
            fragment.startClock();
        }
        // Runs on every press of a running game, including presses with nothing pending.
        fragment.syncClockSide();
    }
}
