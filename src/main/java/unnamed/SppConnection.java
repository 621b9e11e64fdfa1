/*
 * Connects over RFCOMM on a worker thread and reports through Handler messages. What 1 is a state
 * change with the ConnectionState ordinal in arg1. What 2 is received data with its length in
 * arg1. What 3 echoes written bytes, 5 a read error while running, and 6 a failed connect. The
 * lifecycle runs CONNECTING, then CONNECTED, then reading until stop or end of stream, then
 * DISCONNECTED.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.talviro.bluetooth.ConnectionState;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * A classic Bluetooth serial (SPP) link: states and data go to the controller's MessageHandler like
 * those of the other links.
 */
public final class SppConnection implements BoardLink {
    /**
     * The standard Serial Port Profile service UUID.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public final Handler handler;
    public BluetoothSocket socket;
    public volatile boolean running;

    public SppConnection(Handler handler) {
        this.handler = handler;
    }

    public void connect(BluetoothDevice device) {
        handler.obtainMessage(1, ConnectionState.CONNECTING.ordinal(), -1).sendToTarget();
        // Socket connect blocks, so it and the read loop run on their own thread.
        new Thread(() -> run(device), "SppConnection").start();
    }

    private void run(BluetoothDevice device) {
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
        } catch (IOException | SecurityException e) {
            Log.e("spp", "connect failed", e);
            handler.obtainMessage(6).sendToTarget();
            handler.obtainMessage(1, ConnectionState.DISCONNECTED.ordinal(), -1).sendToTarget();
            return;
        }
        // running turns true only after connecting, so write drops any bytes sent before the link
        // is up.
        running = true;
        handler.obtainMessage(1, ConnectionState.CONNECTED.ordinal(), -1).sendToTarget();
        byte[] buffer = new byte[256];
        try {
            InputStream in = socket.getInputStream();
            // A read of -1 means end of stream and ends the loop; zero-length reads are skipped.
            for (int length; running && (length = in.read(buffer)) >= 0; ) {
                if (length > 0) {
                    // Each chunk is copied because the buffer is reused before the handler
                    // processes the message.
                    byte[] data = new byte[length];
                    System.arraycopy(buffer, 0, data, 0, length);
                    handler.obtainMessage(2, length, -1, data).sendToTarget();
                }
            }
        } catch (IOException e) {
            // After stop closes the socket, the blocked read throws with running already false, so
            // no error message is sent.
            if (running) {
                handler.obtainMessage(5).sendToTarget();
            }
        }
        running = false;
        // Sent after either exit from the loop, so listeners always see DISCONNECTED.
        handler.obtainMessage(1, ConnectionState.DISCONNECTED.ordinal(), -1).sendToTarget();
    }

    @Override
    public void write(byte[] bytes) {
        if (!running) {
            return;
        }
        try {
            socket.getOutputStream().write(bytes);
            handler.obtainMessage(3, bytes).sendToTarget();
        } catch (IOException e) {
            Log.e("spp", "write failed", e);
        }
    }

    @Override
    public void stop() {
        running = false;
        try {
            if (socket != null) {
                // Closing the socket is what unblocks a pending read in run.
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
