// Stand-in for the Chessnut Evo service interface (com.chessnutech.chessnutevo, not in the tree and
// not served): the one call the app makes, registering its board callback (transaction 1).
package com.chessnutech.chessnutevo;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class IChessnutService {
    public static final String DESCRIPTOR = "com.chessnutech.chessnutevo.IChessnutService";

    private final IBinder remote;

    public IChessnutService(IBinder remote) {
        this.remote = remote;
    }

    public void registerChessBoardCallback(IBinder callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStrongBinder(callback);
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
