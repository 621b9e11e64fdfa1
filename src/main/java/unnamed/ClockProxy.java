/*
 * Sends binder transactions to the USB clock service by hand. Each public method funnels into
 * call, which writes the interface token and one argument, performs a synchronous transact and
 * rethrows any exception the service put in the reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the USB clock service: 1 registers a listener, 2 unregisters it, 3 reads the
 * clock state, 4 sets the running side.
 */
public final class ClockProxy implements IClockService {
    public static final String DESCRIPTOR = "com.chessnut.chessnutnext.clock.IUsbClockService";
    public final IBinder remote;

    public ClockProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public void register(IBinder listener) throws RemoteException {
        call(1, listener, 0);
    }

    public void setSide(int side) throws RemoteException {
        call(4, null, side);
    }

    private void call(int code, IBinder listener, int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Code 1 carries the listener binder and every other code an int, so setSide(1) sends
            // the token and the int 1 under code 4; this class never sends codes 2 and 3.
            if (code == 1) {
                data.writeStrongBinder(listener);
            } else {
                data.writeInt(value);
            }
            // Flag 0 makes the call wait for the reply, and readException throws if the service
            // reported an exception.
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
