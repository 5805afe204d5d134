/*
 * Subclass of RouteLocationListener that keeps a single instance and fills its two service fields
 * before handing it out. Callers get the same listener each time, so lastRouteDate is shared by
 * every registration of it.
 */
package kz.bravevan.agent.location.listeners;

import android.content.Context;

import kz.bravevan.agent.service.DocumentCoordinateService_;
import kz.bravevan.agent.service.settings.GPSSettingsService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RouteLocationListener_
    extends RouteLocationListener
{

    private static RouteLocationListener_ instance_;
    private Context context_;
    private Object rootFragment_;

    private RouteLocationListener_(Context context) {
        context_ = context;
    }

    private RouteLocationListener_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Creates the single instance on first use, bound to the application context.
     */
    public static RouteLocationListener_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view notifier is cleared while the instance is built and is restored once init_
            // has run.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RouteLocationListener_(context.getApplicationContext());
            // init_ runs before the first caller receives the instance, so both services are set
            // by the time locations arrive.
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Both services are fetched through their own getInstance_ with the application context
        // held in context_.
        gpsSettingsService = GPSSettingsService_.getInstance_(context_);
        documentCoordinateService = DocumentCoordinateService_.getInstance_(context_);
    }

}
