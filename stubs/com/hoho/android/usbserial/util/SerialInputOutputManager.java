// Stand-in for usb-serial-for-android's com.hoho.android.usbserial.util.SerialInputOutputManager
// (the library is not served): only its State, which the app's SerialIoManager uses.
package com.hoho.android.usbserial.util;

public class SerialInputOutputManager {
    public enum State {
        STOPPED, RUNNING, STOPPING
    }
}
