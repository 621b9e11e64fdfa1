/*
 * Turns text into a move object that also carries the positions before and after it; the move is
 * played on a new ChessPosition built from the given one.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.util.Optional;

public class MoveParser {

    /**
     * Reads a move in SAN or UCI. A move that is not legal in the position gives a move whose
     * isValid() is false.
     */
    public static ChessMove parseMove(ChessPosition position, String text) {
        Optional parsed = position.parseMove(text);
        // When nothing parses, the move is null and before and after are the same position object.
        if (!parsed.isPresent())
            return new ChessMove(null, new char[0], 0, position, position);
        com.talviro.chess.pgn.wrapper.ChessMove move = (com.talviro.chess.pgn.wrapper.ChessMove) parsed.get();
        ChessPosition after = new ChessPosition(position);
        after.doMove(move);
        return new ChessMove(move, new char[0], 0, new ChessPosition(position), after);
    }
}
