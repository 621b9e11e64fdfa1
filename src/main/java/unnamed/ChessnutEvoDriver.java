/*
 * Connects the app to the board through a bound Android service instead of a Bluetooth link. bind
 * starts the binding, and onServiceConnected registers the callback stub and marks the driver
 * ready. Connection changes go to the controller's handler as message 1, with the ConnectionState
 * ordinal in arg1; failures go as message 6. The connected flag is the only live state: isReady
 * reads it, and stop uses it to unbind once. Most driver hooks do nothing for this board.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.chessnutech.chessnutevo.IChessnutService;
import com.talviro.bluetooth.ConnectionState;
import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The board of a Chessnut Evo, reached through the device's own service: the service reports each
 * piece placement to the registered callback (ChessBoardCallbackStub kind 0).
 */
public final class ChessnutEvoDriver implements EBoardDriver, ServiceConnection {
    public static final ComponentName SERVICE = new ComponentName("com.chessnutech.chessnutevo.launcher",
            "com.chessnutech.chessnutevo.chessnutservice.ChessnutService");

    /**
     * Set only after the callback is registered, and cleared on disconnect or stop.
     */
    public final AtomicBoolean connected = new AtomicBoolean(false);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler handler;
    public final ChessBoardView boardView;
    public final Context context;
    /**
     * One stub serves for the driver's whole lifetime and is registered again on every service
     * connection.
     */
    public final ChessBoardCallbackStub callback = new ChessBoardCallbackStub(this);
    public boolean boardReversed;

    public ChessnutEvoDriver(Context context, Handler handler, ChessBoardView boardView, boolean reversed) {
        this.context = context;
        this.handler = handler;
        this.boardView = boardView;
        this.boardReversed = reversed;
    }

    public void setBoardReversed(boolean reversed) {
        boardView.setBoardReversed(reversed);
    }

    /**
     * Binds the Evo service; without it (an ordinary phone) the link is reported as failed.
     */
    public boolean bind() {
        // BIND_AUTO_CREATE creates the service if it is not running. When bindService returns
        // false the component could not be bound, and message 6 reports the failure.
        boolean bound = context.bindService(new Intent().setComponent(SERVICE), this, Context.BIND_AUTO_CREATE);
        if (!bound) {
            handler.obtainMessage(6).sendToTarget();
        }
        return bound;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // If registration throws, connected stays false and message 6 is sent instead of the
            // CONNECTED state.
            new IChessnutService(service).registerChessBoardCallback(callback);
            connected.set(true);
            handler.obtainMessage(1, ConnectionState.CONNECTED.ordinal(), -1).sendToTarget();
        } catch (RemoteException e) {
            Log.e("evo", "register failed", e);
            handler.obtainMessage(6).sendToTarget();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connected.set(false);
        handler.obtainMessage(1, ConnectionState.DISCONNECTED.ordinal(), -1).sendToTarget();
    }

    @Override
    public boolean connectDevice(AppCompatActivity activity, BluetoothDevice device) {
        return bind();
    }

    @Override
    public void stop() {
        // getAndSet clears the flag in the same step, so a second stop does not unbind again; if
        // the service never connected, nothing is unbound.
        if (connected.getAndSet(false)) {
            context.unbindService(this);
        }
    }

    @Override
    public void onConnected() {
        Log.i("evo", "board service ready");
    }

    @Override
    public void parseIncomingData(ChessPosition pos, int[] expectedSquares, byte[] bytes) {
    }

    @Override
    public boolean isSupported() {
        // Reported as supported on every device; a missing service shows up only when bind fails.
        return true;
    }

    @Override
    public boolean isReady() {
        return connected.get();
    }

    @Override
    public boolean isBusy() {
        // Never busy and never locked, so callers never wait on this driver.
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    // The Evo service takes no LED or position commands from the app (none are in the tree).
    @Override
    public void onPieceLayout(int[] data) {
    }

    @Override
    public void onPauseNotice() {
    }

    @Override
    public void onGameResult(int result) {
    }

    @Override
    public void showOwnMoveLeds(ChessMove move, int checkSquare) {
    }

    @Override
    public void onClockTick() {
    }

    @Override
    public void onPositionLoaded(ChessPosition position) {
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
    public void showMoveLeds(ChessMove move) {
    }

    @Override
    public void showErrorLeds(HashSet diffList) {
    }

    @Override
    public void sendPosition(ChessPosition position) {
    }

    @Override
    public void onRawLog(byte[] bytes) {
    }

    @Override
    public void clearDiffState() {
    }

    @Override
    public void setReversed(boolean reversed) {
    }
}
