/*
 * When the device list dialog is dismissed, stops the Bluetooth search it started. The mode
 * decides whether the target is treated as an LE scan dialog or a classic discovery dialog.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final DeviceListDialog target;

    public DismissListener(DeviceListDialog dialog, int mode) {
        this.mode = mode;
        this.target = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int mode = this.mode;
        DeviceListDialog dialog = this.target;
        switch (mode) {
            case 0:
                // Mode 0 requires a LeScanDialog and any other mode a DiscoveryDialog; a
                // mismatched pair throws ClassCastException. The LE scan is stopped only while the
                // dialog's flag says it is running.
                LeScanDialog scanDialog = (LeScanDialog) dialog;
                boolean scanning = scanDialog.scanning;
                BluetoothAdapter adapter = scanDialog.bluetoothAdapter;
                if (scanning) {
                    adapter.stopLeScan(scanDialog.scanCallback);
                }
                return;
            default:
                BluetoothAdapter discoveryAdapter = (BluetoothAdapter) ((DiscoveryDialog) dialog).discoveryAdapter;
                // A null adapter means there is no discovery to cancel.
                if (discoveryAdapter != null) {
                    discoveryAdapter.cancelDiscovery();
                    return;
                }
                return;
        }
    }
}
