/*
 * Subclass of LocationServiceFactory that holds the single instance and sets its root context.
 * getLocationService passes that context to the AndroidLocationService it creates.
 */
package kz.bravevan.agent.location.types;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationServiceFactory_
    extends LocationServiceFactory
{

    private static LocationServiceFactory_ instance_;
    private Context context_;
    private Object rootFragment_;

    private LocationServiceFactory_(Context context) {
        context_ = context;
    }

    private LocationServiceFactory_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Creates the single instance on first use, bound to the application context.
     */
    public static LocationServiceFactory_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept, so the location service it backs is not tied to any
            // one screen.
            instance_ = new LocationServiceFactory_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // This fills the @RootContext field. Without it, getLocationService would pass a null
        // context and the getSystemService call in the AndroidLocationService constructor would
        // fail.
        context = context_;
    }

}
