/*
 * Drives a Bluetooth LE GATT link to a board: it connects by address, turns GATT actions and
 * characteristic notifications into Handler messages, and sends outgoing bytes through a serial
 * command queue. Writes and connection-priority requests become Runnable commands in commandQueue.
 * runNextCommand starts the head only while busy is false, and finishCommand or onCommandFailed
 * must follow each command to clear busy and advance or retry. Handler messages use what 1 for
 * link state, 2 for received bytes and 7 for stop.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.talviro.bluetooth.GattActions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class BleUartManager implements BoardLink {
    public static final String TAG = "ble";

    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final BluetoothAdapter bluetoothAdapter;
    public BluetoothGatt gatt;
    public String deviceAddress;
    public final Handler handler;
    public final EBoardLogger logger;
    public final UUID serviceUuid;
    /**
     * Pairs of service UUID and characteristic UUID; only the second element is compared when a
     * notification arrives.
     */
    public List characteristicPairs = new ArrayList();
    public Context context;
    /**
     * Reconnect attempts made by retryConnection since the last connect call, capped at 3.
     */
    public int connectAttempts = 0;
    public final ArrayDeque commandQueue;
    /**
     * True from the moment a command is posted until finishCommand, onCommandFailed, disconnect or
     * reset clears it; while true, runNextCommand starts nothing.
     */
    public boolean busy;

    public final UUID rxUuid;
    /**
     * tryCount is zeroed when a head command starts unless retryPending is set, so a retried
     * command keeps its count toward the limit of 5 checked in onCommandFailed.
     */
    public int tryCount = 0;
    public boolean retryPending = false;
    public final GattCallback gattCallback;

    /**
     * @param logger Is used to log messages
     */
    public BleUartManager(Handler handler, EBoardLogger logger, UUID serviceUuid, UUID rxCharacteristicUuid, UUID notifyCharacteristicUuid) {
        // Builds a single pair, so notifications from notifyCharacteristicUuid are the only ones
        // forwarded.
        this(handler, logger, serviceUuid, rxCharacteristicUuid, Collections.singletonList(new Pair<>(serviceUuid, notifyCharacteristicUuid)));
    }

    public BleUartManager(Handler handler, EBoardLogger logger, UUID serviceUuid, UUID rxCharacteristicUuid, List characteristicPairs) {
        commandQueue = new ArrayDeque();
        this.gattCallback = new GattCallback(this);
        this.handler = handler;
        this.logger = logger;
        this.serviceUuid = serviceUuid;
        this.rxUuid = rxCharacteristicUuid;
        this.characteristicPairs = characteristicPairs;
        // getDefaultAdapter returns null on hardware without Bluetooth; connect and disconnect
        // then only log a warning.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Clears busy and decides whether the head command runs again. With tryCount at 5 or more it
     * is dropped and the next command runs. Below that, retryPending keeps it at the head with its
     * tryCount intact. An empty queue just lets runNextCommand return.
     */
    public static void onCommandFailed(BleUartManager bleUartManager) {
        bleUartManager.busy = false;
        if (bleUartManager.commandQueue.peek() != null) {
            if (bleUartManager.tryCount >= 5) {
                Log.e(TAG, "max number of tries reached, not retrying operation anymore");
                bleUartManager.commandQueue.poll();
                bleUartManager.retryPending = false;
            } else {
                bleUartManager.retryPending = true;
            }
        }
        bleUartManager.runNextCommand();
    }

    /**
     * Only the first pair whose characteristic UUID matches is used, and values from unlisted
     * characteristics are dropped. A 20-byte value arrives as what 2 with arg1 20 and obj a copy
     * that does not share the array from getValue.
     */
    public static void dispatchNotification(BleUartManager bleUartManager, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        for (Pair pair : (List<Pair>) bleUartManager.characteristicPairs) {
            if (((UUID) pair.second).equals(bluetoothGattCharacteristic.getUuid())) {
                byte[] bytes = new byte[bluetoothGattCharacteristic.getValue().length];
                System.arraycopy(bluetoothGattCharacteristic.getValue(), 0, bytes, 0, bluetoothGattCharacteristic.getValue().length);
                bleUartManager.handler.obtainMessage(2, bytes.length, -1, bytes).sendToTarget();
                return;
            }
        }
    }

    /**
     * Sends what 1 with arg1 2 for connected, 0 for disconnected, 3 for services discovered and 4
     * for any other action, such as DEVICE_DOES_NOT_SUPPORT_UART from retryConnection.
     */
    public final void handleGattAction(String action) {
        Handler handler;
        int what;
        int state;
        switch (action) {
            case GattActions.ACTION_GATT_CONNECTED:
                logger.log("GATT connected");
                handler = this.handler;
                what = 1;
                state = 2;
                break;
            case GattActions.ACTION_GATT_DISCONNECTED:
                logger.log("GATT disconnected");
                handler = this.handler;
                what = 1;
                state = 0;
                break;
            case GattActions.ACTION_GATT_SERVICES_DISCOVERED:
                logger.log("GATT services discovered");
                handler = this.handler;
                what = 1;
                state = 3;
                break;
            default:
                handler = this.handler;
                what = 1;
                state = 4;
                break;
        }
        handler.obtainMessage(what, state, -1).sendToTarget();
    }

    /**
     * A null gatt makes this a no-op, so it can run before every new connection.
     */
    public final synchronized void closeGatt() {
        if (gatt == null) {
            return;
        }
        logger.log("Closing GATT");
        Log.i(TAG, "Closing GATT");
        gatt.close();
        gatt = null;
    }

    /**
     * Returns false without an adapter or address, or when getRemoteDevice gives null. Otherwise
     * it returns true for a new connection, or gatt.connect()'s result for a reuse. Each call
     * resets connectAttempts, giving retryConnection three fresh tries.
     */
    public final synchronized boolean connect(Context context, String deviceAddress) {
        BluetoothDevice device;

        this.context = context;
        if (bluetoothAdapter != null && deviceAddress != null) {
            // Only the first five characters are logged, and only for addresses longer than six.
            if (deviceAddress.length() > 6) {
                logger.log("Connecting to address <" + deviceAddress.substring(0, 5) + "...>");
            }
            connectAttempts = 0;
            // A new GATT object is made when the address differs from the last one or none exists;
            // the same address with a live gatt is reused.
            if (!deviceAddress.equals(this.deviceAddress) || gatt == null) {
                device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                if (device == null) {
                    Log.w(TAG, "Device not found.  Unable to connect.");
                    return false;
                }
                // The old connection is closed before the new one replaces gatt.
                closeGatt();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gatt = GattConnector.connect(device, context, gattCallback);
                } else {
                    gatt = device.connectGatt(context, false, gattCallback);
                }
                Log.d(TAG, "Trying to create a new connection.");
                this.deviceAddress = deviceAddress;
                return true;
            }

            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            return gatt.connect();
        }
        Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
        return false;
    }

    public final void disconnect() {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Pending commands are dropped and busy cleared before disconnecting, so nothing queued
        // starts after this call.
        commandQueue.clear();
        busy = false;
        logger.log("Disconnecting from GATT");
        Log.i(TAG, "Disconnecting from GATT");
        gatt.disconnect();
    }

    /**
     * Runs when the head command completes: removes it, clears the retry flag and busy, then
     * starts the next one.
     */
    public final void finishCommand() {
        retryPending = false;
        commandQueue.poll();
        busy = false;
        runNextCommand();
    }

    /**
     * Starts at most one command. It peeks rather than polls, so the head stays queued until
     * finishCommand or onCommandFailed removes it. With gatt null, the whole queue is dropped
     * instead.
     */
    public final void runNextCommand() {
        synchronized (this) {
            if (!busy) {
                Runnable runnable = (Runnable) commandQueue.peek();
                if (runnable == null) {
                    return;
                }
                if (gatt == null) {
                    Log.e(TAG, "ERROR: GATT is 'null', clearing command queue");
                    commandQueue.clear();
                    busy = false;
                    return;
                }
                busy = true;
                if (!retryPending) {
                    tryCount = 0;
                }
                // The command runs later on the handler's thread, wrapped in SwitchRunnable with
                // kind 4.
                handler.post(new SwitchRunnable(this, 4, runnable));
            }
        }
    }

    public final void requestConnectionPriority() {
        if (commandQueue.add(new ConnectionPriorityCommand(this, 1))) {
            runNextCommand();
        } else {
            Log.e(TAG, "ERROR: Could not enqueue connection priority command");
        }
    }

    /**
     * Example: with connectAttempts at 0, 1 and 2, each call reconnects and leaves it at 1, 2 and
     * 3. The fourth call sees 3, resets it to 0 and reports DEVICE_DOES_NOT_SUPPORT_UART, which
     * arrives as state 4. A null gatt or address goes straight to that report.
     */
    public final void retryConnection() {
        if (gatt != null && deviceAddress != null) {
            int attempts = connectAttempts;
            if (attempts < 3) {
                connectAttempts = attempts + 1;
                logger.log("Retrying connection, retry attempt " + connectAttempts);
                Log.i(TAG, "Retrying connection, retry attempt " + connectAttempts);
                gatt.connect();
                return;
            }
        }
        connectAttempts = 0;
        handleGattAction(GattActions.DEVICE_DOES_NOT_SUPPORT_UART);
    }

    @Override // unnamed.BoardLink
    public final synchronized void stop() {
        logger.log("Stop");
        Log.d(TAG, "stop");
        // Message what 7 goes out before disconnect, so it is sent even when disconnect returns
        // early for a null gatt.
        handler.obtainMessage(7, -1, -1).sendToTarget();
        disconnect();
    }

    @Override // unnamed.BoardLink
    public final void write(byte[] data) {
        // Empty data is ignored without touching the connection.
        if (data.length == 0) {
            return;
        }
        // Each of the three lookups below falls back to retryConnection instead of writing, and
        // that data is not queued.
        BluetoothGatt bluetoothGatt = gatt;
        if (bluetoothGatt == null) {
            logger.log("mBluetoothGatt null (writeRXCharacteristic)");
            Log.e(TAG, "mBluetoothGatt null");
            retryConnection();
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
        if (service == null) {
            logger.log("Rx service not found");
            Log.e(TAG, "Rx service not found!");
            retryConnection();
            return;
        }
        BluetoothGattCharacteristic bluetoothGattCharacteristic = service.getCharacteristic(rxUuid);
        if (bluetoothGattCharacteristic == null) {
            logger.log("Rx charateristic not found");
            Log.e(TAG, "Rx charateristic not found!");
            retryConnection();
            return;
        }
        // The write command gets its own copy, so the caller may reuse data after write returns.
        byte[] bytes = new byte[data.length];
        System.arraycopy(data, 0, bytes, 0, data.length);
        bluetoothGattCharacteristic.setValue(bytes);
        // writeType 2 is used when property bit 8 is set; otherwise it falls back to 1 (no response).
        int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        if ((bluetoothGattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0) {
            Log.e(TAG, "ERROR: Characteristic <" + bluetoothGattCharacteristic.getUuid() + "> does not support writeType '2'");
            writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        }
        // Writes are queued behind any pending command and run one at a time in call order.
        WriteCommand writeCommand = new WriteCommand(this, bluetoothGattCharacteristic, writeType, bytes, 0);
        if (commandQueue.add(writeCommand)) {
            runNextCommand();
        } else {
            Log.e(TAG, "ERROR: Could not enqueue write characteristic command");
        }
    }

    /**
     * Keeps the link fast while a board session runs.
     */
    public final void retainConnection() {
        requestConnectionPriority();
    }

    /**
     * Drops queued commands and frees the queue.
     */
    public final synchronized void reset() {
        commandQueue.clear();
        busy = false;
    }
}
