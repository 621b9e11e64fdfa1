package unnamed;

import android.util.Log;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.util.Optional;

import java.util.List;
import java.util.Timer;

/**
 * One class covering four variants, fixed by the constructor used. The fields mean different
 * things per kind: kinds 1 and 2 keep a growing byte[] receive buffer in data, while kind 3 keeps
 * a BoardOutput in data and a DelayedMove in extra.
 */
public final class LedBoardSync {

    // selects which variant this instance implements (0..3, one per constructor)
    public final int kind;
    public Object data;
    public Object extra;
    public boolean auth;
    public Object owner;

    /**
     * Kind 1 starts with an empty receive buffer and no auto-move.
     */
    public LedBoardSync(ChessLinkDriver bleUartManager) {
        this.kind = 1;
        this.data = new byte[0];
        this.extra = new MoveTracker();
        this.auth = false;
        this.owner = bleUartManager;
    }

    // the XOR of the checked bytes must equal the value of the two hex digits b and b2
    public static boolean isChecksumValid(byte[] bArr, int i, int i2, byte b, byte b2) {
        try {
            // Integer.decode reads the two characters as hex, and a non-hex digit throws, so the
            // result is false. Both sides compare as sign-extended bytes, e.g. bytes 0x41 and 0x42
            // XOR to 0x03, which matches the digits '0' and '3'.
            byte byteValue = Integer.decode("0x" + ((char) b) + ((char) b2)).byteValue();
            int checksum = 0;
            // Covers bArr[i] through bArr[i + i2 - 1]. When i2 is 0 the checksum stays 0.
            for (int index = i; index < i + i2; index++) {
                checksum ^= bArr[index];
            }
            return checksum == byteValue;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns the index of the first move in moveContext.moves that is the same move. When none
     * matches it returns index -1 with a null value, which callers test for.
     */
    public static IndexedMove findMove(MoveContext moveContext, ChessMove chessMove) {
        int index = 0;
        for (ChessMove chessMove2 : (List<ChessMove>) moveContext.moves) {
            if (chessMove.getMove().isSameMove(chessMove2.getMove())) {
                return new IndexedMove(index, chessMove2);
            }
            index++;
        }
        return new IndexedMove(-1, null);
    }

    /**
     * Allocates a new array on every call, so data must already hold a byte[]. The second copy
     * reads the old length, because data is reassigned only afterwards.
     */
    public final void append(byte[] bArr) {
        byte[] bArr2 = (byte[]) this.data;
        byte[] bArr3 = new byte[bArr2.length + bArr.length];
        System.arraycopy(bArr2, 0, bArr3, 0, bArr2.length);
        System.arraycopy(bArr, 0, bArr3, ((byte[]) this.data).length, bArr.length);
        this.data = bArr3;
    }

    /**
     * Appends bArr from index i to its end, so i must lie between 0 and bArr.length. Example: a
     * 2-byte buffer, a 5-byte input and i = 3 give 4 bytes.
     */
    public final void appendFrom(byte[] bArr, int i) {
        byte[] bArr2 = (byte[]) this.data;
        byte[] bArr3 = new byte[(bArr2.length + bArr.length) - i];
        System.arraycopy(bArr2, 0, bArr3, 0, bArr2.length);
        System.arraycopy(bArr, i, bArr3, ((byte[]) this.data).length, bArr.length - i);
        this.data = bArr3;
    }

    /**
     * Kind 3 only. Nothing happens unless followPosition is set. The checks run in order: expected
     * position, then previous position, then, with auth, a move leading to the expected position.
     */
    public final void checkPosition(MoveContext moveContext) {
        BoardOutput boardOutput = (BoardOutput) this.data;
        boolean z = moveContext.followPosition;
        Optional optional = moveContext.previousPosition;
        ChessPosition chessPosition = moveContext.expectedPosition;
        PgnWriter pgnWriter = moveContext.physicalBoard;
        if (z) {
            boolean matches = pgnWriter.matchesBoard(chessPosition);
            EBoardDriver boardEventListener = (EBoardDriver) this.owner;
            if (matches) {
                boardEventListener.clearDiffState();
                boardOutput.onPositionMatched();
                return;
            } else if (optional.isPresent() && pgnWriter.matchesBoard((ChessPosition) optional.get())) {
                boardEventListener.clearDiffState();
                boardOutput.onTakeback();
                Log.i("ja", "sendLedsOff");
                boardEventListener.turnOffLedsSynced();
                return;
            } else if (this.auth) {
                Optional optionalL = pgnWriter.findMatchingMove(chessPosition);
                if (optionalL.isPresent()) {
                    boardOutput.onPositionMatched();
                    ChessMove chessMove = (ChessMove) optionalL.get();
                    boardOutput.onAutoMove();
                    playMove(chessPosition, chessMove);
                }
            }
        }
    }

    /**
     * Without a DelayedMove the move goes straight to the output. Any pending timer is cancelled
     * first, so at most one delayed move waits. A delay of zero or less is handled before
     * schedule, which rejects negative delays.
     */
    public final void playMove(ChessPosition chessPosition, ChessMove chessMove) {
        ((EBoardDriver) this.owner).clearDiffState();
        DelayedMove delayedMove = (DelayedMove) this.extra;
        if (delayedMove == null) {
            ((BoardOutput) this.data).onMoveMade(chessMove);
            return;
        }
        if (delayedMove.timer != null) {
            Timer timer = delayedMove.timer;
            timer.cancel();
            delayedMove.timer = null;
        }
        long j = delayedMove.delay;
        if (j <= 0 || !chessPosition.isDelayable(chessMove.getMove())) {
            ((GameEventHandler) delayedMove.handler).onMoveMade(chessMove);
            return;
        }
        // The stored move is handed to the timer task, which fires after j milliseconds.
        delayedMove.move = chessMove;
        Timer timer2 = new Timer();
        delayedMove.timer = timer2;
        timer2.schedule(new LedTimerTask(10, delayedMove), j);
    }

    // kind 1: payload followed by two hex checksum digits; other kinds: header byte and a two-byte length
    public final ParseResult parse(byte[] bArr, int i, int i2) {
        switch (this.kind) {
            case 1:
                // From i this needs one leading byte, i2 payload bytes and two digits, i2 + 3
                // bytes in all. The XOR covers the leading byte too. Example: i = 0 and i2 = 4 use
                // bytes 0..6.
                if (i2 > 0 && bArr.length >= i + 3 + i2) {
                    int end = i + i2;
                    if (isChecksumValid(bArr, i, i2 + 1, bArr[end + 1], bArr[end + 2])) {
                        byte[] bArr3 = new byte[i2];
                        System.arraycopy(bArr, i + 1, bArr3, 0, i2);
                        // The receive buffer is reset only on success. The returned index is that
                        // of the last checksum digit, i + i2 + 2.
                        this.data = new byte[0];
                        return new ParseResult(Integer.valueOf(i2 + 2 + i), bArr3);
                    }
                }
                // On failure the offset comes back unchanged with an empty payload.
                return new ParseResult(Integer.valueOf(i), new byte[0]);
            default:
                // Here i is the expected header byte and i2 the offset. bArr must hold at least i2
                // + 3 bytes when the header matches.
                if (bArr[i2] == i) {
                    // The length counts the three header bytes. Example: length bytes 0 and 10
                    // give 10, so the payload is 7 bytes, and the method returns i2 + 9, the last
                    // byte of the message.
                    int length = (bArr[i2 + 1] * 128) + bArr[i2 + 2];
                    int payloadLength = length - 3;
                    if (payloadLength > 0 && bArr.length >= i2 + 3 + payloadLength) {
                        byte[] bArr2 = new byte[payloadLength];
                        System.arraycopy(bArr, i2 + 3, bArr2, 0, payloadLength);
                        this.data = new byte[0];
                        return new ParseResult(Integer.valueOf((length - 1) + i2), bArr2);
                    }
                    // An incomplete message is kept whole in the buffer for a later retry.
                    append(bArr);
                }
                return new ParseResult(Integer.valueOf(i2), new byte[0]);
        }
    }

    /**
     * Kind 3 only. A move that explains the board is first looked up among the known moves. It is
     * played only when followPosition or playMoves is set.
     */
    public final void update(MoveContext moveContext) {
        EBoardDriver boardEventListener = (EBoardDriver) this.owner;
        boolean z = moveContext.playMoves;
        PgnWriter pgnWriter = moveContext.physicalBoard;
        boolean z2 = moveContext.detectMoves;
        ChessPosition chessPosition = moveContext.currentPosition;
        if (z2) {
            Optional optionalL = pgnWriter.findMatchingMove(chessPosition);
            if (!optionalL.isPresent()) {
                DelayedMove delayedMove = (DelayedMove) this.extra;
                // No move explains the board, so a pending delayed move is cancelled before the
                // position is rechecked.
                if (delayedMove != null && delayedMove.timer != null) {
                    Timer timer = delayedMove.timer;
                    timer.cancel();
                    delayedMove.timer = null;
                }
                checkPosition(moveContext);
            } else {
                IndexedMove indexedMove = findMove(moveContext, (ChessMove) optionalL.get());
                if (((ChessMove) indexedMove.value) != null) {
                    boardEventListener.clearDiffState();
                    ((BoardOutput) this.data).onMoveMadeWithValue((ChessMove) indexedMove.value, indexedMove.index);
                } else if (moveContext.followPosition || z) {
                    playMove(chessPosition, (ChessMove) optionalL.get());
                }
            }
        } else {
            checkPosition(moveContext);
        }
        // Once the physical board matches, the diff is cleared. LEDs go off only while moves are
        // detected, and the result is reported only when playing moves.
        if (pgnWriter.dirty && pgnWriter.matchesBoard(chessPosition)) {
            boardEventListener.clearDiffState();
            if (z2) {
                Log.i("ja", "sendLedsOff");
                boardEventListener.turnOffLedsSynced();
            }
            if (z && chessPosition.isFinished()) {
                boardEventListener.onGameResult(chessPosition.getResult());
            }
        }
    }

    /**
     * The physical board model is updated first, so the output and update see the new square.
     */
    public final void onSquareChanged(MoveContext moveContext, int i, int i2) {
        PgnWriter pgnWriter = moveContext.physicalBoard;
        ChessPosition chessPosition = moveContext.currentPosition;
        pgnWriter.updateSquare(i, i2, chessPosition.getBoardState());
        ((BoardOutput) this.data).onSquareUpdated(i, i2, chessPosition.getBoardState());
        update(moveContext);
    }

    /**
     * Here i2 is the square, passed first. The change is tried on a copy, and the shared board is
     * touched only if the copy matches and the square isn't empty.
     */
    public final void restoreSquare(MoveContext moveContext, ChessPosition chessPosition, int i, int i2) {
        PgnWriter pgnWriter = new PgnWriter(chessPosition.getBoardState());
        pgnWriter.updateSquare(i2, i, chessPosition.getBoardState());
        if (pgnWriter.matchesBoard(chessPosition) && pgnWriter.getSquare(i2) != 0) {
            onSquareChanged(moveContext, i2, pgnWriter.getSquare(i2));
        }
    }

    /**
     * Kind 0 leaves data, extra and owner null, so none of the buffer or board methods can run on
     * it.
     */
    public LedBoardSync() {
        this.kind = 0;
    }

    public LedBoardSync(ChessBoardView chessBoardView) {
        this.kind = 2;
        this.data = new byte[0];
        this.extra = new MoveTracker();
        this.auth = false;
        this.owner = chessBoardView;
    }

    /**
     * A null delayedMove sends moves straight to the output. z enables auto-playing a move that
     * reaches the expected position.
     */
    public LedBoardSync(EBoardDriver boardEventListener, BoardOutput boardOutput, DelayedMove delayedMove, boolean z) {
        this.kind = 3;
        this.data = boardOutput;
        this.owner = boardEventListener;
        this.extra = delayedMove;
        this.auth = z;
    }
}
