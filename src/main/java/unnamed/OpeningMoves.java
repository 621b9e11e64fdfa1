/*
 * Carries a position's book moves in an untyped field that readers must cast.
 */
package unnamed;

/**
 * The book moves of a position; moves holds a TreeMap from OpeningMove to rating.
 */
public class OpeningMoves {
    public Object moves;
}
