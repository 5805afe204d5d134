package kz.bravevan.agent.service;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Timer;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.db.FreshDatabase;

/**
 * Robolectric gives every test a new application but keeps the statics of the app's classes, so
 * the app's singletons would still hold an earlier test's context. restart clears them and runs
 * the application's start again, as Android does when it starts the process.
 */
public final class AppStatics {

    private static final String[] SINGLETONS = {
            "kz.bravevan.agent.db.DBHelper",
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

    private AppStatics() {
    }

    static void restart(AdvanceAgentApplication_ app) throws Exception {
        clear();
        app.onCreate();
    }

    /**
     * Stops the licence timer of the running start, closes the database and forgets every
     * singleton.
     */
    public static void clear() throws Exception {
        stopLicenseRecheck();
        FreshDatabase.reset();
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && f.getType().isAssignableFrom(type)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Cancels the running start's licence recheck timer, so that no later check is made. */
    static void stopLicenseRecheck() throws Exception {
        Object background = field(LicenseBackgroundService_.class, "instance_").get(null);
        if (background != null) {
            ((Timer) field(LicenseBackgroundService.class, "mTimer").get(background)).cancel();
        }
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
