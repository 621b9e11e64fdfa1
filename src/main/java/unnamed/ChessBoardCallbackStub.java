/*
 * Binder stub that receives IPC calls for one of two callback interfaces, picked by the
 * constructor that ran. Kind 0 serves a board callback for a ChessnutEvoDriver, and kind 1 serves
 * a USB clock listener for a HomeFragment. onTransact checks the interface token on ordinary codes
 * and answers the descriptor query. It then decodes each known code from the Parcel and hands the
 * app-facing work to the main thread rather than running it on the binder thread. Unknown codes
 * fall through to Binder's default handling.
 */
package unnamed;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.talviro.chessdojo.ui.home.HomeFragment;

public final class ChessBoardCallbackStub extends Binder implements IInterface {
    public final int kind;
    public final Object owner;

    /**
     * Kind 0: the owner is the driver, and the descriptor registered here must equal the one
     * enforced in onTransact.
     */
    public ChessBoardCallbackStub(ChessnutEvoDriver driver) {
        super();
        this.kind = 0;
        this.owner = driver;
        attachInterface(this, "com.chessnutech.chessnutevo.ChessnutServiceChessBoardCallback");
    }

    @Override
    public final IBinder asBinder() {
        // Both kinds return the stub itself as the binder.
        switch (this.kind) {
            default:
                return this;
        }
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = true;
        switch (this.kind) {
            case 0:
                // Codes 1 through 16777215 are the user transaction range. For these,
                // enforceInterface throws SecurityException when the caller wrote a different
                // token, so the call is refused before any argument is read.
                if (code >= 1 && code <= 16777215) {
                    data.enforceInterface("com.chessnutech.chessnutevo.ChessnutServiceChessBoardCallback");
                }

                // 1598968902 is Binder's INTERFACE_TRANSACTION code, which asks the stub to return
                // its descriptor.
                if (code == 1598968902) {
                    reply.writeString("com.chessnutech.chessnutevo.ChessnutServiceChessBoardCallback");
                } else if (code == 1) {
                    String fen = data.readString();
                    ChessnutEvoDriver driver = (ChessnutEvoDriver) this.owner;
                    // The position string is forwarded only while the driver's connected flag is
                    // set, by posting it to driver.mainHandler. The reply still reports no
                    // exception, so the caller sees success even when the update is dropped.
                    if (driver.connected.get()) {
                        SwitchRunnable runnable = new SwitchRunnable(this, 5, fen);
                        driver.mainHandler.post(runnable);
                    }
                    reply.writeNoException();
                } else {
                    handled = super.onTransact(code, data, reply, flags);
                }

                return handled;
            default:
                HomeFragment fragment = (HomeFragment) this.owner;
                if (code >= 1 && code <= 16777215) {
                    data.enforceInterface("com.chessnut.chessnutnext.clock.IUsbClockListener");
                }

                if (code == 1598968902) {
                    reply.writeString("com.chessnut.chessnutnext.clock.IUsbClockListener");
                } else if (code == 1) {
                    int connectionState = data.readInt();
                    Log.d("HomeFragment", "UsbClock connection state: " + connectionState);
                    // Only state 2 leads to UI work; other states are just logged. The activity
                    // check skips the work when the fragment has no activity.
                    if (connectionState == 2) {
                        Activity activity = fragment.getActivity();
                        if (activity != null) {
                            FragmentRunnable onConnected = new FragmentRunnable(15, fragment);
                            activity.runOnUiThread(onConnected);
                        }
                    }
                    reply.writeNoException();
                } else if (code == 2) {
                    int buttonCode = data.readInt();
                    // The long that follows the button code is read and discarded, which keeps the
                    // read order in step with what the caller wrote.
                    data.readLong();
                    Log.d("HomeFragment", "UsbClock button event: " + buttonCode);
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        ButtonEventRunnable onButton = new ButtonEventRunnable(buttonCode, 0, this);
                        activity.runOnUiThread(onButton);
                    }
                    reply.writeNoException();
                } else if (code == 3) {
                    String errorMsg = data.readString();
                    Log.e("HomeFragment", "UsbClock error: " + errorMsg);
                    reply.writeNoException();
                } else {
                    handled = super.onTransact(code, data, reply, flags);
                }

                return handled;
        }
    }

    /**
     * Kind 1: the owner is the fragment, and the clock-listener descriptor is registered for
     * enforceInterface to check.
     */
    public ChessBoardCallbackStub(HomeFragment fragment) {
        super();
        this.kind = 1;
        this.owner = fragment;
        attachInterface(this, "com.chessnut.chessnutnext.clock.IUsbClockListener");
    }
}
