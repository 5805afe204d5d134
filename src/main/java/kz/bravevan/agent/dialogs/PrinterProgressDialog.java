/*
 * Bottom-sheet activity that prints textForPrint to a Bluetooth printer. Tapping print asks the
 * service for paired printers and chooses a path: a warning if Bluetooth is off or no printer is
 * found, direct printing if there is exactly one, or a list to pick from otherwise. printReceipt
 * sends the text and then shows success or error on the main thread. Repeat disconnects and
 * returns to the start state, and every close path disconnects before finishing.
 */
package kz.bravevan.agent.dialogs;

import android.bluetooth.BluetoothDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.adapters.PrinterItemAdapter;
import kz.bravevan.agent.callbacks.PrinterItemClickListener;
import kz.bravevan.agent.service.bluetooth.BluetoothPrinterService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

public class PrinterProgressDialog extends AbstractBottomSheetDialog implements PrinterItemClickListener {

    @ViewById(R.id.dialog_title)
    TextView titleTv;
    @ViewById(R.id.title_block)
    View titleBlock;
    @ViewById(R.id.btn_block)
    View btnBlock;
    @ViewById(R.id.print_status_tv)
    TextView printStatusTv;
    @ViewById(R.id.print_status_icon_view)
    ImageView printStatusIconImgView;
    @ViewById(R.id.progress_bar)
    ProgressBar progressBar;
    @ViewById(R.id.printer_recycler_view)
    RecyclerView printerRecyclerView;
    @ViewById(R.id.print_cancel_block)
    LinearLayout mPrintCancelBlock;
    @ViewById(R.id.printer_main_block)
    LinearLayout mPrinterMainBlock;
    /**
     * Text to send to the printer, read from the launch intent; when it is null, printReceipt does
     * nothing.
     */
    @Extra
    String textForPrint;
    /**
     * Created in afterViews, so print, repeat and close handlers may only run after views are
     * bound.
     */
    private BluetoothPrinterService printerService;
    private List<BluetoothDevice> printersList;
    private PrinterItemAdapter mAdapter;

    /**
     * Left empty so the back key does not close the dialog; only its buttons do.
     */
    @Override
    public void onBackPressed() {
    }

    @AfterViews
    public void afterViews() {
        setAttrOfDialogToBottom(getWindow());
        printerService = new BluetoothPrinterService(this);
    }

    @Click(R.id.print_btn)
    public void print() {
        // Refreshes the printer list on every tap, so a repeat after repeatPrint sees newly paired
        // devices.
        this.printersList = printerService.getBTPrinters();
        mPrintCancelBlock.setVisibility(View.GONE);
        mPrinterMainBlock.setVisibility(View.VISIBLE);
        setPrinter();
    }

    /**
     * Order matters: the Bluetooth check comes first, so an empty list caused by Bluetooth being
     * off shows the Bluetooth warning. Example: three printers skip both warnings and the size==1
     * branch, and reach setAdapter.
     */
    private void setPrinter() {
        if (!printerService.bluetoothIsEnabled()) {
            setWarning(R.string.bluetooth_is_off);
        } else if (this.printersList.isEmpty()) {
            setWarning(R.string.printers_not_found);
        } else if (this.printersList.size() == 1) printReceipt(printersList.get(0));
        else setAdapter();
    }

    private void setAdapter() {
        // The adapter gets the service and this activity as click listener; a tap on a row comes
        // back through printerItemClick.
        this.mAdapter = new PrinterItemAdapter(this, printerService, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        printerRecyclerView.setLayoutManager(layoutManager);
        printerRecyclerView.setAdapter(mAdapter);

        titleTv.setText(R.string.available_printers);
        titleBlock.setVisibility(View.VISIBLE);
        printerRecyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        printStatusTv.setVisibility(View.GONE);
        logEvent("multiple_printers_found");
    }

    /**
     * Runs off the main thread through the subclass, so the blocking print call does not freeze
     * the UI.
     */
    @Background
    public void printReceipt(BluetoothDevice printer) {
        if (textForPrint != null) {
            this.printerRecyclerView.setVisibility(View.GONE);
            boolean success = this.printerService.print(textForPrint, printer);
            // success is computed on the worker thread, so the status views are updated on the
            // main thread; true shows the success text and green icon, false shows the retry text
            // and red icon.
            runOnUiThread(() -> {
                printStatusTv.setText(success ? R.string.print_was_success_wait : R.string.error_try_again);
                printStatusTv.setVisibility(View.VISIBLE);
                printStatusIconImgView.setImageResource(success ? R.drawable.ic_success_green : R.drawable.ic_warning_red);
                printStatusIconImgView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                btnBlock.setVisibility(View.VISIBLE);
            });
            logEvent("print_receipt_from_dialog");
        }
    }

    /**
     * End state after a failure before printing: message and red icon visible, spinner hidden,
     * buttons shown.
     */
    private void setWarning(int res) {
        printStatusTv.setText(res);
        printStatusTv.setVisibility(View.VISIBLE);
        printStatusIconImgView.setImageResource(R.drawable.ic_warning_red);
        printStatusIconImgView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        btnBlock.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the views to the "printing" state: spinner and printing text shown, and title, icon,
     * buttons and list hidden.
     */
    private void resetViews() {
        titleBlock.setVisibility(View.GONE);
        printStatusTv.setText(R.string.is_printing_word);
        printStatusTv.setVisibility(View.VISIBLE);
        printStatusIconImgView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        btnBlock.setVisibility(View.GONE);
        printerRecyclerView.setVisibility(View.GONE);
    }

    @Click(R.id.repeat_btn)
    public void repeatPrint() {
        // Drops the current printer connection first, so the next attempt starts from a fresh
        // connect.
        printerService.disconnect();
        resetViews();
        mPrintCancelBlock.setVisibility(View.VISIBLE);
        mPrinterMainBlock.setVisibility(View.GONE);
    }

    /**
     * Returning false means the activity consumes no touch events itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Click({R.id.close, R.id.complete_btn, R.id.cancel_print_btn})
    public void closeDialog() {
        // Disconnects before finishing so the Bluetooth connection does not outlive the screen.
        printerService.disconnect();
        finish();
    }

    @Override
    public void printerItemClick(BluetoothDevice printer) {
        // Switches to the printing state before the background print starts.
        resetViews();
        printReceipt(printer);
    }
}
