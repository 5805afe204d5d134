/*
 * Reruns the app's start with cleared statics and reads every settings service without writing
 * anything first, so each value comes from the services' own defaults. The checks are: the licence
 * recheck has a positive interval and version 0, there is no info message and no newer version,
 * GPS tracking has a positive interval and distance with its start before its end and GPS not
 * required, and permissions are an empty map without control. tearDown clears the statics again so
 * the next test gets fresh singletons.
 */
package kz.bravevan.agent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.service.settings.CheckLicenseSettingsService_;
import kz.bravevan.agent.service.settings.GPSSettingsService_;
import kz.bravevan.agent.service.settings.InfoSettingsService_;
import kz.bravevan.agent.service.settings.PermissionsService_;
import kz.bravevan.agent.service.settings.VersionSettingsService_;
import kz.bravevan.common.response.settings.CheckLicenseSettings;
import kz.bravevan.common.response.settings.GPSSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Before any licence answer, each settings service reads working defaults from nothing stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDefaultsTest {

    @After
    public void tearDown() throws Exception {
        // Cancels the recheck timer that restart's start scheduled, and closes the database.
        AppStatics.clear();
    }

    @Test
    public void settingsReadBeforeAnyLicenceAnswer() throws Exception {
        AdvanceAgentApplication_ app = (AdvanceAgentApplication_) RuntimeEnvironment.getApplication();
        // Done inside the test, because no @Before is declared here.
        AppStatics.restart(app);

        CheckLicenseSettings check = CheckLicenseSettingsService_.getInstance_(app).readSettings();
        assertTrue(check.getInterval() > 0);
        assertEquals(0, check.getVersion().intValue());

        assertNull(InfoSettingsService_.getInstance_(app).readSettings()); // no info message
        // Version settings are present, but their version is null.
        assertNull(VersionSettingsService_.getInstance_(app).readSettings().getVersion()); // no newer version

        GPSSettingsService_ gps = GPSSettingsService_.getInstance_(app);
        GPSSettings tracking = gps.readSettings();
        assertTrue(tracking.getMinInterval() > 0 && tracking.getMinDistance() > 0);
        // A start before the end gives a tracking window of non-zero length.
        assertTrue(tracking.getStartTimeTracking() < tracking.getEndTimeTracking());
        assertFalse(gps.isGPSRequired());

        PermissionsService_ ps = PermissionsService_.getInstance_(app);
        // An empty map means no access is granted yet, so hasControl is false.
        assertTrue(ps.readSettings().isEmpty());
        assertFalse(ps.hasControl());
    }
}
