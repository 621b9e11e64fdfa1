/*
 * An immutable bundle built once per comparison: the physical board, the game's positions and
 * moves, and three switches.
 */
package unnamed;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.util.Optional;

import java.util.List;

/**
 * What LedBoardSync kind 3 compares the physical board with.
 */
public final class MoveContext {
    public final PgnWriter physicalBoard;
    public final ChessPosition currentPosition;
    public final ChessPosition expectedPosition;
    public final Optional previousPosition;
    public final List moves;
    public final boolean followPosition;
    public final boolean playMoves;
    public final boolean detectMoves;

    public MoveContext(PgnWriter physicalBoard, ChessPosition currentPosition, Optional previousPosition,
                       List moves, boolean follow) {
        this.physicalBoard = physicalBoard;
        this.currentPosition = currentPosition;
        // The expected position is the current position itself, the same reference.
        this.expectedPosition = currentPosition;
        this.previousPosition = previousPosition;
        this.moves = moves;
        this.followPosition = follow;
        // Playing moves follows the follow flag, while move detection is always switched on.
        this.playMoves = follow;
        this.detectMoves = true;
    }
}
