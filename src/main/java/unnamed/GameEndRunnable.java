/*
 * When run, this lights the losing king's square through the e-board driver, and does nothing if
 * the board is no longer active.
 */
package unnamed;

import com.talviro.chess.gameplay.PlayerColor;
import com.talviro.chess.gameplay.Result;

import java.util.HashSet;

/**
 * At the end of a won or lost game the losing king's square is lit on the board.
 */
public final class GameEndRunnable implements Runnable {
    public final EBoardController controller;
    public final Result result;
    public final PlayerColor color;
    public final int kind;

    public GameEndRunnable(EBoardController controller, Result result, PlayerColor color, int kind) {
        this.controller = controller;
        this.result = result;
        this.color = color;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!controller.isBoardActive()) {
            return;
        }
        // The result is read from color's side: color 0 with WIN gives loser 1, while any other
        // result lights color's own king.
        int loser = result == Result.WIN ? 1 - color.getValue() : color.getValue();
        int square = controller.game.getCurrentPosition().getKingSquare(loser);
        HashSet squares = new HashSet();
        squares.add(new SquareDiff(square));
        ((EBoardDriver) controller.board.get()).showErrorLeds(squares);
    }
}
