/*
 * Routes engine callbacks into the play screen according to kind. Kind 0 only updates the
 * evaluation view from the first PV line. Other kinds ignore PV lines; on a final result they
 * replace the fragment's engine timer with one that runs an EngineTimeoutTask at once. Option
 * lists and engine names are ignored by every kind.
 */
package unnamed;

import com.talviro.chess.gameplay.PlayerColor;
import com.talviro.chess.uci.UciEngineResult;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.home.HomeFragment;

import java.util.List;
import java.util.Timer;

/**
 * The play screen's side of an engine: kind 0 the analysis engine (evaluation), 1 Rodent and
 * 2 Patricia (the opponent's moves, played through EngineTimeoutTask kinds 1 and 2).
 */
public final class EngineOwner implements EngineListener {
    public final HomeFragment fragment;
    public final int kind;

    public EngineOwner(HomeFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onResult(UciEngineResult result) {
        if (kind == 0) {
            return;
        }
        fragment.cancelAnalysisTimer();
        fragment.engineTimer = new Timer();
        // A delay of 0 runs the task immediately, but on the timer's own thread rather than the
        // main thread this callback runs on.
        fragment.engineTimer.schedule(new EngineTimeoutTask(this, kind, result), 0L);
    }

    @Override
    public void onPvLines(List pvLines) {
        if (kind != 0 || pvLines.isEmpty()) {
            return;
        }
        // Element 0 holds the multipv 1 line, the engine's best line, so its evaluation is what
        // the view shows.
        UciEngineResult result = (UciEngineResult) pvLines.get(0);
        fragment.lastEngineResult = result;
        Double evaluation = result.getEvaluation();
        if (evaluation != null && fragment.gameState != null) {
            // The flag passed with the score tells the view whether the player's colour is black.
            fragment.evaluationView.animateTo(evaluation.floatValue(),
                    fragment.gameState.getPlayer().getPlayerColor() == PlayerColor.BLACK);
        }
    }

    @Override
    public void onOptionsReceived(List<UciOption> options) {
    }

    @Override
    public void onEngineStartError(String message) {
        fragment.showMessage(R.string.engine_start_error);
    }

    @Override
    public void onEngineName(String engineName) {
    }
}
