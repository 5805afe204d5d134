/*
 * Checks the database layer through DBHelper under Robolectric, and freshDatabase resets the
 * static helper before every test so each test opens its own application's database. The schema
 * test opens the helper directly, checks each table in MODELS and two seed values, then drops the
 * four newest tables, marks the file as version 55 and reopens it, expecting the upgrade to
 * recreate them and report version 57. The other tests first build MainActivity_ so the demo rows
 * are there, then query through the custom DAOs. Their expectations rest on the demo codes CL-001
 * to CL-003 and PR-100 to PR-104, their names, balances and stock.
 */
package kz.bravevan.agent.db;

import android.app.Application;

import com.j256.ormlite.table.TableUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.db.dao.AgreementDAO;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.ContractDAO;
import kz.bravevan.agent.db.dao.OutletDAO;
import kz.bravevan.agent.db.dao.ProductDAO;
import kz.bravevan.agent.db.dao.RefundDAO;
import kz.bravevan.agent.db.dao.RefundProductsDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.models.AgreementModel;
import kz.bravevan.agent.db.models.CacheableModel;
import kz.bravevan.agent.db.models.CashBoxModel;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.DeliveryTimeModel;
import kz.bravevan.agent.db.models.DocumentCoordinateModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.db.models.PaymentModel;
import kz.bravevan.agent.db.models.PaymentOrderModel;
import kz.bravevan.agent.db.models.PlanMonthModel;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.db.models.ProductImagesModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.ProductPriceModel;
import kz.bravevan.agent.db.models.ProductStorageBalanceModel;
import kz.bravevan.agent.db.models.ProductUnitModel;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.RefundProductModel;
import kz.bravevan.agent.db.models.RouteModel;
import kz.bravevan.agent.db.models.SellingModel;
import kz.bravevan.agent.db.models.SellingProductModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.db.models.StorageModel;
import kz.bravevan.agent.db.models.UnitModel;
import kz.bravevan.agent.db.models.VisitModel;
import kz.bravevan.agent.filters.ClientsFilter;
import kz.bravevan.agent.filters.ProductsFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The database layer: the schema of a fresh install and of an upgrade, the delete triggers the
 * client and refund deletions rest on, and the client and product list queries of the screens,
 * over the demo data the first start loads.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Every model whose table a fresh install must create; the first test checks each one by name,
     * so a model added to the schema is covered only once it is listed here.
     */
    private static final List<Class<?>> MODELS = Arrays.asList(UnitModel.class, DeliveryTimeModel.class,
            ClientModel.class, OutletModel.class, ProductModel.class, ProductUnitModel.class, ContractModel.class,
            StatusModel.class, OrderModel.class, OrderProductModel.class, PriceTypeModel.class,
            ProductPriceModel.class, ProductStorageBalanceModel.class, ProductImagesModel.class, StorageModel.class,
            VisitModel.class, RouteModel.class, RefundModel.class, RefundProductModel.class, AgreementModel.class,
            DocumentCoordinateModel.class, SellingModel.class, SellingProductModel.class, CashBoxModel.class,
            PaymentModel.class, PaymentOrderModel.class, PlanMonthModel.class);

    /**
     * Runs before each test so a helper left open by an earlier test's application is closed and
     * forgotten; without it getInstance could return a helper bound to an older database file.
     */
    @Before
    public void freshDatabase() throws Exception {
        FreshDatabase.reset();
    }

    @Test
    public void freshInstallCreatesEveryTableAndUpgradeAddsTheLaterOnes() throws Exception {
        // Fetched with the bare application rather than through an activity; opening the helper is
        // what creates the schema checked below.
        Application app = RuntimeEnvironment.getApplication();
        DBHelper db = DBHelper.getInstance(app);
        for (Class<?> model : MODELS) {
            // The model's simple name is the assertion message, so a failure names the missing
            // table.
            assertTrue(model.getSimpleName(), db.getDao(model).isTableExists());
        }
        StatusDAO statuses = db.getCustomDao(StatusModel.class);
        // The deleted status and the six delivery times are seed rows the fresh schema must
        // already hold, read through the custom StatusDAO.
        assertEquals("удален", statuses.getDeleted().getName());
        assertEquals(6, db.getDao(DeliveryTimeModel.class).countOf());

        // A database of version 55 lacks the tables of cash boxes, payments and plans.
        List<Class<?>> later = Arrays.asList(CashBoxModel.class, PaymentModel.class, PaymentOrderModel.class,
                PlanMonthModel.class);
        // dropTable with ignoreErrors false throws if a table is absent, so all four must exist at
        // this point.
        for (Class<?> model : later) {
            TableUtils.dropTable(db.getConnectionSource(), model, false);
        }
        // Writing version 55 into the open file makes the next open see an older database and run
        // the upgrade from 55.
        db.getWritableDatabase().setVersion(55);
        // The reset closes the helper, so the following getInstance reopens the file and the
        // version check of SQLiteOpenHelper starts the upgrade.
        FreshDatabase.reset();
        db = DBHelper.getInstance(app);
        for (Class<?> model : later) {
            assertTrue(model.getSimpleName(), db.getDao(model).isTableExists());
        }
        // After the upgrade the stored version is the current one, 57.
        assertEquals(57, db.getReadableDatabase().getVersion());
    }

    @Test
    public void deletingAClientOrARefundRemovesItsRows() throws Exception {
        DBHelper db = startWithDemoData();
        ClientDAO clients = db.getCustomDao(ClientModel.class);
        OutletDAO outlets = db.getCustomDao(OutletModel.class);
        ContractDAO contracts = db.getCustomDao(ContractModel.class);
        AgreementDAO agreements = db.getCustomDao(AgreementModel.class);

        // CL-001 is deleted while CL-003 is the control: its one outlet, two contracts and two
        // agreements must survive, which shows the delete removes only the deleted client's rows.
        ClientModel first = clients.getClientByCode("CL-001");
        ClientModel third = clients.getClientByCode("CL-003");
        clients.deleteClient(first);
        assertTrue(outlets.getOutletsByClient(first).isEmpty());
        assertTrue(contracts.getContractsByClient(first).isEmpty());
        assertTrue(agreements.getContractsByClient(first).isEmpty());
        assertEquals(1, outlets.getOutletsByClient(third).size());
        assertEquals(2, contracts.getContractsByClient(third).size());
        assertEquals(2, agreements.getContractsByClient(third).size());

        RefundDAO refunds = db.getCustomDao(RefundModel.class);
        RefundProductsDAO refundProducts = db.getCustomDao(RefundProductModel.class);
        // Two refunds of CL-003: the first with two lines, PR-101 and PR-102, the second with
        // PR-103 only; after deleting the first, exactly one line must remain.
        RefundModel deleted = refund(db, third, "PR-101", "PR-102");
        RefundModel kept = refund(db, third, "PR-103");
        // Only the refund row is deleted here through the plain DAO; nothing in this test removes
        // its two lines.
        refunds.delete(deleted);
        assertEquals(1, refundProducts.countOf());
        // Compared by mobile code, which shows the remaining line belongs to the kept refund.
        assertEquals(kept.getMobileCode(), refundProducts.queryForAll().get(0).getRefund().getMobileCode());
    }

    @Test
    public void clientListSearchesFiltersByBalanceAndPages() throws Exception {
        ClientDAO clients = startWithDemoData().getCustomDao(ClientModel.class);
        ClientsFilter filter = new ClientsFilter();
        // An empty filter lists the three demo clients by name, which puts CL-002 first and CL-001
        // last rather than in code order.
        assertEquals(Arrays.asList("CL-002", "CL-003", "CL-001"), codes(clients.getClientsByFilter(filter)));

        // The search text is given in upper case because the filter matches the stored uppercase
        // name; only CL-001 contains it.
        filter.setNameUppercase("ПРОДУКТ");
        assertEquals(Arrays.asList("CL-001"), codes(clients.getClientsByFilter(filter)));
        filter.setNameUppercase(null);
        // With the name cleared, each balance choice is picked by its string resource id and
        // matches exactly one demo client: CL-003 for less, CL-002 for equal.
        filter.setBalanceCode(R.string.clients_lt_filter);
        assertEquals(Arrays.asList("CL-003"), codes(clients.getClientsByFilter(filter)));
        filter.setBalanceCode(R.string.clients_eq_filter);
        assertEquals(Arrays.asList("CL-002"), codes(clients.getClientsByFilter(filter)));
        filter.setBalanceCode(R.string.clients_gt_filter);
        filter.setNameUppercase("ТОО");
        // Filters combine: greater balance together with a name containing ТОО leaves CL-001.
        assertEquals(Arrays.asList("CL-001"), codes(clients.getClientsByFilter(filter)));

        // The next portion starts after the last name shown.
        filter.clear();
        filter.setPortion(1);
        // A portion of one, starting after CL-002's uppercase name, gives the single next client
        // in name order, CL-003.
        filter.setLastClientName(clients.getClientByCode("CL-002").getNameUppercase());
        assertEquals(Arrays.asList("CL-003"), codes(clients.getClientsByFilter(filter)));

        // A client added on the device, not yet sent to 1C, takes its place by name, so pages
        // that go on from the last name shown neither repeat nor skip a client.
        ClientModel added = new ClientModel();
        added.setCode("NEW-1");
        added.setName("Ясли «Солнышко»");
        // The uppercase name is set by hand because search and paging read it, not the name.
        added.setNameUppercase(added.getName().toUpperCase());
        added.setBalance(0.0);
        added.setPriceType(clients.getClientByCode("CL-001").getPriceType());
        // Marked as not loaded, as a client made on the device would be.
        added.setLoaded(false);
        clients.createOrUpdate(added);
        filter.clear();
        filter.setPortion(2);
        // A portion of two with no last name gives the first two clients by name.
        assertEquals(Arrays.asList("CL-002", "CL-003"), codes(clients.getClientsByFilter(filter)));
        filter.setLastClientName(clients.getClientByCode("CL-003").getNameUppercase());
        // After CL-003 the next two are CL-001 and then the new client, whose uppercase name sorts
        // after CL-001's.
        assertEquals(Arrays.asList("CL-001", "NEW-1"), codes(clients.getClientsByFilter(filter)));
    }

    @Test
    public void productTreeShowsFoldersFirstAndFiltersStockAndNames() throws Exception {
        ProductDAO products = startWithDemoData().getCustomDao(ProductModel.class);
        ProductModel dairy = products.getProductByCode("PR-100");
        ProductModel eggs = new ProductModel();
        eggs.setCode("PR-110");
        eggs.setName("Яйца");
        eggs.setNameUppercase("ЯЙЦА");
        eggs.setDirectory(true);
        eggs.setParent(dairy);
        // A folder PR-110 under PR-100 with no products of its own lets the test see folders
        // listed before products and an empty folder kept by the stock filter.
        products.createOrUpdate(eggs);

        // At the root only the PR-100 folder is listed.
        assertEquals(Arrays.asList("PR-100"), codes(products.getProductsByParent(
                new ProductsFilter(new ProductsFilter.InnerFilter(), ProductModel.rootProduct()))));
        ProductsFilter inDairy = new ProductsFilter(new ProductsFilter.InnerFilter(), dairy);
        // Inside PR-100 the folder comes first, then the products in list order, where PR-102
        // precedes PR-101.
        assertEquals(Arrays.asList("PR-110", "PR-102", "PR-101", "PR-103", "PR-104"),
                codes(products.getProductsByParent(inDairy)));
        // Paging: after a product only later products follow; after a folder, every product.
        inDairy.setLastProduct(products.getProductByCode("PR-101"));
        // After PR-101 only PR-103 and PR-104 follow; PR-110 and PR-102, listed earlier, are left
        // out.
        assertEquals(Arrays.asList("PR-103", "PR-104"), codes(products.getProductsByParent(inDairy)));
        inDairy.setLastProduct(eggs);
        // With the folder as the last item, all four products follow.
        assertEquals(Arrays.asList("PR-102", "PR-101", "PR-103", "PR-104"), codes(products.getProductsByParent(inDairy)));
        // Cleared so the stock check below starts from the first page.
        inDairy.setLastProduct(null);
        // In stock: the empty folder stays, the product with no stock goes.
        inDairy.setInStock(true);
        // PR-104, the product without stock, drops out while the empty folder PR-110 stays.
        assertEquals(Arrays.asList("PR-110", "PR-102", "PR-101", "PR-103"), codes(products.getProductsByParent(inDairy)));

        // The search lists products only, by part of the name.
        ProductsFilter search = new ProductsFilter();
        search.setNameUppercase("МОЛО");
        // The uppercase fragment МОЛО finds PR-101 alone.
        assertEquals(Arrays.asList("PR-101"), codes(products.byProductsFilter(search)));
        search.setNameUppercase("ТВОРОГ");
        assertEquals(Arrays.asList("PR-104"), codes(products.byProductsFilter(search)));
        search.setInStock(true);
        // PR-104 has no stock, so adding the stock filter to the ТВОРОГ search leaves nothing.
        assertTrue(products.byProductsFilter(search).isEmpty());
    }

    /** Starts the app the first time, which loads the demo data. */
    private static DBHelper startWithDemoData() {
        // setup runs the main screen's create, start and resume; the helper is then fetched for
        // that activity.
        return DBHelper.getInstance(Robolectric.buildActivity(MainActivity_.class).setup().get());
    }

    /**
     * Saves a refund of the given client with the new status and one line per product code, each
     * with count 1; the refund is saved first so its lines can point at it.
     */
    private static RefundModel refund(DBHelper db, ClientModel client, String... productCodes) throws Exception {
        RefundDAO refunds = db.getCustomDao(RefundModel.class);
        RefundProductsDAO refundProducts = db.getCustomDao(RefundProductModel.class);
        ProductDAO products = db.getCustomDao(ProductModel.class);
        RefundModel refund = new RefundModel();
        refund.setClient(client);
        refund.setPublicDate(new Date());
        refund.setStatus(((StatusDAO) db.getCustomDao(StatusModel.class)).getNew());
        refunds.createOrUpdate(refund);
        for (String code : productCodes) {
            // setDocument returns the line itself, so it chains straight off the constructor.
            RefundProductModel line = new RefundProductModel().setDocument(refund);
            line.setProduct(products.getProductByCode(code));
            line.setCount(1);
            refundProducts.create(line);
        }
        return refund;
    }

    private static List<String> codes(List<? extends CacheableModel<String>> items) {
        // Reduces models to their codes so that lists compare by both content and order.
        return items.stream().map(CacheableModel::getCode).collect(Collectors.toList());
    }
}
