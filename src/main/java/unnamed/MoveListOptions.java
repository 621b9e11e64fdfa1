package unnamed;

/**
 * Options of a move list: NAGs as symbols, and the main line only.
 */
public class MoveListListener {
    public final boolean showSymbols;
    public final boolean mainLineOnly;

    public MoveListListener(boolean showSymbols, boolean mainLineOnly) {
        this.showSymbols = showSymbols;
        this.mainLineOnly = mainLineOnly;
    }
}
