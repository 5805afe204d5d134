/*
 * Process-wide singleton of the background license poller. The first getInstance_ call builds it
 * on the application context and wires its preferences, settings, license and permissions
 * collaborators, most of which are singletons of their own. start is overridden so that reading
 * the settings and scheduling the timer happen on a BackgroundExecutor thread rather than the
 * caller's.
 */
package kz.bravevan.agent.service;

import android.content.Context;

import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.rest.LicenseRestService_;
import kz.bravevan.agent.service.settings.CheckLicenseSettingsService_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LicenseBackgroundService_ extends LicenseBackgroundService {

    private Context context_;

    private Object rootFragment_;

    private static LicenseBackgroundService_ instance_;

    private LicenseBackgroundService_(Context context) {
        context_ = context;
    }

    private LicenseBackgroundService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static LicenseBackgroundService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LicenseBackgroundService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Preferences_ and LicenseRestService_ are built fresh here. The three services come from
        // their own singletons, so this instance shares their state with every other user of them.
        preferences = new Preferences_(context_);
        preferencesService = CheckLicenseSettingsService_.getInstance_(context_);
        licenseService = LicenseService_.getInstance_(context_);
        permissionsService = PermissionsService_.getInstance_(context_);
        licenseRestService = new LicenseRestService_(context_);
    }

    @Override
    public void start() {
        // The empty id and serial with no delay make the task run at once, not grouped with other
        // tasks. Any throwable from super.start, such as one caused by a bad interval, is passed
        // to the default uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LicenseBackgroundService_.super.start();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
