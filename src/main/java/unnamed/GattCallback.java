/*
 * Android calls these methods as the GATT link changes, and each one forwards to the shared
 * BleUartManager. Connecting asks for a 64-byte MTU and service discovery. Discovery turns on
 * notifications for every watched characteristic through queued descriptor writes. Write
 * completions call finishCommand so the manager can move to its next queued command.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Pair;

import com.talviro.bluetooth.GattActions;

import java.util.List;
import java.util.UUID;

/**
 * GATT events of a BleUartManager link: state changes become its actions, notifications its
 * incoming data, and finished operations free its command queue.
 */
public final class GattCallback extends BluetoothGattCallback {
    public final BleUartManager manager;

    public GattCallback(BleUartManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            manager.handleGattAction(GattActions.ACTION_GATT_CONNECTED);
            gatt.requestMtu(64);
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Status 133 on a disconnect makes the manager retry instead of reporting
            // ACTION_GATT_DISCONNECTED, so listeners do not see that failure as a disconnect.
            if (status == 133) {
                manager.retryConnection();
                return;
            }
            manager.handleGattAction(GattActions.ACTION_GATT_DISCONNECTED);
        }
    }

    /**
     * Notifications are switched on for each watched characteristic; a missing one means the
     * device is not the board the driver expects.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        for (Pair pair : (List<Pair>) manager.characteristicPairs) {
            BluetoothGattService service = gatt.getService((UUID) pair.first);
            BluetoothGattCharacteristic characteristic = service == null ? null
                    : service.getCharacteristic((UUID) pair.second);
            // A missing service or characteristic stops the loop at once, so
            // ACTION_GATT_SERVICES_DISCOVERED is never sent and later characteristics stay
            // unconfigured.
            if (characteristic == null) {
                manager.handleGattAction(GattActions.DEVICE_DOES_NOT_SUPPORT_UART);
                return;
            }
            // This only enables delivery on the phone; the device starts notifying once the client
            // configuration descriptor below is written.
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUartManager.CLIENT_CONFIG_DESCRIPTOR_UUID);
            if (descriptor != null) {
                // The descriptor write is queued as a command, since GATT runs one operation at a
                // time. onDescriptorWrite finishes it, and a write that cannot start is passed to
                // onCommandFailed.
                manager.commandQueue.add((Runnable) () -> {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!gatt.writeDescriptor(descriptor)) {
                        BleUartManager.onCommandFailed(manager);
                    }
                });
                manager.runNextCommand();
            }
        }
        manager.handleGattAction(GattActions.ACTION_GATT_SERVICES_DISCOVERED);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BleUartManager.dispatchNotification(manager, characteristic);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A failed write goes to onCommandFailed, and finishCommand is not called on this path.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            BleUartManager.onCommandFailed(manager);
            return;
        }
        // The written bytes go to the manager's handler as message 3 before the command is
        // finished.
        manager.handler.obtainMessage(3, characteristic.getValue()).sendToTarget();
        manager.finishCommand();
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Finishes the command whatever status the write reports.
        manager.finishCommand();
    }
}
