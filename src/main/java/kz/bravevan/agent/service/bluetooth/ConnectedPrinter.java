/*
 * Holds an open Bluetooth socket and its output stream, writes receipt text to it as encoded
 * bytes, and closes the socket on cancel.
 */
package kz.bravevan.agent.service.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public class ConnectedPrinter {
    private final BluetoothSocket mSocket;
    private final OutputStream mOutStream;

    public ConnectedPrinter(BluetoothSocket socket) throws IOException {
        this.mSocket = socket;
        this.mOutStream = socket.getOutputStream();
    }

    public boolean write(String receiptText, String encoding) throws IOException {
        if (mOutStream != null) {
            // The JVM system property console.encoding overrides the encoding argument when it is
            // set. An unknown charset name makes getBytes throw UnsupportedEncodingException,
            // which is an IOException.
            String charset = System.getProperty("console.encoding", encoding);
            mOutStream.write(receiptText.getBytes(Objects.requireNonNull(charset)));
            return true;
        }
        return false;
    }

    public void cancel() throws IOException {
        mSocket.close();
    }
}
