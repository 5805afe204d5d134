/*
 * Callback that receives the Bluetooth device picked from a printer list.
 */
package kz.bravevan.agent.callbacks;

import android.bluetooth.BluetoothDevice;

public interface PrinterItemClickListener {
    void printerItemClick(BluetoothDevice device);
}
