/*
 * Board connection over a Bluetooth service named by three fixed UUIDs: the service, rx and tx.
 * Connecting and closing both go through the inherited manager, cast to BleUartManager. When the
 * manager is null, connecting reports false and closing goes straight to the parent's close.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public final class NordicUartDevice extends BoardConnection {
    public static final UUID rxUuid;
    public static final UUID serviceUuid;
    public static final UUID txUuid;

    static {
        serviceUuid = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        rxUuid = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        txUuid = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    }

    public NordicUartDevice(ConnectionHost host, ConnectionSettings settings, BoardLink link, GameEventHandler gameEventHandler, boolean enabled, AppBarConfiguration productDetailsBuilder) {
        super(host, settings, link, gameEventHandler, enabled, productDetailsBuilder);
    }

    @Override
    public final void close() {
        BleUartManager bleUartManager = (BleUartManager) this.manager;
        if (bleUartManager != null) {
            // This runs ahead of super.close, so the manager call happens before the parent's
            // teardown.
            bleUartManager.requestConnectionPriority();
        }
        super.close();
    }

    @Override
    public final boolean handleDevice(ConnectionHost host, BluetoothDevice bluetoothDevice) {
        BleUartManager bleUartManager = (BleUartManager) this.manager;
        if (bleUartManager == null) {
            return false;
        }
        // Only the device's address string is passed on; returning true tells the caller the
        // device was taken.
        bleUartManager.connect(host, bluetoothDevice.getAddress());
        return true;
    }

    @Override
    public final boolean isUartService() {
        return true;
    }
}
