/*
 * Adds nothing to ArrowSpec, so it equals an ArrowSpec with the same colour and squares.
 */
package unnamed;

import com.talviro.chess.pgn.BoardColor;

/**
 * ArrowSpec under the name BoardClickListener uses.
 */
public class ArrowAnnotation extends ArrowSpec {
    public ArrowAnnotation(BoardColor color, int from, int to) {
        super(color, from, to);
    }
}
