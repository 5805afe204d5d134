/*
 * Concrete fragment built on LicenseDescriptions that supplies its fields and view plumbing.
 * Before the parent's onCreate, it reads the summary strings from resources, creates the
 * preferences wrapper and takes the application and permissions service instances. It keeps the
 * content view for lookups between onCreateView and onDestroyView, holds a class-to-bean map, and
 * posts showProgress and hideProgress to the UI thread. Instances come from builder(), which
 * passes the builder's arguments on.
 */
package kz.bravevan.agent.prefs;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Описание лицензий
 *
 */
public final class LicenseDescriptions_
        extends LicenseDescriptions
        implements HasViews, BeanHolder {

    /**
     * Set in onCreateView and cleared in onDestroyView. While it is null, internalFindViewById
     * returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed only while init_ and the parent's onCreate run,
        // and then the previous one is put back. View-change listeners registered in that window
        // therefore belong to this fragment.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run before super.onCreate so the fields the parent reads later, in onResume,
        // are already set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View>
    T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ =
                super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must be non-null here. A fragment is attached to its activity before
        // onCreate runs.
        Resources resources_ = getActivity().getResources();
        preferences = new Preferences_(getActivity());
        activeBefore = resources_.getString(R.string.pref_license_active_before);
        left = resources_.getString(R.string.pref_license_left);
        notActive = resources_.getString(R.string.license_not_active);
        app = AdvanceAgentApplication_.getInstance();
        permissionsService = PermissionsService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners run only after the view exists, so lookups through internalFindViewById can
        // succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put. The cast is unchecked.
        return (T) beans_.get(clazz);
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void showProgress(final int title) {
        // Posted with a zero delay and an empty id, so the parent's method runs on the UI thread
        // whichever thread calls this.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LicenseDescriptions_.super.showProgress(title);
            }
        }, 0L);
    }

    public void hideProgress(final int errorText) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LicenseDescriptions_.super.hideProgress(errorText);
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, LicenseDescriptions> {

        @Override
        public LicenseDescriptions build() {
            LicenseDescriptions_ fragment_ = new LicenseDescriptions_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
