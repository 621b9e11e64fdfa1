/*
 * Drives a USB serial link to a board through a CDC ACM driver. connect opens the device and hands
 * its first port to a connect thread, and onConnected starts the reader thread. Every state change
 * goes to the handler as message 1 with the state's ordinal in arg1. write sends bytes only while
 * state is CONNECTED and echoes them as message 3, and disconnect and stop close the ports of both
 * threads.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.talviro.bluetooth.ConnectionState;

import java.io.IOException;

/**
 * The serial link of a USB board (8N1): UsbConnectThread opens the port, ConnectedThread reads
 * it. States and data go to the controller's MessageHandler like those of a Bluetooth link.
 */
public final class UsbConnector implements BoardLink {
    public static final String TAG = "usb";
    public final Handler handler;
    /**
     * write reads it outside the lock, hence volatile.
     */
    public volatile ConnectionState state = ConnectionState.DISCONNECTED;
    public UsbConnectThread connectThread;
    public ConnectedThread connectedThread;
    public UsbSerialPort port;
    public UsbDeviceConnection connection;

    public UsbConnector(Handler handler) {
        this.handler = handler;
    }

    public synchronized void connect(UsbManager manager, UsbDevice device, int baudRate) {
        connection = manager.openDevice(device);
        // Only the device's first port is used.
        port = new CdcAcmSerialDriver(device).getPorts().get(0);
        connectThread = new UsbConnectThread(this, connection, port, baudRate);
        handler.obtainMessage(1, ConnectionState.CONNECTING.ordinal(), -1).sendToTarget();
        connectThread.start();
    }

    public synchronized void onConnected(UsbSerialPort port) {
        connectedThread = new ConnectedThread(this, port);
        connectedThread.start();
        handler.obtainMessage(1, ConnectionState.CONNECTED.ordinal(), -1).sendToTarget();
    }

    public void notifyFailed() {
        handler.obtainMessage(1, ConnectionState.DISCONNECTED.ordinal(), -1).sendToTarget();
    }

    /**
     * Unlike notifyFailed, this sends no state message. Each thread reference is cleared after its
     * port is closed, so a second call leaves it alone.
     */
    public synchronized void disconnect() {
        state = ConnectionState.DISCONNECTED;
        if (connectThread != null) {
            connectThread.closePort();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.closePort();
            connectedThread = null;
        }
    }

    @Override
    public void write(byte[] bytes) {
        // A local copy keeps the null check and the write on the same port if the field changes in
        // between.
        UsbSerialPort target = port;
        if (state != ConnectionState.CONNECTED || target == null) {
            return;
        }
        try {
            target.write(bytes, 1000);
            handler.obtainMessage(3, bytes).sendToTarget();
        } catch (IOException e) {
            // A failed write is only logged; nothing reaches the handler.
            Log.e(TAG, "USB write failed", e);
        }
    }

    @Override
    public void stop() {
        disconnect();
    }
}
