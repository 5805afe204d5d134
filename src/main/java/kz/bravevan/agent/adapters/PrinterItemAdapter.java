/*
 * Shows the Bluetooth printers from BluetoothPrinterService.getBTPrinters(), one row per device
 * with its name. A tapped device is passed to PrinterItemClickListener. The device list is fetched
 * once in the constructor and stored by reference. Binding checks the Bluetooth connect permission
 * before reading a device name.
 */
package kz.bravevan.agent.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.callbacks.PrinterItemClickListener;
import kz.bravevan.agent.service.bluetooth.BluetoothPrinterService;

public class PrinterItemAdapter extends RecyclerView.Adapter<PrinterItemAdapter.ViewHolder> {

    private final Context context;
    private final PrinterItemClickListener clickListener;
    private final List<BluetoothDevice> items;

    public PrinterItemAdapter(Context context, BluetoothPrinterService btPrinterService, PrinterItemClickListener clickListener) {
        this.context = context;
        // getItemCount and onBindViewHolder both read this list, so its size bounds every position
        // the RecyclerView asks for.
        items = btPrinterService.getBTPrinters();
        this.clickListener = clickListener;
    }

    /**
     * Finds the name TextView once per inflated row, so each bind avoids another lookup.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView printerNameTv;

        public ViewHolder(@NonNull View rootView) {
            super(rootView);
            printerNameTv = rootView.findViewById(R.id.printer_name_tv);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_printer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BluetoothDevice item = items.get(position);
        // Like BluetoothPrinterService: from API 31 the name needs BLUETOOTH_CONNECT granted, while
        // older versions have no such permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            // When the permission is missing, this call sets neither a name nor a click listener
            // on the row, so tapping it does not reach clickListener.
            holder.printerNameTv.setText(item.getName());
            holder.itemView.setOnClickListener(v -> clickListener.printerItemClick(item));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * True when getBTPrinters returned no devices.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }
}
