/*
 * The per-connection glue between EBoardController and an EBoardDriver. Moves the game wants shown
 * go to the driver's LED calls. Squares and layouts reported by the board go through LedBoardSync
 * with a fresh MoveContext, and on to GameEventHandler, optionally through DelayedMove. After each
 * full layout, checkSync compares all 64 squares with the game and lights the differences.
 */
package unnamed;

import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.util.Optional;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The session the play screen talks to: moves and positions go to the driver, squares reported by
 * the board go through move detection (LedBoardSync kind 3) to GameEventHandler.
 */
public final class BoardConnection {
    public final EBoardController controller;
    public final EBoardDriver driver;
    public final DelayedMove delayedMove;
    public final LedBoardSync sync;

    public BoardConnection(EBoardController controller, EBoardDriver driver) {
        this.controller = controller;
        this.driver = driver;
        // The move delay is read once here, so a changed preference takes effect only with the
        // next connection.
        this.delayedMove = new DelayedMove(controller.eventHandler, controller.prefs.getInt("eBoardMoveDelay", 0));
        this.sync = new LedBoardSync(driver, controller.eventHandler, delayedMove, false);
    }

    /**
     * Built fresh for every report, so it reflects the game's latest move. Optional.EMPTY stands
     * for no previous position, and the last argument is true outside setup mode.
     */
    public MoveContext context() {
        ChessPosition position = controller.game.getCurrentPosition();
        ChessPosition previous = controller.game.getPreviousPosition();
        return new MoveContext(controller.boardState, position,
                previous == null ? Optional.EMPTY : new Optional(previous), new ArrayList(), !controller.setupMode);
    }

    /**
     * One square reported by the board.
     */
    public void onSquareChanged(int square, int piece) {
        sync.onSquareChanged(context(), square, piece);
    }

    /**
     * A whole layout reported by the board; in setup mode it goes to the position editor.
     */
    public void onLayout(int[] squares) {
        // The stored layout is updated before the setup check, so both paths work from the new
        // layout.
        controller.boardState.setBoard(squares);
        if (controller.setupMode) {
            controller.sendSetupPosition(squares);
            return;
        }
        sync.update(context());
        checkSync();
    }

    public boolean isInSync() {
        return controller.boardState.matchesBoard(controller.game.getCurrentPosition());
    }

    /**
     * Lights the squares where the board differs from the game, or clears the LEDs.
     */
    public void checkSync() {
        // Nothing is lit while disconnected or while in setup mode.
        if (!controller.connected || controller.setupMode) {
            return;
        }
        int[] expected = controller.game.getCurrentPosition().getSquares();
        HashSet diff = new HashSet();
        for (int square = 0; square < 64; square++) {
            if (controller.boardState.getSquare(square) != expected[square]) {
                diff.add(new SquareDiff(square));
            }
        }
        // onBoardSynchronized is called on every check that finds no difference, not only when the
        // board comes back into sync.
        if (diff.isEmpty()) {
            controller.gameSession.onBoardSynchronized();
        }
        // The driver gets the set even when it is empty, which clears the error LEDs.
        driver.showErrorLeds(diff);
    }

    /**
     * The player's move, echoed to the board; checkSquare is the checked king's square or -1.
     */
    public void sendMove(ChessMove move, int checkSquare) {
        driver.showOwnMoveLeds(move, checkSquare);
    }

    /**
     * The engine's move: its squares are lit until the board shows it.
     */
    public void showMove(ChessMove move) {
        // Flags on the controller that an engine move is being shown on the LEDs.
        controller.ledsPending = true;
        driver.showMoveLeds(move);
    }

    public void logPonder(ChessMove ponder) {
        controller.logger.log("ponder " + (ponder == null ? "-" : ponder.toString()));
    }

    public void turnOffLeds() {
        driver.turnOffLeds();
    }

    public void cancelPending() {
        if (delayedMove.timer != null) {
            delayedMove.timer.cancel();
            // Cleared so that a second cancel does nothing.
            delayedMove.timer = null;
        }
    }

    public void resetGame() {
        // The pending delayed move is cancelled first, so a move from the old game cannot land
        // after the reset. The LED scheduler is restarted only after the diff state and LEDs are
        // cleared.
        cancelPending();
        driver.clearDiffState();
        driver.turnOffLeds();
        driver.startLedScheduler();
    }
}
