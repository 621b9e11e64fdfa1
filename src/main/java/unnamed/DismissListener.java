package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final DialogTarget target;

    public DismissListener(DialogTarget dialogTarget, int i) {
        this.mode = i;
        this.target = dialogTarget;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = this.mode;
        DialogTarget dialogTarget = this.target;
        switch (i) {
            case 0:
                LeScanTarget leScanTarget = (LeScanTarget) dialogTarget;
                boolean scanning = leScanTarget.scanning;
                BluetoothAdapter adapter = leScanTarget.bluetoothAdapter;
                if (scanning) {
                    adapter.stopLeScan(leScanTarget.scanCallback);
                }
                return;
            default:
                BluetoothAdapter discoveryAdapter = (BluetoothAdapter) ((EventBuilder) dialogTarget).transportName;
                if (discoveryAdapter != null) {
                    discoveryAdapter.cancelDiscovery();
                    return;
                }
                return;
        }
    }
}
