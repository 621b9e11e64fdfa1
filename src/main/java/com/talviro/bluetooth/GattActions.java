/*
 * Holds four action strings, each the package prefix followed by the constant's own name, so an
 * incoming action is matched against them by string equality.
 */
package com.talviro.bluetooth;

/**
 * The actions a GATT link reports to BleUartManager.handleGattAction.
 */
public final class GattActions {
    public static final String ACTION_GATT_CONNECTED = "com.talviro.bluetooth.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.talviro.bluetooth.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.talviro.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.talviro.bluetooth.DEVICE_DOES_NOT_SUPPORT_UART";
}
