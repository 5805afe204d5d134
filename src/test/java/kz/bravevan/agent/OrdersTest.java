/*
 * Runs the order screens under Robolectric from the main screen. The DAOs opened in setup read
 * back what a save stored and let tests put orders straight into the database. A new order is
 * built through the pickers, product dialogs and comment dialog, and its total is checked after
 * each change against the seeded prices. It is then saved, read back field by field, edited from
 * the orders list and deleted. Further tests cover an order made from a client card with the
 * client's earlier products, totals under box units, changed prices and price types, each refusal
 * on save with its toast, and the list's date, delivery-date and client filters.
 */
package kz.bravevan.agent;

import static kz.bravevan.agent.DocumentSteps.add;
import static kz.bravevan.agent.DocumentSteps.answerWithin;
import static kz.bravevan.agent.DocumentSteps.chooseDate;
import static kz.bravevan.agent.DocumentSteps.day;
import static kz.bravevan.agent.DocumentSteps.inDays;
import static kz.bravevan.agent.DocumentSteps.pick;
import static kz.bravevan.agent.DocumentSteps.tap;
import static kz.bravevan.agent.DocumentSteps.waitForList;
import static kz.bravevan.agent.DocumentSteps.titles;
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
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.activity.client.ClientActivity_;
import kz.bravevan.agent.activity.client.ClientsActivity_;
import kz.bravevan.agent.activity.documents.order.OrderActivity_;
import kz.bravevan.agent.activity.documents.order.OrderProductWrapper;
import kz.bravevan.agent.activity.documents.order.OrdersActivity_;
import kz.bravevan.agent.activity.product.ProductsActivity_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.ContractDAO;
import kz.bravevan.agent.db.dao.DeliveryTimeDAO;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.OrderProductsDAO;
import kz.bravevan.agent.db.dao.PriceTypeDAO;
import kz.bravevan.agent.db.dao.ProductDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.DeliveryTimeModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.dialogs.AddClientDialog_;
import kz.bravevan.agent.dialogs.AddProductDialog_;
import kz.bravevan.agent.dialogs.AddProductSmallDialog_;
import kz.bravevan.agent.dialogs.ChooseClientAgreementDialog_;
import kz.bravevan.agent.dialogs.ChooseClientContractDialog_;
import kz.bravevan.agent.dialogs.ChooseClientOutletDialog_;
import kz.bravevan.agent.dialogs.ChooseDeliveryTimeDialog_;
import kz.bravevan.agent.dialogs.ChoosePriceTypeDialog_;
import kz.bravevan.agent.dialogs.ChooseStorageDialog_;
import kz.bravevan.agent.dialogs.ClientProductInfoDialog_;
import kz.bravevan.agent.dialogs.OrderCommentDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;
import kz.bravevan.agent.service.settings.PermissionsService_;
import kz.bravevan.agent.utils.Formats;
import kz.bravevan.common.enums.LicenseAccess;
import kz.bravevan.common.response.LicensePermission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Orders: a new order made through the app's screens from the main menu and from a client card,
 * products added, changed and removed through the add-product dialogs, the total, the checks on
 * save, the list with its filters, editing and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * The seeded clients, the catalogue folder that holds both products, and the two products the
     * totals below are worked from.
     */
    private static final String CLIENT_1 = "ТОО «Продукты у дома»";
    private static final String CLIENT_3 = "ТОО «Мини-маркет Восток»";
    private static final String FOLDER = "Молочная продукция";
    private static final String MILK = "Молоко 3,2% 1 л";
    private static final String KEFIR = "Кефир 2,5% 1 л";

    private MainActivity_ main;
    /**
     * Read through the main screen's database, the same one the order screens save to, so a save
     * can be checked here right after it.
     */
    private OrderDAO orders;
    private ClientDAO clients;
    private StatusDAO statuses;

    @Before
    public void openTheApp() throws Exception {
        main = startApp();
        DBHelper db = DBHelper.getInstance(main);
        orders = db.getCustomDao(OrderModel.class);
        clients = db.getCustomDao(ClientModel.class);
        statuses = db.getCustomDao(StatusModel.class);
    }

    @Test
    public void newOrderFromTheMainMenu() throws Exception {
        main.findViewById(R.id.main_new_order).performClick();
        ActivityController<OrderActivity_> order = follow(main, OrderActivity_.class);
        // The title of an order that has not been saved yet.
        assertEquals("Новый заказ", text(order, R.id.document_title));

        // the client brings its contract, outlet, agreement and price type; each is chosen again
        order.get().findViewById(R.id.document_client_view).performClick();
        // The clients screen, opened for a result, serves as the client picker; the row click
        // returns CLIENT_3 to the order.
        answer(order, ClientsActivity_.class, screen -> clickRow(screen.findViewById(R.id.clients_list),
                row -> ((ClientModel) row).getName().equals(CLIENT_3)));
        assertEquals(CLIENT_3, text(order, R.id.document_client_view));
        // CLIENT_3's defaults are checked before any of them is picked again.
        assertEquals("Договор поставки № 3", text(order, R.id.document_contract_view));
        assertEquals("Мини-маркет в Самале-2", text(order, R.id.document_outlet_view));
        assertEquals("Основное соглашение", text(order, R.id.order_agreement_view));
        assertEquals("Оптовая", text(order, R.id.order_price_type_view));
        assertEquals("Основной склад", text(order, R.id.document_storage_view));
        order.get().findViewById(R.id.document_contract_view).performClick();
        // Each pick below replaces one default. The outlet is picked again with its current value,
        // which the save stores as OU-004.
        pick(order, ChooseClientContractDialog_.class, "Договор поставки № 4 (отсрочка)");
        order.get().findViewById(R.id.document_outlet_view).performClick();
        pick(order, ChooseClientOutletDialog_.class, "Мини-маркет в Самале-2");
        order.get().findViewById(R.id.order_agreement_view).performClick();
        pick(order, ChooseClientAgreementDialog_.class, "Соглашение с отсрочкой платежа");
        order.get().findViewById(R.id.order_price_type_view).performClick();
        pick(order, ChoosePriceTypeDialog_.class, "Розничная");
        order.get().findViewById(R.id.document_storage_view).performClick();
        pick(order, ChooseStorageDialog_.class, "Склад № 2");
        order.get().findViewById(R.id.order_delivery_time_view).performClick();
        pick(order, ChooseDeliveryTimeDialog_.class, "С 10 до 12");
        // Three days ahead. The save is compared by day only, through day().
        Date delivery = inDays(3);
        order.get().findViewById(R.id.document_delivery_date_view).performClick();
        chooseDate(order, delivery);
        order.get().findViewById(R.id.document_add_comment_icon).performClick();
        // The comment's leading and trailing spaces must be trimmed before it is shown and stored.
        answer(order, OrderCommentDialog_.class, dialog -> {
            ((EditText) dialog.findViewById(R.id.dialog_order_comment)).setText("  Позвонить заранее ");
            dialog.findViewById(R.id.dialog_order_comment_save).performClick();
        });
        assertEquals("Позвонить заранее", text(order, R.id.order_info_comment_to_order_text));

        // products at the retail price: 3 × 520 + 2 × 490
        order.get().findViewById(R.id.document_add_products_icon).performClick();
        answer(order, ProductsActivity_.class, products -> {
            // Opens the folder so its product rows are shown and can be tapped.
            tap(products, FOLDER);
            addProduct(products, MILK, "3");
            addProduct(products, KEFIR, "2");
            // At the retail price type chosen above: 1 560 + 980 = 2 540.
            assertEquals("Выбрано: 2 540 KZT", DocumentSteps.text(products, R.id.sum_title_of_picked));
            products.findViewById(R.id.products_add_to_order).performClick();
        });
        // The order shows the same total once the products screen returns.
        assertEquals("2 540 KZT", text(order, R.id.order_sum_view));

        // a count changed through the row's menu, a product removed
        changeCount(order, KEFIR, "5");
        // Kefir at 5: 3 × 520 + 5 × 490 = 1 560 + 2 450 = 4 010.
        assertEquals("4 010 KZT", text(order, R.id.order_sum_view));
        // the header row above the products opens no product
        ListView productRows = order.get().findViewById(R.id.order_products_list);
        // Adapter position 0 is the header row. Clicking it must open nothing, and the next row
        // click must still open the product menu.
        productRows.performItemClick(productRows.getAdapter().getView(0, null, productRows), 0, 0);
        clickProductRow(order, MILK);
        clickMenu(R.id.product_menu_remove);
        // Without the milk only 5 × 490 = 2 450 remains.
        assertEquals("2 450 KZT", text(order, R.id.order_sum_view));

        order.get().findViewById(R.id.document_save).performClick();
        // A finishing order screen means the save was accepted.
        assertTrue(order.get().isFinishing());
        // The first stored order is taken as the one just saved, and each of its references is
        // checked by code.
        OrderModel saved = orders.queryForAll().get(0);
        assertEquals("CL-003", saved.getClient().getCode());
        assertEquals("CN-004", saved.getContract().getCode());
        assertEquals("OU-004", saved.getOutlet().getCode());
        assertEquals("AGR-004", saved.getAgreement().getCode());
        assertEquals("PT-002", saved.getPriceType().getCode());
        assertEquals("ST-002", saved.getStorage().getCode());
        assertEquals("С 10 до 12", saved.getDeliveryTime().getName());
        assertEquals(day(delivery), day(saved.getDeliveryDate()));
        assertEquals("Позвонить заранее", saved.getComment());
        // A saved order gets the status that StatusDAO.getNew returns.
        assertEquals(statuses.getNew(), saved.getStatus());
        assertEquals(2450.0, saved.getSum(), 0.001);
        List<OrderProductModel> lines = DBHelper.getInstance(main).<OrderProductsDAO, OrderProductModel>getCustomDao(
                OrderProductModel.class).queryForAll();
        // Only the kefir line is stored, with its count of 5; the removed milk line is not.
        assertEquals(1, lines.size());
        assertEquals(5.0, lines.get(0).getCount(), 0.001);

        // the list shows today's orders with their total; the order opens again for editing
        main.findViewById(R.id.main_orders).performClick();
        ActivityController<OrdersActivity_> list = follow(main, OrdersActivity_.class);
        ListView rows = list.get().findViewById(R.id.orders_list);
        waitForOrders(list, () -> rows.getAdapter().getCount() == 1);
        // The list counts today's orders and adds up their sums.
        assertEquals("Всего: 1 заказ на сумму 2 450 KZT", text(list, R.id.orders_total));
        clickRow(rows, row -> true);
        ActivityController<OrderActivity_> again = follow(list.get(), OrderActivity_.class);
        // The reopened order keeps the retail price type it was saved with.
        assertEquals("Розничная", text(again, R.id.order_price_type_view));
        changeCount(again, KEFIR, "1");
        again.get().findViewById(R.id.document_save).performClick();
        assertTrue(again.get().isFinishing());
        // Pausing and resuming makes the list load again, now with kefir at 1 × 490.
        list.pause().resume();
        waitForOrders(list, () -> text(list, R.id.orders_total)
                .equals("Всего: 1 заказ на сумму 490 KZT"));

        // deleting marks the order deleted
        waitForOrders(list, () -> rows.getAdapter().getCount() == 1);
        longClickRow(rows, 0);
        clickMenu(R.id.orders_menu_delete);
        answer(list, YesNoDialog_.class, dialog -> dialog.findViewById(R.id.dialog_yes).performClick());
        // The order can still be found by its mobile code after the delete, now with the deleted
        // status.
        assertEquals(statuses.getDeleted(), orders.queryForId(saved.getMobileCode()).getStatus());
    }

    @Test
    public void newOrderFromAClientCardWithTheClientsProducts() throws Exception {
        // an earlier order of the client with kefir
        OrderModel earlier = order("CL-001", new Date(), inDays(1));
        OrderProductModel line = new OrderProductModel();
        // 4 of PR-102 in its default unit. PR-102 is the kefir, since the client's product list
        // below shows only KEFIR.
        line.setProduct(DBHelper.getInstance(main).<ProductDAO, ProductModel>getCustomDao(ProductModel.class)
                .getProductByCode("PR-102"));
        line.setCount(4.0);
        line.setUnit(line.getProduct().getDefaultUnit().getUnit());
        line.setDocument(earlier);
        DBHelper.getInstance(main).<OrderProductsDAO, OrderProductModel>getCustomDao(OrderProductModel.class)
                .create(line);

        ActivityController<ClientActivity_> card = open(ClientActivity_.class,
                ClientActivity_.intent(main).mClient(clients.queryForId("CL-001")).get());
        card.get().findViewById(R.id.client_new_order).performClick();
        ActivityController<OrderActivity_> order = follow(card.get(), OrderActivity_.class);
        assertEquals(CLIENT_1, text(order, R.id.document_client_view));
        assertEquals("Договор поставки № 1", text(order, R.id.document_contract_view));
        assertEquals("Магазин на Абая, 10", text(order, R.id.document_outlet_view));
        // CL-001's defaults, including the wholesale price type.
        assertEquals("Оптовая", text(order, R.id.order_price_type_view));

        // the client's products: what its last orders held, with a word on the colours
        order.get().findViewById(R.id.client_products_btn).performClick();
        answer(order, ProductsActivity_.class, products -> {
            // The client's products are only those of its earlier orders, here just the kefir.
            waitFor(() -> titles(products).equals(Arrays.asList(KEFIR)));
            products.findViewById(R.id.about_clients_products).performClick();
            ActivityController<ClientProductInfoDialog_> info = follow(products, ClientProductInfoDialog_.class);
            // The colour help dialog opens from the products screen with this title.
            assertEquals(main.getString(R.string.assortment_of_client), text(info, R.id.dialog_title));
            addProduct(products, KEFIR, "2");
            products.findViewById(R.id.products_add_to_order).performClick();
        });
        // Two kefir at the wholesale price: 840 / 2 = 420 each.
        assertEquals("840 KZT", text(order, R.id.order_sum_view));

        order.get().findViewById(R.id.order_agreement_view).performClick();
        // An agreement has to be picked for the save to go through.
        pick(order, ChooseClientAgreementDialog_.class, "Основное соглашение");
        order.get().findViewById(R.id.document_save).performClick();
        assertTrue(order.get().isFinishing());
        // The earlier seeded order plus the one just saved.
        assertEquals(2, orders.countOf());
    }

    @Test
    public void totalFollowsUnitsPricesAndThePriceType() throws Exception {
        // the exchange allows changing prices
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean("change_price", true).apply();
        // The preference is set before the order screen opens. CL-001 brings the wholesale price
        // type.
        ActivityController<OrderActivity_> order = open(OrderActivity_.class,
                OrderActivity_.intent(main).mClient(clients.queryForId("CL-001")).get());
        order.get().findViewById(R.id.document_add_products_icon).performClick();
        answer(order, ProductsActivity_.class, products -> {
            tap(products, FOLDER);
            // 2 boxes of 12 at 450
            add(products, MILK, AddProductSmallDialog_.class, dialog -> {
                ((EditText) dialog.findViewById(R.id.many_products_count)).setText("2");
                ((Spinner) dialog.findViewById(R.id.many_products_unit)).setSelection(1);
                // Spinner position 1 is the box of 12: 2 × 12 × 450 = 10 800. The wait is needed
                // because the total follows the spinner change.
                waitFor(() -> DocumentSteps.text(dialog, R.id.many_products_total_price).equals("10 800"));
                dialog.findViewById(R.id.dialog_add).performClick();
            });
            // one at a price of its own
            add(products, KEFIR, AddProductSmallDialog_.class, dialog -> {
                // The price field shows only because the change_price preference is on.
                assertEquals(View.VISIBLE, dialog.findViewById(R.id.change_price_block).getVisibility());
                ((EditText) dialog.findViewById(R.id.many_products_count)).setText("1");
                ((EditText) dialog.findViewById(R.id.many_products_changed_price)).setText("400");
                // One kefir at the typed price: 1 × 400.
                assertEquals("400", DocumentSteps.text(dialog, R.id.many_products_total_price));
                dialog.findViewById(R.id.dialog_add).performClick();
            });
            products.findViewById(R.id.products_add_to_order).performClick();
        });
        // 10 800 for the boxes of milk plus 400 for the kefir.
        assertEquals("11 200 KZT", text(order, R.id.order_sum_view));

        // the retail price type reprices the boxes; the changed price stays
        order.get().findViewById(R.id.order_price_type_view).performClick();
        pick(order, ChoosePriceTypeDialog_.class, "Розничная");
        // Retail milk is 520, so 2 × 12 × 520 = 12 480. The kefir keeps its typed 400, giving 12
        // 880.
        assertEquals("12 880 KZT", text(order, R.id.order_sum_view));

        // a price changed in the order's own product dialog: 2 × 12 × 500
        clickProductRow(order, MILK);
        clickMenu(R.id.product_menu_change);
        answer(order, AddProductDialog_.class, dialog -> {
            ((EditText) dialog.findViewById(R.id.many_products_changed_price)).setText("500");
            // The dialog's sum covers the milk line only.
            assertEquals("12 000 KZT", DocumentSteps.text(dialog, R.id.add_product_sum));
            dialog.findViewById(R.id.add_product_add_button).performClick();
        });
        // The new milk sum of 12 000 plus the kefir's 400.
        assertEquals("12 400 KZT", text(order, R.id.order_sum_view));
    }

    @Test
    public void saveIsRefusedWithItsMessage() throws Exception {
        // no client
        ActivityController<OrderActivity_> order = open(OrderActivity_.class, OrderActivity_.intent(main).get());
        // An order opened without extras is refused first for its missing client.
        order.get().findViewById(R.id.document_save).performClick();
        assertRefused(order, R.string.valid_client_have);

        // a client made in the picker has a contract and a price type but no agreement
        order.get().findViewById(R.id.document_client_view).performClick();
        answer(order, ClientsActivity_.class, screen -> {
            screen.findViewById(R.id.clients_add_client).performClick();
            // The add-client dialog runs inside the client picker, and the client it makes is
            // returned to the order.
            answerWithin(screen, AddClientDialog_.class, dialog -> {
                ((EditText) dialog.findViewById(R.id.client_name)).setText("ИП Новиков А. А.");
                dialog.findViewById(R.id.add_client_button).performClick();
            });
        });
        assertEquals("ИП Новиков А. А.", text(order, R.id.document_client_view));
        assertEquals("Без договора", text(order, R.id.document_contract_view));
        order.get().findViewById(R.id.document_save).performClick();
        // Refused next on the missing agreement.
        assertRefused(order, R.string.valid_agreement_have);

        // a client whose price type the exchange no longer brings
        DBHelper.getInstance(main).<PriceTypeDAO, PriceTypeModel>getCustomDao(PriceTypeModel.class)
                .deleteById("PT-002");
        // A fresh order screen after PT-002 is deleted. CL-002 is picked and refused on its price
        // type, so CL-002's price type was the deleted one.
        order = open(OrderActivity_.class, OrderActivity_.intent(main).get());
        order.get().findViewById(R.id.document_client_view).performClick();
        answer(order, ClientsActivity_.class, screen -> clickRow(screen.findViewById(R.id.clients_list),
                row -> ((ClientModel) row).getCode().equals("CL-002")));
        order.get().findViewById(R.id.document_save).performClick();
        assertRefused(order, R.string.valid_price_type_have);

        // an order kept without a contract, then without a delivery date
        OrderModel kept = order("CL-001", new Date(), inDays(1));
        kept.setContract(null);
        order = open(OrderActivity_.class, OrderActivity_.intent(main).mOrder(kept).get());
        order.get().findViewById(R.id.document_save).performClick();
        assertRefused(order, R.string.valid_contract_have);
        // The contract is put back so that the next refusal comes only from the missing delivery
        // date.
        kept.setContract(DBHelper.getInstance(main).<ContractDAO, ContractModel>getCustomDao(ContractModel.class)
                .queryForId("CN-001"));
        kept.setDeliveryDate(null);
        order = open(OrderActivity_.class, OrderActivity_.intent(main).mOrder(kept).get());
        order.get().findViewById(R.id.document_save).performClick();
        assertRefused(order, R.string.valid_refund_date_have);

        // without products only with the visits licence
        Map<LicenseAccess, LicensePermission> noVisits = new HashMap<>();
        // Forever and active with no expiry date. No visits entry is written, so only the refund
        // permission is held.
        noVisits.put(LicenseAccess.REFUND, new LicensePermission(null, true, true));
        PermissionsService_.getInstance_(main).writeSettings(noVisits);
        // A CL-001 order with an agreement but no products, so the missing visits permission is
        // the only reason left to refuse it.
        order = open(OrderActivity_.class, OrderActivity_.intent(main).mClient(clients.queryForId("CL-001")).get());
        order.get().findViewById(R.id.order_agreement_view).performClick();
        pick(order, ChooseClientAgreementDialog_.class, "Основное соглашение");
        order.get().findViewById(R.id.document_save).performClick();
        assertRefused(order, R.string.valid_visit_permission_required);
        // The initial permissions are restored before the same order screen goes on.
        PermissionsService_.getInstance_(main).initFirstPermissions();

        // a product line the database does not take keeps the order open
        order.get().findViewById(R.id.document_add_products_icon).performClick();
        answer(order, ProductsActivity_.class, products -> {
            tap(products, FOLDER);
            addProduct(products, MILK, "1");
            products.findViewById(R.id.products_add_to_order).performClick();
        });
        // With the lines' table gone the product line cannot be written, and the screen must stay
        // open.
        DBHelper.getInstance(main).getWritableDatabase().execSQL("DROP TABLE order_products");
        order.get().findViewById(R.id.document_save).performClick();
        assertFalse(order.get().isFinishing());
    }

    @Test
    public void listFiltersNarrowIt() throws Exception {
        Date today = new Date();
        Date yesterday = inDays(-1);
        // Three seeded orders of 1 000 each: two made today, for delivery in one and in two days,
        // and one made yesterday for delivery in two days.
        order("CL-001", today, inDays(1));
        order("CL-002", today, inDays(2));
        order("CL-001", yesterday, inDays(2));

        // today's orders first
        ActivityController<OrdersActivity_> list = open(OrdersActivity_.class, OrdersActivity_.intent(main).get());
        ListView rows = list.get().findViewById(R.id.orders_list);
        // The list opens on today's orders: 2 × 1 000.
        waitForOrders(list, () -> rows.getAdapter().getCount() == 2);
        assertEquals("Всего: 2 заказа на сумму 2 000 KZT", text(list, R.id.orders_total));

        // and of them, those delivered in two days
        list.get().findViewById(R.id.orders_filter).performClick();
        list.get().findViewById(R.id.orders_filter_delivery_date).performClick();
        chooseDate(list, inDays(2));
        // Of today's orders only CL-002's is due in two days.
        waitForOrders(list, () -> rows.getAdapter().getCount() == 1);
        assertEquals("CL-002", ((OrderModel) rows.getAdapter().getItem(0)).getClient().getCode());

        // any day's orders delivered then
        list.get().findViewById(R.id.orders_date_filter_exit).performClick();
        // With the made-date filter dropped, the orders due in two days are CL-002's from today
        // and CL-001's from yesterday.
        waitForOrders(list, () -> rows.getAdapter().getCount() == 2);
        assertEquals("Всего: 2 заказа на сумму 2 000 KZT", text(list, R.id.orders_total));

        // of one client
        list.get().findViewById(R.id.orders_filter).performClick();
        list.get().findViewById(R.id.orders_filter_client).performClick();
        answer(list, ClientsActivity_.class, screen -> clickRow(screen.findViewById(R.id.clients_list),
                row -> ((ClientModel) row).getName().equals(CLIENT_1)));
        // CL-001's order that is due in two days is yesterday's, so the total is 1 000.
        waitForOrders(list, () -> rows.getAdapter().getCount() == 1);
        assertEquals(CLIENT_1, text(list, R.id.orders_client_filter_title));
        assertEquals("Всего: 1 заказ на сумму 1 000 KZT", text(list, R.id.orders_total));

        // made yesterday
        list.get().findViewById(R.id.orders_delivery_date_filter_exit).performClick();
        // With the delivery-date filter gone, both of CL-001's orders are back.
        waitForOrders(list, () -> rows.getAdapter().getCount() == 2);
        list.get().findViewById(R.id.orders_filter).performClick();
        list.get().findViewById(R.id.orders_filter_date).performClick();
        chooseDate(list, yesterday);
        waitForOrders(list, () -> rows.getAdapter().getCount() == 1);
        // Only the order made yesterday stays under the made-date filter.
        assertEquals(day(yesterday), day(((OrderModel) rows.getAdapter().getItem(0)).getPublicDate()));
    }

    // -----------------------------------------------------------------

    /** A saved order of 1000 made on the given day. */
    private OrderModel order(String client, Date made, Date delivery) throws Exception {
        // The client, contract, outlet and price type are the client's own defaults. The delivery
        // date is passed through Formats.clearDate.
        ClientModel clientModel = clients.queryForId(client);
        OrderModel order = new OrderModel();
        order.setClient(clientModel);
        order.setContract(clientModel.getDefaultContract());
        order.setOutlet(clientModel.getDefaultOutlet());
        order.setPriceType(clientModel.getPriceType());
        order.setPublicDate(made);
        order.setDeliveryDate(Formats.clearDate(delivery));
        order.setDeliveryTime(DBHelper.getInstance(main).<DeliveryTimeDAO, DeliveryTimeModel>getCustomDao(
                DeliveryTimeModel.class).getDefault());
        order.setStatus(statuses.getNew());
        order.setSum(1000.0);
        // createOrUpdate stores the order, and the returned instance can be passed to a screen as
        // mOrder.
        orders.createOrUpdate(order);
        return order;
    }

    private static void addProduct(Activity products, String title, String count) {
        // Types the count into the small add dialog and confirms it.
        add(products, title, AddProductSmallDialog_.class, dialog -> {
            ((EditText) dialog.findViewById(R.id.many_products_count)).setText(count);
            dialog.findViewById(R.id.dialog_add).performClick();
        });
    }

    private static void changeCount(ActivityController<OrderActivity_> order, String product, String count) {
        // Changes the count through the row's menu and the order's own product dialog.
        clickProductRow(order, product);
        clickMenu(R.id.product_menu_change);
        answer(order, AddProductDialog_.class, dialog -> {
            ((EditText) dialog.findViewById(R.id.add_product_count)).setText(count);
            dialog.findViewById(R.id.add_product_add_button).performClick();
        });
    }

    private static void clickProductRow(ActivityController<OrderActivity_> order, String product) {
        // Only OrderProductWrapper rows are matched, which leaves the header row out.
        clickRow(order.get().findViewById(R.id.order_products_list), row -> row instanceof OrderProductWrapper
                && ((OrderProductWrapper) row).getProduct().getName().equals(product));
    }

    private static void waitForOrders(ActivityController<OrdersActivity_> list, BooleanSupplier shown) {
        // Every wait on this screen also waits for the orders progress bar to be gone.
        waitForList(list.get(), R.id.orders_progress_bar, shown);
    }

    private void assertRefused(ActivityController<?> screen, int message) {
        // The latest toast must be the expected message, and the order screen must still be open.
        assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.get().isFinishing());
    }
}
