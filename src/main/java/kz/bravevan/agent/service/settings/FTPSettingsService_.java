/*
 * Provides a lazily created, application-context singleton of FTPSettingsService and sets its
 * inherited context field before returning it.
 */
package kz.bravevan.agent.service.settings;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FTPSettingsService_ extends FTPSettingsService {
    private Context context_;
    private Object rootFragment_;

    private static FTPSettingsService_ instance_;

    private FTPSettingsService_(Context context) {
        context_ = context;
    }

    private FTPSettingsService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static FTPSettingsService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Any current OnViewChangedNotifier is detached during construction and put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FTPSettingsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // preferences(), which writeSettings uses, reads this field.
        context = context_;
    }
}
