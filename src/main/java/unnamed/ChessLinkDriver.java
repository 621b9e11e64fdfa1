/*
 * Drives a chess board over a BLE UART. parseIncomingData masks each received byte to 7 bits,
 * joins it to the tail kept in parser.data, and dispatches frames by their first letter to the
 * board-layout, square, version, ROM and info callbacks, most of which pass on to listener.
 * Outgoing frames built here are a command letter and hex digits, then a two-hex-digit XOR
 * checksum, with every byte passed through ChessLinkCodec.encodeByte. LED frames go through
 * commandQueue, while register and setup frames go straight to transport. onVersion writes default
 * registers and asks for info, and onBoardInfo sets the queue timeout and, on "e-one" boards,
 * reads register 6 to learn the orientation. The enabled flag gates most methods, and stop clears
 * it.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Timer;
import java.util.UUID;

/**
 * Bridges a chess board reached over a BLE UART to the app. Incoming frames are parsed here and
 * forwarded to listener, and outgoing LED and register commands go through transport, mostly via
 * commandQueue.
 */
public final class ChessLinkDriver implements EBoardDriver,
        ChessBoardView {

    public static final String TAG = "chesslink";

    /**
     * These three UUIDs are passed to BleUartManager in the constructor, for the service and for
     * the characteristics used to write and to be notified.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");

    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");

    public static final UUID NOTIFY_CHARACTERISTIC_UUID
            = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    public final CommandQueue commandQueue;
    public final BleUartManager transport;
    public final LedBoardSync parser;
    public final ChessBoardView listener;
    public final EBoardLogger logger;
    public final Handler handler;
    /**
     * Stays null until connectDevice runs, and showErrorLeds and showOwnMoveLeds read it, so
     * connectDevice must come before either of them.
     */
    public SharedPreferences preferences = null;
    /**
     * Set by onBoardInfo when the info text contains "e-one". It makes isReady return false and
     * makes turnOffLeds and sendPosition write and read register 6.
     */
    public boolean eOneDetected = false;
    public boolean enabled = true;
    /**
     * Bit 0 of register 6 as last reported through onRomValue. turnOffLeds writes it back.
     */
    public boolean boardReversed = false;

    public ChessLinkDriver(MessageHandler handler,
                           final GameEventHandler listener,
                           final boolean flipBoard,
                           final EBoardLogger logger) {

        // The Handler given here is also kept in this.handler, where onConnected posts its delayed
        // task.
        transport = new BleUartManager(handler, logger, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID, NOTIFY_CHARACTERISTIC_UUID);
        this.handler = handler;
        commandQueue = new CommandQueue(transport);
        // flipBoard sets both commandQueue.flipped (LED orientation) and parser.auth (incoming
        // board orientation), which is the same pair that setReversed updates.
        commandQueue.flipped = flipBoard;
        // The parser keeps this driver as its owner, and parseIncomingData reads it back from
        // parser.owner to deliver callbacks.
        parser = new LedBoardSync(this);
        parser.auth = flipBoard;
        this.listener = listener;
        this.logger = logger;
    }


    @Override
    public final void onPieceLayout(int[] board) {
    }

    @Override
    public final void onImportFinished() {
    }

    @Override
    public final void showErrorLeds(HashSet diffList) {
        // Returns when the driver is disabled or when the "chessLinkIndicatorLedsForErrors"
        // preference is false. The preference defaults to true when it is unset.
        if (!enabled || !(enabled ?
                preferences.getBoolean("chessLinkIndicatorLedsForErrors", true) : true))
            return;

        // An empty diff set queues the same all-off frame that turnOffLedsSynced sends, in place
        // of a pattern.
        if (diffList.size() == 0) {
            commandQueue.enqueue(CommandQueue.buildCommand());
            return;
        }
        Log.i(TAG, "LEDs on for errors, diffList size=" + diffList.size());
        boolean flipped = commandQueue.flipped;
        // markSquare sets entries of this 81-entry grid for each differing square, and ledPattern
        // turns the grid into command text using the current queue orientation.
        int[] squares = new int[81];
        for (SquareDiff diff : (HashSet<SquareDiff>) diffList) {
            ChessLinkCodec.markSquare(squares, diff.square);
        }
        byte[] command = ChessLinkCodec.encodeCommand(ChessLinkCodec.ledPattern(flipped, squares).getBytes());
        commandQueue.enqueue(new Command(command, false));
    }

    @Override
    public final void parseIncomingData(ChessPosition chessPosition, int[] board, byte[] data) {
        // This is this driver in practice, since the constructor passes this to LedBoardSync.
        ChessLinkDriver owner = (ChessLinkDriver) parser.owner;

        //Update buffers
        ByteBuffer incoming = ByteBuffer.allocate(((byte[]) parser.data).length + data.length);
        byte[] tail = (byte[]) parser.data;
        // Each byte has its top bit cleared, for example 0xF3 becomes 0x73 ('s'). The kept tail
        // comes first so that a frame split across two notifications is read as one.
        for (byte b : tail) {
            incoming.put((byte) (b & 0x7F));
        }
        for (byte b : data) {
            incoming.put((byte) (b & 0x7F));
        }
        byte[] buffer = incoming.array();

        // With fewer than 3 bytes in total nothing can be parsed, so the whole buffer is kept for
        // the next call.
        if (buffer.length >= 3) {
            // Bytes that are not a known frame letter are skipped one at a time. A frame that
            // parses moves i to the index parse returns, and the loop's i++ then steps past it.
            for (int i = 0; i < buffer.length; i++) {
                switch (buffer[i]) {

                    case 's': {

                        // A board frame needs 67 bytes: the 's', 64 square characters and 2
                        // checksum characters. With fewer left, the rest is stored and the scan is
                        // ended by jumping i to the end.
                        if (buffer.length - i < 1 + 0x40 + 2) { //Header + data + checksum
                            parser.appendFrom(buffer, i);
                            i = buffer.length;
                            break;
                        }
                        // An empty payload means the frame was rejected. i is then left unchanged,
                        // so scanning resumes at the next byte.
                        ParseResult result = parser.parse(buffer, i, 0x40);
                        byte[] payload = (byte[]) result.data;
                        if (payload.length > 0) {
                            int[] newBoard = new int[0x40];
                            boolean movesPresent = false;
                            for (int k = 0; k < 0x40; k++) {
                                // Mirrors each rank of eight, for example k=0 gives 7, k=7 gives 0
                                // and k=8 gives 15.
                                int square = 7 - k % 8 + k / 8 * 8;
                                // White pieces map to 1 (pawn) through 6 (king) and black pieces
                                // to the same codes plus 128 (129 to 134). Any other character,
                                // such as '.', leaves the square at 0.
                                switch (payload[k]) {
                                    case 'R':
                                        newBoard[square] = 2;
                                        break;
                                    case 'N':
                                        newBoard[square] = 3;
                                        break;
                                    case 'B':
                                        newBoard[square] = 4;
                                        break;
                                    case 'Q':
                                        newBoard[square] = 5;
                                        break;
                                    case 'K':
                                        newBoard[square] = 6;
                                        break;
                                    case 'P':
                                        newBoard[square] = 1;
                                        break;
                                    case 'r':
                                        newBoard[square] = 130;
                                        break;
                                    case 'n':
                                        newBoard[square] = 131;
                                        break;
                                    case 'b':
                                        newBoard[square] = 132;
                                        break;
                                    case 'q':
                                        newBoard[square] = 133;
                                        break;
                                    case 'k':
                                        newBoard[square] = 134;
                                        break;
                                    case 'p':
                                        newBoard[square] = 129;
                                        break;
                                    // An 'O' counts as a white pawn for the layout and sets
                                    // movesPresent, which selects the square-by-square path below.
                                    case 'O':
                                        movesPresent = true;
                                        newBoard[square] = 1;
                                        break;
                                }

                            }
                            boolean flipped = parser.auth;
                            // When movesPresent is set, the decoded board is compared with the
                            // caller's board and changes are reported square by square. Otherwise
                            // the whole layout is reported.
                            if (movesPresent) {
                                if (flipped) {
                                    BoardHelper.reverse(newBoard);
                                }
                                if (!BoardHelper.matches(owner, newBoard, board)) {
                                    for (int k = 0; k < 0x40; k++) {
                                        int row;
                                        int column;
                                        if (parser.auth) {
                                            // Flipped, k=0 maps to row 7 and column 0, giving
                                            // square 56. Unflipped, k=0 maps to row 0 and column
                                            // 7, giving square 7, which matches the mirroring
                                            // above.
                                            row = 7 - k / 8;
                                            column = k % 8;
                                        } else {
                                            row = k / 8;
                                            column = 7 - k % 8;
                                        }
                                        int square = row * 8 + column;
                                        char piece = (char) payload[k];
                                        // Only occupancy changes are reported: a '.' over an
                                        // occupied square, or a piece over an empty one. A
                                        // different piece on an occupied square is skipped.
                                        if ((piece != '.' || board[square] == 0) && (piece == '.' || board[square] != 0))
                                            continue;
                                        // 46 is '.', so the last argument tells pieceAfterChange
                                        // that the square is now empty.
                                        owner.onSquareChanged(square, ((MoveTracker) parser.extra).pieceAfterChange(chessPosition, board, square, (piece == 46)));
                                    }
                                }
                            } else {
                                // resolveFlip may change parser.auth from this layout before the
                                // layout is sent on. This layout is not reversed first, unlike in
                                // the branch above.
                                parser.auth = BoardOrientation.resolveFlip(newBoard, flipped, owner);
                                owner.onBoardLayout(newBoard);
                            }
                            i = ((Integer) result.index).intValue();
                        }
                        break;
                    }
                    // A version frame is 7 bytes: 'v', 4 hex digits and a 2-digit checksum.
                    case 'v': {
                        if (buffer.length - i >= 7) {
                            ParseResult result = parser.parse(buffer, i, 4);
                            byte[] payload = (byte[]) result.data;
                            if (payload.length > 0) {
                                // Each pair of hex digits becomes a decimal number, for example
                                // payload "0102" gives "1.2".
                                owner.onVersion(Integer.decode("0x" + (char) payload[0] + (char) payload[1]) + "." +
                                        Integer.decode("0x" + (char) payload[2] + (char) payload[3]));
                                i = ((Integer) result.index).intValue();
                            }
                        }
                        break;
                    }
                    // The first two hex digits are the address and the next two are the value.
                    // Non-hex digits throw NumberFormatException, which is swallowed, but i still
                    // moves past the frame.
                    case 'r': {
                        if (buffer.length - i >= 7) {
                            ParseResult result = parser.parse(buffer, i, 4);
                            byte[] payload = (byte[]) result.data;
                            if (payload.length > 0) {
                                try {
                                    owner.onRomValue(Integer.decode("0x" + (char) payload[0] + (char) payload[1]), Integer.decode("0x" + (char) payload[2] + (char) payload[3]));
                                } catch (NumberFormatException e) {
                                    //Ignore
                                }
                                i = ((Integer) result.index).intValue();
                            }
                        }
                        break;
                    }
                    case 'i': {
                        if (buffer.length - i >= 5) {
                            // The info reply runs up to the next line feed
                            int end = i;
                            ParseResult result;
                            while (true) {
                                // With no line feed before the end, the payload is empty and i is
                                // not advanced, so the scan continues from the next byte.
                                if (end >= buffer.length) {
                                    result = new ParseResult(i, new byte[0]);
                                    break;
                                }
                                if (end > 0 && buffer[end] == 10) {
                                    // The line is the bytes between the 'i' and the line feed, for
                                    // example 'i', "abc", LF gives "abc". The kept tail is then
                                    // cleared because its bytes were consumed from the joined
                                    // buffer.
                                    int length = end - i - 1;
                                    byte[] line = new byte[length];
                                    if (length > 0) {
                                        System.arraycopy(buffer, i + 1, line, 0, length);
                                        parser.data = new byte[0];
                                        result = new ParseResult(end, line);
                                        break;
                                    }
                                    parser.appendFrom(buffer, 0);
                                }
                                end++;
                            }
                            byte[] payload = (byte[]) result.data;
                            // At least two bytes are needed before the first two characters can be
                            // checked.
                            if (payload.length > 1) {
                                // Only shown when neither of the first two characters is 'F'.
                                // onBoardInfo also checks this text for the e-one marker.
                                if ((char) payload[0] != 'F' && (char) payload[1] != 'F') {
                                    owner.onBoardInfo(new String(payload));
                                }
                                i = ((Integer) result.index).intValue();
                            }
                        }
                        break;
                    }
                    // A frame with no payload, just the letter and two checksum bytes. If the
                    // checksum matches, i moves onto the second checksum byte so both are skipped.
                    // Nothing is reported.
                    case 'l':
                        if (buffer.length - i >= 3) {
                            byte crc1 = buffer[i + 1];
                            int next = i + 2;
                            if (LedBoardSync.isChecksumValid(buffer, i, 1, crc1, buffer[next])) {
                                i = next;
                            }
                        }
                        break;

                    case 'x':
                        if (buffer.length - i >= 3) {
                            byte crc1 = buffer[i + 1];
                            int next = i + 2;
                            if (LedBoardSync.isChecksumValid(buffer, i, 1, crc1, buffer[next])) {
                                i = next;
                            }
                        }
                        break;
                }

            }
        } else {
            parser.appendFrom(buffer, 0);
        }


        // Only the newly received bytes are logged, not the joined buffer.
        logger.appendLog(data, true);

        Log.i(TAG, "<--: " + new String(data));
    }

    @Override
    public final void onRawLog(byte[] rawLog) {
        logger.appendLog(rawLog, false);
    }

    @Override
    public final boolean isSupported() {
        return false;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    @Override
    public final boolean connectDevice(AppCompatActivity baseActivity, BluetoothDevice device) {

        // The preferences are loaded here even when the driver is disabled, so the LED methods can
        // read them after a failed connect.
        preferences = PreferenceManager.getDefaultSharedPreferences(baseActivity);
        return (!enabled) ? false : transport.connect(baseActivity, device.getAddress());
    }

    @Override
    public final void showOwnMoveLeds(ChessMove move, int checkSquare) {

        // Same gate as showErrorLeds, using the "chessLinkIndicatorLedsForOwnMove" preference,
        // which defaults to true.
        if (!enabled || !(enabled ?
                preferences.getBoolean("chessLinkIndicatorLedsForOwnMove", true) : true))
            return;

        // Holding the lock keeps the target-square frame and the following off frame adjacent
        // relative to other blocks locking commandQueue.
        synchronized (commandQueue) {
            Log.i(TAG, "LED on target square: " + move.getTo());
            commandQueue.enqueue(new Command(ChessLinkCodec.moveLedCommand(commandQueue.flipped, move, false), false));
            // The all-off frame is queued right behind the target-square frame, so the queue sends
            // the lit square and then clears it.
            commandQueue.enqueue(CommandQueue.buildCommand());
        }
    }

    @Override
    public final void onClockTick() {
    }

    @Override
    public final void onPauseNotice() {
        logger.flush();
    }

    @Override
    public final void onGameResult(int result) {

    }

    @Override
    public final void onPositionLoaded(ChessPosition chessPosition) {
    }

    @Override
    public final void showMoveLeds(ChessMove chessMove) {
        if (!enabled) return;

        synchronized (commandQueue) {
            Log.i(TAG, "LEDs on squares " + chessMove.getFrom() + ", " + chessMove.getTo());
            commandQueue.enqueue(new Command(ChessLinkCodec.moveLedCommand(commandQueue.flipped, chessMove, true), false));
        }
    }

    @Override
    public final void onBoardInfo(String trademark) {
        Log.i(TAG, "trademark: <" + trademark + ">");

        // An "e-one" board gets a queue timeout of 400 and a read of register 6, then two timer
        // tasks at 300 ms and 350 ms. Other boards get a timeout of 1200.
        if (trademark.contains("e-one")) {
            Log.i(TAG, "e-one detected");
            eOneDetected = true;
            commandQueue.timeout = 400;
            sendRomRequest();

            new Timer().schedule(new LedTimerTask(3, this), 300L);

            new Timer().schedule(new EngineTimeoutTask(this, 0, trademark), 350L);


        } else {
            commandQueue.timeout = 1200;
        }
    }

    @Override
    public final void turnOffLedsSynced() {

        if (!enabled) return;
        synchronized (commandQueue) {
            Log.i(TAG, "Received LEDs off command");
            commandQueue.enqueue(CommandQueue.buildCommand());
        }
    }

    @Override
    public final void turnOffLeds() {

        if (!enabled) return;
        if (eOneDetected && this.eOneDetected) {

            // Register 6 gets 234 with bit 0 carrying boardReversed, so 235 when reversed. It is
            // written straight to transport, outside the queue.
            int value = 234;
            if (boardReversed) value |= 0x1;
            Log.i(TAG, "enabling chess rules, writing address 6 value " + value);
            byte[] command = ChessLinkCodec.buildWriteCommand(6, value);
            transport.write(command);
        }

        // Cancelling the timer stops the queue from sending. startLedScheduler is what creates a
        // new timer.
        Timer timer = commandQueue.timer;
        if (timer != null) {
            timer.cancel();
        }
        Log.i(TAG, "clearing commands");
        commandQueue.queue.clear();
        BoardLink queueTransport = commandQueue.sender;
        if (queueTransport != null) {
            // The one-letter 'X' frame has the byte itself as its checksum, 0x58 giving "58", so
            // it is 3 bytes. It is written through the queue's sender, not through transport.
            byte[] command = new byte[]{'X'};
            ByteBuffer frame = ByteBuffer.allocate(3); //Command with hex checksum
            byte current = command[0];
            frame.put(ChessLinkCodec.encodeByte(current));
            byte[] checksumDigits = String.format("%02X", current).getBytes();
            for (int i = 0; i < checksumDigits.length; i++) {
                frame.put(ChessLinkCodec.encodeByte(checksumDigits[i]));
            }
            queueTransport.write(frame.array());
        }
    }

    @Override
    public final void clearBoard() {
    }

    @Override
    public final void onConnected() {

        if (!enabled) {
            return;
        }
        // The move tracker's changed squares are cleared before the link is kept open and the
        // delayed task is posted 50 ms later.
        clearDiffState();
        transport.retainConnection();
        transport.write(new byte[0]);
        final DelayedTask requester =
                new DelayedTask(2, this);

        handler.postDelayed(requester, 50L);
    }

    @Override
    public final void startLedScheduler() {

        if (!enabled) {
            return;
        }
        // turnOffLeds cancels the LED queue's timer, and a cancelled Timer cannot be rescheduled: a
        // new one runs the queue every 10 ms, starting at once.
        Timer timer = commandQueue.timer;
        if (timer != null) {
            timer.cancel();
        }
        (commandQueue.timer = new Timer()).schedule(new LedTimerTask(2, commandQueue), 0L, 10L);

        Log.i(TAG, "sendBoardUpdates");
        byte[] command = new byte[0];
        transport.write(command);
        Log.i(TAG, "sendBatteryStatus");
        command = new byte[0];
        transport.write(command);

        Log.i(TAG, "sendBoard");

        // For the single letter 'S' (0x53) the XOR checksum is 0x53, so the frame is 'S', '5', '3'
        // before encoding.
        command = new byte[]{'S'};
        ByteBuffer frame = ByteBuffer.allocate(command.length + 2); //Command with hex checksum
        int checksum = 0;
        for (int i = 0; i < command.length; i++) {
            byte current = command[i];
            checksum = checksum ^ current;
            frame.put(ChessLinkCodec.encodeByte(current));
        }


        byte[] checksumDigits = String.format("%02X", checksum).getBytes();
        for (int i = 0; i < checksumDigits.length; i++) {
            frame.put(ChessLinkCodec.encodeByte(checksumDigits[i]));
        }
        command = frame.array();
        transport.write(command);
    }

    @Override
    public final void onBoardLayout(int[] boardPosition) {
        listener.onBoardLayout(boardPosition);
    }

    @Override
    public final void highlightSquares(int[] boardPosition) {
    }

    @Override
    public final void onVersion(String version) {
        Log.i(TAG, "chessLink version: <" + version + ">");


        Log.i(TAG, "restoring defaults");
        // Registers 0, 1 and 2 are written with 0, 20 and 6 straight to transport whenever a
        // version arrives.
        byte[] command = ChessLinkCodec.buildWriteCommand(0, 0);
        transport.write(command);
        command = ChessLinkCodec.buildWriteCommand(1, 20);
        transport.write(command);
        command = ChessLinkCodec.buildWriteCommand(2, 6);
        transport.write(command);

        try {
            double versionNumber = Double.parseDouble(version);
            // Above 2.0 the info request "I00" is sent (checksum 0x49). Otherwise the version goes
            // to listener.onBoardInfo. A non-numeric version only skips this step.
            if (versionNumber > 2.0D) {
                Log.i(TAG, "sendInfo");
                command = "I00".getBytes();
                ByteBuffer frame = ByteBuffer.allocate(command.length + 2);

                int checksum = 0;
                for (int i = 0, n = command.length; i < n; i++) {
                    byte current = command[i];
                    checksum = checksum ^ current;
                    frame.put(ChessLinkCodec.encodeByte(current));
                }
                byte[] checksumDigits = String.format("%02X", checksum).getBytes();
                for (int i = 0, n = checksumDigits.length; i < n; i++) {
                    byte b = checksumDigits[i];
                    frame.put(ChessLinkCodec.encodeByte(b));
                }
                command = frame.array();
                transport.write(command);
            } else {
                // This calls listener's onBoardInfo, not this driver's, so the e-one check does
                // not run for these versions. For example, "2.0" is not above 2.0 and lands here.
                listener.onBoardInfo(version);
            }
        } catch (NumberFormatException e) {
            //Ignore
        }
    }

    public final void onRomValue(int address, int value) {
        Log.i(TAG, "e2Rom address=" + address + ", value=" + value);
        // Only address 6 is acted on, and all other addresses are just logged.
        switch (address) {
            case 6:
                // Bit 0 gives the orientation, for example 235 gives true and 234 gives false.
                boardReversed = ((value & 0x1) == 1) ? true : false;
                Log.i(TAG, "Board reversed: " + boardReversed);

                // setReversed turns both the LED queue and the parser, then listener is told.
                setReversed(boardReversed);
                listener.setBoardReversed(boardReversed);

                break;
        }
    }

    @Override
    public final void stop() {
        if (!enabled) return;
        // enabled is cleared before the transport stops, so a second call returns at once.
        enabled = false;
        transport.stop();
    }

    @Override
    public final boolean isReady() {
        // false once an e-one board has been detected.
        return !eOneDetected;
    }

    @Override
    public final void setBoardReversed(boolean reversed) {
        // Only the LED queue orientation changes here; setReversed also sets the parser.
        commandQueue.flipped = reversed;
        listener.setBoardReversed(reversed);
    }

    @Override
    public final boolean isBusy() {
        return false;
    }

    @Override
    public final void onSquareChanged(int square, int piece) {
        listener.onSquareChanged(square, piece);
    }

    @Override
    public final void onBatteryInfo(BatteryInfo info) {
    }

    @Override
    public final void setReversed(boolean reversed) {
        commandQueue.flipped = reversed;
        parser.auth = reversed;
    }

    @Override
    public final void onGameImported(String command, int address, int value) {
    }

    @Override
    public final void sendPosition(ChessPosition chessPosition) {
        // On e-one boards each new position re-reads register 6, so an orientation change reaches
        // onRomValue.
        if (eOneDetected) {
            sendRomRequest();
        }
        clearDiffState();
    }

    /**
     * Empties the changed-squares collection of the MoveTracker held in parser.extra. onConnected
     * and sendPosition call this.
     */
    @Override
    public final void clearDiffState() {
        ((MoveTracker) parser.extra).changedSquares.clear();
    }

    public final void sendRomRequest() {
        // The request is "R06". Its checksum is 0x52 ^ 0x30 ^ 0x36 = 0x54, giving the 5-byte frame
        // R, 0, 6, 5, 4 before encoding. The 'r' reply is decoded in parseIncomingData and reaches
        // onRomValue.
        String address = String.format("%02X", new Object[]{Integer.valueOf(0x6)});
        byte[] command = "R".concat(address).getBytes();

        ByteBuffer frame = ByteBuffer.allocate(command.length + 2);

        int checksum = 0;
        for (int i = 0; i < command.length; i++) {
            byte current = command[i];
            checksum = checksum ^ current;
            frame.put(ChessLinkCodec.encodeByte(current));
        }

        byte[] checksumDigits = String.format("%02X", checksum).getBytes();
        for (int i = 0; i < checksumDigits.length; i++) {
            frame.put(ChessLinkCodec.encodeByte(checksumDigits[i]));
        }

        command = frame.array();
        transport.write(command);
    }
}
