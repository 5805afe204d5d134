/*
 * Drives the exchange screens end to end against an in-process FTP server bound to the loopback
 * address, with the app's stored FTP settings pointed at it. setUp clears the app statics, rebinds
 * the file and database helpers to this test's application, starts the server on a free port and
 * moves every paused AsyncTask onto a daemon thread kept in workers. Each test starts a screen,
 * calls finishExchange to pump the main looper until those threads end, and then reads the
 * screen's log rows, the dialogs it started, the fake file system, the preferences and the
 * database. tearDown joins the workers before it stops the server.
 */
package kz.bravevan.agent.exchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.j256.ormlite.dao.Dao;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.exchange.ExchangeActivity_;
import kz.bravevan.agent.activity.exchange.ImageLoadActivity_;
import kz.bravevan.agent.activity.exchange.LoadActivity_;
import kz.bravevan.agent.activity.exchange.LoadBackUpActivity_;
import kz.bravevan.agent.activity.exchange.UnLoadActivity_;
import kz.bravevan.agent.activity.exchange.UnLoadBackUpActivity_;
import kz.bravevan.agent.activity.prefs.FTPPreferencesActivity_;
import kz.bravevan.agent.activity.prefs.ServiceFunctionsActivity_;
import kz.bravevan.agent.activity.product.ProductActivity_;
import kz.bravevan.agent.activity.product.ProductImagesActivity_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.PaymentDAO;
import kz.bravevan.agent.db.dao.RefundDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.models.CashBoxModel;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.DeliveryTimeModel;
import kz.bravevan.agent.db.models.DocumentModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.db.models.PaymentModel;
import kz.bravevan.agent.db.models.PaymentOrderModel;
import kz.bravevan.agent.db.models.PlanMonthModel;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.RouteModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.db.models.StorageModel;
import kz.bravevan.agent.db.models.UnitModel;
import kz.bravevan.agent.db.models.VisitModel;
import kz.bravevan.agent.dialogs.DataPickerDialog_;
import kz.bravevan.agent.dialogs.InfoDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;
import kz.bravevan.agent.dialogs.YesNoExchangeDialog_;
import kz.bravevan.agent.files.FSHelper;
import kz.bravevan.agent.service.AppStatics;
import kz.bravevan.agent.prefs.ServiceFunctions;
import kz.bravevan.agent.service.DefaultDeliveryDayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Exchange with 1C over FTP against an embedded FTP server on 127.0.0.1. The exchange
 * is behind the licence, so the tests start the exchange screens directly.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

    /**
     * The server folder that ftp_path names; ToMobile.zip, FromMobile.zip, LastUpdate.txt and the
     * backup all live under it, while photos are read from /photos at the root.
     */
    private static final String FTP_DIR = "/1c";
    /**
     * The agent code the demo file carries: a load stores it as agent_code, and an unload writes
     * it as AgentUID.
     */
    private static final String DEMO_AGENT = "628e6368-f5b2-11e4-b7e2-f2fede4d0845";

    private Application app;
    private FakeFtpServer server;
    private UnixFakeFileSystem files;
    /**
     * Threads started for exchange tasks, in start order; finishExchange waits for all of them and
     * answerNewAgentQuestion watches the last one.
     */
    private final List<Thread> workers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants internet and network-state permissions so the app's network and permission checks
        // pass under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The app keeps its database helper and file helper in statics; a test before this one
        // may have left them bound to its own application.
        AppStatics.clear();
        // Rebinds both helpers to this test's application right after the clear.
        FSHelper.getInstance(app).init();
        DBHelper.getInstance(app);

        files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry(FTP_DIR));
        server = new LoopbackFtpServer();
        server.setFileSystem(files);
        // The account's home is the root, so both /1c and /photos are reachable from one login.
        server.addUserAccount(new UserAccount("agent", "secret", "/"));
        // Port 0 lets the system choose a free port; getServerControlPort reports it afterwards
        // for the settings.
        server.setServerControlPort(0);
        server.start();
        // start returns before the server is listening, so the test pumps and waits until it
        // reports started.
        waitFor(server::isStarted);

        // Exchange tasks run on threads the test can join.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task, "exchange");
            thread.setDaemon(true);
            workers.add(thread);
            thread.start();
        });
    }

    @After
    public void tearDown() throws Exception {
        for (Thread worker : workers) {
            // Each worker gets up to ten seconds, so a task still talking to the server is not cut
            // off by stop.
            worker.join(10_000);
        }
        server.stop();
        // Cleared again so the next test does not inherit helpers bound to this test's
        // application.
        AppStatics.clear();
    }

    /**
     * The FTP settings entered on the FTP settings screen lead "Загрузить" on the exchange
     * screen to ToMobile.zip on the server, and its data fills the database.
     */
    @Test
    public void loadFetchesTheOneCFileIntoTheDatabase() throws Exception {
        // The server file is a zip holding one ToMobile.xml entry with the demo XML from the raw
        // resource.
        files.add(zipEntry(FTP_DIR + "/ToMobile.zip", demoXml()));
        FTPPreferencesActivity_ ftpSettings = Robolectric.buildActivity(FTPPreferencesActivity_.class).setup().get();
        PreferenceFragmentCompat ftp =
                (PreferenceFragmentCompat) ftpSettings.getSupportFragmentManager().findFragmentById(R.id.pref_container);
        enter(ftp, "ftp_server", "127.0.0.1");
        // Each value passes through the preference's change listener as typed text would; the port
        // is the one the server picked.
        enter(ftp, "ftp_port", String.valueOf(server.getServerControlPort()));
        enter(ftp, "ftp_user", "agent");
        enter(ftp, "ftp_password", "secret");
        enter(ftp, "ftp_path", FTP_DIR);
        // Finishing only closes the settings screen; setText has already stored every value.
        ftpSettings.finish();

        ExchangeActivity_ exchange = Robolectric.buildActivity(ExchangeActivity_.class).setup().get();
        exchange.findViewById(R.id.exchange_load).performClick();
        // The click only starts LoadActivity_ by intent, so the test builds that screen itself
        // from the same intent.
        Intent loadIntent = shadowOf(exchange).getNextStartedActivity();
        assertEquals(LoadActivity_.class.getName(), loadIntent.getComponent().getClassName());

        LoadActivity_ load = Robolectric.buildActivity(LoadActivity_.class, loadIntent).setup().get();
        // Setup of the load screen starts its task on a worker thread; finishExchange waits for it
        // and delivers whatever the task posted to the main thread.
        finishExchange();

        List<String> log = logLines(load);
        assertTrue(log.toString(), log.contains(app.getString(R.string.data_updating)));
        assertTrue(load.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(load).getResultCode());
        assertEquals(app.getString(R.string.exchange_success), ShadowToast.getTextOfLatestToast());

        DBHelper db = DBHelper.getInstance(app);
        // Every value below comes from the demo file: three clients, PR-101 priced 450 with 156 in
        // stock, PR-104 with none, three routes and two month plans.
        assertEquals(3, db.getDao(ClientModel.class).countOf());
        Dao<ProductModel, String> products = db.getDao(ProductModel.class);
        ProductModel milk = products.queryForId("PR-101");
        assertEquals(450.0, milk.getPrice(), 0.001);
        assertEquals(156.0, milk.getBalance(), 0.001);
        assertEquals(0.0, products.queryForId("PR-104").getBalance(), 0.001);
        assertEquals(3, db.getDao(RouteModel.class).countOf());
        assertEquals(2, db.getDao(PlanMonthModel.class).countOf());
        assertEquals(DEMO_AGENT, prefs().getString("agent_code", null));
        // The loader leaves the time of the load on the server.
        assertTrue(files.isFile(FTP_DIR + "/LastUpdate.txt"));
    }

    /**
     * A file of another agent asks before it replaces the data; "Нет" keeps the device's data,
     * "Да" clears it and loads the file.
     */
    @Test
    public void fileOfAnotherAgentAsksBeforeReplacingTheData() throws Exception {
        pointAppAtServer();
        files.add(zipEntry(FTP_DIR + "/ToMobile.zip", demoXml()));
        // A different stored agent code plus an existing client make the demo file belong to
        // another agent, so the load must ask first.
        prefs().edit().putString("agent_code", "AGENT-2").commit();
        createClient("CL-X");

        Activity load = Robolectric.buildActivity(LoadActivity_.class).setup().get();
        // Answered Нет: the load ends with the stored code and the single existing client
        // unchanged.
        answerNewAgentQuestion(load, R.id.dialog_no);
        finishExchange();
        assertEquals("AGENT-2", prefs().getString("agent_code", null));
        assertEquals(1, clients().countOf());
        assertNotNull(clients().queryForId("CL-X"));

        load = Robolectric.buildActivity(LoadActivity_.class).setup().get();
        // A second load answered Да replaces the data: the code becomes the demo one, CL-X is gone
        // and the three demo clients are in.
        answerNewAgentQuestion(load, R.id.dialog_yes);
        finishExchange();
        assertEquals(DEMO_AGENT, prefs().getString("agent_code", null));
        assertEquals(3, clients().countOf());
        assertNull(clients().queryForId("CL-X"));
    }

    /**
     * Errors: a missing file, a wrong password and a file without a required tag are shown in
     * the log and in an error dialog, the screen stays open with its log button, and the database
     * and the agent stay as they were.
     */
    @Test
    public void failedLoadIsLoggedAndLeavesTheData() throws Exception {
        pointAppAtServer();
        // CL-X and the empty agent code are the state each of the three failures below must leave.
        createClient("CL-X");

        // No ToMobile.zip exists yet, so the first load fails on the missing file; the message is
        // the resource text, a space and the full server path.
        String missing = app.getString(R.string.can_not_find_file_on_ftp_server) + " " + FTP_DIR + "/ToMobile.zip";
        assertLoadFails(missing);

        // Removing the Currency element leaves the file without a required tag; the message names
        // the tag in square brackets.
        files.add(zipEntry(FTP_DIR + "/ToMobile.zip", demoXml().replace("<Currency>KZT</Currency>", "")));
        assertLoadFails(app.getString(R.string.wrong_format_xml_file_wo_tag) + " [Currency]");

        // The wrong password is tried last, while the broken file is still on the server; the test
        // expects the login failure message in that case.
        prefs().edit().putString("ftp_password", "wrong").commit();
        assertLoadFails(app.getString(R.string.login_password_fail_ftp_server));

        // None of the three runs added a client or stored an agent code.
        assertEquals(1, clients().countOf());
        assertNull(prefs().getString("agent_code", null));
    }

    /**
     * "Выгрузить" writes the orders, refunds, visits and payments of the ranges shown on the
     * exchange screen (orders and refunds of the delivery day, visits and payments of today) to
     * FromMobile.zip on the server and marks them unloaded; an order outside the range stays.
     */
    @Test
    public void unloadSendsTheDocumentsOfTheShownDatesAndMarksThem() throws Exception {
        pointAppAtServer();
        // The demo data supplies the client, contract, outlet, storage, price type, unit and cash
        // box the documents below refer to.
        loadDemo();
        // The delivery day is computed by the app's own service, so the order and refund on that
        // day fall inside the screen's default range and the order seven days later falls outside.
        Date deliveryDay = new DefaultDeliveryDayService().getDeliveryDay(app);
        OrderModel order = createOrder(deliveryDay);
        OrderModel nextWeek = createOrder(daysAfter(deliveryDay, 7));
        RefundModel refund = createRefund(deliveryDay);
        VisitModel visit = createVisit();
        // The payment is made today and pays the first order, so it falls inside the payment
        // range.
        PaymentModel payment = createPayment(order);

        ExchangeActivity_ exchange = Robolectric.buildActivity(ExchangeActivity_.class).setup().get();
        // A file the server refuses marks nothing.
        prefs().edit().putString("ftp_password", "wrong").commit();
        exchange.findViewById(R.id.exchange_unload).performClick();
        Activity refused = Robolectric.buildActivity(UnLoadActivity_.class, shadowOf(exchange).getNextStartedActivity()).setup().get();
        finishExchange();
        // A refused unload leaves its screen open and marks neither the order nor the visit as
        // unloaded.
        assertFalse(refused.isFinishing());
        assertFalse(find(OrderModel.class, order.getMobileCode()).isUnload());
        assertFalse(find(VisitModel.class, visit.getMobileCode()).isUnload());
        // Restores the right password for the successful unload that follows.
        pointAppAtServer();

        String xml = unload(exchange);

        assertTrue(xml, xml.contains("<AgentUID>" + DEMO_AGENT + "</AgentUID>"));
        assertTrue(xml, xml.contains("<OrderID>" + order.getMobileCode() + "</OrderID>"));
        // An order line as written: product code, unit code, then the count 2 in decimal form.
        assertTrue(xml, xml.contains("<UID>PR-101</UID><UnitUID>UN-01</UnitUID><Count>2.0</Count>"));
        // The order a week later is past the default end date, so its code appears nowhere in the
        // file.
        assertFalse(xml, xml.contains(nextWeek.getMobileCode()));
        assertTrue(xml, xml.contains("<RefundID>" + refund.getMobileCode() + "</RefundID>"));
        assertTrue(xml, xml.contains("<VisitID>" + visit.getMobileCode() + "</VisitID>"));
        // A payment lists the orders it pays and then its cash box.
        assertTrue(xml, xml.contains("<PaymentID>" + payment.getCode() + "</PaymentID><Orders><OrderUID>"
                + order.getMobileCode() + "</OrderUID></Orders><CashBoxUID>CB-001</CashBoxUID>"));

        assertTrue(find(OrderModel.class, order.getMobileCode()).isUnload());
        assertFalse(find(OrderModel.class, nextWeek.getMobileCode()).isUnload());
        assertTrue(find(RefundModel.class, refund.getMobileCode()).isUnload());
        assertTrue(find(VisitModel.class, visit.getMobileCode()).isUnload());
        assertTrue(find(PaymentModel.class, payment.getCode()).isUnload());

        // A later end date picked on the screen takes the next week's order in.
        exchange.findViewById(R.id.exchange_orders_end_date).performClick();
        Intent picker = shadowOf(exchange).getNextStartedActivity();
        assertEquals(DataPickerDialog_.class.getName(), picker.getComponent().getClassName());
        // The picker's result is handed back as if the dialog had returned it, carrying the date a
        // week on under SELECT_DATE_DIALOG_RESULT.
        shadowOf(exchange).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("SELECT_DATE_DIALOG_RESULT", daysAfter(deliveryDay, 7)));
        xml = unload(exchange);
        // The second unload now takes in the next week's order and marks it.
        assertTrue(xml, xml.contains("<OrderID>" + nextWeek.getMobileCode() + "</OrderID>"));
        assertTrue(find(OrderModel.class, nextWeek.getMobileCode()).isUnload());
    }

    /** Without a stored agent code the exchange screen sends nothing and asks for a load. */
    @Test
    public void nothingIsSentWithoutAnAgentCode() {
        pointAppAtServer();
        ExchangeActivity_ exchange = Robolectric.buildActivity(ExchangeActivity_.class).setup().get();
        // Both the unload and the image-load buttons are checked the same way while no agent code
        // is stored.
        for (int button : new int[]{R.id.exchange_unload, R.id.exchange_load_images}) {
            exchange.findViewById(button).performClick();
            Intent next = shadowOf(exchange).getNextStartedActivity();
            assertEquals(InfoDialog_.class.getName(), next.getComponent().getClassName());
            // The info dialog carries the text resource id as a serializable extra, and no other
            // screen is started after it.
            assertEquals(R.string.exchange_load_first, next.getSerializableExtra(InfoDialog_.M_TEXT_RES_EXTRA));
            assertNull(shadowOf(exchange).getNextStartedActivity());
        }
        // Nothing reached the server and no exchange thread was ever started.
        assertTrue(files.listNames(FTP_DIR).isEmpty());
        assertTrue(workers.isEmpty());
    }

    /**
     * The service functions put the database on the server as 4024.db and load it back,
     * replacing the local one (a client made after the backup is gone again).
     */
    @Test
    public void backupPutsTheDatabaseOnTheServerAndLoadsItBack() throws Exception {
        pointAppAtServer();
        loadDemo();
        ServiceFunctionsActivity_ settings = Robolectric.buildActivity(ServiceFunctionsActivity_.class).setup().get();

        // Puts the database on the server; the screen finishing means the upload succeeded, and
        // its log is the message if not.
        Activity unload = runServiceFunction(settings, ServiceFunctions.KEY_UNLOAD_BACK_UP, UnLoadBackUpActivity_.class);
        assertTrue(logLines(unload).toString(), unload.isFinishing());
        byte[] local = Files.readAllBytes(app.getDatabasePath(DBHelper.DATABASE_NAME).toPath());
        FileEntry backup = (FileEntry) files.getEntry(FTP_DIR + "/" + FSHelper.BACK_UP_FILE_NAME);
        // The file on the server must match the local database file byte for byte.
        assertArrayEquals(local, backup.createInputStream().readAllBytes());

        createClient("CL-X");
        // Four clients after the backup: the three demo clients plus CL-X.
        assertEquals(4, clients().countOf());

        Activity load = runServiceFunction(settings, ServiceFunctions.KEY_LOAD_BACK_UP, LoadBackUpActivity_.class);
        assertTrue(logLines(load).toString(), load.isFinishing());
        // Loading the backup brings back the three-client state and drops CL-X.
        assertEquals(3, clients().countOf());
        assertNull(clients().queryForId("CL-X"));
    }

    /**
     * "Загрузить изображения" fetches the photos named in the loaded data into the app's
     * photo folder, and the product card and its images screen show them.
     */
    @Test
    public void productPhotosAreFetchedAndShowOnTheProductCard() throws Exception {
        pointAppAtServer();
        loadDemo();
        // Both photos share one small JPEG; the loaded data must name IMG-101 and IMG-102 for the
        // counts below.
        byte[] photo = jpeg();
        files.add(fileEntry("/photos/IMG-101.jpg", photo));
        files.add(fileEntry("/photos/IMG-102.jpg", photo));
        // Photos are fetched only over Wi-Fi, so Wi-Fi is reported connected before the click.
        setWifiConnected(true);

        ExchangeActivity_ exchange = Robolectric.buildActivity(ExchangeActivity_.class).setup().get();
        exchange.findViewById(R.id.exchange_load_images).performClick();
        Intent intent = shadowOf(exchange).getNextStartedActivity();
        assertEquals(ImageLoadActivity_.class.getName(), intent.getComponent().getClassName());
        Activity images = Robolectric.buildActivity(ImageLoadActivity_.class, intent).setup().get();
        finishExchange();
        assertTrue(logLines(images).toString(), images.isFinishing());
        // The summary row is formatted with 2, 2 and 0; when one photo is missing, the next test
        // gets 2, 1 and 0.
        assertTrue(logLines(images).contains(app.getString(R.string.processed_uploaded_updated, 2, 2, 0)));
        // The photo is stored under photos in the files folder without its .jpg extension, and
        // with the same bytes.
        assertArrayEquals(photo, Files.readAllBytes(new File(app.getFilesDir(), "photos/IMG-101").toPath()));

        // PR-101's card, built with the product passed in the intent, shows exactly one image.
        Intent cardIntent = ProductActivity_.intent(app).mProduct(find(ProductModel.class, "PR-101")).get();
        Activity card = Robolectric.buildActivity(ProductActivity_.class, cardIntent).setup().get();
        ViewPager cardImages = card.findViewById(R.id.mImagesView);
        assertEquals(1, cardImages.getAdapter().getCount());
        ((ViewGroup) cardImages).getChildAt(0).performClick();
        // Clicking the first image opens the images screen, which also shows one page.
        Intent imagesIntent = shadowOf(card).getNextStartedActivity();
        assertEquals(ProductImagesActivity_.class.getName(), imagesIntent.getComponent().getClassName());
        Activity imagesScreen = Robolectric.buildActivity(ProductImagesActivity_.class, imagesIntent).setup().get();
        ViewPager pager = imagesScreen.findViewById(R.id.product_images_pager);
        assertEquals(1, pager.getAdapter().getCount());
    }

    /**
     * Errors: without Wi-Fi nothing is fetched; a photo missing on the server is logged, the
     * others are still fetched, and the screen stays open with its log.
     */
    @Test
    public void photosNeedWifiAndAMissingPhotoIsLogged() throws Exception {
        pointAppAtServer();
        loadDemo();
        files.add(fileEntry("/photos/IMG-101.jpg", jpeg()));
        ExchangeActivity_ exchange = Robolectric.buildActivity(ExchangeActivity_.class).setup().get();

        setWifiConnected(false);
        exchange.findViewById(R.id.exchange_load_images).performClick();
        assertEquals(app.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
        // Without Wi-Fi only a toast appears and no screen is started.
        assertNull(shadowOf(exchange).getNextStartedActivity());

        setWifiConnected(true);
        exchange.findViewById(R.id.exchange_load_images).performClick();
        Activity images = Robolectric.buildActivity(ImageLoadActivity_.class, shadowOf(exchange).getNextStartedActivity())
                .setup().get();
        finishExchange();
        // The message for the missing IMG-102 gives the path relative to the server root, with no
        // leading slash.
        assertTrue(logLines(images).toString(),
                logLines(images).contains(app.getString(R.string.can_not_find_ftp_image) + " photos/IMG-102.jpg"));
        assertTrue(logLines(images).contains(app.getString(R.string.processed_uploaded_updated, 2, 1, 0)));
        // IMG-101 was still stored, but after the error the screen stays open and shows its log
        // button.
        assertTrue(new File(app.getFilesDir(), "photos/IMG-101").length() > 0);
        assertFalse(images.isFinishing());
        assertEquals(View.VISIBLE, images.findViewById(R.id.exchange_load_store_log).getVisibility());
    }

    // --- helpers ---------------------------------------------------------------------------

    /** The FTP settings stored as the FTP settings screen stores them. */
    private void pointAppAtServer() {
        // Uses the same keys the FTP settings screen uses; the port is the one the server bound in
        // setUp.
        prefs().edit()
                .putString("ftp_server", "127.0.0.1")
                .putInt("ftp_port", server.getServerControlPort())
                .putString("ftp_user", "agent")
                .putString("ftp_password", "secret")
                .putString("ftp_path", FTP_DIR)
                .commit();
    }

    /** Types a value into a text item of a settings screen and confirms it, as its dialog does. */
    private static void enter(PreferenceFragmentCompat screen, String key, String value) {
        EditTextPreference item = screen.findPreference(key);
        // The value is stored only when the change listener accepts it, as the preference dialog
        // does.
        if (item.callChangeListener(value)) {
            item.setText(value);
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private String demoXml() throws IOException {
        // Reads the raw to_mobile resource in full and decodes it as UTF-8, because the failure
        // test edits it as a string.
        try (InputStream in = app.getResources().openRawResource(R.raw.to_mobile)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static FileEntry fileEntry(String path, byte[] contents) {
        FileEntry entry = new FileEntry(path);
        entry.setContents(contents);
        return entry;
    }

    /** A small real JPEG picture. */
    private static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4x4 RGB image encoded by ImageIO gives valid JPEG bytes without shipping a picture
        // file.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private void setWifiConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the Wi-Fi network info that Robolectric reports; the last two arguments are the
        // available and connected flags.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    private static FileEntry zipEntry(String path, String xml) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Every zip holds one entry named ToMobile.xml, whatever path the zip is placed at.
            zip.putNextEntry(new ZipEntry("ToMobile.xml"));
            zip.write(xml.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        FileEntry entry = new FileEntry(path);
        entry.setContents(bytes.toByteArray());
        return entry;
    }

    /** Loads the demo 1C file from the server through the load screen. */
    private void loadDemo() throws Exception {
        files.add(zipEntry(FTP_DIR + "/ToMobile.zip", demoXml()));
        Activity load = Robolectric.buildActivity(LoadActivity_.class).setup().get();
        finishExchange();
        // The load screen finishing marks a successful load; otherwise the log rows become the
        // failure message.
        assertTrue(logLines(load).toString(), load.isFinishing());
    }

    /**
     * Clicks a service function, confirms its question with "Да" and runs the exchange screen it
     * opens.
     */
    private Activity runServiceFunction(ServiceFunctionsActivity_ settings, String key, Class<? extends Activity> screen) {
        PreferenceFragmentCompat functions =
                (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.pref_container);
        Preference item = functions.findPreference(key);
        // The function must be visible before it is clicked.
        assertTrue(item.isVisible());
        item.performClick();
        Intent question = shadowOf(settings).getNextStartedActivity();
        assertEquals(YesNoDialog_.class.getName(), question.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(YesNoDialog_.class, question).setup().get();
        dialog.findViewById(R.id.dialog_yes).performClick();
        // Hands the dialog's result back to the settings screen, which then starts the exchange
        // screen checked below.
        shadowOf(settings).receiveResult(question, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        finishExchange();
        // The fragment started the screen through the activity's result registry; hand its result
        // back as Android would.
        shadowOf(settings).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return activity;
    }

    /** Presses "Выгрузить", runs the unload screen it opens, and returns the XML put on the server. */
    private String unload(ExchangeActivity_ exchange) throws Exception {
        // Removes the previous FromMobile.zip so the file read below is the one this unload wrote.
        files.delete(FTP_DIR + "/FromMobile.zip");
        exchange.findViewById(R.id.exchange_unload).performClick();
        Intent intent = shadowOf(exchange).getNextStartedActivity();
        assertEquals(UnLoadActivity_.class.getName(), intent.getComponent().getClassName());
        Activity unload = Robolectric.buildActivity(UnLoadActivity_.class, intent).setup().get();
        finishExchange();
        assertTrue(logLines(unload).toString(), unload.isFinishing());

        FileEntry zipFile = (FileEntry) files.getEntry(FTP_DIR + "/FromMobile.zip");
        try (ZipInputStream zip = new ZipInputStream(zipFile.createInputStream())) {
            // The zip's first entry must be FromMobile.xml; only that entry is read.
            assertEquals("FromMobile.xml", zip.getNextEntry().getName());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            zip.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static Date daysAfter(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar carries the added days across month and year ends.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    private <T> T find(Class<T> type, Object id) throws Exception {
        // Looks a row up by id through a plain DAO of the current helper; it returns null when no
        // row has that id.
        Dao<T, Object> dao = DBHelper.getInstance(app).getDao(type);
        return dao.queryForId(id);
    }

    private StatusModel newStatus() throws Exception {
        // The new status, given to every document, visit and payment the test creates.
        return ((StatusDAO) DBHelper.getInstance(app).<StatusDAO, StatusModel>getDao(StatusModel.class)).getNew();
    }

    /** An order of CL-001 with two pieces of PR-101, saved through OrderDAO. */
    private OrderModel createOrder(Date deliveryDate) throws Exception {
        DBHelper db = DBHelper.getInstance(app);
        // Two pieces of PR-101 at 450 make 900, which is also the order sum.
        OrderModel order = new OrderModel(true);
        fillDocument(order, deliveryDate);
        order.setPriceType(find(PriceTypeModel.class, "PT-001"));
        order.setDeliveryTime(find(DeliveryTimeModel.class, 1));
        order.setSum(900);
        // The order is saved before its line, so the line can point at it.
        db.<OrderDAO, OrderModel>getDao(OrderModel.class).createOrUpdate(order);
        OrderProductModel line = new OrderProductModel();
        line.setOrder(order);
        line.setProduct(find(ProductModel.class, "PR-101"));
        line.setUnit(find(UnitModel.class, "UN-01"));
        line.setCount(2);
        line.setItemPrice(450);
        line.setTotalPrice(900);
        db.getDao(OrderProductModel.class).create(line);
        return order;
    }

    private RefundModel createRefund(Date deliveryDate) throws Exception {
        RefundModel refund = new RefundModel(true);
        fillDocument(refund, deliveryDate);
        DBHelper.getInstance(app).<RefundDAO, RefundModel>getDao(RefundModel.class).createOrUpdate(refund);
        return refund;
    }

    private void fillDocument(DocumentModel document, Date deliveryDate) throws Exception {
        document.setClient(find(ClientModel.class, "CL-001"));
        document.setContract(find(ContractModel.class, "CN-001"));
        document.setOutlet(find(OutletModel.class, "OU-001"));
        document.setStorage(find(StorageModel.class, "ST-001"));
        document.setDeliveryDate(deliveryDate);
        document.setStatus(newStatus());
    }

    /** A visit of today, made as the visit screen makes it. */
    private VisitModel createVisit() throws Exception {
        VisitModel visit = new VisitModel();
        // A random UUID as mobile code, which the unload XML is then searched for.
        visit.setMobileCode(UUID.randomUUID().toString());
        visit.setClient(find(ClientModel.class, "CL-001"));
        visit.setOutlet(find(OutletModel.class, "OU-001"));
        visit.setStartDate(new Date());
        visit.setEndDate(new Date());
        visit.setStatus(newStatus());
        DBHelper.getInstance(app).getDao(VisitModel.class).create(visit);
        return visit;
    }

    /** A payment of today against the given order, saved through PaymentDAO. */
    private PaymentModel createPayment(OrderModel order) throws Exception {
        PaymentModel payment = new PaymentModel();
        payment.setStatus(newStatus());
        payment.setClient(order.getClient());
        payment.setContract(order.getContract());
        payment.setCashBox(find(CashBoxModel.class, "CB-001"));
        payment.setAmount(new BigDecimal("900.00"));
        // 900.00 pays the order's 900 in full, and the order link is saved together with the
        // payment through PaymentDAO.
        DBHelper.getInstance(app).<PaymentDAO, PaymentModel>getDao(PaymentModel.class)
                .createOrUpdate(payment, Collections.singletonList(new PaymentOrderModel(payment, order)));
        return payment;
    }

    private Dao<ClientModel, String> clients() throws Exception {
        return DBHelper.getInstance(app).getDao(ClientModel.class);
    }

    /** A client already on the device, made through the app's DAOs. */
    private void createClient(String code) throws Exception {
        DBHelper db = DBHelper.getInstance(app);
        PriceTypeModel priceType = new PriceTypeModel();
        priceType.setCode("PT-X");
        priceType.setName("Старая цена");
        // A price type of its own, PT-X, so the client does not depend on demo data being loaded.
        db.getDao(PriceTypeModel.class).createOrUpdate(priceType);
        ClientModel client = new ClientModel();
        client.setCode(code);
        client.setName("Старый клиент");
        client.setNameUppercase("СТАРЫЙ КЛИЕНТ");
        client.setPriceType(priceType);
        // create rather than createOrUpdate, so a code that already exists fails the test.
        clients().create(client);
    }

    /** Waits for the "another agent" question of the running load and answers it. */
    private void answerNewAgentQuestion(Activity load, int answer) {
        // Pumps the main looper until the load screen has started its question.
        waitFor(() -> shadowOf(load).peekNextStartedActivity() != null);
        Intent question = shadowOf(load).getNextStartedActivity();
        assertEquals(YesNoExchangeDialog_.class.getName(), question.getComponent().getClassName());
        // The load thread waits for the answer; answer only once it does.
        waitFor(() -> workers.get(workers.size() - 1).getState() == Thread.State.WAITING);
        Activity dialog = Robolectric.buildActivity(YesNoExchangeDialog_.class, question).setup().get();
        // The question must be the new-agent one, read from the dialog's title.
        assertEquals(app.getString(R.string.valid_new_agent),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(answer).performClick();
    }

    /** Runs a load that must fail with the given message. */
    private void assertLoadFails(String message) {
        Activity load = Robolectric.buildActivity(LoadActivity_.class).setup().get();
        // A failing load leaves its screen open and starts an info dialog with the same message as
        // its log row.
        finishExchange();
        assertTrue(logLines(load).toString(), logLines(load).contains(message));
        Intent error = shadowOf(load).getNextStartedActivity();
        assertEquals(InfoDialog_.class.getName(), error.getComponent().getClassName());
        assertEquals(message, error.getStringExtra(InfoDialog_.M_TEXT_EXTRA));
        assertFalse(load.isFinishing());
        assertEquals(View.VISIBLE, load.findViewById(R.id.exchange_load_store_log).getVisibility());
    }

    /** The titles of the log rows the exchange screen shows. */
    private static List<String> logLines(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.exchange_load_container);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            // Each row's text is read from its load_item_title view.
            lines.add(((TextView) row.findViewById(R.id.load_item_title)).getText().toString());
        }
        return lines;
    }

    /** Runs the main looper until every exchange thread has ended, then once more. */
    private void finishExchange() {
        // Finishes once no worker thread is alive; with no workers it returns after a single pump.
        waitFor(() -> workers.stream().noneMatch(Thread::isAlive));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Twenty seconds at most; after that the test fails with timed out.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Each round runs pending main-thread work, such as results posted by exchange tasks,
            // and then sleeps for 5 ms.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final pass delivers anything the threads posted just before they ended.
        ShadowLooper.idleMainLooper();
    }

    /** FakeFtpServer listening on the loopback address only. */
    private static class LoopbackFtpServer extends FakeFtpServer {
        LoopbackFtpServer() {
            // A backlog of 50, bound to the loopback address only.
            serverSocketFactory = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }
    }
}
