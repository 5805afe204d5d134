/*
 * Tests the refund document end to end under Robolectric. Each test starts the app and takes the
 * refund, client and status DAOs from the shared DBHelper. Tests either click through the screens
 * from the main menu or store a refund with the refund helper and open screens with it as an
 * intent extra. Each flow ends by checking the stored rows. Sub-screens and dialogs are handled
 * with answer and pick, and list reloads are awaited through the refunds progress bar. The save
 * checks are reached one at a time: client, contract, delivery date, and then products without the
 * visits licence.
 */
package kz.bravevan.agent;

import static kz.bravevan.agent.DocumentSteps.add;
import static kz.bravevan.agent.DocumentSteps.chooseDate;
import static kz.bravevan.agent.DocumentSteps.day;
import static kz.bravevan.agent.DocumentSteps.inDays;
import static kz.bravevan.agent.DocumentSteps.pick;
import static kz.bravevan.agent.DocumentSteps.tap;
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
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.activity.client.ClientsActivity_;
import kz.bravevan.agent.activity.documents.DocumentProductWrapper;
import kz.bravevan.agent.activity.documents.refund.RefundActivity_;
import kz.bravevan.agent.activity.documents.refund.RefundsActivity_;
import kz.bravevan.agent.activity.product.ProductsActivity_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.ContractDAO;
import kz.bravevan.agent.db.dao.RefundDAO;
import kz.bravevan.agent.db.dao.RefundProductsDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.RefundProductModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.dialogs.AddProductWOPriceSmallDialog_;
import kz.bravevan.agent.dialogs.ChooseClientContractDialog_;
import kz.bravevan.agent.dialogs.ChooseClientOutletDialog_;
import kz.bravevan.agent.dialogs.ChooseStorageDialog_;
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
 * Refunds: a new refund made through the app's screens from the main menu with products added,
 * changed and removed, the checks on save, the list with its filters, editing and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class RefundsTest {
    /**
     * Demo client names, matched against the name shown in the clients list when a client is
     * chosen.
     */
    private static final String CLIENT_1 = "ТОО «Продукты у дома»";
    private static final String CLIENT_3 = "ТОО «Мини-маркет Восток»";
    private static final String MILK = "Молоко 3,2% 1 л";
    private static final String KEFIR = "Кефир 2,5% 1 л";

    private MainActivity_ main;
    /**
     * DAOs opened in setup and shared by the tests and the refund helper; saved refunds and their
     * counts are read back through them.
     */
    private RefundDAO refunds;
    private ClientDAO clients;
    private StatusDAO statuses;

    @Before
    public void openTheApp() throws Exception {
        main = startApp();
        DBHelper db = DBHelper.getInstance(main);
        refunds = db.getCustomDao(RefundModel.class);
        clients = db.getCustomDao(ClientModel.class);
        statuses = db.getCustomDao(StatusModel.class);
    }

    @Test
    public void newRefundFromTheMainMenu() throws Exception {
        // Full path from the main menu: the refunds list, its add button, then the refund screen,
        // each step resolved with follow.
        main.findViewById(R.id.main_refunds).performClick();
        ActivityController<RefundsActivity_> list = follow(main, RefundsActivity_.class);
        list.get().findViewById(R.id.refunds_add_refund).performClick();
        ActivityController<RefundActivity_> refund = follow(list.get(), RefundActivity_.class);
        assertEquals("Новый возврат", text(refund, R.id.document_title));

        refund.get().findViewById(R.id.document_client_view).performClick();
        answer(refund, ClientsActivity_.class, screen -> clickRow(screen.findViewById(R.id.clients_list),
                row -> ((ClientModel) row).getName().equals(CLIENT_3)));
        // Choosing the client alone also fills the contract and outlet fields with that client's
        // defaults, which the next two checks show before they are changed.
        assertEquals(CLIENT_3, text(refund, R.id.document_client_view));
        assertEquals("Договор поставки № 3", text(refund, R.id.document_contract_view));
        assertEquals("Мини-маркет в Самале-2", text(refund, R.id.document_outlet_view));
        refund.get().findViewById(R.id.document_contract_view).performClick();
        // The contract is replaced here, so the stored refund is expected to carry CN-004 rather
        // than the default contract.
        pick(refund, ChooseClientContractDialog_.class, "Договор поставки № 4 (отсрочка)");
        refund.get().findViewById(R.id.document_outlet_view).performClick();
        pick(refund, ChooseClientOutletDialog_.class, "Мини-маркет в Самале-2");
        refund.get().findViewById(R.id.document_storage_view).performClick();
        pick(refund, ChooseStorageDialog_.class, "Склад № 2");
        Date day = inDays(2);
        refund.get().findViewById(R.id.document_delivery_date_view).performClick();
        chooseDate(refund, day);
        assertEquals(day(day), text(refund, R.id.document_delivery_date_view));
        refund.get().findViewById(R.id.document_add_comment_icon).performClick();
        answer(refund, OrderCommentDialog_.class, dialog -> {
            ((EditText) dialog.findViewById(R.id.dialog_order_comment)).setText("Брак упаковки");
            dialog.findViewById(R.id.dialog_order_comment_save).performClick();
        });

        // products are counted without prices
        refund.get().findViewById(R.id.document_add_products_icon).performClick();
        answer(refund, ProductsActivity_.class, products -> {
            tap(products, "Молочная продукция");
            addProduct(products, MILK, "3");
            addProduct(products, KEFIR, "2");
            products.findViewById(R.id.products_add_to_order).performClick();
        });
        // Three rows for two products: the list also holds a row that is not a
        // DocumentProductWrapper, which is why clickProductRow filters by type.
        assertEquals(3, products(refund).getCount());
        clickProductRow(refund, KEFIR);
        clickMenu(R.id.product_menu_change);
        answer(refund, AddProductWOPriceSmallDialog_.class, dialog -> {
            EditText count = dialog.findViewById(R.id.many_products_count);
            count.setText("5");
            dialog.findViewById(R.id.dialog_add).performClick();
        });
        // Kefir's count is now 5 and milk is removed, leaving one product line and two rows in
        // all.
        clickProductRow(refund, MILK);
        clickMenu(R.id.product_menu_remove);
        assertEquals(2, products(refund).getCount());

        refund.get().findViewById(R.id.document_save).performClick();
        // A successful save closes the screen; a refused save leaves it open, which assertRefused
        // relies on.
        assertTrue(refund.get().isFinishing());
        // The database starts with no refunds in this test, so the only stored refund is the one
        // just saved.
        RefundModel saved = refunds.queryForAll().get(0);
        assertEquals("CL-003", saved.getClient().getCode());
        assertEquals("CN-004", saved.getContract().getCode());
        assertEquals("OU-004", saved.getOutlet().getCode());
        assertEquals("ST-002", saved.getStorage().getCode());
        assertEquals(day(day), day(saved.getDeliveryDate()));
        assertEquals("Брак упаковки", saved.getComment());
        assertEquals(statuses.getNew(), saved.getStatus());
        List<RefundProductModel> lines = DBHelper.getInstance(main).<RefundProductsDAO, RefundProductModel>getCustomDao(
                RefundProductModel.class).queryForAll();
        assertEquals(1, lines.size());
        assertEquals("PR-102", lines.get(0).getProduct().getCode());
        // One line: milk's removal is not stored, and kefir carries the changed count of 5 rather
        // than the 2 it was added with.
        assertEquals(5.0, lines.get(0).getCount(), 0.001);

        // listed among today's refunds; it opens again for editing, and a long click deletes it
        list.pause().resume();
        ListView rows = list.get().findViewById(R.id.refunds_list);
        waitForRefunds(list, () -> rows.getAdapter().getCount() == 1);
        // The total label follows Russian plural forms: 1 gives "возврат", 2 gives "возврата", 0
        // gives "возвратов".
        assertEquals("Всего: 1 возврат", text(list, R.id.refunds_total));
        clickRow(rows, row -> true);
        ActivityController<RefundActivity_> again = follow(list.get(), RefundActivity_.class);
        assertEquals(CLIENT_3, text(again, R.id.document_client_view));
        assertEquals(2, products(again).getCount());
        clickProductRow(again, KEFIR);
        clickMenu(R.id.product_menu_change);
        answer(again, AddProductWOPriceSmallDialog_.class, dialog -> {
            ((EditText) dialog.findViewById(R.id.many_products_count)).setText("1");
            dialog.findViewById(R.id.dialog_add).performClick();
        });
        again.get().findViewById(R.id.document_save).performClick();
        assertTrue(again.get().isFinishing());
        lines = DBHelper.getInstance(main).<RefundProductsDAO, RefundProductModel>getCustomDao(
                RefundProductModel.class).queryForAll();
        // Still one line after editing, now with count 1, so saving an edited refund changes its
        // existing line rather than adding a second one.
        assertEquals(1, lines.size());
        assertEquals(1.0, lines.get(0).getCount(), 0.001);

        list.pause().resume();
        waitForRefunds(list, () -> rows.getAdapter().getCount() == 1);
        // A long click on the only row asks for confirmation; only the yes answer deletes the
        // refund.
        longClickRow(rows, 0);
        answer(list, YesNoDialog_.class, dialog -> dialog.findViewById(R.id.dialog_yes).performClick());
        assertEquals(0, refunds.countOf());
        // The list refreshes after the delete, so the total is awaited instead of read at once.
        waitForRefunds(list, () -> text(list, R.id.refunds_total).equals("Всего: 0 возвратов"));
    }

    @Test
    public void saveIsRefusedWithItsMessage() throws Exception {
        // A refund screen with nothing filled in is refused first on the missing client.
        ActivityController<RefundActivity_> refund = open(RefundActivity_.class, RefundActivity_.intent(main).get());
        refund.get().findViewById(R.id.document_save).performClick();
        assertRefused(refund, R.string.valid_client_have);

        // a refund kept without a contract, then without a date
        RefundModel kept = refund("CL-001", new Date(), inDays(1));
        kept.setContract(null);
        refund = open(RefundActivity_.class, RefundActivity_.intent(main).mRefund(kept).get());
        refund.get().findViewById(R.id.document_save).performClick();
        assertRefused(refund, R.string.valid_contract_have);
        // The contract is restored so that the date check, which comes after it, is the one that
        // refuses the save.
        kept.setContract(DBHelper.getInstance(main).<ContractDAO, ContractModel>getCustomDao(ContractModel.class)
                .queryForId("CN-001"));
        kept.setDeliveryDate(null);
        refund = open(RefundActivity_.class, RefundActivity_.intent(main).mRefund(kept).get());
        refund.get().findViewById(R.id.document_save).performClick();
        assertRefused(refund, R.string.valid_refund_date_have);

        // without products only with the visits licence
        Map<LicenseAccess, LicensePermission> noVisits = new HashMap<>();
        // The written settings hold only the refund entry, leaving out the visits licence; a
        // refund with a client but no products is then refused with the visit message.
        noVisits.put(LicenseAccess.REFUND, new LicensePermission(null, true, true));
        PermissionsService_.getInstance_(main).writeSettings(noVisits);
        refund = open(RefundActivity_.class, RefundActivity_.intent(main).mClient(clients.queryForId("CL-002")).get());
        refund.get().findViewById(R.id.document_save).performClick();
        assertRefused(refund, R.string.valid_visit_permission_required);
        // With the first-run permissions back, the same open screen saves without products.
        PermissionsService_.getInstance_(main).initFirstPermissions();
        refund.get().findViewById(R.id.document_save).performClick();
        assertTrue(refund.get().isFinishing());
        // Two refunds: the one stored by the helper earlier and the one just saved; none of the
        // refused saves stored anything.
        assertEquals(2, refunds.countOf());
    }

    @Test
    public void listFiltersNarrowIt() throws Exception {
        Date yesterday = inDays(-1);
        // Two refunds made today, returned in one and two days, and one made yesterday, returned
        // in two days, so each filter below keeps a different subset.
        refund("CL-001", new Date(), inDays(1));
        refund("CL-002", new Date(), inDays(2));
        refund("CL-001", yesterday, inDays(2));

        // today's refunds first
        ActivityController<RefundsActivity_> list = open(RefundsActivity_.class, RefundsActivity_.intent(main).get());
        ListView rows = list.get().findViewById(R.id.refunds_list);
        // The list opens on refunds made today, hiding yesterday's one.
        waitForRefunds(list, () -> rows.getAdapter().getCount() == 2);
        assertEquals("Всего: 2 возврата", text(list, R.id.refunds_total));

        // of them, those returned in two days
        list.get().findViewById(R.id.refunds_filter).performClick();
        list.get().findViewById(R.id.refunds_filter_delivery_date).performClick();
        chooseDate(list, inDays(2));
        // Both filters hold now, made today and returned in two days, leaving only CL-002's
        // refund.
        waitForRefunds(list, () -> rows.getAdapter().getCount() == 1);
        assertEquals("CL-002", ((RefundModel) rows.getAdapter().getItem(0)).getClient().getCode());

        // any day's refunds returned then, of one client
        list.get().findViewById(R.id.refunds_date_filter_exit).performClick();
        // Leaving the made-on filter keeps the return-date filter: the two refunds returned in two
        // days, made today and yesterday.
        waitForRefunds(list, () -> rows.getAdapter().getCount() == 2);
        list.get().findViewById(R.id.refunds_filter).performClick();
        list.get().findViewById(R.id.refunds_filter_client).performClick();
        answer(list, ClientsActivity_.class, screen -> clickRow(screen.findViewById(R.id.clients_list),
                row -> ((ClientModel) row).getName().equals(CLIENT_1)));
        // Of those two, only yesterday's belongs to CL-001.
        waitForRefunds(list, () -> rows.getAdapter().getCount() == 1);
        assertEquals(CLIENT_1, text(list, R.id.refunds_client_filter_title));
        assertEquals("Всего: 1 возврат", text(list, R.id.refunds_total));

        // made yesterday
        list.get().findViewById(R.id.refunds_delivery_date_filter_exit).performClick();
        // Dropping the return-date filter leaves the client filter: CL-001's two refunds, made
        // today and yesterday.
        waitForRefunds(list, () -> rows.getAdapter().getCount() == 2);
        list.get().findViewById(R.id.refunds_filter).performClick();
        list.get().findViewById(R.id.refunds_filter_date).performClick();
        chooseDate(list, yesterday);
        waitForRefunds(list, () -> rows.getAdapter().getCount() == 1);
        assertEquals(day(yesterday), day(((RefundModel) rows.getAdapter().getItem(0)).getPublicDate()));
    }

    // -----------------------------------------------------------------

    /** A saved refund made on the given day. */
    private RefundModel refund(String client, Date made, Date returned) throws Exception {
        // The client must exist in the demo data; its default contract and outlet fill the refund,
        // no storage is set, and the status is the DAO's new status.
        ClientModel clientModel = clients.queryForId(client);
        RefundModel refund = new RefundModel();
        refund.setClient(clientModel);
        refund.setContract(clientModel.getDefaultContract());
        refund.setOutlet(clientModel.getDefaultOutlet());
        refund.setPublicDate(made);
        // The return date is stored through Formats.clearDate, which the date filters and the
        // saved-date checks compare against.
        refund.setDeliveryDate(Formats.clearDate(returned));
        refund.setStatus(statuses.getNew());
        refunds.createOrUpdate(refund);
        return refund;
    }

    /**
     * Fills the count dialog that opens for the titled product and confirms it; the count is typed
     * as text, as the user would enter it.
     */
    private static void addProduct(Activity products, String title, String count) {
        add(products, title, AddProductWOPriceSmallDialog_.class, dialog -> {
            ((EditText) dialog.findViewById(R.id.many_products_count)).setText(count);
            dialog.findViewById(R.id.dialog_add).performClick();
        });
    }

    private static ListView products(ActivityController<RefundActivity_> refund) {
        return refund.get().findViewById(R.id.refund_products_list);
    }

    private static void clickProductRow(ActivityController<RefundActivity_> refund, String product) {
        // Only product rows are wrapper objects, so the type check keeps other rows from being
        // matched or cast.
        clickRow(products(refund), row -> row instanceof DocumentProductWrapper
                && ((DocumentProductWrapper<?, ?>) row).getDocumentProduct().getProduct().getName().equals(product));
    }

    private static void waitForRefunds(ActivityController<RefundsActivity_> list, BooleanSupplier shown) {
        // The refunds list loads with a progress bar; the wait uses it so the condition is checked
        // against loaded rows.
        waitForList(list.get(), R.id.refunds_progress_bar, shown);
    }

    private void assertRefused(ActivityController<?> screen, int message) {
        // Refusal shows as the latest toast with the given message while the screen stays open.
        assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.get().isFinishing());
    }
}
