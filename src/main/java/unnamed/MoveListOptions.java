/*
 * An immutable pair of flags, set once in the constructor and read through the public fields.
 */
package unnamed;

/**
 * Options of a move list: NAGs as symbols, and the main line only.
 */
public class MoveListOptions {
    public final boolean showSymbols;
    public final boolean mainLineOnly;

    public MoveListOptions(boolean showSymbols, boolean mainLineOnly) {
        this.showSymbols = showSymbols;
        this.mainLineOnly = mainLineOnly;
    }
}
