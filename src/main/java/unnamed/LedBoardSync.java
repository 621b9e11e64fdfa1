/*
 * Kinds 1 and 2 gather bytes in data, and parse cuts frames out of a buffer: kind 1 uses
 * checksummed frames, other kinds length-prefixed ones. Kind 3 compares the physical board in a
 * MoveContext with the game and reports matches, takebacks, moves and results to a BoardOutput.
 * Fields are reused per kind, so data must be a byte array for the byte methods and a BoardOutput
 * for the move methods, with owner an EBoardDriver and extra a DelayedMove or null. Square changes
 * enter through onSquareChanged or restoreSquare and flow into update, which calls checkPosition
 * or playMove.
 */
package unnamed;

import android.util.Log;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.util.Optional;

import java.util.List;
import java.util.Timer;

public final class LedBoardSync {

    // selects which variant this instance implements (0..3, one per constructor)
    public final int kind;
    public Object data;
    public Object extra;
    public boolean auth;
    public Object owner;

    public LedBoardSync(ChessLinkDriver driver) {
        this.kind = 1;
        this.data = new byte[0];
        this.extra = new MoveTracker();
        this.auth = false;
        this.owner = driver;
    }

    // the XOR of the checked bytes must equal the value of the two hex digits high and low
    public static boolean isChecksumValid(byte[] data, int start, int n, byte high, byte low) {
        try {
            // The two characters are read as one hex byte, so '3' and 'A' give 0x3A, and a non-hex
            // character makes decode throw, which returns false.
            byte byteValue = Integer.decode("0x" + ((char) high) + ((char) low)).byteValue();
            int checksum = 0;
            // Covers data[start] through data[start + n - 1]. When n is 0 the checksum stays 0.
            for (int index = start; index < start + n; index++) {
                // Example: bytes 0x12 and 0x28 XOR to 0x3A, which matches the digits 3 and A.
                checksum ^= data[index];
            }
            return checksum == byteValue;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static IndexedMove findMove(MoveContext moveContext, ChessMove chessMove) {
        int index = 0;
        // Returns the first candidate whose move isSameMove as the given one, with its position in
        // moves, or index -1 and a null move when none matches.
        for (ChessMove candidate : (List<ChessMove>) moveContext.moves) {
            if (chessMove.getMove().isSameMove(candidate.getMove())) {
                return new IndexedMove(index, candidate);
            }
            index++;
        }
        return new IndexedMove(-1, null);
    }

    public final void append(byte[] bytes) {
        byte[] old = (byte[]) this.data;
        // Needs data to be a byte array, as kinds 1 and 2 set it, and yields the old bytes
        // followed by all of bytes.
        byte[] merged = new byte[old.length + bytes.length];
        System.arraycopy(old, 0, merged, 0, old.length);
        System.arraycopy(bytes, 0, merged, ((byte[]) this.data).length, bytes.length);
        this.data = merged;
    }

    /**
     * Appends bytes from index i to its end, so i must lie between 0 and bytes.length. Example: a
     * 2-byte buffer, a 5-byte input and i = 3 give 4 bytes.
     */
    public final void appendFrom(byte[] bytes, int i) {
        byte[] old = (byte[]) this.data;
        byte[] merged = new byte[(old.length + bytes.length) - i];
        System.arraycopy(old, 0, merged, 0, old.length);
        System.arraycopy(bytes, i, merged, ((byte[]) this.data).length, bytes.length - i);
        this.data = merged;
    }

    public final void checkPosition(MoveContext moveContext) {
        BoardOutput boardOutput = (BoardOutput) this.data;
        boolean followPosition = moveContext.followPosition;
        Optional previousPosition = moveContext.previousPosition;
        ChessPosition chessPosition = moveContext.expectedPosition;
        PgnWriter pgnWriter = moveContext.physicalBoard;
        if (followPosition) {
            boolean matches = pgnWriter.matchesBoard(chessPosition);
            EBoardDriver driver = (EBoardDriver) this.owner;
            // The checks run in order: a board that matches the expected position wins over a
            // takeback to the previous position, and auto-play looks for a move only if neither
            // holds.
            if (matches) {
                driver.clearDiffState();
                boardOutput.onPositionMatched();
                return;
            } else if (previousPosition.isPresent() && pgnWriter.matchesBoard((ChessPosition) previousPosition.get())) {
                driver.clearDiffState();
                boardOutput.onTakeback();
                Log.i(GameEventHandler.TAG, "sendLedsOff");
                driver.turnOffLedsSynced();
                return;
            } else if (this.auth) {
                Optional matchingMove = pgnWriter.findMatchingMove(chessPosition);
                if (matchingMove.isPresent()) {
                    boardOutput.onPositionMatched();
                    ChessMove chessMove = (ChessMove) matchingMove.get();
                    boardOutput.onAutoMove();
                    playMove(chessPosition, chessMove);
                }
            }
        }
    }

    public final void playMove(ChessPosition chessPosition, ChessMove chessMove) {
        ((EBoardDriver) this.owner).clearDiffState();
        DelayedMove delayedMove = (DelayedMove) this.extra;
        // Without a DelayedMove the move goes straight to the output, with no delay and no timer.
        if (delayedMove == null) {
            ((BoardOutput) this.data).onMoveMade(chessMove);
            return;
        }
        // Cancelling first keeps at most one delayed move pending, so a newer move replaces an
        // older one that hasn't fired.
        if (delayedMove.timer != null) {
            delayedMove.timer.cancel();
            delayedMove.timer = null;
        }
        long delay = delayedMove.delay;
        // Zero or negative delays, and moves the position doesn't mark delayable, go to the
        // handler at once. Example: a delay of 500 schedules one run 500 ms from now.
        if (delay <= 0 || !chessPosition.isDelayable(chessMove.getMove())) {
            ((GameEventHandler) delayedMove.handler).onMoveMade(chessMove);
            return;
        }
        // The stored move is handed to the timer task, which fires after delay milliseconds.
        delayedMove.move = chessMove;
        Timer timer = new Timer();
        delayedMove.timer = timer;
        timer.schedule(new LedTimerTask(10, delayedMove), delay);
    }

    // kind 1: payload followed by two hex checksum digits; other kinds: header byte and a two-byte length
    public final ParseResult parse(byte[] buffer, int i, int i2) {
        switch (this.kind) {
            case 1:
                // Here i is where the frame starts and i2 is the payload length, so i2 + 3 bytes
                // from i must fit the leading byte, the payload and both checksum digits.
                if (i2 > 0 && buffer.length >= i + 3 + i2) {
                    int end = i + i2;
                    // The checksum covers buffer[i] and the payload, i2 + 1 bytes. Example: i = 0
                    // and i2 = 2 XOR buffer[0] to buffer[2], read the digits at 3 and 4, copy
                    // buffer[1] and buffer[2], and return 4, the last digit's index.
                    if (isChecksumValid(buffer, i, i2 + 1, buffer[end + 1], buffer[end + 2])) {
                        byte[] payload = new byte[i2];
                        System.arraycopy(buffer, i + 1, payload, 0, i2);
                        this.data = new byte[0];
                        return new ParseResult(Integer.valueOf(i2 + 2 + i), payload);
                    }
                }
                // A short buffer or a bad checksum returns i with an empty payload and leaves data
                // unchanged.
                return new ParseResult(Integer.valueOf(i), new byte[0]);
            default:
                // Here i is the expected header byte and i2 the offset. buffer must hold at least i2
                // + 3 bytes when the header matches.
                if (buffer[i2] == i) {
                    // The length counts 128 per unit of the first byte plus the second and
                    // includes the three header bytes. Example: header, 0 and 6 give length 6, a
                    // 3-byte payload from i2 + 3, and a returned index of i2 + 5, the last payload
                    // byte.
                    int length = (buffer[i2 + 1] * 128) + buffer[i2 + 2];
                    int payloadLength = length - 3;
                    if (payloadLength > 0 && buffer.length >= i2 + 3 + payloadLength) {
                        byte[] payload = new byte[payloadLength];
                        System.arraycopy(buffer, i2 + 3, payload, 0, payloadLength);
                        this.data = new byte[0];
                        return new ParseResult(Integer.valueOf((length - 1) + i2), payload);
                    }
                    // A matching header whose frame is incomplete, or whose length leaves no
                    // payload, appends the whole buffer to data.
                    append(buffer);
                }
                return new ParseResult(Integer.valueOf(i2), new byte[0]);
        }
    }

    public final void update(MoveContext moveContext) {
        EBoardDriver driver = (EBoardDriver) this.owner;
        boolean playMoves = moveContext.playMoves;
        PgnWriter pgnWriter = moveContext.physicalBoard;
        boolean detectMoves = moveContext.detectMoves;
        ChessPosition chessPosition = moveContext.currentPosition;
        // When detecting, a move found for the current position is checked against the listed
        // moves. If no move is found, any pending delayed move is cancelled and checkPosition
        // decides instead.
        if (detectMoves) {
            Optional matchingMove = pgnWriter.findMatchingMove(chessPosition);
            if (!matchingMove.isPresent()) {
                DelayedMove delayedMove = (DelayedMove) this.extra;
                if (delayedMove != null && delayedMove.timer != null) {
                    delayedMove.timer.cancel();
                    delayedMove.timer = null;
                }
                checkPosition(moveContext);
            } else {
                IndexedMove indexedMove = findMove(moveContext, (ChessMove) matchingMove.get());
                // A listed move is reported with its index, while an unlisted one is played only
                // when following the position or playing moves.
                if (indexedMove.value != null) {
                    driver.clearDiffState();
                    ((BoardOutput) this.data).onMoveMadeWithValue((ChessMove) indexedMove.value, indexedMove.index);
                } else if (moveContext.followPosition || playMoves) {
                    playMove(chessPosition, (ChessMove) matchingMove.get());
                }
            }
        } else {
            checkPosition(moveContext);
        }
        // Runs after either branch. Once a dirty physical board matches the current position, the
        // diff state is cleared, LEDs go off when detecting, and a finished game reports its
        // result when playing.
        if (pgnWriter.dirty && pgnWriter.matchesBoard(chessPosition)) {
            driver.clearDiffState();
            if (detectMoves) {
                Log.i(GameEventHandler.TAG, "sendLedsOff");
                driver.turnOffLedsSynced();
            }
            if (playMoves && chessPosition.isFinished()) {
                driver.onGameResult(chessPosition.getResult());
            }
        }
    }

    public final void onSquareChanged(MoveContext moveContext, int square, int piece) {
        PgnWriter pgnWriter = moveContext.physicalBoard;
        ChessPosition chessPosition = moveContext.currentPosition;
        // The shared physical board takes the new square first, so update compares the changed
        // board.
        pgnWriter.updateSquare(square, piece, chessPosition.getBoardState());
        ((BoardOutput) this.data).onSquareUpdated(square, piece, chessPosition.getBoardState());
        update(moveContext);
    }

    /**
     * Here the square, the last parameter, is passed first. The change is tried on a copy, and the
     * shared board is touched only if the copy matches and the square isn't empty.
     */
    public final void restoreSquare(MoveContext moveContext, ChessPosition chessPosition, int piece, int square) {
        PgnWriter pgnWriter = new PgnWriter(chessPosition.getBoardState());
        pgnWriter.updateSquare(square, piece, chessPosition.getBoardState());
        if (pgnWriter.matchesBoard(chessPosition) && pgnWriter.getSquare(square) != 0) {
            // The piece reported is read back from the copy, not taken from the piece argument.
            onSquareChanged(moveContext, square, pgnWriter.getSquare(square));
        }
    }

    public LedBoardSync() {
        // Kind 0 sets no other field, so data, extra and owner stay null.
        this.kind = 0;
    }

    /**
     * Kind 2 matches kind 1 except that its owner is a ChessBoardView.
     */
    public LedBoardSync(ChessBoardView chessBoardView) {
        this.kind = 2;
        this.data = new byte[0];
        this.extra = new MoveTracker();
        this.auth = false;
        this.owner = chessBoardView;
    }

    /**
     * A null delayedMove sends moves straight to the output. autoPlay enables auto-playing a move that
     * reaches the expected position.
     */
    public LedBoardSync(EBoardDriver driver, BoardOutput output, DelayedMove delayedMove, boolean autoPlay) {
        this.kind = 3;
        this.data = output;
        this.owner = driver;
        this.extra = delayedMove;
        this.auth = autoPlay;
    }
}
