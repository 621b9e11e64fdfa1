package unnamed;

/**
 * Operations a board display implements; the highlight methods take arrays of square or move
 * values.
 */
public interface ChessBoardView extends BaseView {
    void clearBoard();
    void highlightSquares(int[] squares);
    void highlightMoves(int[] moves);

    void sendPacket(String msg, int from, int to);
    void showError(String msg);
    void setMoveListener(BatteryInfo moveInfo);
    void reset();
    void setPosition(int position, int turnColor);
    void showMessage(String msg);

    void setBoardReversed(boolean reversed);
}
