/*
 * Declares what the game logic asks of an electronic chess board: whether it is supported and
 * connected, its ready, busy and locked states, LED output for own moves, opponent moves, errors
 * and checks, sending positions, and turning raw bytes the board reports into game input.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import androidx.appcompat.app.AppCompatActivity;

import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.util.HashSet;

/**
 * Contract between game logic and an electronic board driver. parseIncomingData takes the squares
 * the app expects, so board reports can be compared against them.
 */
public interface EBoardDriver {
    boolean isSupported();
    boolean connectDevice(AppCompatActivity activity, BluetoothDevice bluetoothDevice);
    boolean isReady();
    boolean isBusy();
    boolean isLocked();
    void onPieceLayout(int[] data);
    void onPauseNotice();
    void onGameResult(int result);

    void showOwnMoveLeds(ChessMove move, int checkSquare);
    void onClockTick();
    void onPositionLoaded(ChessPosition position);
    void turnOffLeds();
    void turnOffLedsSynced();
    void startLedScheduler();
    void showMoveLeds(ChessMove move);
    /**
     * HashSet is a raw type here, so the element type of the difference set is settled by each
     * implementation.
     */
    void showErrorLeds(HashSet diffList);
    void sendPosition(ChessPosition position);
    void onRawLog(byte[] bytes);
    void parseIncomingData(ChessPosition pos, int[] expectedSquares, byte[] bytes);
    void clearDiffState();
    void onConnected();
    void setReversed(boolean reversed);
    void stop();
}
