/*
 * DGT Pegasus driver: inherits all DGT message parsing from BoardDriver and only swaps the
 * transport for a BleUartManager on the Nordic UART service. Connection is by device address. Once
 * connected, it sends the same commands as the serial driver plus a battery request, then posts
 * FragmentRunnable kind 10 200 ms later, where the serial driver posts kind 9.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import java.util.UUID;

/**
 * DGT Pegasus: the DGT protocol over the Nordic UART service.
 */
public final class BleBoardDriver extends BoardDriver {
    /**
     * Nordic UART service; RX is the characteristic written to, and TX is the one the board
     * notifies on.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHARACTERISTIC_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public BleUartManager transport;

    public BleBoardDriver(Handler handler, ChessBoardView listener, boolean reversed, EBoardLogger logger) {
        super(handler, listener, reversed, logger);
        transport = new BleUartManager(handler, logger, SERVICE_UUID, RX_CHARACTERISTIC_UUID, TX_CHARACTERISTIC_UUID);
        // Both fields are set: send uses the inherited one to write over BLE, while this class
        // keeps typed access to the manager.
        super.transport = transport;
    }

    @Override
    public boolean connectDevice(AppCompatActivity activity, BluetoothDevice device) {
        logger.log("Trying to connect to device <" + device.getName() + ">");
        return transport.connect(activity, device.getAddress());
    }

    @Override
    public void onConnected() {
        send(RESET);
        send(SEND_BOARD);
        send(SEND_UPDATE_BOARD);
        send(SEND_BATTERY);
        handler.postDelayed(new FragmentRunnable(10, this), 200L);
    }

    @Override
    public void stop() {
        super.stop();
        // super.stop has already stopped and cleared the inherited field, and this clears the
        // typed one, so neither still holds the stopped manager.
        transport = null;
    }
}
