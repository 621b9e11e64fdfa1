/*
 * Turns board events into LED frames queued for a BoardLink. Mode 0 builds frames with
 * ContentWriter and wraps them in LedCommand2. Any other mode builds raw 8-byte square bitmaps in
 * RawLedCommand. Both kinds share one deque, and each enqueue drops a frame equal to the last one
 * queued. The constructor starts a repeating LedTimerTask that is given this controller. stop
 * cancels that task, empties the queue and writes an LEDs-off frame straight to the link.
 */
package unnamed;

import android.util.Log;

import com.talviro.chess.pgn.BoardColor;
import com.talviro.chess.pgn.wrapper.ChessMove;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class LedController implements LedDevice {
	public static final int MODE_DEVICE = 0;
	public static final int MODE_DEFAULT = 0;
	/**
	 * MODE_DEVICE and MODE_DEFAULT are both 0, so every switch sends 0 to the ContentWriter path
	 * and any other value to the raw path.
	 */
	public final int mode;

	public final BoardLink connection;
	/**
	 * Holds LedCommand2 and RawLedCommand objects alike, hence the raw element type.
	 */
	public final ConcurrentLinkedDeque commands = new ConcurrentLinkedDeque();
	public final Timer timer = new Timer();
	public long lastSendTime = System.currentTimeMillis();
	public Object lastCommand = null;
	public boolean reversed = false;

	public LedController(BoardLink link, int mode) {
		this.mode = mode;

		this.connection = link;
		// The timer task kind is 1 only for mode 1, otherwise 0
		timer.schedule(new LedTimerTask(mode == 1 ? 1 : 0, this), 0, 10);
	}

	@Override
	public void showTargetSquare(ChessMove move, int color) {
		switch (mode) {
			case MODE_DEVICE:
				queueTargetSquare(move, color);
				return;
			default:
				queueTargetSquareRaw(move, color);
				return;
		}
	}

	@Override
	public void stop() {
		switch (mode) {
			case MODE_DEVICE:
				// The off frame below bypasses the queue and is written at once, after the timer
				// is cancelled and the queue emptied.
				if (this.timer != null) {
					this.timer.cancel();
				}
				Log.i("", "clearing commands");
				this.commands.clear();
				if (this.connection != null) {
					this.connection.write(ContentWriter.ledsOffCommand());
				}
				return;
			default:
				if (this.timer != null) {
					this.timer.cancel();
				}
				Log.i("", "clearing commands");
				this.commands.clear();
				if (this.connection != null) {
					// In the raw format, 8 zero bytes are 64 clear bits, one per square, so every
					// LED goes off.
					this.connection.write(new byte[8]);
				}
				return;
		}
	}

	@Override
	public void setReversed(boolean reversed) {
		switch (mode) {
			case MODE_DEVICE:
				// Only frames built after this call use the new orientation; frames already queued
				// keep theirs.
				this.reversed = reversed;
				return;
			default:
				this.reversed = reversed;
				return;
		}
	}

	@Override
	public void turnOffLeds() {
		switch (mode) {
			case MODE_DEVICE:
				queueLedsOff();
				return;
			default:
				queueLedsOffRaw();
				return;
		}
	}

	@Override
	public void showStartPattern(int color) {
		switch (mode) {
			case MODE_DEVICE:
				// Covers squares 0 to 15, 48 to 63, 19 and 43, which is 34 entries. reversed is
				// always passed as false, so board orientation is ignored.
				HashSet<SquareLed> ledsToLight = new HashSet<SquareLed>();

				// Squares 0 to 15
				for (int i = 0; i < 16; i++) {
					ledsToLight.add(new SquareLed(BoardColor.B, i));
				}

				// Squares 48 to 63
				for (int i = 48; i < 64; i++) {
					ledsToLight.add(new SquareLed(BoardColor.B, i));
				}

				// Two extra squares
				ledsToLight.addAll(Arrays.asList(
						new SquareLed(BoardColor.B, 19),
						new SquareLed(BoardColor.B, 43)
				));

				byte[] command = ContentWriter.squaresCommand(false, ledsToLight, color);
				enqueue(new LedCommand2(command));
				return;
			default:
				RawLedCommand rawCmd = new RawLedCommand(new byte[]{});
				enqueueRaw(rawCmd);
				return;
		}
	}

	@Override
	public void showErrors(HashSet errorSquares, int color) {
		switch (mode) {
			case MODE_DEVICE:
				Log.i("", "LEDs on for errors, diffList size=" + errorSquares.size());
				byte[] command = ContentWriter.squaresCommand(this.reversed, errorSquares, color);
				enqueue(new LedCommand2(command));
				return;
			default:
				Log.i("", "LEDs on for errors, diffList size=" + errorSquares.size());
				boolean reversed = this.reversed;
				// Each error square sets one bit of the 64-bit map. When reversed, index i is
				// mirrored to 63 - i, so square 0 becomes 63 and square 9 becomes 54.
				byte change[] = new byte[8];

				for (SquareLed next : (HashSet<SquareLed>) errorSquares) {
					byte index = reversed ? (byte) (63 - CollectionsBase.squareIndex(next.square)) : CollectionsBase.squareIndex(next.square);
					BitUtils.setBit(change, index);
				}
				RawLedCommand rawCmd = new RawLedCommand(change);
				enqueueRaw(rawCmd);
				return;
		}
	}

	@Override
	public void showMove(ChessMove move, int color) {
		switch (mode) {
			case MODE_DEVICE:
				queueSquaresOn(move, color);
				return;
			default:
				queueSquaresOnRaw(move, color);
				return;
		}
	}

	/**
	 * Queues the target-square frame and then an off frame, back to back. Both are kept unless the
	 * first equals the frame already at the tail.
	 */
	private synchronized void queueTargetSquare(ChessMove move, int color) {
		Log.i("", "LED on target square: " + move.toSquare());
		byte[] command = ContentWriter.moveCommand(this.reversed, move, false, color);
		enqueue(new LedCommand2(command));
		byte[] clearCommand = ContentWriter.ledsOffCommand();
		enqueue(new LedCommand2(clearCommand));
	}

	private synchronized void queueTargetSquareRaw(ChessMove move, int color) {
		Log.i("", "LED on target square: " + move.toSquare());
		boolean reversed = this.reversed;
		// Passes false where queueSquaresOnRaw passes true; the two raw paths differ only in this
		// flag.
		byte[] toOpponent = CollectionsBase.rawMoveLeds(reversed, move, false);

		RawLedCommand rawCmd = new RawLedCommand(toOpponent);
		enqueueRaw(rawCmd);

		rawCmd = new RawLedCommand(new byte[8]);
		enqueueRaw(rawCmd);
	}

	private synchronized void queueLedsOff() {
		Log.i("", "Received LEDs off command");
		byte[] clearCommand = ContentWriter.ledsOffCommand();
		enqueue(new LedCommand2(clearCommand));
	}

	private synchronized void queueLedsOffRaw() {
		Log.i("", "Received LEDs off command");

		RawLedCommand rawCmd = new RawLedCommand(new byte[8]);
		enqueueRaw(rawCmd);
	}

	private synchronized void queueSquaresOn(ChessMove move, int color) {
		Log.i("", "LEDs on squares " + move.fromSquare() + ", " + move.toSquare());
		byte[] command = ContentWriter.moveCommand(this.reversed, move, true, color);
		enqueue(new LedCommand2(command));
	}

	private synchronized void queueSquaresOnRaw(ChessMove move, int color) {
		Log.i("", "LEDs on squares " + move.fromSquare() + ", " + move.toSquare());

		byte[] toBoth = CollectionsBase.rawMoveLeds(this.reversed, move, true);
		RawLedCommand rawCmd = new RawLedCommand(toBoth);
		enqueueRaw(rawCmd);
	}

	/**
	 * The check and the add run under the instance lock, so two enqueue calls cannot both pass the
	 * tail check. peekLast returns null on an empty deque, which lets the first frame in.
	 * enqueueRaw follows the same rule.
	 */
	public synchronized void enqueue(LedCommand2 ledCommand) {
		if (!ledCommand.equals(this.commands.peekLast())) {
			this.commands.add(ledCommand);
		}
	}

	public synchronized void enqueueRaw(RawLedCommand ledCommand) {
		if (!ledCommand.equals(this.commands.peekLast())) {
			this.commands.add(ledCommand);
		}
	}
}
