/*
 * Provides one lazily built VersionSettingsService for the process: the first getInstance_ call
 * creates it and later calls return that same object.
 */
package kz.bravevan.agent.service.settings;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VersionSettingsService_
    extends VersionSettingsService
{

    private static VersionSettingsService_ instance_;
    private Context context_;
    private Object rootFragment_;

    private VersionSettingsService_(Context context) {
        super();
        context_ = context;
        rootFragment_ = null;
    }

    private VersionSettingsService_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static VersionSettingsService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is cleared while the bean is built and restored
            // afterwards, so construction registers nothing with it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context so the cached instance does not keep the caller's
            // activity context alive.
            instance_ = new VersionSettingsService_(context.getApplicationContext());
            instance_.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init() {

        // Copies the stored context into the inherited context field.
        context = context_;
    }

}
