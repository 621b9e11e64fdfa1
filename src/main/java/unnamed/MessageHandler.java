/*
 * Handles messages for two unrelated targets, chosen by kind: kind 1 drives an e-board controller
 * from connection and data events, and kind 0 forwards dialog button clicks and dismissals.
 * Messages arrive on the looper given to the constructor, so all controller and dialog calls run
 * on that thread. In both kinds each what value returns immediately, so nothing falls through to
 * the next case.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talviro.bluetooth.ConnectionState;
import com.talviro.chess.eboard.EBoardType;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chessdojo.R;

import java.lang.ref.WeakReference;

public final class MessageHandler extends Handler {

    public final int kind;
    /**
     * For kind 1 this is the controller; for kind 0 it is a WeakReference to the dialog, so the
     * handler does not keep a closed dialog alive.
     */
    public Object target;

    /**
     * Uses Handler's default looper and leaves target null until a caller assigns it.
     */
    public MessageHandler() {
        this.kind = 0;
    }

    public MessageHandler(Object target, Looper looper, int kind) {
        super(looper);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (this.kind) {

            case 1: {
                EBoardType certabo = EBoardType.CERTABO;
                EBoardType dgtClassic = EBoardType.DGT_CLASSIC_BLUETOOTH;
                EBoardController controller = (EBoardController) this.target;
                // May be null once the host is detached, which is why every toast below is
                // guarded.
                AppCompatActivity activity = (AppCompatActivity) controller.host.getActivity();
                switch (message.what) {
                    // Connection state change; arg1 carries the ordinal of a ConnectionState.
                    case 1: {
                        EBoardType boardType = controller.getBoardType();
                        int stateIndex = message.arg1;
                        // values() returns a new array on each call, so the array is cached once
                        // and reused. An arg1 outside its range throws
                        // ArrayIndexOutOfBoundsException.
                        if(ConnectionState.cachedValues == null)
                        {
                            ConnectionState.cachedValues = ConnectionState.values();
                        }
                        ConnectionState connectionState = ConnectionState.cachedValues[stateIndex];

                        // Ordinal 1 and anything above 4 are ignored.
                        switch (connectionState.ordinal()) {
                            case 0: {
                                controller.resetState();
                                Log.i("", "Bluetooth disconnected...");
                                // Only board types other than the two special-cased ones reconnect
                                // themselves after a drop; the special ones stay disconnected
                                // until the user acts.
                                if (boardType != dgtClassic && boardType != certabo) {
                                    controller.stopConnection();
                                    controller.startConnection();
                                    return;
                                }
                                return;
                            }
                            case 2: {
                                // For the special-cased and instant-connect boards, the connecting
                                // state counts as connected, so the setup from ordinal 3 runs
                                // early.
                                if (boardType == dgtClassic || boardType == certabo || EBoardController.isInstantConnectType(boardType)) {
                                    controller.connected = true;
                                    DeviceListDialog dialog = controller.deviceDialog;
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        controller.deviceDialog = null;
                                    }
                                    Log.i("", "sendInit");
                                    if (controller.board.isPresent()) {
                                        ((EBoardDriver) controller.board.get()).onConnected();
                                        controller.onBoardReady();
                                    }
                                } else {
                                    controller.connected = false;
                                }
                                // onConnecting runs in both branches, after any board setup.
                                controller.onConnecting();
                                Log.i("", "Bluetooth connecting...");
                                return;
                            }
                            case 3: {
                                Log.i("", "Bluetooth connected to " + controller.deviceName);
                                controller.connected = true;
                                DeviceListDialog dialog = controller.deviceDialog;
                                if (dialog != null) {
                                    dialog.dismiss();
                                    controller.deviceDialog = null;
                                }
                                Log.i("", "sendInit");
                                if (controller.board.isPresent()) {
                                    ((EBoardDriver) controller.board.get()).onConnected();
                                    controller.onBoardReady();
                                    return;
                                }
                                return;
                            }
                            case 4:
                                controller.resetState();
                                Log.i("", "Bluetooth unsupported");
                                controller.forgetDevice();
                                if (activity != null) {
                                    Toast.makeText(activity, controller.host.getString(R.string.device_not_supported), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    // Incoming bytes. The parser gets either the live or the last game position,
                    // chosen by useCurrentPosition, together with a copy of the board state and a
                    // clone of the data, so it cannot alter the sender's buffer.
                    case 2: {
                        byte[] data = (byte[]) message.obj;
                        ChessPosition position = controller.useCurrentPosition ? controller.game.getCurrentPosition() : controller.game.getLastPosition();
                        if (controller.board.isPresent()) {
                            ((EBoardDriver) controller.board.get()).parseIncomingData(position, controller.boardState.copyBoard(), data.clone());
                            // Logged after parsing and only while a board is present.
                            Log.d("", "bluetooth:<-- " + BitUtils.toHex(data));
                            return;
                        }
                        return;
                    }
                    case 3: {
                        byte[] data = (byte[]) message.obj;
                        // Outgoing bytes are always logged; the driver sees them only if a board
                        // is present.
                        Log.d("", "bluetooth:--> " + BitUtils.toHex(data));
                        if (controller.board.isPresent()) {
                            ((EBoardDriver) controller.board.get()).onRawLog(data.clone());
                            return;
                        }
                        return;
                    }
                    case 5:
                        if (activity != null) {
                            Toast.makeText(activity, controller.host.getString(R.string.lost_connection), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    case 6:
                        if (activity != null) {
                            Toast.makeText(activity, controller.host.getString(R.string.unable_to_connect_eboard), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    // Clears the saved device address, and only while an activity is attached;
                    // commit writes to disk synchronously on this thread.
                    case 7:
                        if (activity != null) {
                            SharedPreferences.Editor edit = controller.preferences.edit();
                            edit.putString("bluetoothDeviceAddress", "");
                            edit.commit();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
            case 0: {
                switch (message.what) {
                    case -3:
                    case -2:
                    // These are the platform's neutral, negative and positive button codes; the
                    // listener gets the dialog from the weak reference, which is null if it has
                    // already been collected.
                    case -1: {
                        ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference) this.target).get(), message.what);
                        return;
                    }
                    // Here obj is the dialog itself, not a listener.
                    case 1: {
                        ((DialogInterface) message.obj).dismiss();
                        return;
                    }
                    default:
                        return;
                }
            }
        }
    }
}
