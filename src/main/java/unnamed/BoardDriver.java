/*
 * The DGT driver for a serial link. Incoming bytes collect in parser.data across calls and are
 * split into messages. Board dumps, field updates, trademark and battery are decoded into app
 * square and piece codes and passed to listener. It also implements ChessBoardView to relay the
 * same reports, and its LED calls only log or do nothing. transport is null until set by a
 * subclass or owner, and send does nothing while it is null.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.talviro.chess.eboard.Battery;
import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.util.HashSet;

/**
 * DGT board driver over a serial link (USB). Messages in are id|0x80, a 14-bit length counting the
 * 3 header bytes, and the payload; commands out are single bytes.
 */
public class BoardDriver implements EBoardDriver, ChessBoardView {
    public static final String TAG = "dgt";
    public static final int RESET = 0x40;
    public static final int SEND_BOARD = 0x42;
    public static final int SEND_UPDATE_BOARD = 0x44;
    public static final int SEND_BATTERY = 0x4C;
    public static final int BOARD_DUMP = 0x86;
    public static final int FIELD_UPDATE = 0x8E;
    public static final int TRADEMARK = 0x92;
    public static final int BATTERY = 0xA0;
    /** DGT piece codes 1-12 (P R N B K Q, then black) as app codes. */
    public static final int[] PIECES = {0, 1, 2, 3, 4, 6, 5, 129, 130, 131, 132, 134, 133};

    public BoardLink transport;
    public final Handler handler;
    public final ChessBoardView listener;
    public final EBoardLogger logger;
    public final LedBoardSync parser;
    /**
     * Flips every square mapping; it changes only through setBoardReversed.
     */
    public boolean reversed;

    public BoardDriver(Handler handler, ChessBoardView listener, boolean reversed, EBoardLogger logger) {
        this.handler = handler;
        this.listener = listener;
        this.reversed = reversed;
        this.logger = logger;
        this.parser = new LedBoardSync(this);
    }

    /** DGT squares run a8..h8, a7..h1; app squares a1..h1, a2..h8. */
    public int appSquare(int dgtSquare) {
        // For example, DGT 0 (a8) gives (7-0)*8+0 = 56, and DGT 63 (h1) gives 7. Reversed, 56
        // becomes 7.
        int square = (7 - dgtSquare / 8) * 8 + dgtSquare % 8;
        return reversed ? 63 - square : square;
    }

    public void send(int command) {
        if (transport != null) {
            transport.write(new byte[]{(byte) command});
        }
    }

    @Override
    public void parseIncomingData(ChessPosition position, int[] expected, byte[] bytes) {
        // parser.data holds the unfinished tail of the previous call. Prepending it lets a message
        // split across two reads be parsed whole.
        byte[] old = (byte[]) parser.data;
        byte[] buffer = new byte[old.length + bytes.length];
        System.arraycopy(old, 0, buffer, 0, old.length);
        System.arraycopy(bytes, 0, buffer, old.length, bytes.length);
        // Cleared so that only a new partial tail is kept from this call.
        parser.data = new byte[0];
        int i = 0;
        while (i < buffer.length) {
            int id = buffer[i] & 0xFF;
            // A byte without the high bit cannot start a message and is skipped.
            if ((id & 0x80) == 0) {
                i++;
                continue;
            }
            // Fewer than 3 bytes cannot hold the id and the length. The tail is kept for the next
            // call.
            if (buffer.length - i < 3) {
                parser.appendFrom(buffer, i);
                break;
            }
            ParseResult result = parser.parse(buffer, (byte) id, i);
            byte[] payload = (byte[]) result.data;
            // An empty payload is taken as an incomplete message: the data is cleared again, so
            // the kept tail starts at this id byte, and scanning stops.
            if (payload.length == 0) {
                parser.data = new byte[0];
                parser.appendFrom(buffer, i);
                break;
            }
            onMessage(id, payload);
            // Scanning resumes after the index the parse returned.
            i = (Integer) result.index + 1;
        }
        // Incoming bytes are logged with true; onRawLog logs with false.
        logger.appendLog(bytes, true);
    }

    public void onMessage(int id, byte[] payload) {
        switch (id) {
            case BOARD_DUMP:
                // Dumps shorter than 64 bytes are ignored, and piece codes above 12 are shown as
                // empty squares.
                if (payload.length >= 64) {
                    int[] squares = new int[64];
                    for (int k = 0; k < 64; k++) {
                        squares[appSquare(k)] = PIECES[payload[k] <= 12 ? payload[k] : 0];
                    }
                    listener.onBoardLayout(squares);
                }
                return;
            case FIELD_UPDATE:
                // payload[0] is the DGT square and payload[1] the piece code. An update with an
                // unknown code is dropped.
                if (payload.length >= 2 && payload[1] <= 12) {
                    listener.onSquareChanged(appSquare(payload[0]), PIECES[payload[1]]);
                }
                return;
            case TRADEMARK:
                // The trademark bytes are decoded with the platform charset and trimmed.
                listener.onBoardInfo(new String(payload).trim());
                return;
            case BATTERY:
                // The level is the low 7 bits, and this message always reports DISCHARGING.
                listener.onBatteryInfo(new BatteryInfo(payload[0] & 0x7F, Battery.DISCHARGING));
                return;
            default:
                // Other message ids are only logged.
                Log.d(TAG, "message " + Integer.toHexString(id));
        }
    }

    /** Link ready: reset, ask for the board and for every change. */
    @Override
    public void onConnected() {
        send(RESET);
        send(SEND_BOARD);
        send(SEND_UPDATE_BOARD);
        // FragmentRunnable kind 9 runs on handler 200 ms after these commands.
        handler.postDelayed(new FragmentRunnable(9, this), 200L);
    }

    @Override
    public void sendPosition(ChessPosition position) {
        // The position is not sent. The board is asked for its layout again, and its reply arrives
        // as a BOARD_DUMP.
        send(SEND_BOARD);
    }

    @Override
    public boolean connectDevice(AppCompatActivity activity, BluetoothDevice device) {
        // Only an SppConnection transport can connect to a Bluetooth device; any other transport
        // returns false.
        if (transport instanceof SppConnection) {
            ((SppConnection) transport).connect(device);
            return true;
        }
        return false;
    }

    @Override
    public void stop() {
        // After stop, sends do nothing and isReady is false.
        if (transport != null) {
            transport.stop();
            transport = null;
        }
    }

    @Override
    public void onRawLog(byte[] bytes) {
        logger.appendLog(bytes, false);
    }

    @Override
    public void onPauseNotice() {
        logger.flush();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isReady() {
        return transport != null;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    // DGT serial boards have no LEDs: the LED calls only clear the diff state they would show.
    @Override
    public void showMoveLeds(ChessMove move) {
        logger.log("move " + move.getFromName() + move.getToName());
    }

    @Override
    public void showErrorLeds(HashSet diffList) {
        logger.log("differences " + diffList.size());
    }

    @Override
    public void turnOffLeds() {
    }

    @Override
    public void turnOffLedsSynced() {
    }

    @Override
    public void startLedScheduler() {
    }

    @Override
    public void clearDiffState() {
    }

    @Override
    public void showOwnMoveLeds(ChessMove move, int checkSquare) {
    }

    @Override
    public void onPieceLayout(int[] data) {
    }

    @Override
    public void onGameResult(int result) {
    }

    @Override
    public void onClockTick() {
    }

    @Override
    public void onPositionLoaded(ChessPosition position) {
    }

    @Override
    public void setReversed(boolean reversed) {
    }

    // ChessBoardView: the parser's reports go on to the app's listener.
    @Override
    public void clearBoard() {
        listener.clearBoard();
    }

    @Override
    public void highlightSquares(int[] squares) {
        listener.highlightSquares(squares);
    }

    @Override
    public void onBoardLayout(int[] squares) {
        listener.onBoardLayout(squares);
    }

    @Override
    public void onGameImported(String msg, int from, int to) {
    }

    @Override
    public void onBoardInfo(String msg) {
        listener.onBoardInfo(msg);
    }

    @Override
    public void onBatteryInfo(BatteryInfo info) {
        listener.onBatteryInfo(info);
    }

    @Override
    public void onImportFinished() {
    }

    @Override
    public void onSquareChanged(int square, int piece) {
        listener.onSquareChanged(square, piece);
    }

    @Override
    public void onVersion(String msg) {
    }

    @Override
    public void setBoardReversed(boolean reversed) {
        // Stored before telling the listener, so later dumps already map with the new orientation.
        this.reversed = reversed;
        listener.setBoardReversed(reversed);
    }
}
