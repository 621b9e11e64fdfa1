/*
 * Queues commands for a board and writes them through a BleUartManager, at most one per tick()
 * call and at least 100 ms apart. This class does not schedule tick, so a caller must invoke it
 * repeatedly.
 */
package unnamed;

import com.talviro.chess.eboard.chessnut.ChessnutType;

import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class ChessnutBoard {
	public static final int MODE_DEFAULT = 0;

	public final BleUartManager connection;
	public final ConcurrentLinkedDeque queue;
	public Timer timer;
	public long lastSendTime;
	public ChessnutCommand lastCommand;
	public boolean reversed;
	public ChessnutType type;

	public ChessnutBoard(BleUartManager connection) {
		this.queue = new ConcurrentLinkedDeque();
		this.timer = null;
		this.lastSendTime = System.currentTimeMillis();
		this.lastCommand = null;
		this.reversed = false;
		this.type = ChessnutType.CHESSNUT_REGULAR;

		this.connection = connection;
	}

	public synchronized void enqueue(ChessnutCommand value) {
		// Drops a command equal to the one last queued, so repeats collapse. Only the tail is
		// compared, so A, B, A keeps all three.
		if (!value.equals(this.queue.peekLast())) {
			this.queue.add(value);
		}
	}

	public ChessnutCommand buildCommand() {
		if (this.type == ChessnutType.CHESSNUT_REGULAR) {
			return new ChessnutCommand(new byte[]{});
		}
		// Non-regular types get a 34-byte frame with only the first two bytes set and the rest
		// zero.
		byte[] array = new byte[34];
		array[0] = 67;
		array[1] = 32;
		return new ChessnutCommand(array);
	}

	/**
	 * Timer tick: the next queued frame is written, at most one every 100 ms.
	 */
	public void tick() {
		long now = System.currentTimeMillis();
		if (now - this.lastSendTime < 100L) {
			return;
		}
		// lastSendTime moves only when a frame is actually written, so an empty queue never delays
		// the next send.
		ChessnutCommand next = (ChessnutCommand) this.queue.poll();
		if (next != null) {
			this.lastCommand = next;
			this.lastSendTime = now;
			this.connection.write(next.data);
		}
	}
}
