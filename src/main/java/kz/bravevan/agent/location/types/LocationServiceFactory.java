package kz.bravevan.agent.location.types;

import android.content.Context;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Hands out the one location service of the application, so a later registerOrUpdate changes the
 * registrations made before instead of adding new ones.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LocationServiceFactory {

    @RootContext
    Context context;

    private AndroidLocationService locationService;

    public AndroidLocationService getLocationService() {
        if (locationService == null) {
            locationService = new AndroidLocationService(context);
        }
        return locationService;
    }
}
