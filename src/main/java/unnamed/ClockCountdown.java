/*
 * Drives one clock face of the play screen from an Android CountDownTimer. Each tick stores the
 * time left in the fragment and shows it in that side's view-model clock. The finish ends the game
 * through the fragment.
 */
package unnamed;

import android.os.CountDownTimer;

import com.talviro.chess.gameplay.GameState;
import com.talviro.chess.gameplay.Result;
import com.talviro.chessdojo.ui.home.HomeFragment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Counts down one side's clock on the play screen: side 1 the player (bottom clock), 0 the
 * engine (top clock). The fragment's clockBase follows the time left, so clockStart - clockBase
 * is the time used. A clock with no time left is disabled instead of started. When the flag falls
 * the game ends, once per game: a loss when the player's flag fell, else a win.
 */
public final class ClockCountdown extends CountDownTimer {
    public final HomeFragment fragment;
    public final int side;

    public ClockCountdown(HomeFragment fragment, long millisLeft, AtomicBoolean disabled, int side) {
        // Ticks every 100 ms. A zero or negative time sets the caller's disabled flag; otherwise
        // the flag is left as it was.
        super(millisLeft, 100L);
        this.fragment = fragment;
        this.side = side;
        if (millisLeft <= 0) {
            disabled.set(true);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        fragment.clockBase = millisUntilFinished;
        // Seconds are truncated, so 5999 ms left is formatted as 5 seconds.
        show(HomeFragment.formatClock((int) (millisUntilFinished / 1000L)));
    }

    @Override
    public void onFinish() {
        fragment.clockBase = 0L;
        show(HomeFragment.formatClock(0));
        GameState state = fragment.gameState;
        // A finish with no game, with a game already decided, or with the timeout dialog already
        // shown does nothing, so a flag fall ends a game only once.
        if (state == null || state.hasResult() || state.isTimeoutDialogShown()) {
            return;
        }
        // Marked before endGame, so a second countdown finishing afterwards stops at the guard
        // above.
        state.setTimeoutDialogShown();
        fragment.endGame(side == 1 ? Result.LOSS : Result.WIN);
    }

    private void show(String text) {
        if (side == 1) {
            fragment.viewModel.bottomClock.setValue(text);
        } else {
            fragment.viewModel.topClock.setValue(text);
        }
    }
}
