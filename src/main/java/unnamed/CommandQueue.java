/*
 * Sends queued command frames over a BoardLink one at a time. The constructor starts a timer that
 * runs a task holding this queue every 10 ms. After each write the queue stays busy until timeout
 * milliseconds have passed, and then tick polls and sends the next command.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class CommandQueue {
    public static final int NONE = 0;
    public Timer timer;
    public final ConcurrentLinkedDeque queue;
    public Command current;
    public final BoardLink sender;
    public long timestamp;
    public boolean busy;
    public int timeout;
    public boolean flipped;

    public CommandQueue(BoardLink sender) {
        this.queue = new ConcurrentLinkedDeque();
        this.timer = null;
        this.timestamp = System.currentTimeMillis();
        this.current = null;
        this.busy = false;
        // Milliseconds a sent frame keeps the queue busy before the next one may go out.
        this.timeout = 1200;
        this.sender = sender;
        Timer timer = new Timer();
        this.timer = timer;
        timer.schedule(new LedTimerTask(2, this), 0L, 10L);
    }

    // the command byte followed by its two hex digits, each byte encoded
    public static Command buildCommand() {
        byte[] command = {88};
        // Three bytes are enough because this command byte's hex form has two characters.
        ByteBuffer frame = ByteBuffer.allocate(3);
        frame.put(ChessLinkCodec.encode(command[0]));
        for (byte b : Integer.toHexString(command[0]).getBytes()) {
            frame.put(ChessLinkCodec.encode(b));
        }
        return new Command(frame.array(), true);
    }

    public final synchronized void enqueue(Command command) {
        // Only a command equal to the last queued one is dropped, so repeats separated by another
        // command are all kept.
        if (!command.equals(this.queue.peekLast())) {
            this.queue.add(command);
        }
    }

    /**
     * Timer tick: the next frame goes out once the board had the timeout to act on the last one.
     */
    public final void tick() {
        long now = System.currentTimeMillis();
        // Example: with the default timeout, a frame sent at 0 ms holds back every tick until 1200
        // ms.
        if (busy && now - timestamp < timeout) {
            return;
        }
        busy = false;
        Command next = (Command) queue.poll();
        // With nothing queued, busy stays false, so the next command added goes out on the
        // following tick.
        if (next == null) {
            return;
        }
        current = next;
        busy = true;
        timestamp = now;
        sender.write(next.data);
    }
}
