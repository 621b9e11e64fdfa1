/*
 * Subclass of ChessnutBase that declares no members of its own.
 */
package unnamed;

public final class ChessnutAdapter extends ChessnutBase {
}
