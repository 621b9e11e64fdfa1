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
    public Object target;

    public MessageHandler() {
        this.kind = 0;
    }

    public MessageHandler(Object obj, Looper looper, int kind) {
        super(looper);
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (this.kind) {

            case 1: {
                EBoardType certabo = EBoardType.CERTABO;
                EBoardType dgtClassic = EBoardType.DGT_CLASSIC_BLUETOOTH;
                GameController gc = (GameController) this.target;
                AppCompatActivity activity = (AppCompatActivity) gc.host.getActivity();
                switch (message.what) {
                    case 1: {
                        EBoardType boardType = gc.getBoardType();
                        int i = message.arg1;
                        if(ConnectionState.cachedValues == null)
                        {
                            ConnectionState.cachedValues = ConnectionState.values();
                        }
                        ConnectionState connectionState = ConnectionState.cachedValues[i];

                        switch (connectionState.ordinal()) {
                            case 0: {
                                gc.resetState();
                                Log.i("", "Bluetooth disconnected...");
                                if (boardType != dgtClassic && boardType != certabo) {
                                    gc.stopConnection();
                                    gc.startConnection();
                                    return;
                                }
                                return;
                            }
                            case 2: {
                                if (boardType == dgtClassic || boardType == certabo || GameController.isInstantConnectType(boardType)) {
                                    gc.connected = true;
                                    DialogTarget dialog = gc.progressDialog;
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        gc.progressDialog = null;
                                    }
                                    Log.i("", "sendInit");
                                    if (gc.board.isPresent()) {
                                        ((BoardEventListener) gc.board.get()).clearBoardState();
                                        gc.onBoardReady();
                                    }
                                } else {
                                    gc.connected = false;
                                }
                                gc.onConnecting();
                                Log.i("", "Bluetooth connecting...");
                                return;
                            }
                            case 3: {
                                Log.i("", "Bluetooth connected to " + gc.deviceName);
                                gc.connected = true;
                                DialogTarget dialog = gc.progressDialog;
                                if (dialog != null) {
                                    dialog.dismiss();
                                    gc.progressDialog = null;
                                }
                                Log.i("", "sendInit");
                                if (gc.board.isPresent()) {
                                    ((BoardEventListener) gc.board.get()).clearBoardState();
                                    gc.onBoardReady();
                                    return;
                                }
                                return;
                            }
                            case 4:
                                gc.resetState();
                                Log.i("", "Bluetooth unsupported");
                                gc.forgetDevice();
                                if (activity != null) {
                                    Toast.makeText(activity, gc.host.getString(R.string.device_not_supported), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    case 2: {
                        byte[] data = (byte[]) message.obj;
                        ChessPosition position = gc.useCurrentPosition ? gc.game.getCurrentPosition() : gc.game.getLastPosition();
                        if (gc.board.isPresent()) {
                            ((BoardEventListener) gc.board.get()).parseIncomingData(position, gc.boardState.copyBoard(), (byte[]) data.clone());
                            Log.d("", "bluetooth:<-- " + BitUtils.toHex(data));
                            return;
                        }
                        return;
                    }
                    case 3: {
                        byte[] data = (byte[]) message.obj;
                        Log.d("", "bluetooth:--> " + BitUtils.toHex(data));
                        if (gc.board.isPresent()) {
                            ((BoardEventListener) gc.board.get()).onRawLog((byte[]) data.clone());
                            return;
                        }
                        return;
                    }
                    case 5:
                        if (activity != null) {
                            Toast.makeText(activity, gc.host.getString(R.string.lost_connection), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    case 6:
                        if (activity != null) {
                            Toast.makeText(activity, gc.host.getString(R.string.unable_to_connect_eboard), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    case 7:
                        if (activity != null) {
                            SharedPreferences.Editor edit = gc.preferences.edit();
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
                    case -1: {
                        ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference) this.target).get(), message.what);
                        return;
                    }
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
