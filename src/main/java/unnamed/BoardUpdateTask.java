/*
 * A task for the main thread that passes one reported square to the controller's BoardConnection,
 * when one is present. The controller's refresh runs in every case.
 */
package unnamed;

/**
 * Runs one square reported by the board on the main thread.
 */
public final class BoardUpdateTask implements Runnable {
    public final GameEventHandler handler;
    public final int square;
    public final int piece;

    public BoardUpdateTask(GameEventHandler handler, int square, int piece) {
        this.handler = handler;
        this.square = square;
        this.piece = piece;
    }

    @Override
    public void run() {
        EBoardController controller = handler.controller;
        if (controller.boardConnection.isPresent()) {
            ((BoardConnection) controller.boardConnection.get()).onSquareChanged(square, piece);
        }
        // The refresh runs even when there is no connection to take the square.
        controller.refresh();
    }
}
