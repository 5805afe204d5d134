package kz.bravevan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;


import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.FreshDatabase;
import kz.bravevan.agent.service.LicenseBackgroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Test support: starting the app afresh, what a user does on the screens (open what a click
 * started, pick in a list, answer a picker) and waiting for the screens' background loading.
 */
final class UserActions {

    private UserActions() {
    }

    /**
     * The app's singletons. Robolectric gives every test a new application but keeps the statics
     * of the app's classes, so these would still hold an earlier test's context and database.
     */
    private static final String[] SINGLETONS = {
            "kz.bravevan.agent.db.DBHelper_",
            "kz.bravevan.agent.files.FSHelper",
            "kz.bravevan.agent.load.async.runnable.NewAgentRunnable",
            "kz.bravevan.agent.activity.documents.order.OrderProductService_",
            "kz.bravevan.agent.activity.documents.refund.RefundProductService_",
            "kz.bravevan.agent.location.LocationService_",
            "kz.bravevan.agent.location.listeners.DocumentLocationListener_",
            "kz.bravevan.agent.location.listeners.RouteLocationListener_",
            "kz.bravevan.agent.location.types.LocationServiceFactory_",
            "kz.bravevan.agent.service.ClientService_",
            "kz.bravevan.agent.service.DateTimeService_",
            "kz.bravevan.agent.service.DefaultDeliveryDayService_",
            "kz.bravevan.agent.service.DocumentCoordinateService_",
            "kz.bravevan.agent.service.DocumentsService_",
            "kz.bravevan.agent.service.FormatterService_",
            "kz.bravevan.agent.service.LicenseBackgroundService_",
            "kz.bravevan.agent.service.LicenseService_",
            "kz.bravevan.agent.service.SiteURLService_",
            "kz.bravevan.agent.service.settings.CheckLicenseSettingsService_",
            "kz.bravevan.agent.service.settings.FTPSettingsService_",
            "kz.bravevan.agent.service.settings.GPSSettingsService_",
            "kz.bravevan.agent.service.settings.InfoSettingsService_",
            "kz.bravevan.agent.service.settings.PermissionsService_",
            "kz.bravevan.agent.service.settings.VersionSettingsService_",
    };

    /**
     * Starts the app on a fresh database as Android starts it; the first start loads the demo data.
     * INTERNET and ACCESS_NETWORK_STATE are granted as Android grants them on install.
     */
    static MainActivity_ startApp() throws Exception {
        FreshDatabase.reset();
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType().isAssignableFrom(type)) {
                    field.setAccessible(true);
                    Object old = field.get(null);
                    if (old instanceof DBHelper) {
                        ((DBHelper) old).close();
                    }
                    if (old instanceof LicenseBackgroundService) {
                        Field timer = LicenseBackgroundService.class.getDeclaredField("mTimer");
                        timer.setAccessible(true);
                        ((Timer) timer.get(old)).cancel();
                    }
                    field.set(null, null);
                }
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        return Robolectric.buildActivity(MainActivity_.class).setup().get();
    }

    /** Starts the screen an activity started last (through a click). */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Starts the screen the caller asked for a result from, lets the user act on it and hands its
     * result back; the caller is paused meanwhile and resumed afterwards, as Android does.
     */
    static <T extends Activity> void answer(ActivityController<?> caller, Class<T> screen, Consumer<T> user) {
        ShadowActivity.IntentForResult started = shadowOf(caller.get()).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        caller.pause();
        T shown = Robolectric.buildActivity(screen, started.intent).setup().get();
        user.accept(shown);
        shadowOf(caller.get()).receiveResult(started.intent, shadowOf(shown).getResultCode(),
                shadowOf(shown).getResultIntent());
        caller.resume();
    }

    static String text(ActivityController<?> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /** Waits for the list to load, then clicks the first row the user looks for. */
    static void clickRow(ListView view, Predicate<Object> row) {
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (row.test(view.getAdapter().getItem(i))) {
                view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    static void longClickRow(ListView view, int position) {
        view.getOnItemLongClickListener().onItemLongClick(view,
                view.getAdapter().getView(position, null, view), position, position);
    }

    /** Clicks an item of the popup menu shown last. */
    static void clickMenu(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
