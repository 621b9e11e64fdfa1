/*
 * Runs classic Bluetooth discovery while the dialog is open. onCreateDialog builds the list and
 * starts discovery, and a receiver adds each new named device. A tap cancels discovery and hands
 * the device to the controller. onDismiss unregisters the receiver and releases the controller's
 * reference. The devices list is shared by the receiver, the adapter and the click handler.
 */
package unnamed;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.talviro.chessdojo.R;

import java.util.ArrayList;

/**
 * Lists the classic Bluetooth devices found by discovery (boards on a serial link); picking one
 * connects the board to it.
 */
public final class DiscoveryDialog extends DeviceListDialog {
    public final ArrayList devices = new ArrayList();
    public ArrayAdapter adapter;
    public AlertDialog dialog;
    /**
     * Holds the same adapter that onCreateDialog starts discovery on.
     */
    public Object discoveryAdapter;

    public final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Devices without a name are skipped, and BluetoothDevice equality compares addresses,
            // so a device reported several times during one discovery is listed once.
            if (device == null || device.getName() == null || device.getName().isEmpty() || devices.contains(device)) {
                return;
            }
            devices.add(device);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BluetoothAdapter bluetoothAdapter = controller.bluetoothAdapter();
        discoveryAdapter = bluetoothAdapter;
        // The adapter is created before the receiver is registered below, so the receiver never
        // finds it null.
        adapter = deviceAdapter(devices);
        ListView list = new ListView(requireContext());
        list.setAdapter(adapter);
        TextView empty = new TextView(requireContext());
        empty.setText(R.string.no_boards_found);
        list.setEmptyView(empty);
        list.setOnItemClickListener((parent, view, position, id) -> {
            bluetoothAdapter.cancelDiscovery();
            controller.connectDevice(devices.get(position));
        });
        dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.select_board)
                .setView(list)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The cancel button's listener is replaced once the dialog shows, so pressing it runs
        // ActionClickListener kind 1 instead of the default dismiss.
        dialog.setOnShowListener(d ->
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new ActionClickListener(1, this)));
        // Registered before startDiscovery, so no ACTION_FOUND broadcast from this scan is missed.
        ContextCompat.registerReceiver(requireContext(), foundReceiver,
                new IntentFilter(BluetoothDevice.ACTION_FOUND), ContextCompat.RECEIVER_EXPORTED);
        bluetoothAdapter.startDiscovery();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // DismissListener kind 1 runs first, before the receiver is unregistered.
        new DismissListener(this, 1).onDismiss(dialogInterface);
        requireContext().unregisterReceiver(foundReceiver);
        // The reference is cleared only if it still points here and no board is connected. While
        // connected it stays set, keeping isBusy true until resetState dismisses the dialog and
        // clears it.
        if (controller.deviceDialog == this && !controller.connected) {
            controller.deviceDialog = null;
        }
        super.onDismiss(dialogInterface);
    }
}
