/*
 * Lazily builds one process-wide CheckLicenseSettingsService instance bound to the application
 * context. It also sets the inherited context field that preferences() depends on.
 */
package kz.bravevan.agent.service.settings;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CheckLicenseSettingsService_
        extends CheckLicenseSettingsService {
    private Context context_;
    private Object rootFragment_;

    private static CheckLicenseSettingsService_ instance_;

    private CheckLicenseSettingsService_(Context context) {
        context_ = context;
    }

    private CheckLicenseSettingsService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static CheckLicenseSettingsService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current OnViewChangedNotifier is swapped out for null while the bean is built,
            // and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the caller's, so the singleton does
            // not hold on to an activity.
            instance_ = new CheckLicenseSettingsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Without this copy, context stays null and the first preferences() call fails.
        context = context_;
    }
}
