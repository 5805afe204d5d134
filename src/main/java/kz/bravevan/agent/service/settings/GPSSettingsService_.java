/*
 * Creates one GPSSettingsService per process on first request, bound to the application context.
 * It fills the two @Bean fields from the DateTimeService_ and PermissionsService_ singletons.
 */
package kz.bravevan.agent.service.settings;

import android.content.Context;

import kz.bravevan.agent.service.DateTimeService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GPSSettingsService_
        extends GPSSettingsService {
    private Context context_;
    private Object rootFragment_;

    private static GPSSettingsService_ instance_;

    private GPSSettingsService_(Context context) {
        context_ = context;
    }

    private GPSSettingsService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static GPSSettingsService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current OnViewChangedNotifier is set aside while the bean is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GPSSettingsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Dependencies are set before context, so every field is filled by the time getInstance_
        // returns the instance.
        dateTimeService = DateTimeService_.getInstance_(context_);
        ps = PermissionsService_.getInstance_(context_);
        context = context_;
    }
}
