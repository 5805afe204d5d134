/*
 * Drives the payment screens under Robolectric and checks what they write to the database and show
 * in the list. Before every test the app is started, and the DAOs are taken from the database
 * helper of that main activity. Each test seeds orders or payments through the helpers at the
 * bottom of the class. It then clicks views, answers the screens and dialogs that those clicks
 * open, and finally checks the rows through the DAOs or the totals text in the list.
 */
package kz.bravevan.agent;

import static kz.bravevan.agent.DocumentSteps.waitForList;
import static kz.bravevan.agent.UserActions.answer;
import static kz.bravevan.agent.UserActions.clickMenu;
import static kz.bravevan.agent.UserActions.clickRow;
import static kz.bravevan.agent.UserActions.follow;
import static kz.bravevan.agent.UserActions.longClickRow;
import static kz.bravevan.agent.UserActions.open;
import static kz.bravevan.agent.UserActions.startApp;
import static kz.bravevan.agent.UserActions.text;
import static kz.bravevan.agent.UserActions.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.activity.client.ClientsActivity_;
import kz.bravevan.agent.activity.documents.order.OrdersActivity_;
import kz.bravevan.agent.activity.documents.payment.PaymentActivity_;
import kz.bravevan.agent.activity.documents.payment.PaymentsActivity_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.DeliveryTimeDAO;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.PaymentDAO;
import kz.bravevan.agent.db.dao.PaymentOrderDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.models.CashBoxModel;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.DeliveryTimeModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.PaymentModel;
import kz.bravevan.agent.db.models.PaymentOrderModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.dialogs.DataPickerDialog_;
import kz.bravevan.agent.dialogs.OrderCommentDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Payments: a payment made through the app's screens from the main menu against an order,
 * the list with its filters and totals, the checks on save and edit, and deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /**
     * Rows of the clients list are picked by this name, and the first test expects the picked
     * client to have code CL-001, so the two must belong to the same seeded client.
     */
    private static final String CLIENT_1 = "ТОО «Продукты у дома»";

    /**
     * Also serves as the Context for building intents and for editing the default shared
     * preferences.
     */
    private MainActivity_ main;
    private DBHelper db;
    /**
     * Used to read back saved payments and to seed payments directly, bypassing the screen.
     */
    private PaymentDAO payments;
    /**
     * Payment-to-order link rows, counted after a delete and listed by linkedOrders.
     */
    private PaymentOrderDAO links;
    private OrderDAO orders;
    /**
     * Supplies the new, created and deleted status values that tests set on seeded rows and
     * compare against saved ones.
     */
    private StatusDAO statuses;
    /**
     * Only its default delivery time is used, to fill seeded orders.
     */
    private DeliveryTimeDAO deliveryTimes;

    /**
     * The fields are filled again before each test, so no DAO or activity carries over from one
     * test to the next.
     */
    @Before
    public void openTheApp() throws Exception {
        main = startApp();
        db = DBHelper.getInstance(main);
        payments = db.getCustomDao(PaymentModel.class);
        links = db.getCustomDao(PaymentOrderModel.class);
        orders = db.getCustomDao(OrderModel.class);
        statuses = db.getCustomDao(StatusModel.class);
        deliveryTimes = db.getCustomDao(DeliveryTimeModel.class);
    }

    @Test
    public void newPaymentAgainstAnOrderFromTheMainMenu() throws Exception {
        // The order must exist before the orders screen opens so that the screen can offer it as a
        // row.
        OrderModel order = order("CL-001", 2000, statuses.getNew());

        main.findViewById(R.id.main_payments).performClick();
        // The click starts the payments list, and follow returns its controller so the test can
        // drive the new screen.
        ActivityController<PaymentsActivity_> list = follow(main, PaymentsActivity_.class);
        list.get().findViewById(R.id.payments_add_payment).performClick();
        ActivityController<PaymentActivity_> payment = follow(list.get(), PaymentActivity_.class);
        assertEquals("Новая оплата", text(payment, R.id.document_title));
        // the agent's main cash box comes from the loaded settings
        assertEquals("Основная касса", text(payment, R.id.document_cashbox_view));

        payment.get().findViewById(R.id.document_client_view).performClick();
        // The clients screen answers with the row whose name matches CLIENT_1, and the payment
        // screen then fills in that client and its default contract.
        answer(payment, ClientsActivity_.class, screen -> clickRow(screen.findViewById(R.id.clients_list),
                row -> ((ClientModel) row).getName().equals(CLIENT_1)));
        assertEquals(CLIENT_1, text(payment, R.id.document_client_view));
        assertEquals("Договор поставки № 1", text(payment, R.id.document_contract_view));

        payment.get().findViewById(R.id.document_order_view).performClick();
        answer(payment, OrdersActivity_.class, screen -> clickRow(screen.findViewById(R.id.orders_list),
                row -> ((OrderModel) row).getMobileCode().equals(order.getMobileCode())));
        assertEquals("Заказ", text(payment, R.id.document_order_view));
        // With no sum typed, the received amount is taken from the picked order's sum of 2000.
        assertEquals("2000", text(payment, R.id.count_money_received));
        assertEquals(View.VISIBLE, payment.get().findViewById(R.id.sum_orders_block).getVisibility());

        payment.get().findViewById(R.id.add_comment).performClick();
        // The spaces around the comment are there on purpose: the saved comment is checked below
        // in its trimmed form.
        answer(payment, OrderCommentDialog_.class, dialog -> {
            ((TextView) dialog.findViewById(R.id.dialog_order_comment)).setText("  наличными ");
            dialog.findViewById(R.id.dialog_order_comment_save).performClick();
        });
        payment.get().findViewById(R.id.document_save).performClick();
        // The screen closes only when the save passes its checks. A refused save leaves it open,
        // as the last test shows.
        assertTrue(payment.get().isFinishing());

        // Taking the first row relies on this being the only payment in the fresh database.
        PaymentModel saved = payments.queryForAll().get(0);
        assertEquals("CL-001", saved.getClient().getCode());
        assertEquals("CN-001", saved.getContract().getCode());
        assertEquals("CB-001", saved.getCashBox().getCode());
        // compareTo is used because BigDecimal.equals also compares scale, so 2000 and 2000.00
        // would not be equal.
        assertEquals(0, new BigDecimal("2000").compareTo(saved.getAmount()));
        assertEquals("наличными", saved.getComment());
        assertEquals(statuses.getNew(), saved.getStatus());
        PaymentOrderModel link = links.queryForAll().get(0);
        assertEquals(saved.getCode(), link.getPayment().getCode());
        assertEquals(order.getMobileCode(), link.getOrder().getMobileCode());

        // back in the list the new payment shows with today's total; a long click deletes it
        list.pause().resume();
        ListView rows = list.get().findViewById(R.id.payments_list);
        // The list fills its adapter later, so the test waits for the row instead of reading the
        // count at once.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // The total text carries the row count with a Russian plural and the sum with a space as
        // the thousands separator.
        assertEquals("Всего: 1 оплата на сумму 2 000 KZT", text(list, R.id.payments_total));
        longClickRow(rows, 0);
        clickMenu(R.id.payments_menu_delete);
        answer(list, YesNoDialog_.class, dialog -> dialog.findViewById(R.id.dialog_yes).performClick());
        // Deleting keeps the payment row and only sets its status to deleted, while the link rows
        // are removed completely.
        assertEquals(statuses.getDeleted(), payments.queryForId(saved.getCode()).getStatus());
        assertEquals(0, links.countOf());
    }

    @Test
    public void ordersAddedToTheListAreSavedWithThePayment() throws Exception {
        // Both orders belong to the same client so that the orders screen opened from a CL-001
        // payment can offer both.
        OrderModel first = order("CL-001", 1500, statuses.getNew());
        OrderModel second = order("CL-001", 2500, statuses.getNew());
        // Passing the client as an extra skips picking a client on the screen.
        ActivityController<PaymentActivity_> payment = open(PaymentActivity_.class,
                PaymentActivity_.intent(main).mClient(client("CL-001")).get());
        for (OrderModel order : Arrays.asList(first, second)) {
            // Each pass adds one more order through the add button, not through the order field.
            payment.get().findViewById(R.id.add_order_to_payment).performClick();
            answer(payment, OrdersActivity_.class, screen -> clickRow(screen.findViewById(R.id.orders_list),
                    row -> ((OrderModel) row).getMobileCode().equals(order.getMobileCode())));
        }
        assertEquals("2", text(payment, R.id.order_count_text));
        ((EditText) payment.get().findViewById(R.id.count_money_received)).setText("4000");
        payment.get().findViewById(R.id.document_save).performClick();
        PaymentModel saved = payments.queryForAll().get(0);
        // linkedOrders keeps the order in which the DAO returns the links, and the check expects
        // that to be the order of adding.
        assertEquals(Arrays.asList(first.getMobileCode(), second.getMobileCode()), linkedOrders(saved));

        // opened again it lists both, the first in the order field; removed from there, that
        // one stays unlinked after a save
        payment = open(PaymentActivity_.class, PaymentActivity_.intent(main).mPayment(saved).get());
        assertEquals("2", text(payment, R.id.order_count_text));
        // Clicking the order field opens a menu for the order shown there, which is the first one,
        // and the next lines remove it.
        payment.get().findViewById(R.id.document_order_view).performClick();
        clickMenu(R.id.order_menu_remove);
        answer(payment, YesNoDialog_.class, dialog -> dialog.findViewById(R.id.dialog_yes).performClick());
        payment.get().findViewById(R.id.document_save).performClick();
        // The same saved model is used, since its code identifies the payment whose links are read
        // again.
        assertEquals(Arrays.asList(second.getMobileCode()), linkedOrders(saved));
    }

    @Test
    public void aTappedRowOfTheOrdersListIsTheOrderOpenedOrRemoved() throws Exception {
        OrderModel first = order("CL-001", 1500, statuses.getNew());
        OrderModel second = order("CL-001", 2500, statuses.getNew());
        // The payment is seeded with a null link and then saved again below together with both
        // links.
        PaymentModel saved = payment("CL-001", "4000", new Date(), statuses.getNew());
        payments.createOrUpdate(saved, Arrays.asList(new PaymentOrderModel(saved, first), new PaymentOrderModel(saved, second)));
        ActivityController<PaymentActivity_> payment = open(PaymentActivity_.class, PaymentActivity_.intent(main).mPayment(saved).get());
        RecyclerView rows = payment.get().findViewById(R.id.orders_list);

        // Position 1 is the second order. tapRow lays out the list first so that the row's view
        // exists to be clicked.
        tapRow(rows, 1);
        clickMenu(R.id.order_menu_open);
        // The open item starts an activity with the tapped order as the serializable extra mOrder,
        // and that extra is read back here.
        OrderModel opened = (OrderModel) shadowOf(payment.get()).getNextStartedActivity().getSerializableExtra("mOrder");
        assertEquals(second.getMobileCode(), opened.getMobileCode());

        tapRow(rows, 1);
        clickMenu(R.id.order_menu_remove);
        answer(payment, YesNoDialog_.class, dialog -> dialog.findViewById(R.id.dialog_yes).performClick());
        // Once the second row is removed, only the first order remains, so the count drops to 1
        // and the order field keeps showing it.
        assertEquals("1", text(payment, R.id.order_count_text));
        assertEquals("Заказ", text(payment, R.id.document_order_view));
        payment.get().findViewById(R.id.document_save).performClick();
        assertEquals(Arrays.asList(first.getMobileCode()), linkedOrders(saved));
    }

    @Test
    public void listShowsTodayAndFiltersByDateAndClient() throws Exception {
        // The payments below fall on two days: 1000 and 500 today, 700 yesterday.
        Date yesterday = daysAgo(1);
        payment("CL-001", "1000", new Date(), statuses.getNew());
        payment("CL-002", "500", new Date(), statuses.getNew());
        payment("CL-001", "700", yesterday, statuses.getNew());

        ActivityController<PaymentsActivity_> list = open(PaymentsActivity_.class, PaymentsActivity_.intent(main).get());
        ListView rows = list.get().findViewById(R.id.payments_list);
        // By default only today's payments show, so the list has two rows and the total is 1000 +
        // 500 = 1500.
        waitForList(list.get(), R.id.payments_progress_bar, () -> rows.getAdapter().getCount() == 2);
        assertEquals("Всего: 2 оплаты на сумму 1 500 KZT", text(list, R.id.payments_total));
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.payments_date_filter).getVisibility());

        // another day chosen in the date picker
        list.get().findViewById(R.id.payments_filter).performClick();
        list.get().findViewById(R.id.payments_filter_date).performClick();
        Calendar day = Calendar.getInstance();
        day.setTime(yesterday);
        // The picker's day-change callback is called directly. Calendar.MONTH is zero-based and is
        // passed as it is.
        answer(list, DataPickerDialog_.class, dialog -> dialog.onSelectedDayChange(
                dialog.findViewById(R.id.calendar_view), day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH)));
        waitForList(list.get(), R.id.payments_progress_bar, () -> rows.getAdapter().getCount() == 1);
        // Only yesterday's 700 matches the chosen day.
        assertEquals("Всего: 1 оплата на сумму 700 KZT", text(list, R.id.payments_total));

        // without the date filter every payment shows
        list.get().findViewById(R.id.payments_date_filter_exit).performClick();
        waitForList(list.get(), R.id.payments_progress_bar, () -> rows.getAdapter().getCount() == 3);
        assertEquals(View.GONE, list.get().findViewById(R.id.payments_date_filter).getVisibility());
        // All three rows count here: 1000 + 500 + 700 = 2200.
        assertEquals("Всего: 3 оплаты на сумму 2 200 KZT", text(list, R.id.payments_total));

        // a client picked from the clients list
        list.get().findViewById(R.id.payments_filter).performClick();
        list.get().findViewById(R.id.payments_filter_client).performClick();
        answer(list, ClientsActivity_.class, screen -> clickRow(screen.findViewById(R.id.clients_list),
                row -> ((ClientModel) row).getName().equals(CLIENT_1)));
        // The date filter is already off, so the CL-001 filter leaves its two payments from both
        // days: 1000 + 700 = 1700.
        waitForList(list.get(), R.id.payments_progress_bar, () -> rows.getAdapter().getCount() == 2);
        assertEquals(CLIENT_1, text(list, R.id.payments_client_filter_title));
        assertEquals("Всего: 2 оплаты на сумму 1 700 KZT", text(list, R.id.payments_total));
    }

    @Test
    public void saveAndEditAreRefusedWithAMessage() throws Exception {
        // no client, then no cash box, then no sum
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("main_cash_box", "").commit();
        ActivityController<PaymentActivity_> payment = open(PaymentActivity_.class, PaymentActivity_.intent(main).get());
        payment.get().findViewById(R.id.document_save).performClick();
        assertEquals("Выберите клиента", ShadowToast.getTextOfLatestToast());
        payment = open(PaymentActivity_.class, PaymentActivity_.intent(main).mClient(client("CL-002")).get());
        // With a client set, the next check in line fails on the missing cash box.
        payment.get().findViewById(R.id.document_save).performClick();
        assertEquals("Выберите кассу", ShadowToast.getTextOfLatestToast());
        assertFalse(payment.get().isFinishing());

        // Restoring the cash box lets the save get past that check and reach the sum check.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("main_cash_box", "CB-001").commit();
        payment = open(PaymentActivity_.class, PaymentActivity_.intent(main).mClient(client("CL-002")).get());
        EditText sum = payment.get().findViewById(R.id.count_money_received);
        // An empty field and a negative amount are refused with the same message.
        sum.setText("");
        payment.get().findViewById(R.id.document_save).performClick();
        assertEquals("Укажите полученную сумму больше нуля", ShadowToast.getTextOfLatestToast());
        sum.setText("-5");
        payment.get().findViewById(R.id.document_save).performClick();
        assertEquals("Укажите полученную сумму больше нуля", ShadowToast.getTextOfLatestToast());

        // an order with no sum is not taken
        OrderModel empty = order("CL-002", 0, statuses.getNew());
        payment.get().findViewById(R.id.document_order_view).performClick();
        answer(payment, OrdersActivity_.class, screen -> clickRow(screen.findViewById(R.id.orders_list),
                row -> ((OrderModel) row).getMobileCode().equals(empty.getMobileCode())));
        assertEquals("Сумма заказа равна нулю", ShadowToast.getTextOfLatestToast());
        // The checker staying hidden shows that the zero-sum order was not attached.
        assertEquals(View.GONE, payment.get().findViewById(R.id.document_order_view_checker).getVisibility());
        // None of the refused saves above wrote a payment.
        assertEquals(0, payments.countOf());

        // an unloaded payment opens read-only; a deleted one refuses edits too
        PaymentModel unloaded = payment("CL-001", "300", new Date(), statuses.getCreated());
        payment = open(PaymentActivity_.class, PaymentActivity_.intent(main).mPayment(unloaded).get());
        assertFalse(payment.get().findViewById(R.id.count_money_received).isEnabled());
        // Clearing the started activities first means the null check below sees only what the
        // client click started.
        shadowOf(payment.get()).clearNextStartedActivities();
        payment.get().findViewById(R.id.document_client_view).performClick();
        assertEquals("Оплату нельзя изменить", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payment.get()).getNextStartedActivity());
        PaymentModel deleted = payment("CL-001", "400", new Date(), statuses.getDeleted());
        payment = open(PaymentActivity_.class, PaymentActivity_.intent(main).mPayment(deleted).get());
        payment.get().findViewById(R.id.document_save).performClick();
        assertEquals("Оплата помечена на удаление", ShadowToast.getTextOfLatestToast());

        // the list does not delete an unloaded payment
        ActivityController<PaymentsActivity_> list = open(PaymentsActivity_.class,
                PaymentsActivity_.intent(main).mClientFilter(client("CL-001")).get());
        ListView rows = list.get().findViewById(R.id.payments_list);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        shadowOf(list.get()).clearNextStartedActivities();
        // The test does not assume the order of rows in the adapter; it finds the index of the
        // unloaded payment and long-clicks that row.
        int at = ((PaymentModel) rows.getAdapter().getItem(0)).getCode().equals(unloaded.getCode()) ? 0 : 1;
        longClickRow(rows, at);
        clickMenu(R.id.payments_menu_delete);
        // The delete is refused before any confirmation, and no activity is started.
        assertEquals("Оплата уже выгружена, изменить её нельзя", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list.get()).getNextStartedActivity());
    }

    // -----------------------------------------------------------------

    private ClientModel client(String code) throws Exception {
        // Clients are looked up by their code as the database id and come back as whatever the
        // DAO's queryForId returns.
        return find(ClientModel.class, code);
    }

    /** An order saved through the app's DAO, as the order screen saves it. */
    private OrderModel order(String client, double sum, StatusModel status) throws Exception {
        OrderModel order = new OrderModel(true);
        ClientModel clientModel = client(client);
        order.setClient(clientModel);
        order.setContract(clientModel.getDefaultContract());
        order.setDeliveryTime(deliveryTimes.getDefault());
        order.setDeliveryDate(new Date());
        // A sum of 0 is allowed here, so the last test can seed an order that the payment screen
        // rejects.
        order.setSum(sum);
        order.setStatus(status);
        orders.createOrUpdate(order);
        return order;
    }

    /**
     * The amount is a string so it reaches BigDecimal exactly. The created date lets tests put a
     * payment on another day, and the cash box is always CB-001.
     */
    private PaymentModel payment(String client, String amount, Date created, StatusModel status) throws Exception {
        PaymentModel payment = new PaymentModel();
        ClientModel clientModel = client(client);
        payment.setClient(clientModel);
        payment.setContract(clientModel.getDefaultContract());
        payment.setCashBox(find(CashBoxModel.class, "CB-001"));
        payment.setAmount(new BigDecimal(amount));
        payment.setCreatedDate(created);
        payment.setStatus(status);
        // Saving with a null link stores the payment without any order attached.
        payments.createOrUpdate(payment, (PaymentOrderModel) null);
        return payment;
    }

    /**
     * A RecyclerView under test has no view holders until it is measured and laid out. Without the
     * layout call, findViewHolderForAdapterPosition would find nothing to click.
     */
    private static void tapRow(RecyclerView rows, int position) {
        rows.measure(0, 0);
        // The 480 by 800 area has to be tall enough for the row at the requested position to be
        // laid out.
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Returns the mobile codes of the orders linked to the payment, in the order the links DAO
     * lists them, so a test can compare them against an expected list.
     */
    private List<String> linkedOrders(PaymentModel payment) {
        List<String> codes = new ArrayList<>();
        for (PaymentOrderModel link : links.getOrdersOfPayment(payment)) {
            codes.add(link.getOrder().getMobileCode());
        }
        return codes;
    }

    /**
     * Calendar.add with a negative day count keeps the time of day and rolls over month and year
     * ends; for example, daysAgo(1) on the first of a month gives the last day of the month
     * before.
     */
    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return calendar.getTime();
    }

    /**
     * The raw Dao cast lets queryForId take the String id whatever id type the specific DAO
     * declares. The unchecked warnings that this cast causes are suppressed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> T find(Class<T> model, String id) throws Exception {
        return (T) ((Dao) db.getCustomDao(model)).queryForId(id);
    }
}
