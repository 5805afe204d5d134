/*
 * AndroidAnnotations subclass and the concrete form of FTPPreferencesEdit. init_ fills the @Pref
 * and @Bean fields before super.onCreate runs, so the parent's onCreate and everything after it
 * see them set. It runs updateSettings on BackgroundExecutor and posts showProgress, hideProgress
 * and settingsUpdated to the main thread, which is what gives the parent's threading rules their
 * effect. Instances come from builder().
 */
package kz.bravevan.agent.prefs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.service.LicenseService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FTPPreferencesEdit_
    extends FTPPreferencesEdit
    implements BeanHolder, HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ and the parent's onCreate run, then the
        // previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no root view is held.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference lets the destroyed view hierarchy be collected.
        this.contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are notified only once super has finished with the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FTPPreferencesEdit_.FragmentBuilder_ builder() {
        return new FTPPreferencesEdit_.FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        // Both fields are built from the hosting activity, which onCreate always has.
        preferences = new Preferences_(getActivity());
        // The license service is obtained from LicenseService_.getInstance_ using the activity as
        // its context.
        licenseService = LicenseService_.getInstance_(getActivity());
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put.
        return (T) beans_.get(clazz);
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void showProgress(final int title) {
        // Posted to the main thread with zero delay, so it runs after the current call returns.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
        FTPPreferencesEdit_.super.showProgress(title);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
        FTPPreferencesEdit_.super.hideProgress(resId);
            }
        }, 0L);
    }

    @Override
    void settingsUpdated() {
        // The parent's updateSettings calls settingsUpdated from the background thread; this
        // override brings the activity restart and the toast back onto the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                FTPPreferencesEdit_.super.settingsUpdated();
            }
        }, 0L);
    }

    @Override
    public void updateSettings() {
        // The parent's body runs on the executor instead of the caller's thread, so
        // onPreferenceClick returns before the license check does.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FTPPreferencesEdit_.super.updateSettings();
                } catch (Throwable e) {
                    // Any throwable goes to the process's default uncaught-exception handler, so a
                    // failure is reported the same way as a crash rather than dropped.
                    // settingsUpdated is then not reached.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FTPPreferencesEdit> {

        @Override
        public FTPPreferencesEdit build() {
            FTPPreferencesEdit_ fragment_ = new FTPPreferencesEdit_();
            // The arguments collected by the builder become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
