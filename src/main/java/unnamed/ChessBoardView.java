package unnamed;

/**
 * What a board driver reports: squares and layouts read from the board, the board's info,
 * version and battery, games imported from it, and its orientation.
 */
public interface ChessBoardView extends BaseView {
    void clearBoard();
    void highlightSquares(int[] squares);
    void onBoardLayout(int[] squares);

    void onGameImported(String pgn, int gameCount, int gameIndex);
    void onBoardInfo(String info);
    void onBatteryInfo(BatteryInfo info);
    void onImportFinished();
    void onSquareChanged(int square, int piece);
    void onVersion(String version);

    void setBoardReversed(boolean reversed);
}
