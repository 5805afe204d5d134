/*
 * Supplies a lazily built, process-wide InfoSettingsService bound to the application context, with
 * its DateTimeService taken from the DateTimeService_ singleton.
 */
package kz.bravevan.agent.service.settings;

import android.content.Context;

import kz.bravevan.agent.service.DateTimeService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InfoSettingsService_
        extends InfoSettingsService {
    private Context context_;
    private Object rootFragment_;

    private static InfoSettingsService_ instance_;

    private InfoSettingsService_(Context context) {
        context_ = context;
    }

    private InfoSettingsService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static InfoSettingsService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active OnViewChangedNotifier is replaced by null while the bean is built, then
            // restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new InfoSettingsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // dateTimeService must be set here because readSettings uses it through isTimeNotExpired;
        // context feeds every preferences() call.
        dateTimeService = DateTimeService_.getInstance_(context_);
        context = context_;
    }
}
