package unnamed;

import com.talviro.chess.gameplay.PlayerColor;
import com.talviro.chess.gameplay.Result;
import com.talviro.chess.pgn.ChessMove;

/**
 * At the end of a won or lost game, shows the deciding move on a connected e-board's LEDs (the
 * controller's later tasks clear them).
 */
public final class GameEndRunnable implements Runnable {
    public final GameController controller;
    public final Result result;
    public final PlayerColor playerColor;

    public GameEndRunnable(GameController controller, Result result, PlayerColor playerColor, int kind) {
        this.controller = controller;
        this.result = result;
        this.playerColor = playerColor;
    }

    @Override
    public void run() {
        if (!controller.connected || !controller.boardListener.isPresent()) {
            return;
        }
        ChessMove last = controller.game.getBoardWalker().getLastMove();
        if (last != null && last.isRegularMove()) {
            ((BoardConnection) controller.boardListener.get()).showMove(last.toWrapperMove());
        }
    }
}
