/*
 * Five link states; their declaration order fixes the ordinal each report carries.
 */
package com.talviro.bluetooth;

/**
 * States of a board link, reported as their ordinal in message what 1 arg1.
 */
public enum ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED, SERVICES_DISCOVERED, UNSUPPORTED;

    public static ConnectionState[] cachedValues;
}
