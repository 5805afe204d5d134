/*
 * Subclass of DocumentLocationListener that keeps one shared instance in a static field and builds
 * it on the first request.
 */
package kz.bravevan.agent.location.listeners;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DocumentLocationListener_
    extends DocumentLocationListener
{

    /**
     * Because this field is static, the instance lasts as long as the process does.
     */
    private static DocumentLocationListener_ instance_;
    private Context context_;
    private Object rootFragment_;

    private DocumentLocationListener_(Context context) {
        context_ = context;
    }

    private DocumentLocationListener_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * One instance for the whole application, so every screen reads the location that the
     * location service delivers to it.
     */
    public static DocumentLocationListener_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is cleared while the instance is built and then restored,
            // so building it is not tied to any notifier a caller has active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used so the long-lived instance does not keep an activity
            // alive.
            instance_ = new DocumentLocationListener_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * There is nothing to set up here, because the parent class has no injected fields.
     */
    private void init_() {
    }

}
