/*
 * Runs a timed LE scan while the dialog is shown. startScan and stopScan keep the scanning flag in
 * step with the adapter. Everything reaches the UI through one main-thread handler, so clearing
 * that handler drops both the pending timeout and any undelivered scan results.
 */
package unnamed;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talviro.chessdojo.R;

import java.util.ArrayList;

/**
 * Lists the named Bluetooth LE devices nearby; picking one connects the board to it.
 */
public final class LeScanDialog extends DeviceListDialog {
    public static final long SCAN_PERIOD = 10000L;

    public final ArrayList devices = new ArrayList();
    public ArrayAdapter adapter;
    public TextView emptyView;
    public BluetoothAdapter bluetoothAdapter;
    public boolean scanning;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Scan results arrive off the main thread, so each device is posted to the handler rather than
     * handled here.
     */
    public final BluetoothAdapter.LeScanCallback scanCallback =
            (device, rssi, record) -> handler.post(new SwitchRunnable(this, 2, device));

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        bluetoothAdapter = controller.bluetoothAdapter();
        adapter = deviceAdapter(devices);
        ListView list = new ListView(requireContext());
        list.setAdapter(adapter);
        emptyView = new TextView(requireContext());
        emptyView.setText(R.string.no_boards_found);
        list.setEmptyView(emptyView);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The scan is stopped before connecting, so it does not keep running during the
            // connection attempt.
            stopScan();
            controller.connectDevice(devices.get(position));
        });
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.select_board)
                .setView(list)
                .setPositiveButton(R.string.stop_scan, null)
                .create();
        // The button exists only once the dialog is shown, and replacing its listener stops the
        // default close on click, so the same button toggles the scan.
        dialog.setOnShowListener(d -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                if (scanning) {
                    // Cancelling the pending timeout and running its runnable at once ends the
                    // scan early, the same way the timer would.
                    handler.removeCallbacksAndMessages(null);
                    new SwitchRunnable(this, 3, dialog).run();
                } else {
                    startScan(dialog);
                }
            });
            startScan(dialog);
        });
        return dialog;
    }

    public void startScan(AlertDialog dialog) {
        scanning = true;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.stop_scan);
        // The runnable queued here fires after SCAN_PERIOD, 10 s, unless the handler is cleared
        // first.
        handler.postDelayed(new SwitchRunnable(this, 3, dialog), SCAN_PERIOD);
        bluetoothAdapter.startLeScan(scanCallback);
    }

    public void stopScan() {
        if (scanning) {
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        // Clears the handler even when no scan is running, so a late timeout or queued result
        // cannot arrive afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        new DismissListener(this, 0).onDismiss(dialog);
        handler.removeCallbacksAndMessages(null);
        // The controller's reference is dropped only when it still points here and no board has
        // connected.
        if (controller.deviceDialog == this && !controller.connected) {
            controller.deviceDialog = null;
        }
        super.onDismiss(dialog);
    }
}
