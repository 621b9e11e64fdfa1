/*
 * Runs one USB serial connection. The constructor marks the owning UsbConnector as connected; run
 * starts a SerialIoManager on its own thread and then waits in a 1 ms sleep loop until the owner's
 * state leaves CONNECTED. Incoming bytes go to the owner's handler as message 2. A read failure
 * sends message 5 and marks the owner disconnected, which ends the loop, then notifies the owner.
 */
package unnamed;

import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.talviro.bluetooth.ConnectionState;

import java.io.IOException;

public final class ConnectedThread extends Thread {
    public final UsbSerialPort port;
    public final SerialIoManager ioManager;
    public final UsbConnector owner;

    public ConnectedThread(UsbConnector usbConnector, UsbSerialPort port) {
        super();
        owner = usbConnector;
        Log.d(UsbConnector.TAG, "create ConnectedThread");
        this.port = port;
        ioManager = new SerialIoManager(port, this);
        usbConnector.state = ConnectionState.CONNECTED;
    }

    public final void closePort() {
        SerialIoManager manager = this.ioManager;
        synchronized (manager) {
            // The stop request is made under the manager's lock and only from RUNNING; the port is
            // closed afterwards either way.
            if (manager.getState() == SerialInputOutputManager.State.RUNNING) {
                Log.i(UsbConnector.TAG, "Stop requested");
                manager.state = SerialInputOutputManager.State.STOPPING;
            }
        }

        if (port != null) {
            try {
                port.close();
            } catch (IOException e) {
                Log.e(UsbConnector.TAG, "close() of port failed", e);
            }
        }
    }

    @Override
    public final void run() {
        Log.i(UsbConnector.TAG, "BEGIN mConnectedThread");
        // Only a manager still in STOPPED can be started, so running the same instance a second
        // time throws.
        if (this.ioManager.state != SerialInputOutputManager.State.STOPPED) {
            throw new IllegalStateException("already started");
        } else {
            Thread ioThread = new Thread(this.ioManager, SerialIoManager.class.getSimpleName());
            ioThread.start();

            // Interrupts are ignored, so only a state change on the owner ends this loop.
            while (owner.state == ConnectionState.CONNECTED) {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException ignored) {}
            }
        }
    }

    public final void onNewData(byte[] data) {
        // arg1 carries the byte count, arg2 is fixed at -1 and obj is the array itself.
        owner.handler.obtainMessage(2, data.length, -1, data).sendToTarget();
    }

    /**
     * The port failed while connected: the link is lost.
     */
    public final void onRunError(Exception e) {
        Log.e(UsbConnector.TAG, "USB read failed", e);
        owner.handler.obtainMessage(5).sendToTarget();
        owner.state = ConnectionState.DISCONNECTED;
        owner.notifyFailed();
    }
}
