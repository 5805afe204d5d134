/*
 * Wires view binding, field setup and main-thread dispatch onto ServiceFunctionsActivity. onCreate
 * swaps in this activity's own view-change notifier while init_ fills the fields and registers the
 * activity as a listener. The layout is set only after the base onCreate has run, and each
 * setContentView overload fires onViewChanged, which binds the views and then runs the base's
 * after-view hooks. Progress and dismiss calls are queued onto the main thread. IntentBuilder_
 * starts the screen from a Context or a support Fragment.
 */
package kz.bravevan.agent.activity.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds view binding, field setup and main-thread dispatch to ServiceFunctionsActivity; launch it
 * through intent() so this class is the one started.
 */
public final class ServiceFunctionsActivity_
    extends ServiceFunctionsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{


    /**
     * Owned by this instance; it holds only the listeners registered while it is the current
     * notifier, which here is this activity itself.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean with one bean per class; a second put for the same class replaces
     * the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after the base onCreate, so listeners registered later
        // in other objects are not attached to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the base onCreate, so the fields set in init_ and by the base class are ready
        // when afterViews runs.
        setContentView(R.layout.preferences);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        // Reads the instance that AdvanceAgentApplication_.onCreate stored.
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies listeners, so views are bound whichever form is
        // used; calling it twice binds again and reruns afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ServiceFunctionsActivity_.IntentBuilder_ intent(Context context) {
        return new ServiceFunctionsActivity_.IntentBuilder_(context);
    }

    public static ServiceFunctionsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ServiceFunctionsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T> T getBean(Class<T> beanClass) {
        // Unchecked cast; returns null when no bean was put for the class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The back view is null-checked so a layout without it still binds, but mTitle is simply
        // null if the layout lacks prefs_title.
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.prefs_title));
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ServiceFunctionsActivity_ .this.finishActivity(view);
                }

            }
            );
        }
        // Base hooks run before this screen's own afterViews, so afterViews can rely on what the
        // base set up.
        afterBaseViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 124 is routed; any other code reaches just the base handler called
            // above.
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgress(final int title) {
        // Queued on the main thread with no delay, so callers on any thread may use it; the call
        // returns before the progress view changes. The qualified super call reaches the base
        // method instead of looping back into this override.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ServiceFunctionsActivity_ .super.showProgress(title);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ServiceFunctionsActivity_ .super.hideProgress(resInfo);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ServiceFunctionsActivity_ .super.hideProgress();
            }

        }
        , 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ServiceFunctionsActivity_ .super.dismiss();
            }

        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ServiceFunctionsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ServiceFunctionsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context; the fragment is kept so
            // results return to it.
            super(fragment.getActivity(), ServiceFunctionsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment takes precedence, so its own onActivityResult receives the result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so the activity starts
                    // without a request code and requestCode is dropped.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
