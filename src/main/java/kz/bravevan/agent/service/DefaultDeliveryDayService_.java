/*
 * Process-wide holder for DefaultDeliveryDayService, created on the first getInstance_ call. Every
 * later call returns that same instance.
 */
package kz.bravevan.agent.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DefaultDeliveryDayService_
        extends DefaultDeliveryDayService {

    private Context context_;
    private Object rootFragment_;
    private static DefaultDeliveryDayService_ instance_;

    private DefaultDeliveryDayService_(Context context) {
        context_ = context;
    }

    private DefaultDeliveryDayService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static DefaultDeliveryDayService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // Using the application context lets the stored context outlive any single activity.
            // getDeliveryDay still reads preferences through the context argument it is given, not
            // through this one.
            instance_ = new DefaultDeliveryDayService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
