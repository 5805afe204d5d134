/*
 * Checks, under Robolectric, that a saved visit records coordinates only when online control is
 * stored and a GPS location has arrived, and that queued coordinates leave the database only with
 * a licence check the server answers. setUp clears the app's statics, reruns its start, grants
 * fine location, runs MainActivity once so demo data and first permissions exist, and points the
 * licence REST client at a local server that answers every check with NOT_FOUND. Each test then
 * stores control, writes GPS settings, registers location updates and simulates a location before
 * opening VisitActivity. tearDown stops the server and clears statics again.
 */
package kz.bravevan.agent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.activity.visits.VisitActivity_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.DocumentCoordinateDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.DocumentCoordinateModel;
import kz.bravevan.agent.location.LocationService_;
import kz.bravevan.agent.service.settings.GPSSettingsService_;
import kz.bravevan.agent.service.settings.PermissionsService_;
import kz.bravevan.common.enums.LicenseAccess;
import kz.bravevan.common.enums.OrderType;
import kz.bravevan.common.response.LicensePermission;
import kz.bravevan.common.response.settings.GPSSettings;
import kz.bravevan.stubs.LicenseServerStub;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * GPS: with online control (a permission only test code grants here) a saved visit records
 * the latest location, and the next licence check that reaches the server sends the queued
 * coordinates and deletes them.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {

    private AdvanceAgentApplication_ app;
    /**
     * One local server per test instance: start in setUp binds it to a port, and stop in tearDown
     * frees that port.
     */
    private final LicenseServerStub stub = new LicenseServerStub();
    /**
     * Fetched after the restart, because AppStatics cleared the DBHelper singleton and the start
     * built a new one.
     */
    private DocumentCoordinateDAO coordinates;

    @Before
    public void setUp() throws Exception {
        app = (AdvanceAgentApplication_) RuntimeEnvironment.getApplication();
        // Must run before any singleton is touched: Robolectric keeps statics between tests, so
        // without it the services would still hold the previous test's application and database.
        AppStatics.restart(app);
        // Granted before any screen or location code runs, so permission checks made from here on
        // see it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // First start: the demo data is loaded (and the first permissions stored).
        Robolectric.buildActivity(MainActivity_.class).setup();
        coordinates = DBHelper.getInstance(app).getDao(DocumentCoordinateModel.class);
        LicenseService_.getInstance_(app).licenseRestService.setRootUrl(stub.start(0));
    }

    @After
    public void tearDown() throws Exception {
        // The server is stopped first, then clear cancels the licence recheck timer, closes the
        // database and drops the singletons.
        stub.stop();
        AppStatics.clear();
    }

    /**
     * A single simulated location is traced through the queue: the visit stores two rows, a check
     * against a closed port keeps both, and a check the server answers sends both and empties the
     * table, even though that answer is a refusal.
     */
    @Test
    public void visitCoordinatesGoWithTheNextLicenceCheck() throws Exception {
        grantOnlineControl();
        GPSSettings allDay = new GPSSettings();
        allDay.setStartTimeTracking(0);
        // With times in seconds of the day, 0 to 24 * 3600 = 86400 covers the whole day, so
        // tracking is on whatever the clock says.
        allDay.setEndTimeTracking(24 * 3600);
        GPSSettingsService_.getInstance_(app).writeSettings(allDay);
        // Registers location updates under the settings just written; it comes after writeSettings
        // and before gpsFix so the simulated location reaches the app.
        LocationService_.getInstance_(app).registerOrUpdate();
        gpsFix(43.2389, 76.8897);

        saveVisitFor("CL-001");

        List<DocumentCoordinateModel> queued = coordinates.queryForAll();
        assertEquals(2, queued.size()); // the visit and the route point of the same fix
        // only() also fails the test if more than one VISIT row was stored.
        DocumentCoordinateModel visit = only(queued, OrderType.VISIT);
        assertEquals(client("CL-001").getName(), visit.getClientName());
        assertEquals(43.2389, visit.getLatitude(), 1e-9);
        assertEquals(76.8897, visit.getLongitude(), 1e-9);
        assertEquals(LocationManager.GPS_PROVIDER, visit.getProvider());

        // A check the server does not answer leaves them queued for the next one.
        LicenseServerStub down = new LicenseServerStub();
        // The stub is started and at once stopped, so this URL names a port where nothing listens
        // and the check cannot connect.
        String downUrl = down.start(0);
        down.stop();
        LicenseService_ licence = LicenseService_.getInstance_(app);
        licence.licenseRestService.setRootUrl(downUrl);
        // Called on the test thread, and the count check below relies on the check having finished
        // by the time it returns.
        licence.checkLicense(UUID.randomUUID());
        assertEquals(2, coordinates.countOf());

        licence.licenseRestService.setRootUrl(stub.getUrl());
        licence.checkLicense(UUID.randomUUID());
        // Index 0 relies on no earlier request having reached this server, since the unreachable
        // check never arrived.
        JsonNode sent = new ObjectMapper().readTree(stub.getRequests().get(0)).get("coordinates");
        assertEquals(2, sent.size());
        List<String> types = new ArrayList<>();
        for (JsonNode point : sent) {
            types.add(point.get("orderType").getTextValue());
            if ("VISIT".equals(point.get("orderType").getTextValue())) {
                assertEquals(visit.getUuid().toString(), point.get("uuid").getTextValue());
                assertEquals(43.2389, point.get("latitude").getDoubleValue(), 1e-9);
            }
        }
        assertTrue(types.contains("VISIT") && types.contains("ROUTE"));
        // The rows are deleted after any answer from the server, here a NOT_FOUND refusal.
        assertEquals(0, coordinates.countOf());
    }

    /** Without online control, or without a fix, a saved visit records no coordinates. */
    @Test
    public void nothingIsRecordedWithoutControlOrFix() throws Exception {
        grantOnlineControl();
        // Control is stored but no location has been simulated, so nothing is recorded.
        saveVisitFor("CL-001"); // no fix yet
        assertEquals(0, coordinates.countOf());

        // Rewrites the stored permissions to the first ones, which lack online control, so the
        // location that follows is not recorded either.
        PermissionsService_.getInstance_(app).initFirstPermissions(); // no control
        LocationService_.getInstance_(app).registerOrUpdate();
        gpsFix(43.2389, 76.8897);
        saveVisitFor("CL-001");
        assertEquals(0, coordinates.countOf());
    }

    // -----------------------------------------------------------------

    private void grantOnlineControl() {
        // What a licence with online control would store; granted by the test code only.
        PermissionsService_.getInstance_(app).writeSettings(Collections.singletonMap(
                LicenseAccess.ONLINE_CONTROL, new LicensePermission(null, true, true)));
    }

    private void gpsFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Runs the callbacks the simulated location posted, so the app's listeners have it before
        // gpsFix returns.
        ShadowLooper.idleMainLooper();
    }

    private void saveVisitFor(String clientCode) throws Exception {
        VisitActivity_ screen = Robolectric.buildActivity(VisitActivity_.class,
                VisitActivity_.intent(app).mClient(client(clientCode)).get()).setup().get();
        ((EditText) screen.findViewById(R.id.visit_comment)).setText("Заказ на следующую неделю");
        screen.findViewById(R.id.visit_save).performClick();
        // The screen finishing shows that the save was accepted.
        assertTrue(screen.isFinishing());
    }

    private ClientModel client(String code) throws Exception {
        // Looks the client up in the demo data loaded by MainActivity in setUp.
        return ((ClientDAO) DBHelper.getInstance(app).getDao(ClientModel.class)).getClientByCode(code);
    }

    private static DocumentCoordinateModel only(List<DocumentCoordinateModel> rows, OrderType type) {
        DocumentCoordinateModel found = null;
        for (DocumentCoordinateModel row : rows) {
            if (row.getOrderType() == type) {
                assertNull(found);
                found = row;
            }
        }
        assertNotNull(found);
        return found;
    }
}
