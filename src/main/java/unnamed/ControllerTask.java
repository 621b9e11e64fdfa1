/*
 * Deferred board action run against an EBoardController. It checks for a connected board when it
 * runs, not when it was posted.
 */
package unnamed;

/**
 * After a game: kind 2 switches the board's LEDs off, kind 0 shows the board's differences from
 * the game again.
 */
public final class ControllerTask implements Runnable {
    public final EBoardController controller;
    public final int kind;

    public ControllerTask(EBoardController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!controller.isBoardActive()) {
            return;
        }
        if (kind == 2) {
            ((EBoardDriver) controller.board.get()).turnOffLedsSynced();
        } else {
            // Any kind other than 2 takes this path. Without force, the position is sent only when
            // the board differs from the game.
            controller.syncBoard(false);
        }
    }
}
