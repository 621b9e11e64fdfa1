/*
 * Drives an electronic chess board over a BLE UART link. Outgoing LED and position commands are
 * built here and either written straight to the connection or queued on the shared ChessnutBoard
 * state, which its own timer task serves. Incoming notification bytes are reassembled and
 * dispatched by parseIncomingData, and decoded layouts flow to onBoardLayout, which feeds an
 * active game session or forwards them to the listener. The first battery or type reply fixes
 * `mode` and sends a file-count query; a positive count drives an export loop (file start, PGN
 * chunks, file end, re-query) until the count drops to zero, and then startPolling restarts normal
 * tracking.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import com.talviro.chess.eboard.Battery;
import com.talviro.chess.eboard.chessnut.ChessnutType;
import com.talviro.chess.pgn.TagRoster;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.util.Optional;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ChessnutBoardController implements EBoardDriver, BaseView, ChessBoardView {
    /**
     * These identifiers go to BleUartManager in the constructor: SERVICE_UUID and
     * CHARACTERISTIC_UUID as its main pair, and the other five in a list of three pairs that
     * reuses SERVICE_UUID.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("");
    public static final UUID NOTIFY_UUID = UUID.fromString("");
    public static final UUID READ_UUID = UUID.fromString("");
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("");
    public static final UUID CONFIG_UUID = UUID.fromString("");
    public static final UUID STATUS_UUID = UUID.fromString("");
    public final BleUartManager connection;
    public final ChessnutBoard state;
    public final ChessnutParser parser;
    public final ChessBoardView listener;
    public final AppBarConfiguration logger;
    public final Handler handler;
    /**
     * Cleared only by stop(); after that, connectDevice returns false and nearly every command
     * method does nothing.
     */
    public boolean enabled = true;
    /**
     * Makes onBoardInfo forward at most one message over the controller's lifetime.
     */
    public boolean errorReported = false;
    /**
     * Holds the repeating task from startPolling (700 ms delay, then every 3000 ms). It is
     * cancelled before each replacement and in stop().
     */
    public Timer pollTimer = null;
    /**
     * Read by setFileCount and onBoardLayout to choose between export handling and plain layout
     * forwarding; startPolling sets it to false.
     */
    public final AtomicBoolean gameActive = new AtomicBoolean(false);
    /**
     * Session for the game being exported from the board. The parser creates it on a file-start
     * message and drops it on file end.
     */
    public GameSession game = null;
    /**
     * Last file count the board reported; isLocked stays true while it is positive.
     */
    public int fileCount = 0;
    /**
     * Running number of imported games, passed to the listener as the current index next to
     * fileCount as the total.
     */
    public int importCount = 0;
    /**
     * Epoch seconds at which the board's clock began, taken as now minus the board's elapsed
     * seconds; -1 means not yet known.
     */
    public long startTime = -1L;
    /**
     * Board type, set once from the first battery or type reply; isSupported and the command
     * formats depend on it.
     */
    public Optional mode = Optional.EMPTY;

    /**
     * Both the LED state and the parser start with the same orientation. The parser gets this
     * controller as both of its callback targets, so decoded events come back through
     * onBoardLayout, onBoardInfo, setFileCount and onBatteryInfo.
     */
    public ChessnutBoardController(ConnectionTarget handler, GameEventHandler eventHandler, boolean reversed, AppBarConfiguration logger) {
        List pairs = Arrays.asList(new Pair[]{new Pair(READ_UUID, DESCRIPTOR_UUID), new Pair(SERVICE_UUID, NOTIFY_UUID), new Pair(CONFIG_UUID, STATUS_UUID)});
        this.connection = new BleUartManager(handler, logger, SERVICE_UUID, CHARACTERISTIC_UUID, pairs);
        this.handler = handler;
        this.state = new ChessnutBoard(this.connection);
        this.state.reversed = reversed;
        this.parser = new ChessnutParser(this, this);
        this.parser.reversed = reversed;
        this.listener = eventHandler;
        this.logger = logger;
    }

    @Override
    public final void onGameImported(String pgn, int total, int current) {
    }

    @Override
    public final void onDisplaySizeChanged(int width, int height) {
    }

    @Override
    public final void onBoardInfo(String message) {
        // Any later info messages are dropped, even if their text differs.
        if (!this.errorReported) {
            this.errorReported = true;
            this.listener.onBoardInfo(message);
        }
    }

    @Override
    public final boolean connectDevice(AppCompatActivity activity, BluetoothDevice device) {
        // Returns false without trying to connect once stop() has run.
        return this.enabled ? this.connection.connect(activity, device.getAddress()) : false;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void onPieceLayout(int[] squares) {
    }

    @Override
    public final void setBoardFlipped(boolean flipped) {
        // Only the LED side takes the new orientation here. The parser keeps its own flag, which
        // setReversed or its own detection changes.
        this.state.reversed = flipped;
        this.listener.setBoardFlipped(flipped);
    }

    @Override
    public final void onGameResult(int result) {
    }

    /**
     * Reached from the parser with a raw byte, which Java sign-extends, so a count byte above 127
     * arrives negative and takes the zero path. A positive count asks for the next file, using one
     * write on CHESSNUT_MOVE boards and two writes otherwise. A zero or negative count ends the
     * import and restarts polling. Nothing happens unless gameActive is set.
     */
    public final void setFileCount(int count) {
        this.fileCount = count;
        if (this.enabled && this.gameActive.get()) {
            if (count > 0) {
                BleUartManager connection = this.connection;
                if (this.isSupported()) {
                    connection.write(new byte[]{});
                    return;
                }
                connection.write(new byte[]{});
                connection.write(new byte[]{});
                return;
            }
            this.listener.onImportFinished();
            this.startPolling();
        }
    }

    /**
     * The board answers with a command-50 or a 65/5/21 message, and both reach setFileCount. So
     * each call can continue the export loop.
     */
    public final void queryOtbFiles() {
        if (this.enabled) {
            Log.i("", "otb query files count");
            BleUartManager connection = this.connection;
            if (this.isSupported()) {
                connection.write(new byte[]{});
                return;
            }
            connection.write(new byte[]{});
        }
    }

    /**
     * Clearing gameActive and resetting the parser first means layouts from now on go to the
     * listener and no partial bytes or old layout survive. Each timer is cancelled before it is
     * replaced, so only one task of each kind runs: the LED queue task every 10 ms and the
     * controller task every 3 s.
     */
    public final void startPolling() {
        this.gameActive.set(false);
        this.parser.reset();
        ChessnutBoard state = this.state;
        if (state.timer != null) {
            state.timer.cancel();
        }
        state.timer = new Timer();
        state.timer.schedule(new LedTimerTask(5, state), 0L, 10L);
        this.connection.write(new byte[]{});
        Timer pollTimer = this.pollTimer;
        if (pollTimer != null) {
            pollTimer.cancel();
            this.pollTimer = null;
        }

        this.pollTimer = new Timer();
        this.pollTimer.schedule(new LedTimerTask(6, this), 700L, 3000L);
    }

    @Override
    public final void showTargetLed(ChessMove move, int hint) {
        if (this.enabled) {
            ChessnutBoard state = this.state;
            synchronized (state) {
                Log.i("", "LED on target square: " + move.getTo());
                byte[] command;
                if (state.type == ChessnutType.CHESSNUT_REGULAR) {
                    byte target = state.reversed ? ParcelWriter.reversedLedIndex(move.getTo()) : ParcelWriter.ledIndex(move.getTo());
                    byte[] leds = new byte[8];
                    BitUtils.setLedBit(leds, target);
                    command = ParcelWriter.ledCommand(leds);
                } else {
                    command = BitUtils.moveLedCommand(state.reversed, move, false);
                }
                state.enqueue(new ChessnutCommand(command));
                state.enqueue(state.buildCommand());
            }
        }
    }

    @Override
    public final void turnOffLedsSynced() {
        if (this.enabled) {
            ChessnutBoard state = this.state;
            Timer timer = state.timer;
            if (timer != null) {
                timer.cancel();
            }
            Log.i("", "clearing commands");
            state.commands.clear();
            BleUartManager stateConnection = state.connection;
            if (stateConnection != null) {
                stateConnection.write(state.buildCommand().data);
            }
        }
    }

    @Override
    public final void turnOffLeds() {
        if (this.enabled) {
            ChessnutBoard state = this.state;
            synchronized (state) {
                Log.i("", "Received LEDs off command");
                state.enqueue(state.buildCommand());
            }
        }
    }

    @Override
    public final void onPositionLoaded(ChessPosition position) {
        if (this.enabled && this.isSupported()) {
            int[] squares = position.getSquares();
            byte[] command = new byte[35];
            command[0] = 66;
            command[1] = 33;
            byte[] board = new byte[32];
            int index = 0;
            // two squares per byte, first square in the high nibble
            for (int row = 7; row >= 0; row--) {
                // The loops walk the packed array backwards while squares moves forwards. For
                // example, squares[0] and squares[1] land in board[31] (row 7, column 3), and
                // squares[62] and squares[63] land in board[0]. The parser's decoder uses the same
                // order.
                for (int column = 3; column >= 0; column--) {
                    int first = squares[index];
                    int second = squares[index + 1];
                    Map codes = ChessnutPieceCodes.BYTE_BY_PIECE;
                    Byte high = (Byte) codes.get(first);
                    byte highBits = high != null ? high.byteValue() : (byte) 0;
                    Byte low = (Byte) codes.get(second);
                    // A square without a code packs as 0. The low code is masked to four bits so
                    // it cannot overwrite the high nibble, and the byte cast drops anything
                    // shifted above bit 7.
                    board[row * 4 + column] = (byte) (highBits << 4 | (low != null ? low.byteValue() : (byte) 0) & 0xf);
                    index += 2;
                }
            }
            System.arraycopy(board, 0, command, 2, 32);
            command[34] = 0;
            this.connection.write(command);
        }
    }

    @Override
    public final void restart() {
        if (this.enabled) {
            this.connection.reset();
            this.startPolling();
        }
    }

    @Override
    public final void startLedScheduler() {
    }

    @Override
    public final void clearBoard() {
    }

    @Override
    public final void sendPosition(ChessPosition position) {
        if (this.connection != null) {
            this.listener.onBoardLayout(position.getSquares());
            this.parser.reset();
            this.onPositionLoaded(position);
        }
    }

    @Override
    public final void highlightSquares(int[] squares) {
    }

    @Override
    public final void parseIncomingData(ChessPosition position, int[] squares, byte[] data) {
        ChessnutParser parser = this.parser;
        ByteArrayOutputStream pgnBuffer = parser.pgnBuffer;
        ChessnutBoardController controller = parser.controller;
        byte[] pending = parser.buffer;
        int length = pending.length + data.length;
        byte[] bytes = new byte[length];
        System.arraycopy(pending, 0, bytes, 0, pending.length);
        System.arraycopy(data, 0, bytes, parser.buffer.length, data.length);
        parser.buffer = new byte[0];
        if (length >= 3) {
            int pos = 0;
            while (pos < length) {
                int third = pos + 2;
                if (third < length) {
                    byte command = bytes[pos];
                    // Needs two header bytes plus 36 payload bytes. For example, at pos 0 the
                    // length must be at least 38; the payload is bytes 2 to 37, and the end index
                    // 37 is the message's last byte.
                    if (command == 1 && bytes[pos + 1] == 36) {
                        // board state: 32 bytes of packed squares followed by a 4 byte time value
                        ParseResult result;
                        if (length >= pos + 38) {
                            byte[] message = new byte[36];
                            System.arraycopy(bytes, third, message, 0, 36);
                            parser.buffer = new byte[0];
                            result = new ParseResult(pos + 37, message);
                        } else {
                            parser.retain(bytes, pos);
                            return;
                        }
                        byte[] payload = (byte[]) result.data;
                        int[] layout;
                        // Any square whose high nibble has no mapping throws away the whole
                        // layout. An unmapped low nibble only becomes -1.
                        if (payload.length >= 32) {
                            layout = new int[64];
                            int index = 0;
                            decode:
                            for (int row = 7; row >= 0; row--) {
                                for (int column = 3; column >= 0; column--) {
                                    int offset = row * 4 + column;
                                    byte high = (byte) ((payload[offset] & 0xf0) >> 4);
                                    Map pieces = ChessnutParser.PIECE_BY_BYTE;
                                    Integer first = (Integer) pieces.get(high);
                                    layout[index] = first != null ? first.intValue() : -1;
                                    Integer second = (Integer) pieces.get((byte) (payload[offset] & 0xf));
                                    layout[index + 1] = second != null ? second.intValue() : -1;
                                    if (layout[index] < 0) {
                                        layout = new int[0];
                                        break decode;
                                    }
                                    index += 2;
                                }
                            }
                        } else {
                            layout = new int[0];
                        }
                        // When the layout is rejected, pos is not moved to the end, so after pos++
                        // the scan goes on one byte later, inside the payload.
                        if (layout.length > 0) {
                            byte[] timeBytes = new byte[4];
                            System.arraycopy(payload, 32, timeBytes, 0, 4);
                            // Only a layout different from the last one is handled. A copy is
                            // stored so that later changes to the array cannot affect the
                            // comparison.
                            if (!Arrays.equals(parser.lastLayout, layout)) {
                                parser.lastLayout = Arrays.copyOf(layout, layout.length);
                                parser.reversed = BoardOrientation.detect(layout, parser.reversed, parser.previous);
                                int seconds = -1;
                                try {
                                    // Little-endian 32-bit value. For example, bytes 3C 00 00 00
                                    // give 60 seconds; a set top bit gives a negative int, which
                                    // the next check ignores.
                                    seconds = ((timeBytes[3] & 0xff) << 24) + ((timeBytes[2] & 0xff) << 16) + ((timeBytes[1] & 0xff) << 8)
                                            + (timeBytes[0] & 0xff);
                                } catch (NumberFormatException ignored) {
                                }
                                // With now at 1000 s and 60 elapsed, startTime becomes 940. During
                                // an export with a session, the session's start time is instead
                                // the stored start plus the elapsed seconds.
                                if (seconds > 0) {
                                    if (controller.gameActive.get()) {
                                        GameSession session = controller.game;
                                        if (session != null) {
                                            session.startTime = controller.startTime + seconds;
                                        } else {
                                            controller.startTime = System.currentTimeMillis() / 1000L - seconds;
                                        }
                                    } else {
                                        controller.startTime = System.currentTimeMillis() / 1000L - seconds;
                                    }
                                }
                                controller.onBoardLayout(layout);
                            }
                            pos = (Integer) result.end;
                        }
                    } else if (third < length && command == 35 && bytes[pos + 1] == 1 && bytes[third] == 0) {
                        controller.onBoardInfo("Chessnut");
                        pos = third;
                    } else {
                        int fourth = pos + 3;
                        // Four-byte battery message 42, 2, a, b. A reading equal to BatteryInfo(0,
                        // EXHAUSTED) is ignored without setting the type; any other reading marks
                        // the board CHESSNUT_REGULAR. The first known type also sends the
                        // file-count query.
                        if (fourth < length && command == 42 && bytes[pos + 1] == 2) {
                            BatteryInfo info = ChessnutParser.decodeMoveInfo(bytes[third], bytes[fourth]);
                            if (!info.equals(new BatteryInfo(0, Battery.EXHAUSTED))) {
                                ChessnutType type = controller.state.type = ChessnutType.CHESSNUT_REGULAR;
                                if (!controller.mode.isPresent()) {
                                    controller.mode = new Optional<>(type);
                                    controller.queryOtbFiles();
                                }
                                controller.onBatteryInfo(info);
                            }
                            pos = fourth;
                        } else {
                            int fifth = pos + 4;
                            // Five-byte message 65, 3, 12 marks a CHESSNUT_MOVE board. Here
                            // decodeMoveInfo takes the byte at pos+4 first and then pos+3, the
                            // opposite order to the 42 branch.
                            if (fifth < length && command == 65 && bytes[pos + 1] == 3 && bytes[third] == 12) {
                                ChessnutType type = controller.state.type = ChessnutType.CHESSNUT_MOVE;
                                if (!controller.mode.isPresent()) {
                                    controller.mode = new Optional<>(type);
                                    controller.queryOtbFiles();
                                }
                                controller.onBatteryInfo(ChessnutParser.decodeMoveInfo(bytes[fifth], bytes[fourth]));
                                pos = fifth;
                            } else if (third < length && command == 50 && bytes[pos + 1] == 1) {
                                controller.setFileCount(bytes[third]);
                                pos = third;
                            } else if (third < length && command == 55 && bytes[pos + 1] == 1 && bytes[third] == -66) {
                                Log.i("", "otb file start");
                                controller.game = new GameSession();
                                controller.parser.reset();
                                pos = third;
                            } else if (third >= length || command != 55 || bytes[pos + 1] != 1 || bytes[third] != -19) {
                                int seventh = pos + 6;
                                // Seven-byte count reply: the count is at pos+3, and pos moves to
                                // the reply's last byte at pos+6.
                                if (seventh < length && command == 65 && bytes[pos + 1] == 5 && bytes[third] == 21) {
                                    controller.setFileCount(bytes[fourth]);
                                    pos = seventh;
                                } else if (fourth < length && command == 65 && bytes[third] == 22) {
                                    // chunk of an exported PGN: flag 1 carries data, flag 0 ends the file
                                    byte flag = bytes[fourth];
                                    if (flag == 0 || flag == 1) {
                                        // The second byte is the chunk length counted from the 22
                                        // byte. For example, size 10 at pos 0 gives end 12: bytes
                                        // 4 to 11 (8 bytes) are PGN text, and pos becomes 11. A
                                        // size below 2 or an unknown flag moves the scan on by one
                                        // byte only.
                                        int size = bytes[pos + 1] & 0xff;
                                        if (size >= 2) {
                                            int end = third + size;
                                            if (end > length) {
                                                parser.retain(bytes, pos);
                                                return;
                                            }
                                            if (flag == 1) {
                                                int count = end - fifth;
                                                if (count > 0) {
                                                    parser.importing = true;
                                                    pgnBuffer.write(bytes, fifth, count);
                                                }
                                            } else if (flag == 0 && parser.importing) {
                                                parser.importing = false;
                                                byte[] pgnBytes = pgnBuffer.toByteArray();
                                                pgnBuffer.reset();
                                                String pgn = new String(pgnBytes, StandardCharsets.UTF_8);
                                                Log.i("", "");
                                                int imported = ++controller.importCount;
                                                controller.listener.onGameImported(pgn, controller.fileCount, imported);
                                                Log.i("", "OTB pgn import done");
                                                controller.connection.write(new byte[]{});
                                                controller.queryOtbFiles();
                                            }
                                            pos = end - 1;
                                        }
                                    }
                                }
                            } else {
                                // A session is reported as a game only if it got a start position
                                // and at least one move. It is discarded either way, and the count
                                // query then drives the next file or the end of the import.
                                Log.i("", "otb file end");
                                GameSession session = controller.game;
                                if (session != null) {
                                    ChessGame chessGame = session.game;
                                    if (chessGame.getStartPosition().isPresent() && chessGame.getMoves().size() > 0) {
                                        controller.importCount++;
                                        ChessBoardView listener = controller.listener;
                                        ChessGame sessionGame = controller.game.game;
                                        listener.onGameImported(new PgnExporter(sessionGame).toPgn(), controller.fileCount, controller.importCount);
                                    }
                                }
                                controller.game = null;
                                Log.i("", "otb file import done");
                                controller.connection.write(new byte[]{});
                                controller.queryOtbFiles();
                                pos = third;
                            }
                        }
                    }
                    // Every branch leaves pos on its message's last byte, or on the current byte
                    // when nothing matched, so this step moves to the next message.
                    pos++;
                    continue;
                }
                // Fewer than three bytes remain from pos, so they are kept and completed by the
                // next notification.
                if (parser.buffer.length == 0) {
                    parser.retain(bytes, pos);
                }
                break;
            }
            return;
        }
        parser.retain(bytes, 0);
    }

    @Override
    public final void onRawLog(byte[] data) {
        String hex = BitUtils.toHex(data);
        Log.i("", "-->: ".concat(hex));
    }

    @Override
    public final void showErrorLeds(HashSet squares) {
        if (this.enabled) {
            ChessnutBoard state = this.state;
            Log.i("", "LEDs on for errors, diffList size=" + squares.size());
            ChessnutType type = state.type;
            boolean reversed = state.reversed;
            byte[] command;
            if (type != ChessnutType.CHESSNUT_REGULAR) {
                // one nibble per square, value 3 lights the square
                byte[] leds = new byte[32];
                Iterator iterator = squares.iterator();

                while (iterator.hasNext()) {
                    int square = ((SquareLed) iterator.next()).square;
                    if (!reversed) {
                        square = 63 - square;
                    }

                    int index = square / 2;
                    boolean lowNibble = square % 2 == 0;
                    byte current = leds[index];
                    leds[index] = (byte) (lowNibble ? current & 0xf0 | 3 : current & 0xf | 0x30);
                }

                command = new byte[34];
                command[0] = 67;
                command[1] = 32;
                System.arraycopy(leds, 0, command, 2, 32);
            } else {
                byte[] leds = new byte[8];
                for (SquareLed led : (HashSet<SquareLed>) squares) {
                    BitUtils.setLedBit(leds, reversed ? (int) ParcelWriter.reversedLedIndex(led.square) : (int) ParcelWriter.ledIndex(led.square));
                }
                command = ParcelWriter.ledCommand(leds);
            }

            state.enqueue(new ChessnutCommand(command));
        }
    }

    @Override
    public final void onVersion(String message) {
    }

    @Override
    public final void onPauseNotice() {
        // Forwards the pause notice to the logger and not to the listener.
        this.logger.notifyPaused();
    }

    @Override
    public final void clearDiffState() {
    }

    @Override
    public final boolean isBusy() {
        return false;
    }

    @Override
    public final void onImportFinished() {
    }

    @Override
    public final void showMoveLeds(ChessMove move) {
        if (this.enabled) {
            ChessnutBoard state = this.state;
            synchronized (state) {
                Log.i("", "LEDs on squares " + move.getFrom() + ", " + move.getTo());
                byte[] command;
                if (state.type == ChessnutType.CHESSNUT_REGULAR) {
                    boolean reversed = state.reversed;
                    byte target = reversed ? ParcelWriter.reversedLedIndex(move.getTo()) : ParcelWriter.ledIndex(move.getTo());
                    byte[] leds = new byte[8];
                    BitUtils.setLedBit(leds, reversed ? (int) ParcelWriter.reversedLedIndex(move.getFrom()) : (int) ParcelWriter.ledIndex(move.getFrom()));
                    BitUtils.setLedBit(leds, target);
                    command = ParcelWriter.ledCommand(leds);
                } else {
                    command = BitUtils.moveLedCommand(state.reversed, move, true);
                }

                state.enqueue(new ChessnutCommand(command));
            }
        }
    }

    @Override
    public final void stop() {
        if (this.enabled) {
            Timer pollTimer = this.pollTimer;
            if (pollTimer != null) {
                pollTimer.cancel();
                this.pollTimer = null;
            }
            if (this.state.timer != null) {
                this.state.timer.cancel();
            }

            this.enabled = false;
            this.connection.stop();
        }
    }

    @Override
    public final void onBatteryInfo(BatteryInfo info) {
        this.listener.onBatteryInfo(info);
    }

    @Override
    public final boolean isLocked() {
        return this.fileCount > 0;
    }

    @Override
    public final void setReversed(boolean reversed) {
        this.state.reversed = reversed;
        this.parser.reversed = reversed;
    }

    @Override
    public final void onClockTick() {
    }

    @Override
    public final void onBoardLayout(int[] squares) {
        if (this.gameActive.get()) {
            GameSession session = this.game;
            if (session != null) {
                ChessGame chessGame = session.game;
                if (chessGame.getStartPosition().isPresent()) {
                    PgnWriter board = new PgnWriter(squares);
                    Optional previous;
                    if (chessGame.hasPreviousMove()) {
                        previous = new Optional<>(chessGame.getPreviousMove().getPosition());
                    } else {
                        previous = Optional.EMPTY;
                    }

                    ChessPosition displayed = chessGame.getDisplayedPosition();
                    Optional move = Optional.ofNullable(chessGame.getCurrentNode().getMove());
                    ChessPosition current = chessGame.getCurrentPosition();
                    ArrayList positions = chessGame.getPositions();
                    boolean atEnd = chessGame.getCurrentPosition().equals(chessGame.getLastPosition());
                    MoveContext context = new MoveContext(board, displayed, move, current, previous, positions, atEnd, true, true);
                    session.sink.addMove(context);
                    return;
                }

                chessGame.setStartPosition(new ChessPosition(squares));
                if (session.startTime != -1L) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(session.startTime * 1000L);
                    Locale locale = Locale.US;
                    String date = String.format(locale, "", Integer.valueOf(calendar.get(1)), Integer.valueOf(calendar.get(2) + 1), Integer.valueOf(calendar.get(5)));
                    String time = String.format(locale, "", Integer.valueOf(calendar.get(11)), Integer.valueOf(calendar.get(12)), Integer.valueOf(calendar.get(13)));
                    chessGame.setTag(TagRoster.Date, date);
                    chessGame.setCustomTag("Time", time);
                    chessGame.setTag(TagRoster.White, "User");
                    chessGame.setTag(TagRoster.Black, "User");
                }
                return;
            }
        }

        this.listener.onBoardLayout(squares);
    }

    @Override
    public final boolean isSupported() {
        return this.mode.isPresent() && this.mode.get() == ChessnutType.CHESSNUT_MOVE;
    }
}
