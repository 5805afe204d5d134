/*
 * Loads an XML exchange file through XMLLoader inside a Robolectric-hosted main activity, then
 * checks the result through the DAOs and the default shared preferences. setUp builds the
 * activity, takes the database helper from it and reads the resource text once per test. Each test
 * feeds the loader text made from that resource by string replacement, so every replaced fragment
 * must match the resource exactly, or the text passes through unchanged. load expects success,
 * failedLoad expects an AAException, and counts snapshots table sizes so reloads and failed loads
 * can be compared with the first load.
 */
package kz.bravevan.agent.load;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.FreshDatabase;
import kz.bravevan.agent.db.dao.AgreementDAO;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.ContractDAO;
import kz.bravevan.agent.db.dao.OutletDAO;
import kz.bravevan.agent.db.dao.PriceTypeDAO;
import kz.bravevan.agent.db.dao.ProductDAO;
import kz.bravevan.agent.db.dao.ProductImagesDAO;
import kz.bravevan.agent.db.dao.StorageDAO;
import kz.bravevan.agent.db.dao.UnitDAO;
import kz.bravevan.agent.db.models.AgreementModel;
import kz.bravevan.agent.db.models.CashBoxModel;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.db.models.ProductImagesModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.ProductPriceModel;
import kz.bravevan.agent.db.models.ProductStorageBalanceModel;
import kz.bravevan.agent.db.models.ProductUnitModel;
import kz.bravevan.agent.db.models.StorageModel;
import kz.bravevan.agent.db.models.UnitModel;
import kz.bravevan.agent.exceptions.AAException;
import kz.bravevan.agent.load.xml.XMLLoader;
import kz.bravevan.agent.load.xml.logs.LogStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The 1C file (to_mobile_small.xml) goes through XMLLoader the way MainActivity and the
 * exchange call it, and every kind of data is read back through the DAOs the screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class XMLLoaderTest {

    /**
     * Serves as the Context for DBHelper, LogStorage, XMLLoader and the preferences, so the loader
     * and the assertions share one application.
     */
    private MainActivity_ main;
    private DBHelper db;
    /**
     * Strings are immutable, so the replacements in the tests never change this field, and each
     * load starts from the resource text.
     */
    private String xml;

    @Before
    public void setUp() throws Exception {
        FreshDatabase.reset();
        // Not the first start, so the main screen loads no demo data of its own.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_first_start", false).commit();
        // setup() runs the activity through create, start and resume, so the main screen's startup
        // work happens before any load.
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        db = DBHelper.getInstance(main);
        // The resource is resolved relative to this class's package, so the XML must sit in the
        // same package on the test classpath; a missing file gives a null stream and fails at
        // readAllBytes.
        try (InputStream in = getClass().getResourceAsStream("to_mobile_small.xml")) {
            // Decoded as UTF-8, and load re-encodes with the same charset, so the Cyrillic names
            // reach the loader unchanged.
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void loadsEveryKindOfData() throws Exception {
        load(xml);

        ClientModel client = ((ClientDAO) db.getCustomDao(ClientModel.class)).getClientByCode("K-1");
        assertEquals("ИП Ахметова", client.getName());
        assertEquals(-300.50, client.getBalance(), 0.001);
        assertEquals("PT-1", client.getPriceType().getCode());
        assertEquals("O-2", client.getDefaultOutlet().getCode());
        assertEquals("N-1", client.getDefaultContract().getCode());
        assertEquals("A-1", client.getDefaultAgreement().getCode());
        // Lists are compared in order, so this also fixes the order getOutletsByClient returns.
        assertEquals(Arrays.asList("Магазин на Мира, 1", "Киоск на Мира, 5"),
                ((OutletDAO) db.getCustomDao(OutletModel.class)).getOutletsByClient(client).stream()
                        .map(OutletModel::getName).collect(Collectors.toList()));
        // get(0) needs at least one contract for the client, or it throws
        // IndexOutOfBoundsException.
        ContractModel contract = ((ContractDAO) db.getCustomDao(ContractModel.class)).getContractsByClient(client).get(0);
        assertEquals("Договор № 1", contract.getName());
        assertEquals(-300.50, contract.getBalance(), 0.001);
        AgreementModel agreement = ((AgreementDAO) db.getCustomDao(AgreementModel.class)).getContractsByClient(client).get(0);
        assertEquals("Основное соглашение", agreement.getName());

        ProductDAO products = db.getCustomDao(ProductModel.class);
        ProductModel juice = products.getProductByCode("P-1");
        assertEquals("D-1", juice.getParent().getCode());
        assertTrue(products.getProductByCode("D-1").isDirectory());
        assertEquals("U-1", juice.getMainUnit().getCode());
        UnitModel box = ((UnitDAO) db.getCustomDao(UnitModel.class)).queryForId("U-2");
        // The box unit is looked up by its code as the id, then the product's own unit row gives
        // the coefficient 6.
        assertEquals(6.0, juice.getUnit(box).getCoefficient(), 0.001);
        PriceTypeModel wholesale = ((PriceTypeDAO) db.getCustomDao(PriceTypeModel.class)).queryForId("PT-1");
        assertEquals(100.0, juice.getPriceByType(wholesale), 0.001);
        // The product's own price follows the main price type of the header (PT-2).
        assertEquals(120.50, juice.getPrice(), 0.001);
        StorageDAO storages = db.getCustomDao(StorageModel.class);
        // With 2.5 in S-2 and a total of 7.5, S-1 holds 5, the same value the reload test
        // rewrites.
        assertEquals(2.5, juice.getBalanceByStorage(storages.queryForId("S-2")).getBalance(), 0.001);
        // The product balance is the sum over its storages.
        assertEquals(7.5, juice.getBalance(), 0.001);
        List<ProductImagesModel> images = ((ProductImagesDAO) db.getCustomDao(ProductImagesModel.class)).getImagesByProduct(juice);
        assertEquals(1, images.size());
        assertEquals("IMG-1", images.get(0).getCode());
        assertEquals("photos/IMG-1.jpg", images.get(0).getPath());

        assertEquals(Arrays.asList("Оптовая", "Розничная"),
                ((PriceTypeDAO) db.getCustomDao(PriceTypeModel.class)).getPriceTypes().stream()
                        .map(PriceTypeModel::getName).collect(Collectors.toList()));
        assertEquals(2, storages.list().size());
        Dao<CashBoxModel, String> cashBoxes = db.getCustomDao(CashBoxModel.class);
        assertEquals("Касса экспедитора", cashBoxes.queryForId("C-2").getName());

        // Header values go to the settings; missing optional tags give their defaults.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("S-1", preferences.getString("main_storage", null));
        assertEquals("C-1", preferences.getString("main_cash_box", null));
        assertEquals("01.02.2026 10:30:00", preferences.getString("last_update", null));
        assertFalse(preferences.getBoolean("use_agreements", true));
        assertEquals(1, preferences.getInt("default_delivery_date", 0));
    }

    @Test
    public void reloadReplacesRowsAndRebuildsBalances() throws Exception {
        load(xml);
        // Snapshot taken after the first load, so the second load must neither add nor drop rows.
        List<Long> counts = counts();

        // The next file: less stock in S-1, none listed for S-2, a new retail price.
        load(xml.replace("<StorageBalance UID=\"S-1\">5</StorageBalance>", "<StorageBalance UID=\"S-1\">3</StorageBalance>")
                .replace("<StorageBalance UID=\"S-2\">2.5</StorageBalance>", "")
                .replace("<Price UID=\"PT-2\">120.50</Price>", "<Price UID=\"PT-2\">130.00</Price>"));

        // Equal counts mean the second load replaced rows rather than appending them; even the S-2
        // balance, absent from the new file, keeps a row.
        assertEquals(counts, counts());
        ProductModel juice = ((ProductDAO) db.getCustomDao(ProductModel.class)).getProductByCode("P-1");
        StorageDAO storages = db.getCustomDao(StorageModel.class);
        // The S-2 row survives with 0, so the total is 3 + 0 = 3 and not the old 7.5.
        assertEquals(0.0, juice.getBalanceByStorage(storages.queryForId("S-2")).getBalance(), 0.001);
        assertEquals(3.0, juice.getBalance(), 0.001);
        // The new PT-2 price becomes the product price, since PT-2 is the header's main price
        // type.
        assertEquals(130.0, juice.getPrice(), 0.001);
    }

    @Test
    public void brokenFileIsReportedAndLeavesDatabaseAsItWas() throws Exception {
        load(xml);
        List<Long> counts = counts();
        // A marker: if a failed load wrote anything, the client would read back as "ИП Другая".
        String renamed = xml.replace("ИП Ахметова", "ИП Другая");

        LogStorage log = failedLoad(renamed.replace("<Currency>KZT</Currency>", ""));
        assertTrue(log.toString(), log.toString().contains("В файле нет обязательного элемента [Currency]"));
        log = failedLoad(renamed.replace("01.02.2026 10:30:00", "2026-02-01"));
        assertTrue(log.toString(), log.toString().contains("Неверный формат даты «2026-02-01»"));
        ClientDAO clients = db.getCustomDao(ClientModel.class);
        // The original name after two failed loads shows neither one committed its client change.
        assertEquals("ИП Ахметова", clients.getClientByCode("K-1").getName());
        assertEquals(counts, counts());

        // A wrong number is reported, and the load goes on.
        log = load(xml.replace("<Debt>-300.50</Debt>", "<Debt>-300,50</Debt>"));
        assertTrue(log.toString(), log.toString().contains("Неверный формат числа «-300,50»"));
    }

    /**
     * Exceptions are not caught, so a load that throws fails the calling test directly.
     */
    private LogStorage load(String text) {
        LogStorage log = new LogStorage(main);
        new XMLLoader(main, log).parseFile(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return log;
    }

    private LogStorage failedLoad(String text) {
        LogStorage log = new LogStorage(main);
        try {
            new XMLLoader(main, log).parseFile(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            // Reached only when parseFile returns normally; the log text goes into the failure
            // message.
            fail("loaded: " + log);
        } catch (AAException expected) {
            // the loader logs the error and rethrows it to its caller
        }
        return log;
    }

    /** Rows of every table the load writes. */
    private List<Long> counts() throws Exception {
        // The model order is fixed, so List.equals compares each table's count with the same
        // table's earlier count.
        List<Long> counts = new ArrayList<>();
        for (Class<?> model : Arrays.asList(ClientModel.class, OutletModel.class, ContractModel.class,
                AgreementModel.class, ProductModel.class, ProductUnitModel.class, ProductPriceModel.class,
                ProductStorageBalanceModel.class, ProductImagesModel.class, PriceTypeModel.class,
                StorageModel.class, CashBoxModel.class, UnitModel.class)) {
            counts.add(db.getDao(model).countOf());
        }
        return counts;
    }
}
