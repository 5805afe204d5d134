/*
 * Supplies the single process-wide LocationService and fills in its injected fields. getInstance_
 * builds the instance on its first call and runs init, which fetches each dependency through that
 * dependency's own getInstance_. The fields are therefore set before the caller gets the instance
 * back.
 */
package kz.bravevan.agent.location;

import android.content.Context;

import kz.bravevan.agent.location.listeners.DocumentLocationListener_;
import kz.bravevan.agent.location.listeners.RouteLocationListener_;
import kz.bravevan.agent.location.types.LocationServiceFactory_;
import kz.bravevan.agent.service.settings.GPSSettingsService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationService_
    extends LocationService
{

    /**
     * Created on the first getInstance_ call and then returned unchanged by every later call,
     * whatever Context those calls pass in.
     */
    private static LocationService_ instance;
    private Context context;
    private Object rootFragment;

    private LocationService_(Context context) {
        this.context = context;
    }

    private LocationService_(Context context, Object rootFragment) {
        this.context = context;
        this.rootFragment = rootFragment;
    }

    public static LocationService_ getInstance_(Context context) {
        if (instance == null) {
            // Sets the view-change notifier to null while the bean is built and restores the
            // previous one afterwards. This keeps the singleton's setup from attaching to whatever
            // view notifier was active where it was called.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Stores the application context, so the long-lived singleton holds no reference to
            // the caller's activity or other component context.
            instance = new LocationService_(context.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    /**
     * Each getInstance_ call here may itself create that dependency's singleton the first time, so
     * the settings and listener singletons exist by the time registerOrUpdate runs.
     */
    private void init() {
        gpsSettingsService = GPSSettingsService_.getInstance_(context);
        locationServiceFactory = LocationServiceFactory_.getInstance_(context);
        routeLocationListener = RouteLocationListener_.getInstance_(context);
        documentLocationListener = DocumentLocationListener_.getInstance_(context);
    }

}
