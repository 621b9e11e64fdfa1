/*
 * Runs one queued BLE write: it sets the write type and value on the characteristic, then starts
 * the write on the manager's GATT connection.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A queued characteristic write of BleUartManager.
 */
public final class WriteCommand implements Runnable {
    public final BleUartManager manager;
    public final BluetoothGattCharacteristic characteristic;
    public final int writeType;
    public final byte[] bytes;

    /**
     * The last argument is not kept.
     */
    public WriteCommand(BleUartManager manager, BluetoothGattCharacteristic characteristic, int writeType, byte[] bytes, int unused) {
        this.manager = manager;
        this.characteristic = characteristic;
        this.writeType = writeType;
        this.bytes = bytes;
    }

    @Override
    public void run() {
        characteristic.setWriteType(writeType);
        characteristic.setValue(bytes);
        // A missing GATT connection and a write the stack refuses to start are both reported
        // through onCommandFailed.
        if (manager.gatt == null || !manager.gatt.writeCharacteristic(characteristic)) {
            BleUartManager.onCommandFailed(manager);
        }
    }
}
