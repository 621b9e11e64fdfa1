/*
 * Runs on its own thread. It marks itself RUNNING, polls the USB serial port with 200 ms reads,
 * and passes a copy of each chunk to ConnectedThread.onNewData. The state is guarded by this
 * object's lock so other threads can read it through getState. Every exit, normal or by error,
 * leaves it STOPPED.
 */
package unnamed;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;

/**
 * Reads a serial port until stopped and hands each chunk to its ConnectedThread.
 */
public final class SerialIoManager implements Runnable {
    public final UsbSerialPort port;
    public final ConnectedThread listener;
    public SerialInputOutputManager.State state = SerialInputOutputManager.State.STOPPED;

    public SerialIoManager(UsbSerialPort port, ConnectedThread listener) {
        this.port = port;
        this.listener = listener;
    }

    public synchronized SerialInputOutputManager.State getState() {
        return state;
    }

    @Override
    public void run() {
        synchronized (this) {
            state = SerialInputOutputManager.State.RUNNING;
        }
        byte[] buffer = new byte[256];
        try {
            while (getState() == SerialInputOutputManager.State.RUNNING) {
                // The 200 ms timeout lets the loop recheck the state regularly; a zero or negative
                // length means nothing arrived.
                int length = port.read(buffer, 200);
                if (length > 0) {
                    // Each chunk is copied because the 256-byte buffer is reused by the next read.
                    byte[] data = new byte[length];
                    System.arraycopy(buffer, 0, data, 0, length);
                    listener.onNewData(data);
                }
            }
        } catch (IOException e) {
            // An IO error is reported only while still RUNNING; errors after the state has left
            // RUNNING are swallowed.
            if (getState() == SerialInputOutputManager.State.RUNNING) {
                listener.onRunError(e);
            }
        } finally {
            synchronized (this) {
                state = SerialInputOutputManager.State.STOPPED;
            }
        }
    }
}
