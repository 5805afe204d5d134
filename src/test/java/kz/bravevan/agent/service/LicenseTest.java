/*
 * Drives the licence flows against a local server that refuses every check. The flows are:
 * entering a key from the descriptions screen through the input dialog, rejecting an empty or
 * malformed key before any request, the timed background recheck, and the summaries the
 * descriptions screen gives for stored permissions. setUp clears statics, reruns the app's start
 * and redirects the licence REST client to the server, whose port is kept in stubUrl for tests
 * that restart again. Any licensed state a test needs is written straight into preferences or the
 * permissions service. Each request's JSON body is read back from the server to check what was
 * sent.
 */
package kz.bravevan.agent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static kz.bravevan.agent.UserActions.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.prefs.LicenseDescriptionsActivity_;
import kz.bravevan.agent.dialogs.InfoDialog_;
import kz.bravevan.agent.dialogs.InputLicenseDialog_;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.settings.CheckLicenseSettingsService_;
import kz.bravevan.agent.service.settings.PermissionsService_;
import kz.bravevan.agent.utils.Formats;
import kz.bravevan.common.enums.LicenseAccess;
import kz.bravevan.common.response.LicensePermission;
import kz.bravevan.common.response.settings.CheckLicenseSettings;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Licence: a key entered in the licence dialog is checked by the licence server's stand-in,
 * which refuses; the background recheck; the licence descriptions screen. Nothing here makes the
 * app licensed: where a test needs "licensed", test code stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    /**
     * A well-formed key, which the server refuses like any other.
     */
    private static final String KEY = "5f0c1d2e-3a4b-4c5d-8e6f-7a8b9c0d1e2f";

    private AdvanceAgentApplication_ app;
    /**
     * Built on the same application, so it reads and writes the values the app's own code stores.
     */
    private Preferences_ prefs;
    private final LicenseServerStub stub = new LicenseServerStub();
    private String stubUrl;

    @Before
    public void setUp() throws Exception {
        app = (AdvanceAgentApplication_) RuntimeEnvironment.getApplication();
        AppStatics.restart(app);
        prefs = new Preferences_(app);
        stubUrl = stub.start(0);
        // Repeated wherever the start is rerun, because the restart builds a new LicenseService_
        // with its default root URL.
        LicenseService_.getInstance_(app).licenseRestService.setRootUrl(stubUrl);
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
        AppStatics.clear();
    }

    /** The user opens the licence screen, enters a key; the server refuses and the app says so. */
    @Test
    public void enteredKeyIsRefusedByTheServer() throws Exception {
        // As if an earlier check had granted the 1C exchange (test code only). The start's recheck
        // is stopped first, so that the entered key's request is the only one the server gets.
        AppStatics.stopLicenseRecheck();
        // The licensed flag, a stored key and the 1C permission give the screen its "entered"
        // state, so the asserts below show each one reset by the refusal.
        prefs.licensed().put(true);
        prefs.license().put("0b7e4c57-0000-4000-8000-000000000001");
        PermissionsService_.getInstance_(app).writeSettings(Collections.singletonMap(
                LicenseAccess.ONEC_INTEGRATION, new LicensePermission(null, true, true)));

        ActivityController<LicenseDescriptionsActivity_> screen =
                Robolectric.buildActivity(LicenseDescriptionsActivity_.class).setup();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.get()
                .getSupportFragmentManager().findFragmentById(R.id.pref_container);
        Preference code = fragment.findPreference("license_license_code");
        assertEquals("Лицензия введена", code.getSummary().toString());
        code.performClick();

        // Robolectric records the started intent instead of launching it, so the dialog is built
        // from that intent by hand.
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(InputLicenseDialog_.class.getName(), started.getComponent().getClassName());
        InputLicenseDialog_ dialog = Robolectric.buildActivity(InputLicenseDialog_.class, started).setup().get();
        ((EditText) dialog.findViewById(R.id.dialog_text)).setText(KEY);
        dialog.findViewById(R.id.dialog_ok).performClick();

        // waitFor polls until the refusal's toast shows, because the check does not finish within
        // the click.
        waitFor(() -> "Не удалось проверить лицензию".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one request arrives, because the start's recheck was stopped before the key was
        // entered.
        assertEquals(1, stub.getRequests().size());
        JsonNode request = new ObjectMapper().readTree(stub.getRequests().get(0));
        assertEquals(KEY, request.get("license").getTextValue());
        assertEquals(app.getUUID(), request.get("deviceCode").getTextValue());
        // No coordinates are queued in this test, so the array is empty.
        assertEquals(0, request.get("coordinates").size());

        // The refusal clears the licensed flag, replaces the key with "NO_LICENSE" and sets the
        // error flag.
        assertFalse(prefs.licensed().get());
        assertEquals("NO_LICENSE", prefs.license().get());
        assertTrue(prefs.licenseError().get());
        PermissionsService_ ps = PermissionsService_.getInstance_(app);
        // The permissions revert to a set that still grants refunds, routes, visits and payments
        // but no longer the 1C exchange.
        assertTrue(ps.has(LicenseAccess.REFUND) && ps.has(LicenseAccess.ROUTE)
                && ps.has(LicenseAccess.VISIT) && ps.has(LicenseAccess.PAYMENT));
        assertFalse(ps.has(LicenseAccess.ONEC_INTEGRATION));
        // The dialog stays open after a refusal.
        assertFalse(dialog.isFinishing());

        // Pausing and resuming makes the screen redraw its summaries, and the same Preference
        // object now shows the key as not entered.
        screen.pause().resume();
        assertEquals("Лицензия не введена", code.getSummary().toString());
        assertEquals("Не активна", fragment.findPreference("ONEC_INTEGRATION").getSummary().toString());
    }

    /** An empty or malformed key is refused with its message before anything is sent. */
    @Test
    public void emptyOrMalformedKeyIsNotSent() {
        InputLicenseDialog_ dialog = Robolectric.buildActivity(InputLicenseDialog_.class).setup().get();
        EditText key = dialog.findViewById(R.id.dialog_text);

        // Clicked with the text left empty, which gives its own message.
        dialog.findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Введите код лицензии", ShadowToast.getTextOfLatestToast());

        // Text that is not a UUID gets the same message as a failed check, but no request is made.
        key.setText("не-ключ");
        dialog.findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Не удалось проверить лицензию", ShadowToast.getTextOfLatestToast());

        // Neither local rejection touches the stored key or sets the error flag, unlike a refusal
        // from the server.
        assertTrue(stub.getRequests().isEmpty());
        assertEquals("NO_LICENSE", prefs.license().get());
        assertFalse(prefs.licenseError().get());
    }

    /**
     * The app's start schedules the recheck; it asks the server only while licensed, and the
     * refusal un-licenses the device.
     */
    @Test
    public void backgroundRecheckRunsOnlyWhileLicensed() throws Exception {
        CheckLicenseSettings often = new CheckLicenseSettings();
        // With the 300 ms sleep below spanning several periods, an interval of 50 is taken as
        // milliseconds.
        often.setInterval(50);
        CheckLicenseSettingsService_.getInstance_(app).writeSettings(often);
        prefs.license().put(KEY);
        // Restarted so the start reads the new interval and key and schedules its timer with them.
        AppStatics.restart(app);
        LicenseService_.getInstance_(app).licenseRestService.setRootUrl(stubUrl);

        Thread.sleep(300); // several recheck periods while not licensed
        // The timer fires while not licensed but sends nothing.
        assertTrue(stub.getRequests().isEmpty());

        prefs.licensed().put(true); // simulated by the test, as a granted licence would
        // Once the flag is set, the next tick posts the stored key, and the refusal resets it to
        // "NO_LICENSE" and clears the flag.
        waitFor(() -> "NO_LICENSE".equals(prefs.license().get()));
        assertEquals(KEY, new ObjectMapper().readTree(stub.getRequests().get(0)).get("license").getTextValue());
        assertFalse(prefs.licensed().get());
    }

    /** The descriptions screen lists what the stored permissions grant and until when. */
    @Test
    public void descriptionsListGrantedAccesses() {
        Calendar in22Days = Calendar.getInstance();
        in22Days.setTime(Formats.getToday());
        in22Days.add(Calendar.DATE, 22);
        // 12 hours are added to 22 days past Formats.getToday(), and the summary below expects
        // exactly 22 days left.
        in22Days.add(Calendar.HOUR_OF_DAY, 12);
        Calendar expired = Calendar.getInstance();
        expired.add(Calendar.DATE, -3);
        Map<LicenseAccess, LicensePermission> granted = new HashMap<>();
        granted.put(LicenseAccess.VISIT, new LicensePermission(null, true, true));
        granted.put(LicenseAccess.ONEC_INTEGRATION, new LicensePermission(in22Days.getTime(), false, true));
        // An expiry date in the past with both flags false gives the not-active summary that names
        // the date.
        granted.put(LicenseAccess.OFFLINE_CONTROL, new LicensePermission(expired.getTime(), false, false));
        PermissionsService_.getInstance_(app).writeSettings(granted);

        LicenseDescriptionsActivity_ screen = Robolectric.buildActivity(LicenseDescriptionsActivity_.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                screen.getSupportFragmentManager().findFragmentById(R.id.pref_container);

        assertEquals(app.getUUID(), fragment.findPreference("license_device_code").getSummary().toString());
        assertEquals("Лицензия не введена", fragment.findPreference("license_license_code").getSummary().toString());
        assertEquals("Бессрочно", summary(fragment, LicenseAccess.VISIT));
        assertEquals("Действует до " + Formats.DATE_FORMAT.format(in22Days.getTime()) + ", осталось 22 дня",
                summary(fragment, LicenseAccess.ONEC_INTEGRATION));
        assertEquals("Не активна. Действует до " + Formats.DATE_FORMAT.format(expired.getTime()),
                summary(fragment, LicenseAccess.OFFLINE_CONTROL));
        // REFUND has no stored permission, and still gets a not-active row.
        assertEquals("Не активна", summary(fragment, LicenseAccess.REFUND));
        assertEquals("Обмен с 1С", fragment.findPreference("ONEC_INTEGRATION").getTitle().toString());
        // ONLINE_CONTROL gets no preference on this screen, even though stored permissions can
        // hold it.
        assertNull(fragment.findPreference("ONLINE_CONTROL"));

        fragment.findPreference("ONEC_INTEGRATION").performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(InfoDialog_.class.getName(), info.getComponent().getClassName());
        // The click opens InfoDialog with the access's description string resource as an extra.
        assertEquals(R.string.license_description_onec_integration, info.getIntExtra(InfoDialog_.M_TEXT_RES_EXTRA, 0));
    }

    // -----------------------------------------------------------------

    private static String summary(PreferenceFragmentCompat fragment, LicenseAccess access) {
        // Each access's preference is keyed by its enum name.
        return fragment.findPreference(access.name()).getSummary().toString();
    }
}
