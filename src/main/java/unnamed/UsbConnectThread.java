/*
 * Background thread that opens a USB serial port and reports the outcome to its UsbConnector. On
 * success it clears the owner's connectThread and calls onConnected with the port. On failure it
 * notifies the owner through its handler and its methods.
 */
package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.talviro.bluetooth.ConnectionState;

import java.io.IOException;

public final class UsbConnectThread extends Thread {
    public final int baudRate;
    public final UsbConnector owner;
    public final UsbDeviceConnection connection;
    public final UsbSerialPort port;
    public final int dataBits;
    public final int stopBits;

    public UsbConnectThread(UsbConnector owner, UsbDeviceConnection connection, UsbSerialPort port, int baudRate) {
        super();
        this.owner = owner;
        this.connection = connection;
        this.port = port;
        this.baudRate = baudRate;
        dataBits = 8;
        stopBits = 1;
        // The owner counts as CONNECTING from construction, before start is called.
        owner.state = ConnectionState.CONNECTING; 
    }

    /**
     * A failed close is logged and not rethrown, so callers need not handle IOException.
     */
    public final void closePort() {
        try {
            port.close();
        } catch (IOException e) {
            Log.e(UsbConnector.TAG, "close() of USB port failed", e);
        }
    }

    @Override
    public final void run() {
        Log.i(UsbConnector.TAG, "BEGIN mConnectThread");
        setName("ConnectThread");

        try {
            port.open(connection);
            // Line settings are fixed at 8 data bits, 1 stop bit and no parity; only the baud rate
            // comes from the caller.
            port.setParameters(baudRate, dataBits, stopBits, UsbSerialPort.PARITY_NONE);
        } catch (IOException | NullPointerException e) {
            Handler handler = owner.handler;
            // On failure, message code 6 goes to the owner's handler; then the state becomes
            // DISCONNECTED, disconnect runs and notifyFailed is called, in that order.
            handler.sendMessage(handler.obtainMessage(6));
            owner.state = ConnectionState.DISCONNECTED;
            owner.disconnect();
            owner.notifyFailed();
            return;
        }

        // connectThread is cleared under the owner's lock, the same monitor other synchronized
        // owner code uses, before onConnected runs.
        synchronized (owner) {
            owner.connectThread = null;
        }

        owner.onConnected(port);
    }
}
