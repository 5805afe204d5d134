/*
 * Builds one process-wide DBHelper_ from the application context the first time getInstance_ is
 * called, and returns that object on every later call. The view-change notifier is cleared while
 * the helper is built, then restored. This cache is separate from DBHelper's own instance field.
 */
package kz.bravevan.agent.db;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DBHelper_ extends DBHelper {

    private static DBHelper_ instance_;

    private Context context_;
    private Object rootFragment_;

    private DBHelper_(Context context) {
        super(context);
        context_ = context;
    }

    private DBHelper_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static DBHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context, so the cached helper keeps no reference to the
            // caller's context.
            instance_ = new DBHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
