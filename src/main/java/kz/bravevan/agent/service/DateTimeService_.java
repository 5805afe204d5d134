/*
 * Process-wide holder for DateTimeService. getInstance_ creates it once from the application
 * context, with the view notifier cleared during construction, and returns the same instance on
 * every later call.
 */
package kz.bravevan.agent.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DateTimeService_
        extends DateTimeService {

    private Context context_;
    private Object rootFragment_;
    private static DateTimeService_ instance_;

    private DateTimeService_(Context context) {
        context_ = context;
    }

    private DateTimeService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static DateTimeService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DateTimeService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    /**
     * Empty because this service has no dependencies to set, yet getInstance_ still calls it
     * before returning.
     */
    private void init_() {
    }

}
