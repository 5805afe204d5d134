/*
 * Prepares LoadActivity for the exchange_load layout. Fields are filled from resources and
 * services before the base onCreate, and the layout is set afterwards. That fires onViewChanged,
 * which binds views, wires the back and log buttons, and runs the three after-view hooks; the last
 * of them starts the FTP load. The progress and parser callbacks are posted to the UI thread
 * before the inherited code runs, so the load can report from a background thread. IntentBuilder_
 * opens this class from a context or a support fragment.
 */
package kz.bravevan.agent.activity.exchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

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

public final class LoadActivity_
        extends LoadActivity
        implements HasViews, OnViewChangedListener, BeanHolder
{
    /**
     * This instance's notifier; it is filled by init_ and fired by every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by class; a second putBean for the same class overwrites the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the static registration in init_ target this instance's notifier; the old
        // notifier is restored after super.onCreate, so the base onCreate runs with all injected
        // fields already set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This goes through the overriding setContentView, so views are bound and afterViews has
        // started the loader by the time onCreate ends.
        setContentView(R.layout.exchange_load);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null for ids absent from the layout.
        return findViewById(id);
    }

    /**
     * Sets preferences, the default-agent string, site URL, bug-report address, dialog title,
     * application and permissions service, then registers for the view callback; it must run while
     * this instance's notifier is current.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        mBugEmail = resources_.getString(R.string.about_bug_report);
        mTitleDialog = resources_.getString(R.string.exchange_email_send);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is in place before listeners are notified.
        super.setContentView(layoutResID);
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

    /**
     * Builder factories; the Fragment variant routes the result back to that fragment.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast; null if nothing was put for the class.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // The views are cast to fixed widget types, and a missing id gives null rather than an
        // error.
        mLoadLog = ((ImageButton) hasViews.internalFindViewById(R.id.exchange_load_store_log));
        mScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.exchange_load_scroll));
        mContainerView = ((LinearLayout) hasViews.internalFindViewById(R.id.exchange_load_container));
        View view_back = hasViews.internalFindViewById(R.id.back);
        // The click handlers are attached only when the view exists, so a layout without back or
        // the log button still works.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoadActivity_.this.finishActivity(view);
                }
            });
        }
        if (mLoadLog!= null) {
            mLoadLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoadActivity_.this.loadLog();
                }
            });
        }
        // This order is required: afterViews in LoadActivity starts the FTP task only after the
        // base and abstract layers have done their view setup.
        afterBaseViews();
        abstractAfterViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 124 gets extra handling through resultNewFunctionality after super.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 124 :
                resultNewFunctionality(resultCode, data);
                break;
        }
    }

    @Override
    public void showProgress(final int title) {
        // Posted to the main looper with no delay, so it runs after the current main-thread work
        // and never inside the caller's stack.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoadActivity_.super.showProgress(title);
            }
        }, 0);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoadActivity_.super.hideProgress(resInfo);
            }
        }, 0);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoadActivity_.super.hideProgress();
            }
        }, 0);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoadActivity_.super.dismiss();
            }
        }, 0);
    }

    /**
     * path is captured for the posted Runnable; calls queued from one thread run in the order
     * made.
     */
    @Override
    public void startParser(final String path) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoadActivity_.super.startParser(path);
            }
        }, 0);
    }

    @Override
    public void endParser() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoadActivity_.super.endParser();
            }
        }, 0);
    }

    @Override
    public void end() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoadActivity_.super.end();
            }
        }, 0);
    }

    /**
     * Error and warning reports take the same queue as startParser, so they appear after any
     * earlier queued entry.
     */
    @Override
    public void errorParser(final String path) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoadActivity_.super.errorParser(path);
            }
        }, 0);
    }

    @Override
    public void warnParser(final String path) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoadActivity_.super.warnParser(path);
            }
        }, 0);
    }

    /**
     * Builds and starts the intent for LoadActivity_.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<LoadActivity_.IntentBuilder_> {

        /**
         * Non-null only when built from a fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoadActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() serves as the context, so an unattached fragment leaves it
            // null.
            super(fragment.getActivity(), LoadActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Three ways to start: from the fragment, from an Activity with lastOptions, or from a
            // plain context without a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if ((context instanceof Activity)) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    // Without an Activity there is nowhere to deliver a result, so requestCode is
                    // ignored.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
