/*
 * Links the play screen to the USB clock service. When the service connects, a ClockProxy is
 * stored on the fragment, the fragment's clock callback is registered through it, and the fragment
 * syncs the clock's running side. On disconnect the stored proxy is dropped.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.talviro.chessdojo.ui.home.HomeFragment;

/**
 * The play screen's link to the USB clock service: on connect the clock listener is registered
 * and the clock is set to the side to move.
 */
public final class ClockConnection implements ServiceConnection {
    public final int kind;
    public final HomeFragment fragment;

    public ClockConnection(int kind, HomeFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ClockProxy proxy = new ClockProxy(service);
        // Stored before registering, so the proxy is kept and syncClockSide still runs even when
        // registration throws; the failure is only logged.
        fragment.clockService = proxy;
        try {
            proxy.register(fragment.clockServiceCallback);
        } catch (RemoteException e) {
            Log.e("HomeFragment", "UsbClock register failed", e);
        }
        fragment.syncClockSide();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so that the fragment sees no clock service until the next connection.
        fragment.clockService = null;
    }
}
