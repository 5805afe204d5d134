/*
 * Lazily creates one process-wide FormatterService subclass bound to the application context and
 * injects the application object before handing it out. getInstance_ builds the instance on the
 * first call and returns the same object afterwards. It sets the view notifier to null during
 * construction and restores the previous one afterwards.
 */
package kz.bravevan.agent.service;

import android.content.Context;

import kz.bravevan.agent.AdvanceAgentApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FormatterService_ extends FormatterService {

    private Context context_;

    private Object rootFragment_;

    private static FormatterService_ instance_;

    private FormatterService_(Context context) {
        context_ = context;
    }

    private FormatterService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static FormatterService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FormatterService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        application = AdvanceAgentApplication_.getInstance();
    }

}
