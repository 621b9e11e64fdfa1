/*
 * A mutable pair of start and end offsets in the move list text.
 */
package unnamed;

/**
 * Where a move's text lies in the move list.
 */
public class MoveSpan {
    public int start;
    public int end;
}
