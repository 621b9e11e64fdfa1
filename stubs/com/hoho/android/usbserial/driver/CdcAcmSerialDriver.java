// Stand-in for usb-serial-for-android's com.hoho.android.usbserial.driver.CdcAcmSerialDriver
// (the library is not served): a CDC-ACM port over Android's UsbDeviceConnection.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class CdcAcmSerialDriver {
    private final UsbDevice device;

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
    }

    public List<UsbSerialPort> getPorts() {
        // Always one port; the library makes one per CDC interface pair, so composite devices can
        // have several.
        return Collections.singletonList(new CdcAcmSerialPort(device));
    }

    public static class CdcAcmSerialPort implements UsbSerialPort {
        private static final int SET_LINE_CODING = 0x20;
        private static final int SET_CONTROL_LINE_STATE = 0x22;
        private static final int REQUEST_TYPE = 0x21;

        private final UsbDevice device;
        private UsbDeviceConnection connection;
        private UsbInterface dataInterface;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;
        private UsbRequest readRequest;

        public CdcAcmSerialPort(UsbDevice device) {
            this.device = device;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (connection == null) {
                throw new IOException("no connection");
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        continue;
                    }
                    dataInterface = usbInterface;
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        readEndpoint = endpoint;
                    } else {
                        writeEndpoint = endpoint;
                    }
                }
            }
            if (readEndpoint == null || writeEndpoint == null || !connection.claimInterface(dataInterface, true)) {
                throw new IOException("no CDC data interface");
            }
            this.connection = connection;
            readRequest = new UsbRequest();
            readRequest.initialize(connection, readEndpoint);
            connection.controlTransfer(REQUEST_TYPE, SET_CONTROL_LINE_STATE, 0x3, 0, null, 0, 5000);
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // Any stopBits but 2 is sent as one stop bit; the library sends its STOPBITS_1_5 as
            // 1.5 and rejects unknown values.
            byte stopBitsByte = (byte) (stopBits == 2 ? 2 : 0);
            byte[] lineCoding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
                    (byte) (baudRate >> 24), stopBitsByte, (byte) parity, (byte) dataBits};
            if (connection.controlTransfer(REQUEST_TYPE, SET_LINE_CODING, 0, 0, lineCoding, lineCoding.length, 5000) < 0) {
                throw new IOException("setting line coding failed");
            }
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            if (connection == null) {
                throw new IOException("port closed");
            }
            // One request per packet of the endpoint.
            ByteBuffer buffer = ByteBuffer.wrap(dest);
            int length = Math.min(dest.length, readEndpoint.getMaxPacketSize());
            // timeout is ignored and requestWait blocks until a request completes, while the
            // library returns after the timeout with no data.
            if (!readRequest.queue(buffer, length) || connection.requestWait() != readRequest) {
                throw new IOException("read failed");
            }
            return buffer.position();
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            if (connection == null || connection.bulkTransfer(writeEndpoint, src, src.length, timeout) < 0) {
                throw new IOException("write failed");
            }
        }

        @Override
        public void close() throws IOException {
            if (connection == null) {
                throw new IOException("already closed");
            }
            readRequest.close();
            connection.releaseInterface(dataInterface);
            connection.close();
            connection = null;
        }
    }
}
