/*
 * Subclass of the ServiceFunctions fragment that injects its dependencies and tracks its root
 * view. onCreate installs this instance's view notifier, fills mDefaultAgentName and dbHelper,
 * runs the parent onCreate, then puts back the previous notifier. onCreateView keeps the root view
 * so internalFindViewById can search it until onDestroyView clears it. onActivityResult routes
 * request codes 106, 107 and 108 to the parent's question handlers. The progress overrides post
 * their parent calls to the UI thread.
 */
package kz.bravevan.agent.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceFunctions_
        extends ServiceFunctions
        implements BeanHolder, HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in before init_ and super.onCreate makes anything registered
        // during creation attach to this fragment's notifier. Restoring the previous one afterward
        // leaves the caller's notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, when no root view is held.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes later lookups return null instead of finding views in a
        // destroyed hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        mDefaultAgentName = getActivity().getResources().getString(R.string.main_logo_text);
        // Both fields are set before super.onCreate runs, so the parent's onCreate can already use
        // them.
        dbHelper = DBHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parent handler runs first for every code. Codes other than 106, 107 and 108 get
        // nothing further.
        switch (requestCode) {
            case 107:
                loadBackUpQuestion(resultCode, data);
                break;
            case 108:
                unloadBackUpQuestion(resultCode, data);
                break;
            case 106:
                resultClearAllQuestion(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgress(int message) {
        // The parent call is posted to the main thread with zero delay, so it runs after this
        // method returns rather than inline.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ServiceFunctions_.super.showProgress(message);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(int post) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ServiceFunctions_.super.hideProgress(post);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ServiceFunctions> {

        @Override
        public ServiceFunctions build() {
            // The builder's collected arguments become the fragment's arguments bundle. The
            // instance returned is this injecting subclass, not the bare parent.
            ServiceFunctions_ fragment_ = new ServiceFunctions_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
