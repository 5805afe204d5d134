/*
 * Tests the sales reports under Robolectric against data built in setup. Setup stores three orders
 * through the app's DAOs and loads the office's selling of the first order from an exchange file
 * with XMLLoader. It keeps that first order so later sellings can point at it. Each test opens a
 * report and compares every list row, read as title, ordered sum and shipped sum, with expected
 * strings. Because the report lists sit inside ViewPager2 pages, the helpers select a tab, wait
 * for its page to be bound, and lay out its RecyclerView before reading holders.
 */
package kz.bravevan.agent;

import static kz.bravevan.agent.UserActions.answer;
import static kz.bravevan.agent.UserActions.follow;
import static kz.bravevan.agent.UserActions.open;
import static kz.bravevan.agent.UserActions.startApp;
import static kz.bravevan.agent.UserActions.text;
import static kz.bravevan.agent.UserActions.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.activity.reports.MenuReportActivity_;
import kz.bravevan.agent.activity.reports.ReportClientsActivity_;
import kz.bravevan.agent.activity.reports.ReportProductsActivity_;
import kz.bravevan.agent.activity.reports.ReportsActivity_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.DeliveryTimeDAO;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.OrderProductsDAO;
import kz.bravevan.agent.db.dao.ProductDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.dao.UnitDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.DeliveryTimeModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.db.models.UnitModel;
import kz.bravevan.agent.dialogs.ChooseSortingDialog_;
import kz.bravevan.agent.dialogs.DataPickerDialog_;
import kz.bravevan.agent.load.xml.XMLLoader;
import kz.bravevan.agent.load.xml.logs.LogStorage;
import kz.bravevan.agent.utils.Formats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Reports: sales by clients and by products over a period from orders made on the device and
 * the sellings the office sent back for them, the breakdown of a row, sorting, and the empty period.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Demo client and product names as the report rows title them.
     */
    private static final String CLIENT_1 = "ТОО «Продукты у дома»";
    private static final String CLIENT_2 = "ИП Сергеева Н. В.";
    private static final String CLIENT_3 = "ТОО «Мини-маркет Восток»";
    private static final String MILK = "Молоко 3,2% 1 л";
    private static final String KEFIR = "Кефир 2,5% 1 л";

    private MainActivity_ main;
    private DBHelper db;
    /**
     * Kept from setup because loadSelling ties each selling to this order's mobile code.
     */
    private OrderModel first;

    @Before
    public void openTheApp() throws Exception {
        main = startApp();
        db = DBHelper.getInstance(main);
        // orders of the last days: client 1 bought milk and kefir, client 2 milk; client 3 long ago
        first = order("CL-001", daysAgo(0), line("PR-101", 2), line("PR-102", 1));
        order("CL-002", daysAgo(1), line("PR-101", 1));
        order("CL-003", daysAgo(60), line("PR-103", 1));
        // the office's file sends back the selling of the first order: the milk only
        loadSelling("SL-1", "PR-101", 2, 900);
    }

    @Test
    public void salesReportFromTheMainMenu() {
        main.findViewById(R.id.main_reports).performClick();
        ActivityController<MenuReportActivity_> menu = follow(main, MenuReportActivity_.class);
        menu.get().findViewById(R.id.sales_reports).performClick();
        ActivityController<ReportsActivity_> report = follow(menu.get(), ReportsActivity_.class);

        // the period shown: 26 days back to 5 days ahead
        assertEquals(new SimpleDateFormat("dd.MM.yy").format(daysAgo(26)), text(report, R.id.date_text_from));
        // 1 840 is 1 420 for milk plus 420 for kefir; client 3's older order is outside the
        // period.
        assertEquals("1 840 KZT", text(report, R.id.money_order_period));
        assertEquals("900 KZT", text(report, R.id.money_realisation_period));
        // products first, the biggest order sum on top
        assertEquals(List.of(MILK + " 1 420 KZT 900 KZT", KEFIR + " 420 KZT 0 KZT"), rows(report, R.id.reports_products_list));
        showTab(report, 1);
        // 1 320 for client 1 is 900 for milk plus 420 for kefir; only milk has been shipped.
        assertEquals(List.of(CLIENT_1 + " 1 320 KZT 900 KZT", CLIENT_2 + " 520 KZT 0 KZT"), rows(report, R.id.reports_clients_list));

        // a client's row opens what the client bought
        clickFirstRow(report, R.id.reports_clients_list);
        ActivityController<ReportProductsActivity_> byClient = follow(report.get(), ReportProductsActivity_.class);
        assertEquals(CLIENT_1, text(byClient, R.id.document_title));
        // Client 1's breakdown repeats its share of each product and adds up to the header's 1 320
        // and 900.
        assertEquals(List.of(MILK + " 900 KZT 900 KZT", KEFIR + " 420 KZT 0 KZT"), rows(byClient, R.id.reports_list));
        assertEquals("1 320 KZT", text(byClient, R.id.money_order_period));
        assertEquals("900 KZT", text(byClient, R.id.money_realisation_period));
    }

    @Test
    public void anOrderWithTwoSellingsCountsOnce() throws Exception {
        // a second selling of the first order: the kefir
        loadSelling("SL-2", "PR-102", 1, 400);
        ActivityController<ReportsActivity_> report = open(ReportsActivity_.class, ReportsActivity_.intent(main).get());
        // The ordered total stays 1 840 while shipped becomes 900 plus 400 = 1 300, so the order's
        // sum is not counted again for its second selling.
        assertEquals("1 840 KZT", text(report, R.id.money_order_period));
        assertEquals("1 300 KZT", text(report, R.id.money_realisation_period));
        assertEquals(List.of(MILK + " 1 420 KZT 900 KZT", KEFIR + " 420 KZT 400 KZT"), rows(report, R.id.reports_products_list));
        showTab(report, 1);
        assertEquals(List.of(CLIENT_1 + " 1 320 KZT 1 300 KZT", CLIENT_2 + " 520 KZT 0 KZT"), rows(report, R.id.reports_clients_list));
    }

    @Test
    public void sortingPeriodAndEmptyPeriod() {
        ActivityController<ReportsActivity_> report = open(ReportsActivity_.class, ReportsActivity_.intent(main).get());

        // by sellings, smallest first, kept as the default
        report.get().findViewById(R.id.sort_button).performClick();
        answer(report, ChooseSortingDialog_.class, dialog -> {
            dialog.findViewById(R.id.radio_realisation).performClick();
            dialog.findViewById(R.id.radio_from_less).performClick();
            // The default checkbox keeps this sort for reports opened later, which the next report
            // checks.
            dialog.findViewById(R.id.default_set_check_box).performClick();
            dialog.findViewById(R.id.apply_sorting).performClick();
        });
        // Ascending by shipped sums: kefir's 0 comes before milk's 900, and client 2's 0 before
        // client 1's 900.
        assertEquals(List.of(KEFIR + " 420 KZT 0 KZT", MILK + " 1 420 KZT 900 KZT"), rows(report, R.id.reports_products_list));
        showTab(report, 1);
        assertEquals(List.of(CLIENT_2 + " 520 KZT 0 KZT", CLIENT_1 + " 1 320 KZT 900 KZT"), rows(report, R.id.reports_clients_list));
        // the next report opens sorted the same way
        ActivityController<ReportsActivity_> next = open(ReportsActivity_.class, ReportsActivity_.intent(main).get());
        assertEquals(List.of(KEFIR + " 420 KZT 0 KZT", MILK + " 1 420 KZT 900 KZT"), rows(next, R.id.reports_products_list));

        // a product's row opens who bought it, in the same period
        showTab(report, 0);
        // After the sort the first product row is kefir, so its breakdown lists only client 1, the
        // one buyer of kefir.
        clickFirstRow(report, R.id.reports_products_list);
        ActivityController<ReportClientsActivity_> byProduct = follow(report.get(), ReportClientsActivity_.class);
        assertEquals(KEFIR, text(byProduct, R.id.document_title));
        assertEquals(List.of(CLIENT_1 + " 420 KZT 0 KZT"), rows(byProduct, R.id.reports_list));

        // a period two months back holds only client 3's order
        report.get().findViewById(R.id.choose_start_date).performClick();
        // A period from 70 to 50 days back holds only the 60-day-old order of client 3, 610.5 for
        // one unit.
        answer(report, DataPickerDialog_.class, dialog -> pick(dialog, daysAgo(70)));
        report.get().findViewById(R.id.choose_end_date).performClick();
        answer(report, DataPickerDialog_.class, dialog -> pick(dialog, daysAgo(50)));
        assertEquals("610.5 KZT", text(report, R.id.money_order_period));
        showTab(report, 1);
        assertEquals(List.of(CLIENT_3 + " 610.5 KZT 0 KZT"), rows(report, R.id.reports_clients_list));

        // a period without orders says so on both tabs
        report.get().findViewById(R.id.choose_end_date).performClick();
        // Moving the end to 65 days back leaves the 60-day-old order outside, so the period has no
        // orders.
        answer(report, DataPickerDialog_.class, dialog -> pick(dialog, daysAgo(65)));
        assertEquals("0 KZT", text(report, R.id.money_order_period));
        assertEquals("0 KZT", text(report, R.id.money_realisation_period));
        // Both tabs are checked, as each page shows its own empty message.
        for (int tab = 0; tab < 2; tab++) {
            showTab(report, tab);
            TextView empty = pageView(report).findViewById(R.id.empty_status_text);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals("Нет данных", empty.getText().toString());
        }
    }

    // -----------------------------------------------------------------

    private static void pick(DataPickerDialog_ dialog, Date date) {
        // The date is split into Calendar fields and sent straight to the dialog's day-change
        // handler; the month goes as Calendar gives it, zero-based.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        dialog.onSelectedDayChange(dialog.findViewById(R.id.calendar_view), day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    private static void showTab(ActivityController<ReportsActivity_> report, int position) {
        TabLayout tabs = report.get().findViewById(R.id.tab_layout);
        // Selecting a tab changes the pager page, which is bound later, so the helper waits until
        // pageView finds it.
        tabs.getTabAt(position).select();
        waitFor(() -> pageView(report) != null);
    }

    /** The page the view pager shows now. */
    private static View pageView(ActivityController<ReportsActivity_> report) {
        ViewPager2 pager = report.get().findViewById(R.id.view_pager2);
        // ViewPager2 shows its pages through an inner RecyclerView, its first child, so the
        // current page is that RecyclerView's holder at the pager's current item.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(pager.getCurrentItem());
        // Null while the page has no holder or an empty item view, which is the condition showTab
        // and rows wait on.
        return holder == null || ((ViewGroup) holder.itemView).getChildCount() == 0 ? null : holder.itemView;
    }

    /** The rows of a report list as the user reads them: title, ordered, shipped. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(ActivityController<?> screen, int list) {
        View root = screen.get().getWindow().getDecorView();
        // The main report keeps its lists inside pager pages, so they are searched in the current
        // page; the breakdown screens are searched from the window.
        if (screen.get() instanceof ReportsActivity_) {
            ActivityController<ReportsActivity_> report = (ActivityController<ReportsActivity_>) screen;
            waitFor(() -> pageView(report) != null);
            root = pageView(report);
        }
        RecyclerView view = root.findViewById(list);
        // Measuring and laying out into a 1000 by 2000 box makes the RecyclerView bind holders, so
        // findViewHolderForAdapterPosition returns rows instead of null.
        view.measure(0, 0);
        view.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            View row = view.findViewHolderForAdapterPosition(i).itemView;
            // Each row becomes one string of title, ordered and shipped text joined by single
            // spaces, the form the expected lists use.
            rows.add(((TextView) row.findViewById(R.id.report_item_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.count_money_ordered)).getText() + " "
                    + ((TextView) row.findViewById(R.id.count_money_shipped)).getText());
        }
        return rows;
    }

    private static void clickFirstRow(ActivityController<ReportsActivity_> report, int list) {
        // Reads from the current page, so the caller selects the tab holding the list before
        // calling.
        RecyclerView view = pageView(report).findViewById(list);
        view.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    private OrderProductModel line(String product, double count) throws Exception {
        OrderProductModel line = new OrderProductModel();
        line.setProduct(db.<ProductDAO, ProductModel>getCustomDao(ProductModel.class).queryForId(product));
        // Every line is in the unit UN-01, the same unit the loaded sellings use.
        line.setUnit(db.<UnitDAO, UnitModel>getCustomDao(UnitModel.class).queryForId("UN-01"));
        line.setCount(count);
        return line;
    }

    /**
     * An order saved through the app's DAOs, as the order screen saves it; its lines are priced by
     * the client's price type.
     */
    private OrderModel order(String client, Date delivery, OrderProductModel... lines) throws Exception {
        // Lines are attached to the order and summed before it is saved, so the stored order
        // carries the sum of its line totals.
        OrderModel order = new OrderModel(true);
        ClientModel clientModel = db.<ClientDAO, ClientModel>getCustomDao(ClientModel.class).queryForId(client);
        order.setClient(clientModel);
        order.setContract(clientModel.getDefaultContract());
        order.setDeliveryTime(db.<DeliveryTimeDAO, DeliveryTimeModel>getCustomDao(DeliveryTimeModel.class).getDefault());
        order.setDeliveryDate(Formats.clearDate(delivery));
        order.setStatus(db.<StatusDAO, StatusModel>getCustomDao(StatusModel.class).getNew());
        // The price type is set before the lines are attached and summed, since their totals are
        // priced by it.
        order.setPriceType(clientModel.getPriceType());
        double sum = 0;
        for (OrderProductModel line : lines) {
            sum += line.setDocument(order).getTotalPrice().doubleValue();
        }
        order.setSum(sum);
        // The order is stored before its lines, which refer to it through setDocument.
        db.<OrderDAO, OrderModel>getCustomDao(OrderModel.class).createOrUpdate(order);
        OrderProductsDAO products = db.getCustomDao(OrderProductModel.class);
        for (OrderProductModel line : lines) {
            products.create(line);
        }
        return order;
    }

    /** Loads the office's selling of the first order, of one product, shipped today. */
    private void loadSelling(String selling, String product, int count, int sum) throws Exception {
        // The selling is dated today, inside the default period, and refers to the first order by
        // its mobile code, so the report matches it to that order.
        loadFromOffice("<Orders><Order>"
                + "<SellingID>" + selling + "</SellingID><OrderID>" + first.getMobileCode() + "</OrderID>"
                + "<Date>" + Formats.DATE_FORMAT.format(new Date()) + "</Date>"
                + "<Nomenclatures><Nomenclature><UID>" + product + "</UID><UnitUID>UN-01</UnitUID>"
                + "<Count>" + count + "</Count><Sum>" + sum + "</Sum></Nomenclature></Nomenclatures>"
                + "</Order></Orders>");
    }

    /** Loads a 1C exchange file with the demo data's header and the given sections. */
    private void loadFromOffice(String sections) throws Exception {
        String file = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ToMobile>"
                + "<AgentUID>628e6368-f5b2-11e4-b7e2-f2fede4d0845</AgentUID>"
                + "<Agent>Иванов Сергей Петрович</Agent>"
                + "<OrganizationUID>ORG-001</OrganizationUID><Organization>ТОО «Демо Дистрибуция»</Organization>"
                + "<Currency>KZT</Currency><MainStorages>ST-001</MainStorages><MainCashBox>CB-001</MainCashBox>"
                + "<MainPriceUID>PT-001</MainPriceUID><UploadDateTime>17.12.2026 09:00:00</UploadDateTime>"
                + "<CheckGPS>false</CheckGPS>" + sections + "</ToMobile>";
        // Parses the file from memory, so the loaded data goes through the same loader as a file
        // from the office.
        new XMLLoader(main, new LogStorage(main))
                .parseFile(new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8)));
    }

    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        // Days are subtracted from now, so 0 gives today and a negative count gives a later day.
        calendar.add(Calendar.DATE, -days);
        return calendar.getTime();
    }
}
