/*
 * Provides one lazily built PermissionsService for the process: the first getInstance_ call
 * creates it and later calls return that same object.
 */
package kz.bravevan.agent.service.settings;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PermissionsService_
    extends PermissionsService
{

    private static PermissionsService_ instance_;
    private Context context_;
    private Object rootFragment_;

    private PermissionsService_(Context context) {
        super();
        context_ = context;
        rootFragment_ = null;
    }

    private PermissionsService_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PermissionsService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is cleared while the bean is built and restored
            // afterwards, so construction registers nothing with it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context so the cached instance does not hold on to the caller's
            // activity context.
            instance_ = new PermissionsService_(context.getApplicationContext());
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
