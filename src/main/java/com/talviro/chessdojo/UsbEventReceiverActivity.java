/*
 * Handles a USB attach intent: it logs the device's vendor and product IDs, asks for USB
 * permission through ExportFile when the app lacks it, and then closes itself without showing any
 * screen.
 */
package com.talviro.chessdojo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import unnamed.ExportFile;

public class UsbEventReceiverActivity extends Activity {

    @Override
    public final void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if(intent != null) {
            String action = intent.getAction();
            if(action != null && action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if(usbDevice != null) {
                    Log.i("UsbEventReceiverActivity",
                            "USB device attached: venderId=" + usbDevice.getVendorId() + ", productId=" + usbDevice.getProductId());
                    if (!usbManager.hasPermission(usbDevice)) {
                        ExportFile.requestUsbPermission(this, usbManager, usbDevice);
                    }
                }
            }
        }
        // finish runs on every path, including a missing intent or any other action, so the
        // activity never stays open.
        finish();
    }
}
