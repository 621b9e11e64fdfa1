/*
 * Drives a BLE e-board over a UART-style link. Outgoing LED and position commands are text frames
 * such as "25#e2e4*" or "30#…*", written straight to the connection or put on the timed
 * commandQueue. Incoming chunks go to parseIncomingData, which reassembles short fragments,
 * decodes battery and square-occupancy frames, and turns them into callbacks that this class
 * forwards to listener. stop() nulls connection, and each sending method checks it, so after
 * stop() those calls do nothing. startLedScheduler must run to put a LedTimerTask on the queue
 * every 10 ms.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.talviro.chess.eboard.Battery;
import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.UUID;

public final class ChessboardBluetoothController implements ChessBoardView, EBoardDriver {
    public static final String TAG = "squareoff";
    /**
     * Service and characteristic ids for the link; the constructor passes RX before TX to
     * BleUartManager.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHARACTERISTIC_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Receives the events this controller forwards: board clear, square changes, layout, battery
     * and orientation.
     */
    public final ChessBoardView listener;
    /**
     * Keeps state between calls to parseIncomingData: unparsed bytes, the last reported occupancy
     * and the move tracker.
     */
    public final DataParser dataParser;
    public final EBoardLogger logger;
    /**
     * LED commands wait here for the scheduled LedTimerTask; several methods lock on it while
     * enqueueing.
     */
    public final DelayedMove commandQueue;
    /**
     * Set to null by stop(); the sending methods check it first.
     */
    public BleUartManager connection;

    public ChessboardBluetoothController(MessageHandler handler, ChessBoardView listener, EBoardLogger logger) {
        // The connection is built first because commandQueue is constructed around it on the next
        // lines.
        connection = new BleUartManager(handler, logger, SERVICE_UUID, RX_CHARACTERISTIC_UUID, TX_CHARACTERISTIC_UUID);
        this.listener = listener;
        this.dataParser = new DataParser(this);
        this.logger = logger;
        this.commandQueue = new DelayedMove(connection);
    }

    @Override
    public void onVersion(String message) {
    }

    @Override
    public void onBoardInfo(String message) {
    }

    @Override
    public void clearBoard() {
        this.listener.clearBoard();
    }

    @Override
    public void onGameImported(String msg, int from, int to) {
    }

    @Override
    public void onImportFinished() {

    }

    @Override
    public void onSquareChanged(int square, int level) {
        this.listener.onSquareChanged(square, level);
    }

    @Override
    public void setReversed(boolean reversed) {
    }

    @Override
    public void parseIncomingData(ChessPosition chessPosition, int[] squares, byte[] bytes) {
        DataParser parser = this.dataParser;
        ChessboardBluetoothController owner = parser.controller;
        byte[] pending = parser.buffer;
        // Bytes left from an earlier call are put in front of the new chunk; for example, 1
        // pending byte plus a 5-byte chunk gives 6.
        int length = pending.length + bytes.length;
        byte[] data = new byte[length];
        System.arraycopy(pending, 0, data, 0, pending.length);
        System.arraycopy(bytes, 0, data, parser.buffer.length, bytes.length);
        // A frame needs at least "NN#", so fewer than 3 combined bytes are kept in parser.buffer
        // for the next chunk. For example "2" and then "2#1.9*" parse as "22#1.9*". Once 3 or more
        // bytes are present the buffer is emptied and nothing is carried over.
        if (length >= 3) {
            parser.buffer = new byte[0];
            // Only a '#' at index 2 is acted on, so a frame is recognised only when its two-digit
            // code starts the combined data.
            for (int index = 0; index < length; index++) {
                byte current = data[index];
                // 35 is '#', which follows the two digit message code
                if (index > 0 && current == 35) {
                    // "22#": battery voltage
                    if (index == 2 && data[index - 2] == 50 && data[index - 1] == 50) {
                        Object payload = parser.extractPayload(data, index).value;
                        if (((byte[]) payload).length > 0) {
                            try {
                                // The voltage is divided by 3.8 and scaled to a truncated
                                // percentage: "1.9" gives 1.9/3.8 = 0.5, so 50. A voltage above
                                // 3.8 gives more than 100. A payload that does not parse is
                                // ignored.
                                int percent = (int) (Double.parseDouble(new String((byte[]) payload)) / 3.8 * 100.0);
                                owner.onBatteryInfo(new BatteryInfo(percent, Battery.DISCHARGING));
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    // "30#": occupancy of the 64 squares
                    } else if (index == 2 && data[index - 2] == 51 && data[index - 1] == 48) {
                        byte[] payload = (byte[]) parser.extractPayload(data, index).value;
                        // Only a payload of exactly 64 bytes is used. A byte counts as occupied
                        // only when it is '1'.
                        if (payload.length == 64) {
                            int[] occupancy = new int[64];
                            if (payload.length == 64) {
                                for (int row = 0; row < 8; row++) {
                                    for (int column = 0; column < 8; column++) {
                                        // The payload is transposed. occupancy[row*8+column] comes
                                        // from payload[column*8+row], so occupancy index 1 (row 0,
                                        // column 1) reads payload byte 8. This is the same order
                                        // sendPosition writes.
                                        occupancy[row * 8 + column] = payload[column * 8 + row] - 48 == 1 ? 1 : 0;
                                    }
                                }
                            }
                            // A report identical to the previous one is dropped, so each occupancy
                            // change is handled once.
                            if (!Arrays.equals(occupancy, parser.lastOccupancy)) {
                                parser.lastOccupancy = occupancy;
                                // When the board matches the starting occupancy, the current
                                // position's squares are sent as the layout if their occupancy is
                                // the same. Otherwise the board is cleared.
                                if (Arrays.equals(occupancy, DataParser.INITIAL_OCCUPANCY)) {
                                    if (Arrays.equals(occupancy, new OccupancyMap(chessPosition.getSquares()).occupancy.clone())) {
                                        owner.onBoardLayout(chessPosition.getSquares());
                                    } else {
                                        owner.clearBoard();
                                    }
                                } else if (!MoveDetection.detect(owner, occupancy, squares)) {
                                    for (int square = 0; square < 64; square++) {
                                        int reported = occupancy[square];
                                        int expected = squares[square];
                                        // The test is an exclusive or on occupancy. A square
                                        // occupied in both, even by a different piece, is not
                                        // reported.
                                        if (reported == 0 && expected != 0 || reported != 0 && expected == 0) {
                                            owner.onSquareChanged(square, parser.moveTracker.pieceAfterChange(chessPosition, squares, square, reported == 0));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            byte[] previous = parser.buffer;
            byte[] merged = new byte[previous.length + bytes.length];
            System.arraycopy(previous, 0, merged, 0, previous.length);
            System.arraycopy(bytes, 0, merged, parser.buffer.length, bytes.length);
            parser.buffer = merged;
        }
        // Every raw chunk is logged as received, including one that was only buffered.
        this.logger.log(new String(bytes), true);
    }

    @Override
    public void clearDiffState() {
        // Drops the squares tracked as changed, so later diffs start from nothing; sendPosition
        // and onConnected also do this.
        dataParser.moveTracker.changedSquares.clear();
    }

    @Override
    public void onRawLog(byte[] bytes) {
        logger.log(new String(bytes), false);
    }

    @Override
    public void showMoveLeds(ChessMove move) {
        if (connection != null) {
            synchronized (commandQueue) {
                Log.i(TAG, "LEDs on squares " + move.getFrom() + ", " + move.getTo());
                // The frame is "25#", the from and to square names, then "*", for example
                // "25#e2e4*".
                commandQueue.enqueue(new LedCommand(("25#" + move.getFromName() + move.getToName() + "*").getBytes()));
            }
        }
    }

    @Override
    public void highlightSquares(int[] board) {

    }

    @Override
    public void onConnected() {
        dataParser.moveTracker.changedSquares.clear();
        // The listener always gets this fixed board name on connect.
        listener.onBoardInfo("Squareoff Pro");
    }

    @Override
    public void onBoardLayout(int[] moves) {
        this.listener.onBoardLayout(moves);
    }

    @Override
    public void sendPosition(ChessPosition position) {
        if (connection != null) {
            byte[] command;
            // A position equal to a newly constructed ChessPosition is sent as the short "14#1*"
            // command instead of a square map.
            if (!position.equals(new ChessPosition())) {
                StringBuilder sb = new StringBuilder("30#");
                int[] squares = position.getSquares();
                // The outer loop runs over files, so the first 8 characters are square indices 0,
                // 8, …, 56: one file, rank rising. Each character is '1' for any piece and '0' for
                // empty.
                for (int file = 0; file < 8; file++) {
                    for (int rank = 0; rank < 8; rank++) {
                        int index = (rank * 8) + file;
                        sb.append(squares[index] != 0 ? "1" : "0");
                    }
                }
                sb.append("*");
                command = sb.toString().getBytes();
            } else {
                command = "14#1*".getBytes();
            }
            connection.write(command);
        }
        // The diff state is cleared even when there is no connection.
        this.clearDiffState();
    }

    @Override
    public void showErrorLeds(HashSet diffList) {
        if (connection != null) {
            DelayedMove queue = this.commandQueue;
            Log.i(TAG, "LEDs on for errors, diffList size=" + diffList.size());
            StringBuilder builder = new StringBuilder("25#");
            for (SquareDiff diff : (HashSet<SquareDiff>) diffList) {
                // The square name is built from the index: square 12 gives 12&7=4 → 'e' and
                // 12>>3=1 → '2', so "e2". Names follow HashSet iteration order.
                int square = diff.square;
                // square index to its algebraic name, file letter then rank digit
                builder.append(String.valueOf((char) ((square & 7) + 97)) + (char) ((square >> 3) + 49));
            }
            byte[] bytes = builder.append("*").toString().getBytes();
            queue.enqueue(new LedCommand(bytes));
        }
    }

    @Override
    public void turnOffLedsSynced() {
        if (connection != null) {
            synchronized (commandQueue) {
                Log.i(TAG, "Received LEDs off command");
                // "25#*" names no squares and turns the LEDs off.
                commandQueue.enqueue(new LedCommand("25#*".getBytes()));
            }
        }
    }

    @Override
    public void turnOffLeds() {
        if (connection != null) {
            // The timer is cancelled and queued commands are dropped. The off command is then
            // written straight to the writer, skipping the queue.
            DelayedMove queue = this.commandQueue;
            Timer timer = queue.timer;
            if (timer != null) {
                timer.cancel();
            }
            Log.i(TAG, "clearing commands");
            queue.commands.clear();
            BoardLink writer = (BoardLink) queue.writer;
            if (writer != null) {
                writer.write("25#*".getBytes());
            }
        }
    }

    @Override
    public void startLedScheduler() {
        if (connection != null) {
            DelayedMove queue = this.commandQueue;
            Timer timer = queue.timer;
            // A cancelled Timer cannot be scheduled again, so a fresh one is made. The task runs
            // at once and then every 10 ms, and only one timer is active.
            if (timer != null) {
                timer.cancel();
            }
            (queue.timer = new Timer()).schedule(new LedTimerTask(11, queue), 0L, 10L);
        }
    }

    @Override
    public void stop() {
        // The timer is cancelled before the connection is stopped and nulled. After that, the
        // sending methods return without acting.
        Timer timer = commandQueue.timer;
        if (timer != null) {
            timer.cancel();
        }
        if (connection != null) {
            connection.stop();
            connection = null;
        }
    }

    @Override
    public void showOwnMoveLeds(ChessMove move, int checkSquare) {

    }

    @Override
    public void onClockTick() {

    }


    @Override
    public void onGameResult(int result) {

    }

    @Override
    public boolean connectDevice(AppCompatActivity activity, BluetoothDevice bluetoothDevice) {
        // Returns false once stop() has nulled the connection.
        if (connection != null) {
            logger.log("Trying to connect to device <" + bluetoothDevice.getName() + ">");
            return connection.connect(activity, bluetoothDevice.getAddress());
        }
        return false;
    }

    @Override
    public void onBatteryInfo(BatteryInfo info) {
        this.listener.onBatteryInfo(info);
    }

    /**
     * Like isReady, isBusy and isLocked below, this always returns false for this board.
     */
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void onPieceLayout(int[] data) {

    }

    @Override
    public void onPauseNotice() {
        // A pause notice writes out whatever the logger holds.
        this.logger.flush();
    }

    @Override
    public void setBoardReversed(boolean reversed) {
        this.listener.setBoardReversed(reversed);
    }

    @Override
    public void onPositionLoaded(ChessPosition pos) {

    }
}
