/*
 * Exercises receipt printing end to end against Robolectric's Bluetooth shadows. Paired devices
 * are faked with a printer class of device and a serial-port UUID, and the bytes the app writes to
 * that device's socket are read back and decoded. One test saves an encoding, saves an order, pays
 * it from the payment screen, checks the receipt text, and then checks the enable and permission
 * requests. The other opens the progress dialog directly, first with no paired printer and then
 * with two to choose from. setUp runs before each test: it starts the app, grants the Bluetooth
 * permissions and turns the adapter on.
 */
package kz.bravevan.agent;

import static kz.bravevan.agent.UserActions.answer;
import static kz.bravevan.agent.UserActions.follow;
import static kz.bravevan.agent.UserActions.open;
import static kz.bravevan.agent.UserActions.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.activity.documents.payment.PaymentActivity_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.DeliveryTimeDAO;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.OrderProductsDAO;
import kz.bravevan.agent.db.dao.PriceTypeDAO;
import kz.bravevan.agent.db.dao.ProductDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.dao.UnitDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.DeliveryTimeModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.PaymentOrderModel;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.db.models.UnitModel;
import kz.bravevan.agent.dialogs.PrinterEncodingDialog_;
import kz.bravevan.agent.dialogs.PrinterProgressDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * An order's payment receipt printed over Bluetooth to the paired printer, in the encoding
 * chosen in the printer encoding dialog. Robolectric's Bluetooth shadows stand in for the printer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintReceiptTest {

    /** Class of device of a printer: rendering service, imaging major class, printer minor class. */
    private static final int PRINTER_CLASS = 0x40680;
    /**
     * Each faked printer advertises this UUID, and printed opens a socket with the same one to
     * read back what the app sent.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Started afresh in setUp before each test and used as the context for the dialogs and screens
     * opened below.
     */
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        main = UserActions.startApp();
        // BLUETOOTH_CONNECT is granted here and denied again at the end of the first test to reach
        // the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // The adapter starts enabled; the first test turns it off later to reach the request to
        // enable it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void orderReceiptReachesThePrinterInTheChosenEncoding() throws Exception {
        // Only one printer is paired, so the progress dialog later prints without the test picking
        // from a list.
        BluetoothDevice printer = pairPrinter("00:11:22:33:44:55", "Принтер чеков");

        PrinterEncodingDialog_ encoding = open(PrinterEncodingDialog_.class, PrinterEncodingDialog_.intent(main).get()).get();
        // Cp1251 is chosen and saved, and saving closes the dialog; the receipt bytes are later
        // decoded with the same charset.
        encoding.findViewById(R.id.radio_cp1251).performClick();
        encoding.findViewById(R.id.save_encoding).performClick();
        assertTrue(encoding.isFinishing());

        // The order screen opens the payment of a saved order.
        OrderModel order = saveOrder("PR-101", 2);
        // The payment model is built with null for its payment part and the saved order.
        ActivityController<PaymentActivity_> screen = open(PaymentActivity_.class, PaymentActivity_.intent(main)
                .mStartType(100).mPaymentOrderModel(new PaymentOrderModel(null, order)).get());
        PaymentActivity_ payment = screen.get();
        ((EditText) payment.findViewById(R.id.count_money_received)).setText("900");
        payment.findViewById(R.id.print_check_button).performClick();
        // A new payment is saved first.
        answer(screen, YesNoDialog_.class, question -> question.findViewById(R.id.dialog_yes).performClick());

        // After the yes answer, the progress dialog is started from the payment screen.
        PrinterProgressDialog_ dialog = follow(payment, PrinterProgressDialog_.class).get();
        dialog.findViewById(R.id.print_btn).performClick();
        TextView status = dialog.findViewById(R.id.print_status_tv);
        // The sent status is awaited before the socket is read, so the bytes are complete when
        // printed runs.
        waitFor(() -> "Чек отправлен на печать, подождите".contentEquals(status.getText()));

        // Cp1251 is the encoding saved above; decoding with Cp866, the default seen in the other
        // test, would give other characters than the assertions look for.
        String receipt = new String(printed(printer), Charset.forName("Cp1251"));
        // Every receipt line checked here is 32 characters wide: the header pads a 22-character
        // name with 5 spaces on each side, and the cost line puts 17 dots between its 10-character
        // label and 900.0.
        assertTrue(receipt, receipt.startsWith("\n     ТОО «Демо Дистрибуция»     \n"));
        assertTrue(receipt, receipt.contains("\nЧек № 1\nКассир: Иванов Сергей Петрович\nПРОДАЖА\n"));
        // An item line holds its number, 16 dots and the 15-character name. Under it the quantity
        // and price are right-aligned after 18 spaces, then comes the cost, 2.0 × 450.0 = 900.0.
        assertTrue(receipt, receipt.contains("\n1................Молоко 3,2% 1 л\n"
                + "                  2.0 шт X 450.0\n"
                + "Стоимость:.................900.0\n"));
        // The total is printed without decimals, unlike the item's cost, and two empty lines
        // follow it.
        assertTrue(receipt, receipt.endsWith("\nИТОГО:                       900\n\n\n"));
        // Completing the printout closes the dialog and leaves the payment screen in front for the
        // two further print attempts.
        dialog.findViewById(R.id.complete_btn).performClick();
        assertTrue(dialog.isFinishing());

        // Printing the saved payment again with Bluetooth off asks to turn it on instead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter off, the click starts the platform's request to enable Bluetooth for
        // result instead of printing.
        payment.findViewById(R.id.print_check_button).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(payment).getNextStartedActivityForResult().intent.getAction());
        // Without the Bluetooth permission it is asked for first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Bluetooth is still off here, yet the permission request is the one started, so the
        // permission check comes before the adapter check.
        payment.findViewById(R.id.print_check_button).performClick();
        // This is the action the platform's runtime permission request uses to start its
        // permission dialog.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(payment).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void printerIsChosenFromThePairedOnes() throws Exception {
        // Opened directly with a one-line text; setUp pairs no device, so the first print finds no
        // printer.
        PrinterProgressDialog_ dialog = open(PrinterProgressDialog_.class,
                PrinterProgressDialog_.intent(main).textForPrint("Оплата\n").get()).get();
        dialog.findViewById(R.id.print_btn).performClick();
        assertEquals("Принтеры не найдены", ((TextView) dialog.findViewById(R.id.print_status_tv)).getText().toString());

        pairPrinter("00:11:22:33:44:55", "Принтер кассы");
        BluetoothDevice second = pairPrinter("00:11:22:33:44:66", "Принтер склада");
        // The dialog is reset with repeat_btn before print is tried again with both printers
        // paired.
        dialog.findViewById(R.id.repeat_btn).performClick();
        dialog.findViewById(R.id.print_btn).performClick();
        RecyclerView list = dialog.findViewById(R.id.printer_recycler_view);
        assertEquals("Доступные принтеры", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // The recycler view creates its item views only during layout, so it is measured and laid
        // out at 1000 by 1000 pixels before its children are read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        Set<String> names = new HashSet<>();
        View chosen = null;
        // Names go into a set because the list's order is not asserted, and the row named like the
        // second printer is kept to tap. If no row matches, chosen stays null and the click below
        // throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.printer_name_tv);
            names.add(name.getText().toString());
            if ("Принтер склада".contentEquals(name.getText())) chosen = list.getChildAt(i);
        }
        assertEquals(Set.of("Принтер кассы", "Принтер склада"), names);
        // Tapping a row sends the dialog's text to that printer, so printed reads from second and
        // not from the first one paired.
        chosen.performClick();
        TextView status = dialog.findViewById(R.id.print_status_tv);
        waitFor(() -> "Чек отправлен на печать, подождите".contentEquals(status.getText()));
        // No encoding chosen: the printer gets Cp866.
        assertEquals("Оплата\n", new String(printed(second), Charset.forName("Cp866")));
    }

    // -----------------------------------------------------------------

    private static BluetoothDevice pairPrinter(String address, String name) {
        // getRemoteDevice gives the device for address, and its shadow is given the name, a
        // printer class of device and the serial-port UUID.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // BluetoothClass has no public int constructor, so the class of device is built through
        // reflection.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, PRINTER_CLASS)));
        shadowOf(device).setUuids(new ParcelUuid[]{new ParcelUuid(SERIAL_PORT)});
        // The bonded set is copied and extended rather than replaced, so earlier printers stay
        // paired; the two-printer list in the second test depends on this.
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /** What the app wrote to the printer's socket. */
    private static byte[] printed(BluetoothDevice printer) throws Exception {
        // A socket for the same device and UUID gives access to the shadow's output sink, which
        // holds what the app wrote.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(SERIAL_PORT);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // The buffer is sized from available(), and the assertion checks that one read filled it.
        // If nothing was written, the result is an empty array.
        byte[] bytes = new byte[sink.available()];
        assertEquals(bytes.length, sink.read(bytes));
        return bytes;
    }

    /**
     * Saves an order for client CL-001 at price type PT-001 with one line of productCode in unit
     * UN-01. The line is linked to its order before getSum is read, and the order's sum is copied
     * from the line: 2 × 450 = 900 for PR-101, as the receipt shows.
     */
    private static OrderModel saveOrder(String productCode, double count) throws Exception {
        ClientModel client = dao(ClientModel.class, ClientDAO.class).queryForId("CL-001");
        OrderModel order = new OrderModel(true);
        order.setClient(client);
        order.setContract(client.getDefaultContract());
        order.setOutlet(client.getDefaultOutlet());
        order.setPriceType(dao(PriceTypeModel.class, PriceTypeDAO.class).queryForId("PT-001"));
        order.setStatus(dao(StatusModel.class, StatusDAO.class).getNew());
        order.setDeliveryTime(dao(DeliveryTimeModel.class, DeliveryTimeDAO.class).getDefault());
        order.setDeliveryDate(new Date());
        OrderProductModel line = new OrderProductModel();
        line.setProduct(dao(ProductModel.class, ProductDAO.class).queryForId(productCode));
        line.setUnit(dao(UnitModel.class, UnitDAO.class).queryForId("UN-01"));
        line.setCount(count);
        line.setDocument(order);
        order.setSum(line.getSum().doubleValue());
        // The order is stored before its line, so the line is created pointing at an order already
        // in the database.
        dao(OrderModel.class, OrderDAO.class).createOrUpdate(order);
        dao(OrderProductModel.class, OrderProductsDAO.class).create(line);
        return order;
    }

    /**
     * The cast is unchecked because D only picks the return type. A DAO class that does not match
     * the helper's DAO for model fails with a ClassCastException where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    private static <D> D dao(Class<?> model, Class<D> type) throws Exception {
        return (D) OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DBHelper.class).getDao(model);
    }
}
