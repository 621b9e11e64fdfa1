/*
 * Thin wrappers over two platform calls used when setting up a board link.
 */
package unnamed;

import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

/**
 * System calls of the board links.
 */
public final class GattConnector {
    public static BluetoothGatt connect(BluetoothDevice device, Context context, BluetoothGattCallback callback) {
        // autoConnect false asks for a direct connection now, and TRANSPORT_LE forces the LE
        // transport on dual-mode devices.
        return device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
    }

    public static NotificationManager getNotificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }
}
