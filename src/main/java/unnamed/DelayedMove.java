/*
 * Serves either a delayed board move or an LED command queue, depending on the constructor. Each
 * constructor leaves the other use's reference null, and timer and move start unset.
 */
package unnamed;

import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Two uses: a board move held back by "eBoardMoveDelay" before it is played (handler, delay,
 * move), and the Square Off LED command queue drained by a timer (writer, commands).
 */
public final class DelayedMove {
    public Timer timer;
    public long delay;
    public Object move;
    public final Object handler;
    public final Object writer;
    public final ConcurrentLinkedDeque commands = new ConcurrentLinkedDeque();

    public DelayedMove(GameEventHandler handler, long delay) {
        this.handler = handler;
        this.delay = delay;
        this.writer = null;
    }

    public DelayedMove(BoardLink writer) {
        this.handler = null;
        this.writer = writer;
    }

    /**
     * An immediate repeat of the last queued command is dropped.
     */
    public synchronized void enqueue(LedCommand command) {
        // Only the newest queued command is compared, so the sequence A, A, B, A queues A, B, A.
        // The method is synchronized so that two enqueues cannot both pass the check against the
        // same last entry.
        if (!command.equals(commands.peekLast())) {
            commands.add(command);
        }
    }

    /**
     * Timer tick of the LED queue: writes the next command.
     */
    public void sendNext() {
        // poll takes from the head and returns null on an empty queue, in which case the tick
        // writes nothing.
        LedCommand command = (LedCommand) commands.poll();
        if (command != null) {
            ((BoardLink) writer).write(command.commandBytes);
        }
    }
}
