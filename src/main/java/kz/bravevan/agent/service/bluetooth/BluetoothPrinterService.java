/*
 * Finds bonded Bluetooth devices whose class-of-device bits match printerMask and sends text to
 * one of them over an RFCOMM socket. The constructor reads the character encoding once from
 * default shared preferences (key ENCODING_KEY, default Cp866) and takes the default adapter.
 * print opens a socket to the device's first advertised service UUID, wraps it in a
 * ConnectedPrinter held in connectedPrinter, and writes the encoded text. The socket stays open
 * after a print until disconnect() closes the printer held at that moment. I/O failures are logged
 * through CrashesUtils and reported as false rather than thrown.
 */
package kz.bravevan.agent.service.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.utils.CrashesUtils;

public class BluetoothPrinterService {

    // Class-of-device bits: rendering service, imaging major class, printer minor class
    public static final int printerMask = 263808;
    private final BluetoothAdapter adapter;
    private ConnectedPrinter connectedPrinter;
    private final String encoding;
    private final Context context;

    public BluetoothPrinterService(Context context) {
        this.context = context;
        // The encoding is fixed for the object's lifetime, so a later change to ENCODING_KEY takes
        // effect only for a new instance.
        encoding = PreferenceManager.getDefaultSharedPreferences(context).getString("ENCODING_KEY", "Cp866");
        // Can be null on a device without Bluetooth; bluetoothIsEnabled checks for that.
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns true only after the bytes were handed to the socket's output stream. A device with
     * no advertised UUIDs, a failed connect, an unsupported encoding name or a write error all end
     * in false.
     */
    public boolean print(String text, BluetoothDevice device) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                try {
                    ParcelUuid[] ids = device.getUuids();
                    if (ids != null && ids.length > 0) {
                        // Only the first UUID is tried; any other services the device lists are
                        // ignored.
                        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(ids[0].getUuid());
                        try {
                            socket.connect();
                        } catch (IOException e) {
                            // Closing here releases the socket when connect fails. The exception
                            // is then rethrown to the outer catch, which logs it and falls through
                            // to return false.
                            socket.close();
                            throw e;
                        }
                        // Replaces the held reference, so a later disconnect() closes this socket.
                        connectedPrinter = new ConnectedPrinter(socket);
                        return connectedPrinter.write(text, encoding);
                    }
                } catch (IOException e) {
                    CrashesUtils.logException(e);
                }
            }
        } else {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                try {
                    ParcelUuid[] ids = device.getUuids();
                    if (ids != null && ids.length > 0) {
                        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(ids[0].getUuid());
                        try {
                            socket.connect();
                        } catch (IOException e) {
                            socket.close();
                            throw e;
                        }
                        connectedPrinter = new ConnectedPrinter(socket);
                        return connectedPrinter.write(text, encoding);
                    }
                } catch (IOException e) {
                    CrashesUtils.logException(e);
                }
            }
        }
        return false;
    }

    public List<BluetoothDevice> getBTPrinters() {
        List<BluetoothDevice> printers = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                // Only already-paired devices are scanned, and no discovery is started.
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    // Keeps the device when isAPrinter accepts the integer taken from its
                    // BluetoothClass hashCode.
                    if (isAPrinter(device.getBluetoothClass().hashCode())) {
                        printers.add(device);
                    }
                }
            }
        } else {
            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    if (isAPrinter(device.getBluetoothClass().hashCode())) {
                        printers.add(device);
                    }
                }
            }
        }
        return printers;
    }

    public boolean bluetoothIsEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Does nothing before the first successful connect, and a close failure is logged rather than
     * thrown. connectedPrinter is not cleared, so a repeated call closes the same socket again.
     */
    public void disconnect() {
        if (connectedPrinter == null) return;
        try {
            connectedPrinter.cancel();
        } catch (IOException e) {
            CrashesUtils.logException(e);
        }
    }

    /**
     * True only when every bit of printerMask is set in classOfDevice. Extra bits are ignored, and
     * a value missing any one mask bit is rejected.
     */
    private boolean isAPrinter(int classOfDevice) {
        return (classOfDevice & printerMask) == printerMask;
    }
}
