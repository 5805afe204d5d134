/*
 * AndroidAnnotations subclass of AbstractPreferenceFragment, and the concrete class that gets
 * instantiated. It tracks the fragment's root view for view lookups and keeps a per-instance bean
 * map. It also posts showProgress and hideProgress to the main thread through UiThreadExecutor, so
 * callers on any thread may use them. Instances come from builder(), which attaches the arguments.
 */
package kz.bravevan.agent.prefs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AbstractPreferenceFragment_
    extends AbstractPreferenceFragment
    implements BeanHolder, HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed only around init_ and super.onCreate, so
        // view-bound setup registered during them goes to it. The previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups outside
        // that window return null rather than views from a destroyed hierarchy.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view comes from PreferenceFragmentCompat and is kept so that internalFindViewById
        // can search it.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference lets the old view hierarchy be collected while the fragment
        // object lives on.
        this.contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View-change listeners fire only after super has finished with the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AbstractPreferenceFragment_.FragmentBuilder_ builder() {
        return new AbstractPreferenceFragment_.FragmentBuilder_();
    }

    /**
     * Empty because AbstractPreferenceFragment has no injected fields.
     */
    private void init_(Bundle savedInstanceState) {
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
        // The call is posted to the main thread with zero delay, so it runs after the current call
        // returns, even when the caller is already on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
        AbstractPreferenceFragment_.super.showProgress(title);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(final int resId) {
        // Posted the same way as showProgress, so a hide requested right after a show reaches the
        // main thread after it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
        AbstractPreferenceFragment_.super.hideProgress(resId);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AbstractPreferenceFragment> {

        @Override
        public AbstractPreferenceFragment build() {
            AbstractPreferenceFragment_ fragment_ = new AbstractPreferenceFragment_();
            // The arguments collected by the builder become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
