/*
 * Carries a board report to the main thread and reaches the controller through the event handler.
 */
package unnamed;

/**
 * Runs a board report on the main thread: kind 1 a layout read from the board, kind 0 an LED
 * status, which redraws the board view.
 */
public final class LedUpdateTask implements Runnable {
    public final GameEventHandler handler;
    public final int[] squares;
    public final int kind;

    public LedUpdateTask(GameEventHandler handler, int[] squares, int kind) {
        this.handler = handler;
        this.squares = squares;
        this.kind = kind;
    }

    @Override
    public void run() {
        EBoardController controller = handler.controller;
        // Kind 0 only redraws and ignores squares.
        if (kind == 0) {
            controller.boardView.invalidate();
            return;
        }
        // The layout goes to the board connection only when one is present, but the controller
        // refreshes either way.
        if (controller.boardConnection.isPresent()) {
            ((BoardConnection) controller.boardConnection.get()).onLayout(squares);
        }
        controller.refresh();
    }
}
